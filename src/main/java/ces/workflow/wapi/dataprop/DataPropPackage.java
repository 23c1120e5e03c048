/*
 * Describes one package by id, version and title, and holds its DataPropProcess objects keyed by
 * processId. The constructor creates a LinkedHashMap, so iteration follows the order in which
 * process ids were first added.
 */
package ces.workflow.wapi.dataprop;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataPropPackage
{
    /**
     * PackageId
     */
    private String packageId = "";

    /**
     * PackageVersion
     */
    private String packageVersion = "";

    /**
     * PackageTitle
     */
    private String packageTitle = "";

    /**
     * PROCESS
     */
    private Map dataPropProcesses = null;

    public DataPropPackage()
    {
        dataPropProcesses = new LinkedHashMap();
    }

    /**
     * 添加流程定义中属性数据
     */
    public void addDataPropProcess(DataPropProcess dataPropProcess)
    {
        // The key is read at insertion, so a later change to the process id leaves the process
        // under its old key. A process whose id is already present replaces the earlier one in the
        // same position.
        dataPropProcesses.put(dataPropProcess.getProcessId(), dataPropProcess);
    }

    /**
     * 修改流程定义中属性数据 添加流程定义中属性数据 add 和 update 可以合为一个方法
     */
    public void updateDataPropProcess(DataPropProcess dataPropProcess)
    {
        // Same as addDataPropProcess: it inserts when the id is new and replaces the existing
        // entry otherwise.
        dataPropProcesses.put(dataPropProcess.getProcessId(), dataPropProcess);
    }

    /**
     * 查询流程定义中属性数据
     */
    public DataPropProcess getDataPropProcess(String processId)
    {
        // Returns null when no process has this id.
        return (DataPropProcess) dataPropProcesses.get(processId);
    }

    public Iterator getDataPropProcessIterator()
    {
        return dataPropProcesses.values().iterator();
    }

    /**
     * 删除流程定义中属性数据
     */
    public void deleteDataPropProcess(String processId)
    {
        dataPropProcesses.remove(processId);
    }

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getPackageVersion()
    {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion)
    {
        this.packageVersion = packageVersion;
    }

    public String getPackageTitle()
    {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle)
    {
        this.packageTitle = packageTitle;
    }

    public Map getDataPropProcesses()
    {
        // Returns the live map, so edits made through it affect lookups and iteration here.
        return dataPropProcesses;
    }

    public void setDataPropProcesses(Map dataPropProcesses)
    {
        // Replaces the map wholesale; a null map makes the add, get, delete and iterator methods
        // throw NullPointerException.
        this.dataPropProcesses = dataPropProcesses;
    }
}
