/*
 * Holds one page entry of the page configuration: plain string properties, a list of parameter
 * names and a link back to the module that owns it. CesPageXmlAdaptor creates it empty and has
 * XmlBeans fill it from a Page element. It then appends the text of each Para child to the
 * parameter list and sets the parent. Writing goes the other way: the properties go to a Page
 * element and each list entry goes to its own Para element.
 */
package ces.workflow.core.page;

import ces.workflow.wapi.page.WFModule;
import ces.workflow.wapi.page.WFPageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of PageXml.xml: its paths, titles, state and parameter names.
 */
public class CesPageModel implements WFPageModel {
    /**
     * The path is the page's key: CesModule.getPageModelByName matches the requested page name
     * against it.
     */
    private String path;
    private String title;
    private String draftPath;
    private String fullDraftPath;
    private String fullPath;
    private String currentModuleName;
    private String fullModuleTitle;
    private String jspPath;
    private String pageType;
    private String pageStatus;
    private String updateJspPath;
    private String updateXmlPath;
    /**
     * Starts as an empty list so the parser can add each Para's text in document order. After
     * setParaList, the writer emits the new list's entries instead, and each entry must be a
     * String because the writer casts it.
     */
    private List paraList = new ArrayList();
    /**
     * Set by the parser to the module whose Page element contains this page, so a page can reach
     * its module.
     */
    private WFModule parent;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDraftPath() {
        return draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    public String getFullDraftPath() {
        return fullDraftPath;
    }

    public void setFullDraftPath(String fullDraftPath) {
        this.fullDraftPath = fullDraftPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getCurrentModuleName() {
        return currentModuleName;
    }

    public void setCurrentModuleName(String currentModuleName) {
        this.currentModuleName = currentModuleName;
    }

    public String getFullModuleTitle() {
        return fullModuleTitle;
    }

    public void setFullModuleTitle(String fullModuleTitle) {
        this.fullModuleTitle = fullModuleTitle;
    }

    public String getJspPath() {
        return jspPath;
    }

    public void setJspPath(String jspPath) {
        this.jspPath = jspPath;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(String pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getUpdateJspPath() {
        return updateJspPath;
    }

    public void setUpdateJspPath(String updateJspPath) {
        this.updateJspPath = updateJspPath;
    }

    public String getUpdateXmlPath() {
        return updateXmlPath;
    }

    public void setUpdateXmlPath(String updateXmlPath) {
        this.updateXmlPath = updateXmlPath;
    }

    public List getParaList() {
        return paraList;
    }

    public void setParaList(List paraList) {
        this.paraList = paraList;
    }

    public WFModule getParent() {
        return parent;
    }

    public void setParent(WFModule parent) {
        this.parent = parent;
    }
}
