package ces.workflow.wapi.define;

import ces.workflow.util.WFDBException;

import java.util.List;

/**
 * 工作流定义维护服务：更新，注册，解析，验证流程定义，刷新
 */
public interface DefineManager {
    /**
     * Set the file path where the xml file is.
     * 
     * @param filePath:
     *            File path.
     */
    public void setRepositoryPath(String filePath);

    /**
     * Get the file path where the xml file is.
     * 
     * @return File path.
     */
    public String getRepositoryPath();

    /**
     * Raw List with no declared element type, so callers cast each element.
     */
    public List getDefineXmlFiles();

    /**
     * Get the DefineXmlFile by fileName
     * 
     * @param fileName
     *            xml file name
     * @return DefineXmlFile a DefineXmlFile with file name;<br>
     *         null if no such file
     */
    public DefineXmlFile getDefineXmlFileByFileName(String fileName);

    /**
     * Failures come back as the checked WFDefineException, the same as for updateDefineXmlFile
     * below.
     */
    public void addDefineXmlFile(DefineXmlFile defineXmlFile)
            throws WFDefineException;

    public void updateDefineXmlFile(DefineXmlFile defineXmlFile)
            throws WFDefineException;

    /**
     * Validate and regist the definition to workflow engine.
     * 
     * @param defineXmlFile
     *            a new or just updated workflow define xml file
     * @return the processes list of the package
     * @throws WFDefineException
     */
    public String regist(DefineXmlFile defineXmlFile) throws WFDefineException;

    /**
     * Unregist package definition from workflow engine.
     * 
     * @param packageId :
     *            Package id of the WFPackage.
     * @param packageVersion :
     *            Package version of the WFPackage.
     * @return boolean: unregist succeeded or failed: true or false.
     */
    public boolean unRegist(String packageId, String packageVersion)
            throws WFDefineException;

    /**
     * Parse the package caontained in the xml file.
     */
    public void parse(DefineXmlFile defineXmlFile) throws WFDefineException;

    /**
     * Validate last parsed package, and list the error messages.
     * 
     * @return A list of error messages, or <code>null</code> means no errors
     *         happened.
     */
    public List validate();

    /**
     * Refresh the package definition repository.
     */
    public void refresh();

    /**
     * Lifecycle start, paired with stopService. Neither declares a checked exception, so failures
     * can only surface unchecked.
     */
    public void startService();

    public void stopService();

    /**
     * 得到存储某个流程中所有活动名称及其最后操作时间的数据表名字
     * 
     * @param procId
     */
    public String getReventDatetablename(String packageId, String procId,
            String procVersion) throws WFDBException;

    /**
     * 删除对该流程的最后操作时间数据表
     * 
     * @param procId
     */
    public void clearReventDateTable(String packageId, String procId,
            String procVersion) throws WFDBException;
}
