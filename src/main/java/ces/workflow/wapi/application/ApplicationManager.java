package ces.workflow.wapi.application;

import ces.workflow.wapi.define.Application;

public interface ApplicationManager {
	public abstract WebPage buildWebPage(Application application)
            throws WFApplicationException;

    public abstract Procedure buildProcedure(Application application)
            throws WFApplicationException;
}
