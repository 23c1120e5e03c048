package ces.workflow.core.service.consumer;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.service.IPacket;

/**
 * REQ_UPDATEFILE (a file name, its XML): stores the definition file in the repository, new or
 * updated; answers the file name.
 */
public class UpdateFileConsumer extends AbstractConsumer {
	public UpdateFileConsumer() {
		super(IPacket.REQ_UPDATEFILE, 2);
	}

	protected String answer(String[] args) throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		DefineXmlFile file = new DefineXmlFile(args[0], args[1]);
		if (manager.getDefineXmlFileByFileName(args[0]) == null) {
			manager.addDefineXmlFile(file);
		} else {
			manager.updateDefineXmlFile(file);
		}
		return args[0];
	}
}
