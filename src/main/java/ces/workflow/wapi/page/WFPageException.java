/*
 * Signals page-configuration failures; each constructor sets this class's own code to
 * WFException's code followed by "_PAGEXML".
 */
package ces.workflow.wapi.page;

import ces.workflow.wapi.WFException;

public class WFPageException extends WFException {
    private static final long serialVersionUID = 1L;
    /**
     * @uml.property  name="code"
     */
    protected String code;


    public WFPageException(Throwable ex) {
        super(ex);
        code = super.code + "_PAGEXML";
    }


    public WFPageException(String text, Throwable ex) {
        super(text, ex);
        code = super.code + "_PAGEXML";
    }


    public WFPageException(String text) {
        super(text);
        code = super.code + "_PAGEXML";
    }
}
