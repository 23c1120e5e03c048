/*
 * Describes a database query as a select expression, a condition expression with its parameter
 * list, joined table names and a row range.
 */
package ces.workflow.util;

import java.util.List;

/**
 * 数据库的查询表达式
 */
public interface QueryExpress {
    /**
     * 取得查询表达式
     * @return
     */
    String getSelectExpress();
    /**
     * 取得实际表达式
     * @return
     */
    String getExpress();
    /**
     * 取得表达式的参数
     * @return
     */
    List getParameters();
    /**
     * 取得联合请求的表名
     * @return
     */
    String[] getUniteTableName();
    
    void setCount( int count );
    /**
     * 数据库查询范围：
     */
    int getFromPos();
    int getToPos();
    String getProcessId();
    String getPackageId();
}
