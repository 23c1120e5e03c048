package ces.workflow.wapi.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One ConfigElement of Coflow.xml: its id and its Param values by name.
 */
public class ConfigElement
{
    private String id;

    private Map parameters = new HashMap();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void putParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    public String getParameter(String name)
    {
        return (String) parameters.get(name);
    }
}
