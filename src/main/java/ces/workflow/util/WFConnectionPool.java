/*
 * Supplies JDBC connections; WFTransaction loads an implementation by class name.
 */
package ces.workflow.util;

import java.sql.Connection;

/**
 * 抽象连接池
 *      实现他们更换成合适的数据库连接池，抽象机制完成
 *
 * ConnectionPool转变为没有状态的连接池
 */
public interface  WFConnectionPool{
    public Connection getConnection();


}
