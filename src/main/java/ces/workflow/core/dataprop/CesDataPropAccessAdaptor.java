/*
 * Data-property mappings kept in DataProp.xml in the ces home directory. The file holds packages
 * containing processes, activities and mappings. The first getDataPropPackages call parses that
 * tree into beans and caches the package list, and every lookup walks down that cache.
 * saveDataProp(List) writes the full tree and adopts the list as the cache. The long saveDataProp
 * form adds any missing package or process, replaces one activity, and then rewrites the whole
 * file.
 */
package ces.workflow.core.dataprop;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.dataprop.DataPropAccess;
import ces.workflow.wapi.dataprop.DataPropActivity;
import ces.workflow.wapi.dataprop.DataPropException;
import ces.workflow.wapi.dataprop.DataPropMappingModel;
import ces.workflow.wapi.dataprop.DataPropPackage;
import ces.workflow.wapi.dataprop.DataPropProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 业务数据属性 over cesHome/DataProp.xml: Package, Process, Activity and Mapping elements, each
 * holding its bean's properties.
 */
public class CesDataPropAccessAdaptor implements DataPropAccess {
    /**
     * Cached package tree; null until the first successful read.
     */
    private List packages;

    private File file() {
        return new File(Globals.getCesHome(), "DataProp.xml");
    }

    public synchronized List getDataPropPackages() throws DataPropException {
        if (packages == null) {
            try {
                List loaded = new ArrayList();
                for (Iterator it = XmlBeans.children(XmlBeans.read(file()), "Package").iterator(); it.hasNext();) {
                    Element element = (Element) it.next();
                    DataPropPackage dataPropPackage = (DataPropPackage) XmlBeans.fromElement(element, new DataPropPackage());
                    for (Iterator ps = XmlBeans.children(element, "Process").iterator(); ps.hasNext();) {
                        Element processElement = (Element) ps.next();
                        DataPropProcess process = (DataPropProcess) XmlBeans.fromElement(processElement, new DataPropProcess());
                        for (Iterator as = XmlBeans.children(processElement, "Activity").iterator(); as.hasNext();) {
                            Element activityElement = (Element) as.next();
                            DataPropActivity activity = (DataPropActivity) XmlBeans.fromElement(activityElement,
                                    new DataPropActivity());
                            // Mappings are added to their activity, each activity to its process,
                            // and each process to its package, so the tree is built from the
                            // bottom up inside each element.
                            for (Iterator ms = XmlBeans.children(activityElement, "Mapping").iterator(); ms.hasNext();) {
                                activity.addDataPropMapping((DataPropMappingModel) XmlBeans.fromElement((Element) ms.next(),
                                        new DataPropMappingModel()));
                            }
                            process.addDataPropActivity(activity);
                        }
                        dataPropPackage.addDataPropProcess(process);
                    }
                    loaded.add(dataPropPackage);
                }
                // Set only after every level has parsed, so a failed read leaves the cache empty
                // and retried on the next call.
                packages = loaded;
            } catch (Exception ex) {
                throw new DataPropException("读业务数据属性文件出错: " + file(), ex);
            }
        }
        return packages;
    }

    private DataPropPackage getPackage(String packageId) throws DataPropException {
        for (Iterator it = getDataPropPackages().iterator(); it.hasNext();) {
            DataPropPackage dataPropPackage = (DataPropPackage) it.next();
            // The first package with a matching id wins.
            if (dataPropPackage.getPackageId().equals(packageId)) {
                return dataPropPackage;
            }
        }
        return null;
    }

    public DataPropProcess getProcess(String packageId, String processId) throws DataPropException {
        DataPropPackage dataPropPackage = getPackage(packageId);
        // Null when either the package or the process is missing.
        return dataPropPackage == null ? null : dataPropPackage.getDataPropProcess(processId);
    }

    public List getDataPropActivity(String packageId, String processId) throws DataPropException {
        // Copies the activities into a new list, empty when the process is unknown.
        List activities = new ArrayList();
        DataPropProcess process = getProcess(packageId, processId);
        if (process != null) {
            for (Iterator it = process.getDataPropActivityIterator(); it.hasNext();) {
                activities.add(it.next());
            }
        }
        return activities;
    }

