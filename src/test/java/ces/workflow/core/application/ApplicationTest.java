/*
 * Checks how the application manager builds runnable applications from a parsed definition: a
 * Procedure whose class is named by the Resource attribute, and a WebPage whose URL is the
 * resource followed by its parameters. The helper application parses an inline package holding one
 * application with the single formal parameter who, and each test builds its application from
 * that.
 */
package ces.workflow.core.application;

import static org.junit.Assert.*;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.application.Procedure;
import ces.workflow.wapi.application.WFApplicationException;
import ces.workflow.wapi.application.WebPage;
import ces.workflow.wapi.define.Application;

import org.junit.Test;

public class ApplicationTest {

	public static class Greeting extends Procedure {
		/**
		 * Static, so the test can read what the last run greeted.
		 */
		static String greeted;

		public void invoke() {
			if (getParameterValue("who") == null) {
				// The test expects run to wrap this exception in a RuntimeException whose cause is
				// this exception.
				throw new IllegalArgumentException("nobody to greet");
			}
			greeted = "hello " + getParameterValue("who");
		}
	}

	private static Application application(String resource) throws Exception {
		return Coflow.getDefineXmlParser().parse("<Package Id='p'><Application Id='a' Resource='" + resource
				+ "'><FormalParameter Id='who'/></Application></Package>").getApplication("a");
	}

	@Test
	public void procedureRunsWithItsParameterValues() throws Exception {
		Procedure procedure = Coflow.getApplicationManagerInstance().buildProcedure(application(Greeting.class.getName()));
		procedure.setParameterValue("who", "test1");
		procedure.run();
		assertEquals("hello test1", Greeting.greeted);
		procedure.setParameterValue("who", null);
		try {
			procedure.run();
			fail("invoke failed");
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	public void webPageUrlCarriesTheParameters() throws Exception {
		WebPage page = Coflow.getApplicationManagerInstance().buildWebPage(application("/form.jsp"));
		page.setParameterValue("who", "张 三");
		// The value is form-URL-encoded as UTF-8, with the space written as +.
		assertEquals("/form.jsp?who=%E5%BC%A0+%E4%B8%89", page.getUrl());
	}

	@Test
	public void resourceThatNamesNoProcedureFails() throws Exception {
		// One class name that does not exist and one class that exists but is not a Procedure;
		// both must throw WFApplicationException.
		String[] bad = { "no.such.Procedure", String.class.getName() };
		for (int i = 0; i < bad.length; i++) {
			try {
				Coflow.getApplicationManagerInstance().buildProcedure(application(bad[i]));
				fail(bad[i]);
			} catch (WFApplicationException expected) {
			}
		}
	}
}
