/*
 * Groups the process definitions of one package under its id and title; lookup and iteration both
 * go through the process-id map.
 */
package ces.workflow.wapi.querydefine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One package with its ProcessDefineModels, keyed by process id in insertion order.
 */
public class PackageDefineModel {
    private String packageId;
    private String packageTitle;
    private Map processDefines = new LinkedHashMap();

    public void addProcessDefine(ProcessDefineModel processDefine) {
        // A second definition with the same process id replaces the first but keeps the first
        // one's position in iteration.
        processDefines.put(processDefine.getProcessId(), processDefine);
    }

    public ProcessDefineModel getProcessDefine(String processId) {
        return (ProcessDefineModel) processDefines.get(processId);
    }

    public Iterator getProcessDefineIterator() {
        // Iterates the live map, so adding a definition while iterating makes the iterator throw
        // ConcurrentModificationException on its next step.
        return processDefines.values().iterator();
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }
}
