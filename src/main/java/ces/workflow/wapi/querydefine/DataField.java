package ces.workflow.wapi.querydefine;

/**
 * One field of a query definition. Every String property starts as "" rather than null, so getters
 * return "" until a setter runs. Every int property starts at 0. Setters store whatever they are
 * given, null included, so "" is no longer guaranteed afterwards.
 */
public class DataField {
    /**
     * @uml.property name="fieldName"
     */
    private String fieldName = "";
    /**
     * @uml.property name="fieldTitle"
     */
    private String fieldTitle = "";
    /**
     * @uml.property name="inputOrder"
     */
    private int inputOrder;
    /**
     * @uml.property name="uiKind"
     */
    private String uiKind = "";
    /**
     * @uml.property name="columnCount"
     */
    private int columnCount;
    /**
     * @uml.property name="etsKindName"
     */
    private String etsKindName = "";
    /**
     * @uml.property name="listOrder"
     */
    private int listOrder;
    /**
     * @uml.property name="listFormat"
     */
    private String listFormat = "";
    /**
     * @uml.property name="listWidth"
     */
    private String listWidth = "";
    /**
     * @uml.property name="algin"
     */
    private String algin = "";


    public String getAlgin() {
        return algin;
    }


    public void setAlgin(String algin) {
        this.algin = algin;
    }


    /**
     * @return
     * @uml.property name="columnCount"
     */
    public int getColumnCount() {
        // An int here, while QueryModel keeps its own columnCount as a String.
        return columnCount;
    }


    /**
     * @param columnCount
     * @uml.property name="columnCount"
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }


    /**
     * @return
     * @uml.property name="etsKindName"
     */
    public String getEtsKindName() {
        return etsKindName;
    }


    /**
     * @param etsKindName
     * @uml.property name="etsKindName"
     */
    public void setEtsKindName(String etsKindName) {
        this.etsKindName = etsKindName;
    }


    /**
     * @return
     * @uml.property name="fieldName"
     */
    public String getFieldName() {
        return fieldName;
    }


    /**
     * @param fieldName
     * @uml.property name="fieldName"
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }


    /**
     * @return
     * @uml.property name="fieldTitle"
     */
    public String getFieldTitle() {
        return fieldTitle;
    }


    /**
     * @param fieldTitle
     * @uml.property name="fieldTitle"
     */
    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }


    /**
     * @return
     * @uml.property name="inputOrder"
     */
    public int getInputOrder() {
        // inputOrder and listOrder are separate values, and nothing here keeps them in step.
        return inputOrder;
    }


    /**
     * @param inputOrder
     * @uml.property name="inputOrder"
     */
    public void setInputOrder(int inputOrder) {
        this.inputOrder = inputOrder;
    }


    /**
     * @return
     * @uml.property name="listFormat"
     */
    public String getListFormat() {
        return listFormat;
    }


    /**
     * @param listFormat
     * @uml.property name="listFormat"
     */
    public void setListFormat(String listFormat) {
        this.listFormat = listFormat;
    }


    /**
     * @return
     * @uml.property name="listOrder"
     */
    public int getListOrder() {
        return listOrder;
    }


    /**
     * @param listOrder
     * @uml.property name="listOrder"
     */
    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }


    /**
     * @return
     * @uml.property name="listWidth"
     */
    public String getListWidth() {
        // Width is held as a String and never parsed or checked in this class.
        return listWidth;
    }


    /**
     * @param listWidth
     * @uml.property name="listWidth"
     */
    public void setListWidth(String listWidth) {
        this.listWidth = listWidth;
    }


    /**
     * @return
     * @uml.property name="uiKind"
     */
    public String getUiKind() {
        return uiKind;
    }


    /**
     * @param uiKind
     * @uml.property name="uiKind"
     */
    public void setUiKind(String uiKind) {
        this.uiKind = uiKind;
    }
}
