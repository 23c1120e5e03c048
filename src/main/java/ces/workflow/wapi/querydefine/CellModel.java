/*
 * Describes one cell of a query layout: its id, its title, how many columns and rows it spans, an
 * optional bound DataField and raw HTML content. It is a plain bean with no checks, so the spans
 * default to 0 and the reference fields to null until they are set.
 */
package ces.workflow.wapi.querydefine;

public class CellModel {
    /**
     * @uml.property name="cellId"
     */
    private String cellId;
    /**
     * @uml.property name="cellTitle"
     */
    private String cellTitle;
    /**
     * @uml.property name="colSpans"
     */
    private int colSpans;
    /**
     * @uml.property name="rowSpans"
     */
    private int rowSpans;
    /**
     * @uml.property name="dataField"
     * @uml.associationEnd
     */
    private DataField dataField;
    /**
     * @uml.property name="htmlContent"
     */
    private String htmlContent;


    public String getCellId() {
        return cellId;
    }


    /**
     * RowModel keys its cell map by this id, so if two cells in one row share an id, only the
     * later one is kept.
     */
    public void setCellId(String cellId) {
        this.cellId = cellId;
    }


    public DataField getDataField() {
        return dataField;
    }


    /**
     * Stores the reference itself, so later changes to that DataField show through this cell.
     */
    public void setDataField(DataField dataField) {
        this.dataField = dataField;
    }


    public String getHtmlContent() {
        return htmlContent;
    }


    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }


    public String getCellTitle() {
        return cellTitle;
    }


    public void setCellTitle(String cellTitle) {
        this.cellTitle = cellTitle;
    }


    /**
     * @return
     * @uml.property name="colSpans"
     */
    public int getColSpans() {
        return colSpans;
    }


    /**
     * @param colSpans
     * @uml.property name="colSpans"
     */
    public void setColSpans(int colSpans) {
        // There is no range check, so a zero or negative span is stored as given.
        this.colSpans = colSpans;
    }


    /**
     * @return
     * @uml.property name="rowSpans"
     */
    public int getRowSpans() {
        return rowSpans;
    }


    /**
     * @param rowSpans
     * @uml.property name="rowSpans"
     */
    public void setRowSpans(int rowSpans) {
        this.rowSpans = rowSpans;
    }


}
