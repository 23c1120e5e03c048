package ces.workflow.wapi.querydefine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layout row whose cells are keyed by cellId and iterated in the order ids were first added.
 */
public class RowModel {
    /**
     * @uml.property  name="rowId"
     */
    private String rowId;
    /**
     * @uml.property  name="rowColor"
     */
    private String rowColor;
    /**
     * @uml.property  name="cells"
     * @uml.associationEnd  qualifier="CellId:java.lang.Object ces.workflow.wapi.querydefine.CellModel"
     */
    private Map cells = new LinkedHashMap();

    public void addCell(CellModel cell) {
        // A cell whose id is already present replaces the old one in its original position. A null
        // id is accepted as a key as well.
        cells.put(cell.getCellId(), cell);
    }

    public Iterator getCellIterator() {
        return cells.values().iterator();
    }

    /**
     * @return
     * @uml.property  name="cells"
     */
    public Map getCells() {
        return cells;
    }

    /**
     * @param cells
     * @uml.property  name="cells"
     */
    public void setCells(Map cells) {
        this.cells = cells;
    }

    /**
     * @return
     * @uml.property  name="rowColor"
     */
    public String getRowColor() {
        return rowColor;
    }

    /**
     * @param rowColor
     * @uml.property  name="rowColor"
     */
    public void setRowColor(String rowColor) {
        this.rowColor = rowColor;
    }

    /**
     * @return
     * @uml.property  name="rowId"
     */
    public String getRowId() {
        return rowId;
    }

    /**
     * @param rowId
     * @uml.property  name="rowId"
     */
    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
}
