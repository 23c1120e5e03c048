package ces.workflow.wapi.define;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

/**
 * 写入流程定义
 */
public interface DefineXmlWriter {

    /**
     * Writes the string representation of the package to the specified file.
     * 
     * @param wfPackage
     * @param pathToFile
     * @throws WFDefineException
     */
    public void write(WFPackage wfPackage, String pathToFile)
            throws WFDefineException;

    /**
     * Writes the string representation of the package to the specified file.
     * 
     * @param wfPackage
     * @param file
     * @throws WFDefineException
     */
    public void write(WFPackage wfPackage, File file) throws WFDefineException;

    /**
     * Writes the string representation of the package to the specified output
     * stream.
     * 
     * @param wfPackage
     * @param outputStream
     * @throws WFDefineException
     */
    public void write(WFPackage wfPackage, OutputStream outputStream)
            throws WFDefineException;

    /**
     * Writes the string representation of the package to the specified output
     * stream writer.
     * 
     * @param wfPackage
     * @param outputStreamWriter
     * @throws WFDefineException
     */
    public void write(WFPackage wfPackage, Writer outputStreamWriter)
            throws WFDefineException;

    /**
     * @param wfPackage
     * @param defineXmlFile
     * @throws WFDefineException
     */
    public void write(WFPackage wfPackage, DefineXmlFile defineXmlFile)
            throws WFDefineException;

}
