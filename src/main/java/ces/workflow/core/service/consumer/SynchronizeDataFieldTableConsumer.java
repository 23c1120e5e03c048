/*
 * Parses a named definition file and takes one process from it. It then derives the table for that
 * process's data, asks the database layer to update it and answers the table's name.
 */
package ces.workflow.core.service.consumer;

import ces.workflow.core.define.DefineManagerImpl;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;
import ces.workflow.wapi.service.IPacket;
import ces.workflow.wapi.service.util.DBOperate;
import ces.workflow.wapi.service.util.DBTable;

/**
 * REQ_UPDATEDATAFIELD (a definition file name, a process id): brings the process's relevant-data
 * table up to the DataFields of the file; answers the table name.
 */
public class SynchronizeDataFieldTableConsumer extends AbstractConsumer {
	public SynchronizeDataFieldTableConsumer() {
		super(IPacket.REQ_UPDATEDATAFIELD, 2);
	}

	protected String answer(String[] args) throws Exception {
		DefineXmlFile file = Coflow.getDefineManager().getDefineXmlFileByFileName(args[0]);
		// A missing file, a missing process or a failed update each throws. AbstractConsumer turns
		// the exception into an error reply carrying its message.
		if (file == null) {
			throw new IllegalArgumentException("没有流程定义文件: " + args[0]);
		}
		WFPackage wfPackage = Coflow.getDefineXmlParser().parse(file);
		WorkflowProcess process = wfPackage.getWorkflowProcess(args[1]);
		if (process == null) {
			throw new IllegalArgumentException("流程定义文件中没有流程: " + args[1]);
		}
		// The table is derived from both the package's id and the process, and its name is what
		// the reply carries.
		DBTable table = DefineManagerImpl.reventDateTable(wfPackage.getId(), process);
		if (!new DBOperate().updateTable(table)) {
			throw new IllegalStateException("不能更新相关数据表: " + table.getName());
		}
		return table.getName();
	}
}
