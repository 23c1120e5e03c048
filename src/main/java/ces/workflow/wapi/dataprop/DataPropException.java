/*
 * Data property error whose errorCode defaults to the WFException code plus "_AUTHXML".
 */
package ces.workflow.wapi.dataprop;

import ces.workflow.wapi.WFException;

public class DataPropException extends WFException
{
    private static final long serialVersionUID = 1;

    /**
     * Field initializers run after the super call, so the constructors taking errorCode overwrite
     * this default. The others keep it, and setErrorCode can change it later.
     */
    protected String errorCode = super.code + "_AUTHXML";

    public DataPropException(String errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public DataPropException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataPropException(String errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public DataPropException(String message)
    {
        super(message);
    }

    public DataPropException(Throwable cause)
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
