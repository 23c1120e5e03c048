/*
 * Adapts invoke to Runnable, rethrowing any exception wrapped in RuntimeException so it can run on
 * a thread.
 */
package ces.workflow.wapi.application;

public abstract class Procedure extends ApplicationInstance implements Runnable {
	public void run() {
		try {
			invoke();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public abstract void invoke() throws Exception;
}
