/*
 * Signals authorization-definition errors; each constructor passes its message and cause straight
 * to WFException.
 */
package ces.workflow.wapi.auth;

import ces.workflow.wapi.WFException;

public class WFAuthException extends WFException
{
    private static final long serialVersionUID = 1;

    /**
     * Declares its own code that hides the inherited one, set to the parent's code plus
     * "_AUTHXML"; code typed as WFException still reads the parent's field.
     */
    protected String code = super.code + "_AUTHXML";

    public WFAuthException(Throwable cause)
    {
        super(cause);
    }

    public WFAuthException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WFAuthException(String message)
    {
        super(message);
    }
}
