/*
 * Holds one process's id and title and its DataPropActivity objects, keyed by activityId in
 * insertion order. No method hands out the map itself, so it changes only through add, update,
 * delete and the iterator's remove.
 */
package ces.workflow.wapi.dataprop;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 属性流程
 *
 */
public class DataPropProcess
{
    // 流程ID
    private String processId = "";

    // 流程名称
    private String processTitle = "";

    // 流程活动
    private Map dataPropActivitys = null;

    public DataPropProcess()
    {
        dataPropActivitys = new LinkedHashMap();
    }

    /**
     * 添加流程定义中活动属性数据
     */
    public void addDataPropActivity(DataPropActivity dataPropActivity)
    {
        // An activity whose id is already present replaces the earlier one in its original
        // position; update does exactly the same.
        dataPropActivitys.put(dataPropActivity.getActivityId(), dataPropActivity);
    }

    /**
     * 修改流程定义中活动属性数据
     */
    public void updateDataPropActivity(DataPropActivity dataPropActivity)
    {
        dataPropActivitys.put(dataPropActivity.getActivityId(), dataPropActivity);
    }

    /**
     * 查询流程定义中活动属性数据
     */
    public Iterator getDataPropActivityIterator()
    {
        return dataPropActivitys.values().iterator();
    }

    // 根据活动ID获取当前属性信息
    public DataPropActivity getDataPropActivity(String activityId)
    {
        // Returns null for an unknown activity id.
        return (DataPropActivity) dataPropActivitys.get(activityId);
    }

    /**
     * 删除流程定义中属性数据
     */
    public void deleteDataPropActivity(String activityId)
    {
        dataPropActivitys.remove(activityId);
    }

    public String getProcessId()
    {
        return processId;
    }

    public void setProcessId(String processId)
    {
        this.processId = processId;
    }

    public String getProcessTitle()
    {
        return processTitle;
    }

    public void setProcessTitle(String processTitle)
    {
        this.processTitle = processTitle;
    }
}
