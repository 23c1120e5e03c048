/*
 * Business system property error that carries an optional errorCode alongside the message and
 * cause it passes to WFException.
 */
package ces.workflow.wapi.dataprop;

import ces.workflow.wapi.WFException;

public class BusiSysPropException extends WFException
{
    private static final long serialVersionUID = 1;

    /**
     * Stays null unless a constructor taking errorCode or setErrorCode assigns it; the
     * message-only, message-and-cause and cause-only constructors leave it null.
     */
    protected String errorCode = null;

    public BusiSysPropException(String errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public BusiSysPropException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BusiSysPropException(String errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public BusiSysPropException(String message)
    {
        super(message);
    }

    public BusiSysPropException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @return Returns the errorCode.
     */
    public String getErrorCode()
    {
        return errorCode;
    }

    /**
     * @param errorCode The errorCode to set.
     */
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
}
