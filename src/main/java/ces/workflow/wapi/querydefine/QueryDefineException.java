package ces.workflow.wapi.querydefine;

import ces.workflow.wapi.WFException;

/**
 * Exception Class for QueryDefine interface
 */
public class QueryDefineException extends WFException {

    /**
     * @uml.property name="errorCode"
     */
    String errorCode;

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an instance of QueryDefineException with the specified detail message
     *
     * @param message
     */
    public QueryDefineException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Constructs an instance of QueryDefineException with the specified detail message
     *
     * @param message the detail message.
     */
    public QueryDefineException(String message, Throwable cause) {
        // errorCode stays null when this constructor is used.
        super(message, cause);
    }

    /**
     * Constructs an instance of QueryDefineException with the specified detail message
     *
     * @param message the detail message.
     */
    public QueryDefineException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Constructs an instance of QueryDefineException with the specified detail message
     *
     * @param message the detail message.
     */
    public QueryDefineException(String message) {
        // errorCode stays null when this constructor is used.
        super(message);
    }

    public QueryDefineException(Throwable cause) {
        super(cause);
    }

    /**
     * @return
     * @uml.property name="errorCode"
     */
    public String getErrorCode() {
        // Null unless a constructor that takes an error code, or setErrorCode, supplied one. This
        // value is kept apart from WFException.code.
        return errorCode;
    }

    /**
     * @param errorCode
     * @uml.property name="errorCode"
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
