/*
 * Checks that WorkflowInitServlet.init takes the Spring web context stored under the root
 * attribute of the servlet context and hands it to AppContext. It also checks that
 * CesConnectionPool then serves connections from that context's dataSource bean, an in-memory H2
 * source whose URL identifies it in the connection metadata. AppContext is shared process-wide, so
 * the finally block clears it for other tests.
 */
package ces.workflow.core.service;

import static org.junit.Assert.*;

import ces.workflow.util.CesConnectionPool;
import ces.workflow.wapi.service.AppContext;
import ces.workflow.wapi.service.WorkflowInitServlet;

import java.sql.Connection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

public class WorkflowInitServletTest {

	@Test
	public void initHandsTheSpringContextOverAndItsDataSourceServesConnections() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext spring = new GenericWebApplicationContext(servletContext);
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:web");
		spring.getBeanFactory().registerSingleton("dataSource", dataSource);
		spring.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		try {
			new WorkflowInitServlet().init(new MockServletConfig(servletContext));
			assertSame(spring, AppContext.getInstance().getApplicationContext());
			Connection conn = new CesConnectionPool().getConnection();
			assertEquals("jdbc:h2:mem:web", conn.getMetaData().getURL());
			conn.close();
		} finally {
			AppContext.getInstance().setApplicationContext(null);
		}
	}
}
