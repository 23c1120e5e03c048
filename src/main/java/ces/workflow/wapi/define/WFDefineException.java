/*
 * Workflow-definition exception built from WFException's three constructor forms.
 */
package ces.workflow.wapi.define;

import ces.workflow.wapi.WFException;

public class WFDefineException extends WFException {

	private static final long serialVersionUID = 1L;

	/**
	 * Hides rather than replaces the parent's code field, so a read through a WFException
	 * reference still gets the unsuffixed value.
	 */
	protected String code = super.code + "_DEFINE";

	public WFDefineException(Throwable cause) {
		super(cause);
	}

	public WFDefineException(String message, Throwable cause) {
		super(message, cause);
	}

	public WFDefineException(String message) {
		super(message);
	}
}