    /** The activity's mappings by property name; empty for an unknown activity. */
    public Map getDataPropMappingByActiveId(String packageId, String processId, String activityId)
            throws DataPropException {
        DataPropProcess process = getProcess(packageId, processId);
        DataPropActivity activity = process == null ? null : process.getDataPropActivity(activityId);
        // A missing activity gets a new empty map; a known one returns the activity's own map, so
        // changing it changes the cache.
        return activity == null ? new LinkedHashMap() : activity.getDataPropMappings();
    }

    public boolean saveDataProp() throws DataPropException {
        // Writes the cache as it stands, for callers who edited the cached beans directly.
        return saveDataProp(getDataPropPackages());
    }

    public synchronized boolean saveDataProp(List packages) throws DataPropException {
        try {
            Document document = XmlBeans.newDocument();
            Element root = (Element) document.appendChild(document.createElement("DataProp"));
            for (Iterator it = packages.iterator(); it.hasNext();) {
                DataPropPackage dataPropPackage = (DataPropPackage) it.next();
                Element element = (Element) root.appendChild(XmlBeans.toElement(document, "Package", dataPropPackage));
                for (Iterator ps = dataPropPackage.getDataPropProcessIterator(); ps.hasNext();) {
                    DataPropProcess process = (DataPropProcess) ps.next();
                    Element processElement = (Element) element.appendChild(XmlBeans.toElement(document, "Process", process));
                    for (Iterator as = process.getDataPropActivityIterator(); as.hasNext();) {
                        DataPropActivity activity = (DataPropActivity) as.next();
                        Element activityElement = (Element) processElement.appendChild(XmlBeans.toElement(document,
                                "Activity", activity));
                        for (Iterator ms = activity.getDataPropMappingIterator(); ms.hasNext();) {
                            activityElement.appendChild(XmlBeans.toElement(document, "Mapping", ms.next()));
                        }
                    }
                }
            }
            XmlBeans.write(document, file());
            // The parameter hides the field, hence this; the passed list becomes the cache only
            // after the file is written.
            this.packages = packages;
            return true;
        } catch (Exception ex) {
            throw new DataPropException("写业务数据属性文件出错: " + file(), ex);
        }
    }

    /** Replaces the activity's mappings, creating the package, process and activity when missing. */
    public synchronized boolean saveDataProp(String packageId, String packageVersion, String packageTitle,
            String processId, String processTitle, String activityId, String activityTitle, List dataPropMappings)
            throws DataPropException {
        DataPropPackage dataPropPackage = getPackage(packageId);
        if (dataPropPackage == null) {
            dataPropPackage = new DataPropPackage();
            dataPropPackage.setPackageId(packageId);
            // The new package joins the cached list before anything is written.
            getDataPropPackages().add(dataPropPackage);
        }
        // Version and title are overwritten even when the package already existed.
        dataPropPackage.setPackageVersion(packageVersion);
        dataPropPackage.setPackageTitle(packageTitle);
        DataPropProcess process = dataPropPackage.getDataPropProcess(processId);
        if (process == null) {
            process = new DataPropProcess();
            process.setProcessId(processId);
            dataPropPackage.addDataPropProcess(process);
        }
        // The process title is likewise overwritten each time.
        process.setProcessTitle(processTitle);
        // A new activity carries only the given mappings, so earlier mappings of that activity are
        // not merged in.
        DataPropActivity activity = new DataPropActivity();
        activity.setActivityId(activityId);
        activity.setActivityTitle(activityTitle);
        for (Iterator it = dataPropMappings.iterator(); it.hasNext();) {
            activity.addDataPropMapping((DataPropMappingModel) it.next());
        }
        process.updateDataPropActivity(activity);
        // Rewrites the whole file from the cache, which now holds this change; the nested
        // synchronized call is allowed because Java locks are reentrant.
        return saveDataProp();
    }
}
