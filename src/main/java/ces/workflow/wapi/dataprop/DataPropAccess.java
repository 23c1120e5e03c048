/*
 * Declares reads and saves over data property definitions arranged as packages, processes and
 * activities. getDataPropMappingByActiveId returns a map for one activity, and the three
 * saveDataProp overloads report success as a boolean. Every method can throw DataPropException.
 */
package ces.workflow.wapi.dataprop;

import java.util.List;
import java.util.Map;

public interface DataPropAccess
{
    public List getDataPropPackages() throws DataPropException;

    public DataPropProcess getProcess(String packageId, String processId)
            throws DataPropException;

    public List getDataPropActivity(String packageId, String processId)
            throws DataPropException;

    public Map getDataPropMappingByActiveId(String packageId, String processId,
            String activityId) throws DataPropException;

    public boolean saveDataProp() throws DataPropException;

    public boolean saveDataProp(List packages) throws DataPropException;

    public boolean saveDataProp(String packageId, String packageVersion,
            String packageTitle, String processId, String processTitle,
            String activityId, String activityTitle, List dataPropMappings)
            throws DataPropException;
}
