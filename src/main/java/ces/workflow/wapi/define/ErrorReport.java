/*
 * A plain record filled through setters.
 */
package ces.workflow.wapi.define;

/**
 * One message of a model's validate(), with the model it concerns.
 */
public class ErrorReport {
    /**
     * The only type constant declared here; a report whose type is never set keeps the int default
     * 0.
     */
    public static final int WARN = 1;

    private BaseModel baseModel;
    private String message;
    private int type;

    public BaseModel getBaseModel() {
        return baseModel;
    }

    public void setBaseModel(BaseModel baseModel) {
        this.baseModel = baseModel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
