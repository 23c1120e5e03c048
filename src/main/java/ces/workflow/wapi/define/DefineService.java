package ces.workflow.wapi.define;

import java.util.List;

/**
 * 工作流查询定义服务：查询流程定义，返回给DefineServiceFactoy
 */
public interface DefineService {

    /**
     * Get a WFPackage by its ID and version.
     * 
     * @param packageId:
     *            Package id of the package.
     * @param packageVersion:
     *            Package version of the package.
     * @return WFPackage: WFPackage with the given package id and version.
     */
    public WFPackage getPackage(String packageId, String packageVersion)
            throws WFDefineException;

    /**
     * Get a WFPackage by its ID and the current version.
     * 
     * @param packageId :
     *            Package id of the package.
     * @return WFPackage: WFPackage with the given package id and the current
     *         version.
     */
    public WFPackage getPackage(String packageId) throws WFDefineException;

    /**
     * Raw List with no declared element type, so callers cast each element. Unlike the other
     * lookups, it declares no WFDefineException.
     */
    public List getAllPackages();

    /**
     * Get a WorkflowProcess by its ID.
     * 
     * @param packageId:
     *            Package id of the package.
     * @param packageVersion:
     *            Package version of the package.
     * @param processId:
     *            Process id of the package.
     * @return WorkflowProcess: WorkflowProcess with the given process id.
     */
    public WorkflowProcess getProcess(String packageId, String packageVersion,
            String processId) throws WFDefineException;

    /**
     * Get a WorkflowProcess by its ID and the current version.
     * 
     * @param packageId:
     *            Package id of the package.
     * @param processId:
     *            Process id of the package.
     * @return WorkflowProcess: WorkflowProcess with the given package id, the
     *         current package version and process id.
     */
    public WorkflowProcess getProcess(String packageId, String processId)
            throws WFDefineException;

    /**
     * Get the Activity by its ID
     * 
     * @param packageId:
     *            Package ID.
     * @param packageVersion:
     *            Package Version.
     * @param processId:
     *            Process ID.
     * @param activityId:
     *            Activity ID.
     * @return Activity: The activity with the given package id, version, process
     *         id and activity id.
     */
    public Activity getActivity(String packageId, String packageVersion,
            String processId, String activityId) throws WFDefineException;

    /**
     * Get the Activity by its ID
     * 
     * @param packageId:
     *            Package ID.
     * @param processId:
     *            Process ID.
     * @param activityId:
     *            Activity ID.
     * @return Activity: The activity with the given package id, process id and
     *         activity id.
     */
    public Activity getActivity(String packageId, String processId,
            String activityId) throws WFDefineException;

    /**
     * Get Participant by its Id.
     * 
     * @param packageId:
     *            Package ID.
     * @param packageVersion:
     *            Package Version.
     * @param participantId:
     *            Participant Id.
     * @return Participant: The participant with the given package id, version
     *         and participant id.
     */
    public Participant getParticipant(String packageId, String packageVersion,
            String participantId) throws WFDefineException;

    /**
     * Get Participant by its Id.
     * 
     * @param packageId:
     *            Package ID.
     * @param participantId:
     *            Participant Id.
     * @return Participant: The participant with the given package id and
     *         participant id.
     */
    public Participant getParticipant(String packageId, String participantId)
            throws WFDefineException;

    /**
     * Get Application by its Id.
     * 
     * @param packageId:
     *            Package ID.
     * @param packageVersion:
     *            Package Version.
     * @param applicationId:
     *            Application Id.
     * @return Application: The Application with the given package id, version
     *         and application id.
     */
    public Application getApplication(String packageId, String packageVersion,
            String applicationId) throws WFDefineException;

    /**
     * Get Application by its Id.
     * 
     * @param packageId:
     *            Package ID.
     * @param applicationId:
     *            Application Id.
     * @return Application: The Application with the given package id and
     *         application id.
     */
    public Application getApplication(String packageId, String applicationId)
            throws WFDefineException;

    /**
     * The overloads without a packageVersion parameter are documented to use the current version;
     * this method exposes that version on its own. It throws WFDefineException like the other
     * lookups.
     */
    public String getCurrentPackageVersion(String packageId)
            throws WFDefineException;

    /**
     * Get the start activity of the process.
     * 
     * @param packageId:Package
     *            id
     * @param processDefinitionId:
     *            Process Id.
     * @return Activity: Start activity instance;
     */
    public Activity getStartActivity(String packageId, String packageVersion,
            String processDefinitionId) throws WFDefineException;

    /**
     * Get the start activity of the process.
     * 
     * @param packageId:Package
     *            id
     * @param processDefinitionId:
     *            Process Id.
     * @return Activity: Start activity instance;
     */
    public Activity getStartActivity(String packageId,
            String processDefinitionId) throws WFDefineException;

    /**
     * Get the finish activity of the process.
     * 
     * @param packageId:Package
     *            id
     * @param packageVersion:Package
     *            version
     * @param processDefinitionId:
     *            Process Id.
     * @return java.util.List: List of finish Activity instances;
     */
    public List getFinishActivities(String packageId, String packageVersion,
            String processDefinitionId) throws WFDefineException;

    /**
     * Get the finish activity of the process.
     * 
     * @param packageId:Package
     *            id
     * @param processDefinitionId:
     *            Process Id.
     * @return java.util.List: List of finish Activity instances;
     */
    public List getFinishActivities(String packageId,
            String processDefinitionId) throws WFDefineException;

    /**
     * Validate the given package, and list the error messages.
     * 
     * @return A list of error messages, or <code>null</code> means no error
     *         happens.
     */
    public List validate(WFPackage wfPackage);

}
