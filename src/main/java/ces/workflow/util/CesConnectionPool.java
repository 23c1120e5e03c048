package ces.workflow.util;

import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;
import ces.workflow.wapi.service.AppContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

/**
 * 默认连接池：每次取得一个新的JDBC连接
 * When WorkflowInitServlet has put a Spring context holding a DataSource into AppContext, the
 * connection comes from that DataSource; otherwise from the DATABASE element of Coflow.xml
 * (driver, url, user, password).
 */
public class CesConnectionPool implements WFConnectionPool {

	public Connection getConnection() {
		try {
			ApplicationContext context = AppContext.getInstance().getApplicationContext();
			if (context != null) {
				Map dataSources = context.getBeansOfType(DataSource.class);
				if (!dataSources.isEmpty()) {
					return ((DataSource) dataSources.values().iterator().next()).getConnection();
				}
			}
			ConfigElement element = CoflowConfig.getConfigElement("DATABASE");
			if (element == null) {
				throw new RuntimeException("Coflow.xml没有DATABASE配置");
			}
			if (element.getParameter("driver") != null) {
				Class.forName(element.getParameter("driver"));
			}
			return DriverManager.getConnection(element.getParameter("url"), element.getParameter("user"),
					element.getParameter("password"));
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException("取得数据库连接出错: " + ex.getMessage(), ex);
		}
	}
}
