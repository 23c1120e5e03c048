/*
 * Application-layer workflow exception, with constructors taking a cause, a message, or both.
 */
package ces.workflow.wapi.application;

import ces.workflow.wapi.WFException;

public class WFApplicationException extends WFException {

	private static final long serialVersionUID = 1L;

	public WFApplicationException(Throwable cause) {
		super(cause);
	}

	public WFApplicationException(String s, Throwable cause) {
		super(s, cause);
	}

	public WFApplicationException(String string) {
		super(string);
	}

	/**
	 * Hides the inherited code with the parent's value plus _APPLICATION; reading it through a
	 * WFException reference still gives the parent field.
	 */
	protected String code = super.code + "_APPLICATION";
}
