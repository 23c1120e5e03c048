/*
 * Builds either a web page or a procedure from one application definition, failing with
 * WFApplicationException.
 */
package ces.workflow.wapi.application;

import ces.workflow.wapi.define.Application;

public interface ApplicationManager {
	public WebPage buildWebPage(Application application)
            throws WFApplicationException;

    public Procedure buildProcedure(Application application)
            throws WFApplicationException;
}
