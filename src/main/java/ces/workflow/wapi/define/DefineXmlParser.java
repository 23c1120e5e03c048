package ces.workflow.wapi.define;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

/**
 * 解析流程定义
 */
public interface DefineXmlParser {

    /**
     * Parse a xml document specified by the xml string, and convert the xml
     * document to a Package object.
     * 
     * @param xmlString
     *            xml string.
     * @return WFPackage parsed package.
     * @throws WFDefineException
     *             exception during parsing package.
     */
    public WFPackage parse(String xmlString) throws WFDefineException;

    /**
     * Parse a xml document file specified by the given file, and convert the
     * file to a Package object.
     * 
     * @param file
     *            the File object that wraps the xml file.
     * @return WFPackage parsed package.
     * @throws WFDefineException
     *             exception during parsing package.
     */
    public WFPackage parse(File file) throws WFDefineException;

    /**
     * Parse a xml document wrapped into the input stream, and convert the
     * document to a Package object.
     * 
     * @param inputStream
     * @throws WFDefineException
     */
    public WFPackage parse(InputStream inputStream) throws WFDefineException;

    /**
     * Parse a xml document wrapped into the reader, and convert the document to
     * a Package object.
     * 
     * @param reader
     * @return WFPackage
     * @throws WFDefineException
     */
    public WFPackage parse(Reader reader) throws WFDefineException;

    /**
     * Parse the package caontained in the xml file, and returns a WFPackage
     * object.
     * 
     * @return WFPackage: WFPackage object.
     * @throws WFDefineException
     */
    public WFPackage parse(DefineXmlFile defineXmlFile)
            throws WFDefineException;

}
