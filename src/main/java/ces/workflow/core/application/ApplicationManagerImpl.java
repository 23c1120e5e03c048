package ces.workflow.core.application;

import ces.workflow.wapi.application.ApplicationInstance;
import ces.workflow.wapi.application.ApplicationManager;
import ces.workflow.wapi.application.Procedure;
import ces.workflow.wapi.application.WFApplicationException;
import ces.workflow.wapi.application.WebPage;
import ces.workflow.wapi.define.Application;
import ces.workflow.wapi.define.FormalParameter;

import java.util.Iterator;

/**
 * 应用管理: a WEBPAGE application becomes a WebPage on its resource URL, a PROCEDURE application an
 * instance of the Procedure class its resource names. Both carry the application's formal
 * parameters, without values until the caller sets them.
 */
public class ApplicationManagerImpl implements ApplicationManager {

	public WebPage buildWebPage(Application application) throws WFApplicationException {
		return (WebPage) declare(new WebPage(), application);
	}

	public Procedure buildProcedure(Application application) throws WFApplicationException {
		Object procedure;
		try {
			procedure = Class.forName(application.getResource()).newInstance();
		} catch (Exception ex) {
			throw new WFApplicationException("不能创建应用" + application.getId() + "的过程: " + application.getResource(), ex);
		}
		if (!(procedure instanceof Procedure)) {
			throw new WFApplicationException("应用" + application.getId() + "的资源不是Procedure: " + application.getResource());
		}
		return (Procedure) declare((Procedure) procedure, application);
	}

	private static ApplicationInstance declare(ApplicationInstance instance, Application application) {
		instance.setApplication(application);
		for (Iterator it = application.getFormalParameters().iterator(); it.hasNext();) {
			instance.setParameterValue(((FormalParameter) it.next()).getId(), null);
		}
		return instance;
	}
}
