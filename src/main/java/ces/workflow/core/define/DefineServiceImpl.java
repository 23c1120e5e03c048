/*
 * Read-only lookups over the registry that DefineManagerImpl fills. Each versioned method fetches
 * the registered package by id and version and walks down to the process, activity, participant or
 * application, throwing WFDefineException at the first level that is missing. Each overload
 * without a version first asks DefineManagerImpl.currentVersion for the highest registered version
 * and then delegates to its versioned twin, so it fails when no version of the package is
 * registered. Nothing here changes the registry.
 */
package ces.workflow.core.define;

import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.Application;
import ces.workflow.wapi.define.DefineService;
import ces.workflow.wapi.define.Participant;
import ces.workflow.wapi.define.WFDefineException;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工作流查询定义服务 over the packages that DefineManagerImpl has registered. The current version of a
 * package is its highest registered version. Unknown ids give WFDefineException.
 */
public class DefineServiceImpl implements DefineService {

    /**
     * Only an exact id and version match is accepted; there is no fallback to another version.
     */
    public WFPackage getPackage(String packageId, String packageVersion) throws WFDefineException {
        WFPackage wfPackage = DefineManagerImpl.registeredPackage(packageId, packageVersion);
        if (wfPackage == null) {
            throw new WFDefineException("流程包" + packageId + "版本" + packageVersion + "没有注册");
        }
        return wfPackage;
    }

    public WFPackage getPackage(String packageId) throws WFDefineException {
        // Example: with versions 1 and 2 registered, this returns version 2.
        return getPackage(packageId, getCurrentPackageVersion(packageId));
    }

    public List getAllPackages() {
        // A fresh list covering all ids and versions, in no defined order because it is gathered
        // from hash maps.
        return DefineManagerImpl.registeredPackages();
    }

    public WorkflowProcess getProcess(String packageId, String packageVersion, String processId)
            throws WFDefineException {
        // getPackage throws first when the package is not registered, so a null here means only
        // the process id is unknown.
        WorkflowProcess process = getPackage(packageId, packageVersion).getWorkflowProcess(processId);
        if (process == null) {
            throw new WFDefineException("流程包" + packageId + "中没有流程" + processId);
        }
        return process;
    }

    public WorkflowProcess getProcess(String packageId, String processId) throws WFDefineException {
        return getProcess(packageId, getCurrentPackageVersion(packageId), processId);
    }

    public Activity getActivity(String packageId, String packageVersion, String processId, String activityId)
            throws WFDefineException {
        // A missing package or process fails inside getProcess with its own message; only an
        // unknown activity reaches the check below.
        Activity activity = getProcess(packageId, packageVersion, processId).getActivity(activityId);
        if (activity == null) {
            throw new WFDefineException("流程" + processId + "中没有活动" + activityId);
        }
        return activity;
    }

    public Activity getActivity(String packageId, String processId, String activityId) throws WFDefineException {
        return getActivity(packageId, getCurrentPackageVersion(packageId), processId, activityId);
    }

    public Participant getParticipant(String packageId, String packageVersion, String participantId)
            throws WFDefineException {
        // Participants are looked up on the package, not on a process.
        Participant participant = getPackage(packageId, packageVersion).getParticipant(participantId);
        if (participant == null) {
            throw new WFDefineException("流程包" + packageId + "中没有参与者" + participantId);
        }
        return participant;
    }

    public Participant getParticipant(String packageId, String participantId) throws WFDefineException {
        return getParticipant(packageId, getCurrentPackageVersion(packageId), participantId);
    }

    public Application getApplication(String packageId, String packageVersion, String applicationId)
            throws WFDefineException {
        // Applications, like participants, belong to the package rather than to a process.
        Application application = getPackage(packageId, packageVersion).getApplication(applicationId);
        if (application == null) {
            throw new WFDefineException("流程包" + packageId + "中没有应用" + applicationId);
        }
        return application;
    }

    public Application getApplication(String packageId, String applicationId) throws WFDefineException {
        return getApplication(packageId, getCurrentPackageVersion(packageId), applicationId);
    }

    public String getCurrentPackageVersion(String packageId) throws WFDefineException {
        return DefineManagerImpl.currentVersion(packageId);
    }

    public Activity getStartActivity(String packageId, String packageVersion, String processDefinitionId)
            throws WFDefineException {
        // Returns the first activity in the process's list that is flagged as a start activity;
        // any later one is not reported.
        for (Iterator it = getProcess(packageId, packageVersion, processDefinitionId).getActivities().iterator(); it
                .hasNext();) {
            Activity activity = (Activity) it.next();
            if (activity.isStartActivity()) {
                return activity;
            }
        }
        // Also reached when the process has no activities at all.
        throw new WFDefineException("流程" + processDefinitionId + "没有开始活动");
    }

    public Activity getStartActivity(String packageId, String processDefinitionId) throws WFDefineException {
        return getStartActivity(packageId, getCurrentPackageVersion(packageId), processDefinitionId);
    }

    public List getFinishActivities(String packageId, String packageVersion, String processDefinitionId)
            throws WFDefineException {
        // May come back empty: unlike a missing start activity, having no finish activity is not
        // an error.
        List finishActivities = new ArrayList();
        for (Iterator it = getProcess(packageId, packageVersion, processDefinitionId).getActivities().iterator(); it
                .hasNext();) {
            Activity activity = (Activity) it.next();
            if (activity.isFinishActivity()) {
                finishActivities.add(activity);
            }
        }
        return finishActivities;
    }

    public List getFinishActivities(String packageId, String processDefinitionId) throws WFDefineException {
        return getFinishActivities(packageId, getCurrentPackageVersion(packageId), processDefinitionId);
    }

    public List validate(WFPackage wfPackage) {
        // Null, not an empty list, when the package has no errors, matching
        // DefineManagerImpl.validate.
        List errors = wfPackage.validate();
        return errors.isEmpty() ? null : errors;
    }
}
