package ces.workflow.wapi.page;

import java.util.List;

/**
 * A module in a tree. It links up to its parent module and holds raw lists of child modules and
 * child page models. WFPageModel.getParent links a page back to a module, so either side can be
 * walked.
 */
public interface WFModule {


    /**
     * @uml.property name="name"
     */
    public String getName();


    /**
     * @param string
     * @uml.property name="name"
     */
    public void setName(String string);


    /**
     * @uml.property name="title"
     */
    public String getTitle();


    /**
     * @param string
     * @uml.property name="title"
     */
    public void setTitle(String string);


    public WFPageModel getPageModelByName(String pageName);


    /**
     * @uml.property name="parent"
     * @uml.associationEnd inverse="this$0:ces.workflow.wapi.page.AbstractModule"
     */
    public WFModule getParent();


    /**
     * @param parent module
     * @uml.property name="parent"
     */
    public void setParent(WFModule parent);


    /**
     * @uml.property name="childModules"
     */
    public List getChildModules();


    /**
     * @param childModules
     * @uml.property name="childModules"
     */
    public void setChildModules(List childModules);


    /**
     * @uml.property name="childPageModels"
     */
    public List getChildPageModels();


    /**
     * @param childPageModels
     * @uml.property name="childPageModels"
     */
    public void setChildPageModels(List childPageModels);
}
