/*
 * A node of the page-configuration tree. Each module keeps a parent link, its child modules and
 * its page models, and CesPageXmlAdaptor fills and links all three while parsing. Pages are found
 * inside one module by their path, not by their title.
 */
package ces.workflow.core.page;

import ces.workflow.wapi.page.WFModule;
import ces.workflow.wapi.page.WFPageModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A module of PageXml.xml; a page is named by its path.
 */
public class CesModule implements WFModule {
    private String name;
    private String title;
    private WFModule parent;
    /**
     * Both child lists start empty so the parser can add to them. setChildModules and
     * setChildPageModels replace the list object itself, not its contents.
     */
    private List childModules = new ArrayList();
    private List childPageModels = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String string) {
        this.name = string;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String string) {
        this.title = string;
    }

    /**
     * Scans the pages in order and compares pageName with each page's path. The first match wins,
     * so of two pages with one path the later is never returned; null means this module holds no
     * such page.
     */
    public WFPageModel getPageModelByName(String pageName) {
        for (Iterator it = childPageModels.iterator(); it.hasNext();) {
            WFPageModel page = (WFPageModel) it.next();
            if (pageName.equals(page.getPath())) {
                return page;
            }
        }
        return null;
    }

    public WFModule getParent() {
        return parent;
    }

    public void setParent(WFModule parent) {
        this.parent = parent;
    }

    public List getChildModules() {
        return childModules;
    }

    public void setChildModules(List childModules) {
        this.childModules = childModules;
    }

    public List getChildPageModels() {
        return childPageModels;
    }

    public void setChildPageModels(List childPageModels) {
        this.childPageModels = childPageModels;
    }
}
