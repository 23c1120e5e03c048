/*
 * Loads the configuration element list once and serves lookups by id from that one shared list.
 */
package ces.workflow.wapi.config;

import java.util.Iterator;
import java.util.List;

public class CoflowConfig
{
    private static List elements;

    /**
     * This runs once, when the class loads.
     */
    static
    {
        // Runs once when the class is first loaded. ConfigParser returns a list even when the file
        // can't be read, so lookups then return null instead of failing.
        elements = ConfigParser.parse();
    }

    public static ConfigElement getConfigElement(String elementId)
    {
        if (elementId == null)
        {
            return null;
        }
        // Linear scan that returns the first element whose id equals elementId; a null id or no
        // match returns null.
        Iterator it = elements.iterator();
        ConfigElement element;
        while (it.hasNext())
        {
            element = (ConfigElement) it.next();
            if (elementId.equals(element.getId()))
            {
                return element;
            }
        }
        return null;
    }

    public static List getConfigElements()
    {
        // Returns the shared list itself, so a caller's changes are seen by every later lookup.
        return elements;
    }
}
