/*
 * At servlet startup, stores the web application's Spring context in the AppContext singleton so
 * that other code can reach it.
 */
package ces.workflow.wapi.service;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WorkflowInitServlet extends HttpServlet
{
  
  private static final long serialVersionUID = 1L;

  public void init()
    throws ServletException
  {
    // Throws IllegalStateException when no root context has been loaded, which makes this
    // servlet's init fail.
    ApplicationContext cxt = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
    AppContext ac = AppContext.getInstance();
    ac.setApplicationContext(cxt);
  }
}
