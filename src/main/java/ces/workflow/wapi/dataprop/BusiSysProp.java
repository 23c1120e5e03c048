package ces.workflow.wapi.dataprop;

/**
 * Describes a business system property whose value is read from the session or the request under
 * valueKey, then resolved along valuePath.
 */
public class BusiSysProp
{
    /**
     * 系统属性值类型: Session
     */
    public static final String VALUE_KIND_SESSION = "session";

    /**
     * 系统属性值类型: Request
     */
    public static final String VALUE_KIND_REQUEST = "request";

    /**
     * property name
     */
    private String propName;

    /**
     * property title
     */
    private String propTitle;

    /**
     * the Value of the value kind "request" or "session"
     */
    private String valueKind;

    /**
     * the key of the kind session|request
     */
    private String valueKey;

    /**
     * the property or attribute path
     */
    private String valuePath;

    public String getPropName()
    {
        return propName;
    }

    public void setPropName(String propName)
    {
        this.propName = propName;
    }

    public String getPropTitle()
    {
        return propTitle;
    }

    public void setPropTitle(String propTitle)
    {
        this.propTitle = propTitle;
    }

    public String getValueKind()
    {
        return valueKind;
    }

    /**
     * Any string is accepted here. Nothing checks it against VALUE_KIND_SESSION or
     * VALUE_KIND_REQUEST.
     */
    public void setValueKind(String valueKind)
    {
        this.valueKind = valueKind;
    }

    public String getValueKey()
    {
        return valueKey;
    }

    public void setValueKey(String valueKey)
    {
        this.valueKey = valueKey;
    }

    public String getValuePath()
    {
        return valuePath;
    }

    public void setValuePath(String valuePath)
    {
        this.valuePath = valuePath;
    }

}
