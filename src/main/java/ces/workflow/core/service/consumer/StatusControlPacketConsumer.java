package ces.workflow.core.service.consumer;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.service.IPacket;

/**
 * REQ_STATUSCONTROL (an action and two arguments): "regist" and a file name answers the package's
 * process ids; "unRegist", a package id and version answers true or false.
 */
public class StatusControlPacketConsumer extends AbstractConsumer {
	public StatusControlPacketConsumer() {
		super(IPacket.REQ_STATUSCONTROL, 3);
	}

	protected String answer(String[] args) throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		if ("regist".equals(args[0])) {
			DefineXmlFile file = manager.getDefineXmlFileByFileName(args[1]);
			if (file == null) {
				throw new IllegalArgumentException("没有流程定义文件: " + args[1]);
			}
			return manager.regist(file);
		} else if ("unRegist".equals(args[0])) {
			return String.valueOf(manager.unRegist(args[1], args[2]));
		}
		throw new IllegalArgumentException("未知的状态控制: " + args[0]);
	}
}
