package ces.workflow.wapi.page;

import java.util.List;

/**
 * 存放单个页面的页面信息,以后如果要获取页面的信息,就有这里获取
 */
public interface WFPageModel {


    /**
     * @uml.property name="path"
     */
    public String getPath();


    /**
     * @uml.property name="path"
     */
    public void setPath(String path);


    /**
     * @uml.property name="title"
     */
    public String getTitle();


    /**
     * @uml.property name="title"
     */
    public void setTitle(String title);


    /**
     * @uml.property name="paraList"
     */
    public List getParaList();


    /**
     * @uml.property name="paraList"
     */
    public void setParaList(List paraList);


    /**
     * @uml.property name="draftPath"
     */
    public String getDraftPath();


    /**
     * @param draftPath
     * @uml.property name="draftPath"
     */
    public void setDraftPath(String draftPath);


    /**
     * @uml.property name="fullDraftPath"
     */
    public String getFullDraftPath();


    /**
     * @uml.property name="fullDraftPath"
     */
    public void setFullDraftPath(String fullDraftPath);


    /**
     * @uml.property name="fullPath"
     */
    public String getFullPath();


    /**
     * @uml.property name="fullPath"
     */
    public void setFullPath(String fullPath);


    /**
     * @uml.property name="currentModuleName"
     */
    public String getCurrentModuleName();


    /**
     * @uml.property name="currentModuleName"
     */
    public void setCurrentModuleName(String currentModuleName);


    /**
     * @uml.property name="fullModuleTitle"
     */
    public String getFullModuleTitle();


    /**
     * @uml.property name="fullModuleTitle"
     */
    public void setFullModuleTitle(String fullModuleTitle);


    /**
     * @uml.property name="parent"
     * @uml.associationEnd inverse="pageModel:ces.workflow.wapi.page.WFModule"
     */
    public WFModule getParent();


    /**
     * @param parent
     * @uml.property name="parent"
     */
    public void setParent(WFModule parent);


    /**
     * A page carries several separate paths: path, fullPath, draftPath, fullDraftPath, jspPath,
     * updateJspPath and updateXmlPath. The interface defines no link between them, so each one has
     * to be set on its own.
     */
    public String getJspPath();


    public void setJspPath(String jspPath);


    /**
     * @uml.property name="pageType"
     */
    public String getPageType();


    /**
     * @uml.property name="pageType"
     */
    public void setPageType(String pageType);


    /**
     * @uml.property name="pageStatus"
     */
    public String getPageStatus();


    /**
     * @uml.property name="pageStatus"
     */
    public void setPageStatus(String pageStatus);


    /**
     * @uml.property name="updateJspPath"
     */
    public String getUpdateJspPath();


    /**
     * @param updateJspPath
     * @uml.property name="updateJspPath"
     */
    public void setUpdateJspPath(String updateJspPath);

    /**
     * @return
     * @uml.property name="updateXmlPath"
     */
    public String getUpdateXmlPath();

    /**
     * @param updateXmlPath
     * @uml.property name="updateXmlPath"
     */
    public void setUpdateXmlPath(String updateXmlPath);
}
