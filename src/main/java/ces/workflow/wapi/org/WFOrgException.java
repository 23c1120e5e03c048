/*
 * Signals organization-access failures, giving each one a code made from WFException's code with
 * "_ORGANIZATION" appended.
 */
package ces.workflow.wapi.org;

import ces.workflow.wapi.WFException;

public class WFOrgException extends WFException {

    public WFOrgException(Throwable ex) {
        super(ex);
        // This class's code field hides the parent's, so super.code reads WFException's value.
        code = super.code + "_ORGANIZATION";
    }

    public WFOrgException(String text, Throwable ex) {
        super(text, ex);
        code = super.code + "_ORGANIZATION";
    }

    public WFOrgException(String text) {
        super(text);
        code = super.code + "_ORGANIZATION";
    }

    /**
     * @uml.property name="code"
     */
    protected String code;
    private static final long serialVersionUID = 1L;
}
