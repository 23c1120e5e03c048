/*
 * Sends PageXml.xml from cesHome, the file CesPageXmlAdaptor reads and rewrites, whole as the
 * reply; no arguments are read.
 */
package ces.workflow.core.service.consumer;

import ces.workflow.util.Globals;
import ces.workflow.wapi.service.IPacket;

import java.io.File;

/**
 * REQ_GETPAGE: the page file.
 */
public class GetPageConsummer extends AbstractConsumer {
	public GetPageConsummer() {
		super(IPacket.REQ_GETPAGE, 0);
	}

	protected String answer(String[] args) throws Exception {
		return read(new File(Globals.getCesHome(), "PageXml.xml"));
	}
}
