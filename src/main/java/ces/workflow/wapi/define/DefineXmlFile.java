package ces.workflow.wapi.define;

/**
 * A definition file of the repository: its file name and its XML text.
 */
public class DefineXmlFile {
    private String fileName;
    private String xml;

    public DefineXmlFile() {
    }

    public DefineXmlFile(String fileName, String xml) {
        this.fileName = fileName;
        this.xml = xml;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
