/*
 * Field permissions read from WfAuth.xml in the ces home directory. The first getAuthPackages call
 * parses the file into a cached list of AuthWorkflowprocess, each mapping activity ids to field
 * lists. Every lookup then searches that cache, so the file is read at most once per successful
 * load. updateAuthXml writes the given list back as XML and, once the write succeeds, makes that
 * list the cache. The display and read-only maps are built from the field flags alone, with no
 * file access.
 */
package ces.workflow.core.auth;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.auth.AuthWorkflowprocess;
import ces.workflow.wapi.auth.WFAuthException;
import ces.workflow.wapi.auth.WfAuthFieldModel;
import ces.workflow.wapi.auth.WfAuthXmlAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 权限配置 over cesHome/WfAuth.xml: Process elements (PackageId, ProcessId) holding Activity
 * elements (Id) holding Field elements (a WfAuthFieldModel each). A flag is set when it is "1" or
 * "true".
 */
public class CesAuthXmlAdaptor implements WfAuthXmlAccess {
    private static final Log log = LogFactory.getLog(CesAuthXmlAdaptor.class);

    /**
     * Cache of parsed processes; null until the first successful read, replaced on each successful
     * write.
     */
    private List processes;

    /**
     * Resolved again on every call, so reads and writes follow the current ces home.
     */
    private File file() {
        return new File(Globals.getCesHome(), "WfAuth.xml");
    }

    /** Every process of the file, an AuthWorkflowprocess each. */
    public synchronized List getAuthPackages() throws WFAuthException {
        // Loads only while the cache is empty; a failed read leaves it null so the next call tries
        // again.
        if (processes == null) {
            try {
                List loaded = new ArrayList();
                for (Iterator it = XmlBeans.children(XmlBeans.read(file()), "Process").iterator(); it.hasNext();) {
                    Element element = (Element) it.next();
                    AuthWorkflowprocess process = (AuthWorkflowprocess) XmlBeans.fromElement(element,
                            new AuthWorkflowprocess());
                    for (Iterator acts = XmlBeans.children(element, "Activity").iterator(); acts.hasNext();) {
                        Element activity = (Element) acts.next();
                        List fields = new ArrayList();
                        for (Iterator fs = XmlBeans.children(activity, "Field").iterator(); fs.hasNext();) {
                            fields.add(XmlBeans.fromElement((Element) fs.next(), new WfAuthFieldModel()));
                        }
                        // Each activity's fields are keyed by the element's Id attribute.
                        process.putAuthFields(activity.getAttribute("Id"), fields);
                    }
                    loaded.add(process);
                }
                // The cache is set only after the whole file has been parsed, so a half-read file
                // is never kept.
                processes = loaded;
            } catch (Exception ex) {
                throw new WFAuthException("读权限文件出错: " + file(), ex);
            }
        }
        return processes;
    }

    private AuthWorkflowprocess find(String packageId, String processId) throws WFAuthException {
        for (Iterator it = getAuthPackages().iterator(); it.hasNext();) {
            AuthWorkflowprocess process = (AuthWorkflowprocess) it.next();
            // Both ids must match exactly; the first matching process is returned.
            if (process.getPackageId().equals(packageId) && process.getProcessId().equals(processId)) {
                return process;
            }
        }
        return null;
    }

    /**
     * The first process of the package that holds any of the activities, with only those
     * activities; null when none does.
     */
    public AuthWorkflowprocess getProcess(String packageId, List activityIds) throws WFAuthException {
        for (Iterator it = getAuthPackages().iterator(); it.hasNext();) {
            AuthWorkflowprocess process = (AuthWorkflowprocess) it.next();
            if (!process.getPackageId().equals(packageId)) {
                continue;
            }
            // Builds a new process holding only the requested activities, leaving the cached
            // process as it was.
            AuthWorkflowprocess part = new AuthWorkflowprocess();
            part.setPackageId(packageId);
            part.setProcessId(process.getProcessId());
            for (Iterator ids = activityIds.iterator(); ids.hasNext();) {
                String activityId = (String) ids.next();
                if (process.getAuthFields(activityId) != null) {
                    part.putAuthFields(activityId, process.getAuthFields(activityId));
                }
            }
            // A process of the package that holds none of the activities is skipped and the search
            // goes on to the next one.
            if (!part.getActivityAuths().isEmpty()) {
                return part;
            }
        }
        return null;
    }

    /** The activity ids of the process. */
    public List getActivity(String packageId, String processId) throws WFAuthException {
        AuthWorkflowprocess process = find(packageId, processId);
        // Returns a new list, empty when the process is unknown, so a caller changing it does not
        // touch the cache.
        return process == null ? new ArrayList() : new ArrayList(process.getActivityAuths().keySet());
    }

    public List getAuth(String packageId, String processId, String activityId) throws WFAuthException {
        AuthWorkflowprocess process = find(packageId, processId);
        List fields = process == null ? null : process.getAuthFields(activityId);
        // Collections.EMPTY_LIST cannot be modified, so callers must not add to the result for an
        // unknown activity.
        return fields == null ? Collections.EMPTY_LIST : fields;
    }

    private static boolean isSet(String flag) {
        // "1", "true" and "TRUE" count as set; "0", "yes" and null do not.
        return "1".equals(flag) || "true".equalsIgnoreCase(flag);
    }

    /** Field id to name of the fields that are displayed. */
    public HashMap getDisplayAuthMamp(List authFields) throws WFAuthException {
        HashMap map = new HashMap();
        for (Iterator it = authFields.iterator(); it.hasNext();) {
            WfAuthFieldModel field = (WfAuthFieldModel) it.next();
            if (isSet(field.getDisplayflag())) {
                map.put(field.getId(), field.getName());
            }
        }
        return map;
    }

    /** Field id to name of the displayed fields that may not be edited. */
    public HashMap getReadonlyAuthMamp(List authFields) throws WFAuthException {
        // Starts from the displayed fields and removes the editable ones: display "1" with edit
        // "0" stays, display "1" with edit "true" is dropped.
        HashMap map = getDisplayAuthMamp(authFields);
        for (Iterator it = authFields.iterator(); it.hasNext();) {
            WfAuthFieldModel field = (WfAuthFieldModel) it.next();
            if (isSet(field.getEditflag())) {
                map.remove(field.getId());
            }
        }
        return map;
    }

    public synchronized boolean updateAuthXml(List list) {
        try {
            Document document = XmlBeans.newDocument();
            Element root = (Element) document.appendChild(document.createElement("WfAuth"));
            for (Iterator it = list.iterator(); it.hasNext();) {
                AuthWorkflowprocess process = (AuthWorkflowprocess) it.next();
                Element element = (Element) root.appendChild(XmlBeans.toElement(document, "Process", process));
                for (Iterator acts = process.getActivityAuths().entrySet().iterator(); acts.hasNext();) {
                    Map.Entry activity = (Map.Entry) acts.next();
                    Element activityElement = (Element) element.appendChild(document.createElement("Activity"));
                    activityElement.setAttribute("Id", (String) activity.getKey());
                    for (Iterator fs = ((List) activity.getValue()).iterator(); fs.hasNext();) {
                        activityElement.appendChild(XmlBeans.toElement(document, "Field", fs.next()));
                    }
                }
            }
            // The cache is replaced only after the file is written, and it becomes the caller's
            // list itself, so later changes to that list show in lookups.
            XmlBeans.write(document, file());
            processes = list;
            return true;
        } catch (Exception ex) {
            // A write failure is logged and reported as false rather than thrown, and the cache
            // stays as it was.
            log.error("写权限文件出错", ex);
            return false;
        }
    }
}
