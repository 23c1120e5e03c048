/*
 * A process-wide singleton, created when the class loads, that carries one ApplicationContext from
 * its setter to its readers.
 */
package ces.workflow.wapi.service;

import org.springframework.context.ApplicationContext;

/**
 * Holds the Spring ApplicationContext that WorkflowInitServlet hands over.
 */
public class AppContext {
	private static AppContext instance = new AppContext();

	/**
	 * Null until setApplicationContext runs; CesConnectionPool checks for null and falls back to
	 * the DATABASE configuration.
	 */
	private ApplicationContext applicationContext;

	private AppContext() {
	}

	public static AppContext getInstance() {
		return instance;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
}
