package ces.workflow.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 从classes目录下的ces_init.properties读取cesHome
 */
public class InitPropLoader {

	/**
	 * Value of cesHome in ces_init.properties on the class path, or null when the file or the key
	 * is missing.
	 */
	public String getCesHome() {
		try (InputStream in = InitPropLoader.class.getClassLoader().getResourceAsStream("ces_init.properties")) {
			if (in == null) {
				return null;
			}
			Properties props = new Properties();
			props.load(in);
			return props.getProperty("cesHome");
		} catch (Exception ex) {
			return null;
		}
	}
}
