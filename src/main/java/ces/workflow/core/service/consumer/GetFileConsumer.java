package ces.workflow.core.service.consumer;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.service.IPacket;

import java.util.Iterator;

/**
 * REQ_GETFILE (a file name): the definition file of the repository (REP_GETFILE_GET); for an empty
 * name the file names, a line each (REP_GETFILE).
 */
public class GetFileConsumer extends AbstractConsumer {
	public GetFileConsumer() {
		super(IPacket.REQ_GETFILE, 1);
	}

	protected String answer(String[] args) throws Exception {
		if (args[0].length() == 0) {
			String names = "";
			for (Iterator it = Coflow.getDefineManager().getDefineXmlFiles().iterator(); it.hasNext();) {
				names += ((DefineXmlFile) it.next()).getFileName() + "\n";
			}
			return names;
		}
		DefineXmlFile file = Coflow.getDefineManager().getDefineXmlFileByFileName(args[0]);
		if (file == null) {
			throw new IllegalArgumentException("没有流程定义文件: " + args[0]);
		}
		return file.getXml();
	}

	protected int replyType(String[] args) {
		return args[0].length() == 0 ? IPacket.REP_GETFILE : IPacket.REP_GETFILE_GET;
	}
}
