package ces.workflow.wapi;

public class WFException extends Exception {
	private static final long serialVersionUID = 1L;

	protected String code = "WF_EXCEPTION";

	/**
	 * This field is separate from Throwable's own cause. With only a message it stays this; the
	 * constructors that take a cause set both.
	 */
	protected Throwable cause = this;

	public WFException(Throwable cause) {
		super(cause);
		this.cause = cause;
	}

	public WFException(String msg, Throwable cause) {
		super(msg, cause);
		this.cause = cause;
	}

	public WFException(String msg) {
		super(msg);
	}
}
