/*
 * Declares the shared contract for organization entries: an id, a name, a description, and
 * free-form string attributes stored and read by key.
 */
package ces.workflow.wapi.org;

public interface OrgElement {


    public String getId();


    public void setId(String id);


    public String getName();


    public void setName(String name);


    public String getDescription();


    public void setDescription(String description);


    public String getAttribute(String name);


    public void putAttribute(String key, String value);

}
