package ces.workflow.wapi.auth;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One process of the authority file: its package id, process id and, per activity id, the list of
 * its WfAuthFieldModel.
 */
public class AuthWorkflowprocess
{
    private String packageId = "";

    private String processId = "";

    private Map activityAuths = new LinkedHashMap();

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getProcessId()
    {
        return processId;
    }

    public void setProcessId(String processId)
    {
        this.processId = processId;
    }

    public void putAuthFields(String activityId, List authFields)
    {
        activityAuths.put(activityId, authFields);
    }

    public List getAuthFields(String activityId)
    {
        return (List) activityAuths.get(activityId);
    }

    public Map getActivityAuths()
    {
        return activityAuths;
    }
}
