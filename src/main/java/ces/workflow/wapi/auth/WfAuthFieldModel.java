/*
 * Plain holder for one field's settings: an id, a name, and display and edit flags, each kept as a
 * string and read or written through its getter and setter.
 */
package ces.workflow.wapi.auth;

public class WfAuthFieldModel
{
    /**
     * All four fields start empty, not null, so the getters return null only after a setter stores
     * null.
     */
    private String name = "";

    private String displayflag = "";

    private String editflag = "";

    private String id = "";

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayflag()
    {
        return displayflag;
    }

    public void setDisplayflag(String displayflag)
    {
        this.displayflag = displayflag;
    }

    public String getEditflag()
    {
        return editflag;
    }

    public void setEditflag(String editflag)
    {
        this.editflag = editflag;
    }
}
