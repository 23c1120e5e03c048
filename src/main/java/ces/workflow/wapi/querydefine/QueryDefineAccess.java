/*
 * Declares storage for query definitions grouped by package and process. It reads meta-models,
 * package and process definitions and query models, saves them to disk and deploys a single query.
 * Every method except getQueryModel reports failure as QueryDefineException.
 */
package ces.workflow.wapi.querydefine;

import java.util.List;
import java.util.Map;

public interface QueryDefineAccess {

    /**
     * 获得所有查询的原模型信息
     */
    public Map getQueryMetaModel()
            throws QueryDefineException;

    public void deleteQueryMetaModel(String queryName)
            throws QueryDefineException;

    /**
     * 获得所有包定义信息
     */
    public List getPackageDefines()
            throws QueryDefineException;

    /**
     * 获得某一包定义信息，包括包下所属的流程定义
     */
    public PackageDefineModel getPackageDefines(String packageId)
            throws QueryDefineException;

    /**
     * 获得流程定义
     */
    public ProcessDefineModel getProcess(String packageId, String processId)
            throws QueryDefineException;

    /**
     * 获得所有查询定义信息
     */
    public List getQueryModels(String packageId, String processId)
            throws QueryDefineException;

    /**
     * 获得一个具体查询模型的信息
     */
    public QueryModel getQueryModel(String packageId,
                                    String processId, String queryName);

    /**
     * 更新到磁盘
     */
    public boolean saveQueryDefine()
            throws QueryDefineException;

    /**
     * 存储到磁盘
     */
    public boolean saveQueryDefine(List prcDefine)
            throws QueryDefineException;


    /**
     * Takes the query's name, title, start-flow page and condition fields as separate arguments
     * alongside the QueryModel itself; how they are combined is left to implementations.
     */
    public boolean saveQueryModel(String packageId, String processId, String queryName, String queryTitle, String startFlowJsp, String condfields, QueryModel qm)
            throws QueryDefineException;

    /**
     * 发布一个具体查询模型的信息
     */
    public boolean deployQueryModel(String packageId,
                                    String processId, String queryName)
            throws QueryDefineException;

}
