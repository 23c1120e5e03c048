// Stand-in for the example web application that PressTest calls: embedded Jetty on port 8080, context /coflowExample, test/checkout.jsp.
package ces.workflow.stubs;

import ces.workflow.wapi.ClientAPI;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;
import ces.workflow.wapi.service.WorkflowInitServlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * A Spring ContextLoaderListener whose context holds a DataSource for the shipped database,
 * WorkflowInitServlet loaded on start-up, and test/checkout.jsp answered by CheckoutServlet.
 */
public class ExampleWebApp {

	/** test/checkout.jsp?wid=&amp;userid=: checks the workitem out as the user and answers its new status. */
	public static class CheckoutServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType("text/plain;charset=UTF-8");
			try {
				long wid = Long.parseLong(request.getParameter("wid"));
				ClientAPI api = Coflow.getClientAPI(request.getParameter("userid"));
				api.checkoutWorkitem(wid);
				response.getWriter().println(api.getWorkitem(wid).getStatus());
			} catch (Exception ex) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.getWriter().println(ex.getMessage());
			}
		}
	}

	public static void main(String[] args) throws Exception {
		ConfigElement database = CoflowConfig.getConfigElement("DATABASE");
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(database.getParameter("url"));
		dataSource.setUser(database.getParameter("user"));
		dataSource.setPassword(database.getParameter("password"));
		GenericWebApplicationContext spring = new GenericWebApplicationContext();
		spring.getBeanFactory().registerSingleton("dataSource", dataSource);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/coflowExample");
		context.addEventListener(new ContextLoaderListener(spring));
		ServletHolder init = new ServletHolder(new WorkflowInitServlet());
		init.setInitOrder(1);
		context.addServlet(init, "/init");
		context.addServlet(new ServletHolder(new CheckoutServlet()), "/test/checkout.jsp");

		Server server = new Server(8080);
		server.setHandler(context);
		server.start();
		server.join();
	}
}
