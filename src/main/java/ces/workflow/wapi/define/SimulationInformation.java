package ces.workflow.wapi.define;

/**
 * 活动的模拟信息（尚无内容）
 */
public class SimulationInformation {
}
