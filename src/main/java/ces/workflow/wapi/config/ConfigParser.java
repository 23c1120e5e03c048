/*
 * Builds the list of ConfigElement objects from Coflow.xml in the CES home directory with Commons
 * Digester. The list is pushed as the Digester root, so each completed coflow/ConfigElement is
 * created, filled from its attributes and added to it. Each nested Param calls putParameter with
 * its name attribute and its body text. Read and parse errors are logged and the list is returned,
 * so this method never throws for them.
 */
package ces.workflow.wapi.config;

import ces.workflow.util.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class ConfigParser
{
    private static final Log log = LogFactory.getLog(ConfigParser.class);

    private ConfigParser()
    {
    }

    public static List parse()
    {
        String filename = Globals.getCesHome() + "/Coflow.xml";
        Digester digester = new Digester();
        // Turns off external entity resolution; these features have to be set before parse creates
        // the parser. If the parser does not support them, the failure is only logged at debug
        // level and parsing goes ahead.
        try
        {
            // do not resolve external entities in the config file
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            log.debug("external entity features not supported", e);
        }
        List coflow = new ArrayList();
        digester.push(coflow);
        digester.addObjectCreate("coflow/ConfigElement", ConfigElement.class);
        digester.addSetProperties("coflow/ConfigElement");
        digester.addSetNext("coflow/ConfigElement", "add");
        digester.addCallMethod("coflow/ConfigElement/Param", "putParameter", 2);
        digester.addCallParam("coflow/ConfigElement/Param", 0, "name");
        digester.addCallParam("coflow/ConfigElement/Param", 1);
        File srcfile = new File(filename);
        try (FileInputStream in = new FileInputStream(srcfile))
        {
            digester.parse(new InputStreamReader(in, "utf-8"));
        }
        catch (IOException ioe)
        {
            log.error("读入定义文件出错", ioe);
        }
        catch (SAXException se)
        {
            log.error("解析定义文件出错", se);
        }
        // After a failure this may be empty, or may hold only the elements finished before the
        // error.
        return coflow;
    }
}
