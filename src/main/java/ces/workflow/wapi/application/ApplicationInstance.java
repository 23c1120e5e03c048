/*
 * Collects parameter values in a LinkedHashMap, so they come back in the order they were first
 * put; putting a name again replaces its value in place.
 */
package ces.workflow.wapi.application;

import ces.workflow.wapi.define.Application;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An Application with the values of its parameters, keyed by formal parameter id.
 */
public class ApplicationInstance {
	private Application application;

	/**
	 * getParameterValues hands out this map itself, and WebPage.getUrl walks it to build its query
	 * string.
	 */
	private Map parameterValues = new LinkedHashMap();

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Object getParameterValue(String name) {
		return parameterValues.get(name);
	}

	public void setParameterValue(String name, Object value) {
		parameterValues.put(name, value);
	}

	public Map getParameterValues() {
		return parameterValues;
	}
}
