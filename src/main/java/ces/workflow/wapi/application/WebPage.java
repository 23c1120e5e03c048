/*
 * Builds the URL on each call from the application's resource and the inherited parameter map, in
 * that map's order.
 */
package ces.workflow.wapi.application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * A web page application: its URL is the application's resource followed by its parameters.
 */
public class WebPage extends ApplicationInstance {

	public String getUrl() {
		StringBuffer url = new StringBuffer(getApplication().getResource());
		// Resource "/a.jsp?x=1" with d=12 gives "/a.jsp?x=1&d=12"; a resource without "?" gives
		// "/a.jsp?d=12".
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		for (Iterator it = getParameterValues().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			url.append(separator).append(entry.getKey()).append('=');
			// A null value leaves "name=" with nothing after it. Other values go through
			// String.valueOf and UTF-8 form encoding, so "a b" becomes "a+b".
			if (entry.getValue() != null) {
				try {
					url.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex);
				}
			}
			separator = '&';
		}
		return url.toString();
	}
}
