/*
 * Sends the whole Organization.xml from the cesHome directory, read as UTF-8, as the reply text;
 * the request carries no arguments.
 */
package ces.workflow.core.service.consumer;

import ces.workflow.util.Globals;
import ces.workflow.wapi.service.IPacket;

import java.io.File;

/**
 * REQ_GETORG: the organization file.
 */
public class GetOrganizationConsummer extends AbstractConsumer {
	public GetOrganizationConsummer() {
		super(IPacket.REQ_GETORG, 0);
	}

	protected String answer(String[] args) throws Exception {
		return read(new File(Globals.getCesHome(), "Organization.xml"));
	}
}
