/*
 * Computes, for one WorkflowProcess, the number of transitions on the shortest path between every
 * ordered pair of activities, and answers reachability and loop questions from that table. init
 * fills the row map and activityCount, which every query reads; the process constructor runs init,
 * while the no-argument constructor plus setProcess leaves the table empty until init is called.
 */
package ces.workflow.wapi.define;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Activity 之间关系的矩阵表示法。
 * 
 * 每个单元格保存从行 Activity 到列 Activity 所需经过的连接线数：
 * 自身为 0，不可达为 -1。
 */
public class Matrix {

    /** Map(String activityId, Map(String activityId, Integer distance)) */
    private Map row = new HashMap();
    /** a workflow process object */
    private WorkflowProcess process;
    /**
     * Activity count seen by the last init; isBelongtoSomeLoop iterates up to it.
     */
    private int activityCount = 0;
    private final Log log = LogFactory.getLog(getClass());

    public Matrix() {
    }

    public Matrix(WorkflowProcess process) {
        this.process = process;
        this.init();
    }

    public void init() {
        if (process != null) {
            // First pass: 0 on the diagonal, 1 for a direct transition, -1 otherwise; a transition
            // from an activity to itself still gives 0.
            activityCount = process.getActivities().size();

            for (int i = 0; i < activityCount; i++) {
                String rowId = ((Activity) process.getActivities().get(i))
                        .getId();
                Map col = new HashMap();

                for (int j = 0; j < activityCount; j++) {
                    String colId = ((Activity) process.getActivities().get(j))
                            .getId();
                    int value = -1;
                    if (i == j) {
                        value = 0;
                    }
                    // 是否直接有一条到colId(val)的连接线
                    else if (isConnectDirectly(rowId, colId)) {
                        value = 1;
                    }
                    col.put(colId, new Integer(value));
                }
                row.put(rowId, col);
            }

            // Widens reachability one step per pass: every cell equal to i is extended by the
            // direct successors of its column that are still -1, which get i+1. The loop ends
            // after a pass that changes nothing, which must come because a cell leaves -1 only
            // once. Example with A to B and B to C: pass 1 sets A to C as 2, pass 2 finds no
            // change.
            boolean scannable = true;
            for (int i = 1; scannable; i++) {
                scannable = false;

                for (int j = 0; j < activityCount; j++) {
                    String rowId = ((Activity) process.getActivities().get(j))
                            .getId();
                    Map col = (Map) row.get(rowId);
                    for (int k = 0; k < activityCount; k++) {
                        String colId = ((Activity) process.getActivities()
                                .get(k)).getId();
                        // if colId is reached from rowId in exactly i steps
                        if (((Integer) col.get(colId)).intValue() == i) {
                            Map colRow = (Map) row.get(colId);
                            for (int m = 0; m < activityCount; m++) {
                                // activities directly connected from colId that
                                // are not yet reachable from rowId
                                String nextId = ((Activity) process.getActivities()
                                        .get(m)).getId();
                                if (((Integer) colRow.get(nextId)).intValue() == 1
                                        && ((Integer) col.get(nextId)).intValue() == -1) {
                                    col.put(nextId, new Integer(i + 1));
                                    scannable = true;
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Linear scan of the process transitions for one whose from and to ids both match; null ids
     * give false.
     */
    private boolean isConnectDirectly(String from, String to) {
        if ((from != null) && (to != null)) {
            List transitions = process.getTransitions();
            for (int i = 0; i < transitions.size(); i++) {
                Transition transition = (Transition) transitions.get(i);
                if (transition.getFrom().equals(from)
                        && transition.getTo().equals(to))
                    return true;
            }
        } else
            return false;
        return false;
    }

    public WorkflowProcess getProcess() {
        return process;
    }

    /**
     * Does not rebuild the table; init must run afterwards, and since init only overwrites rows,
     * ids absent from the new process keep their old rows.
     */
    public void setProcess(WorkflowProcess process) {
        this.process = process;
    }

    /**
     * Yields the raw Integer distance stored by init.
     */
    public Object getCellObject(final String from, final String to) {
        if (from != null && to != null) {
            // An unknown from or to id returns null.
            Map cells = (Map) row.get(from);
            return cells == null ? null : cells.get(to);
        }
        return null;
    }

    /**
     * True for any distance other than -1, including 0, so an activity is connectible to itself.
     */
    public boolean isConnectible(String from, String to) {
        Object value = getCellObject(from, to);
        if (value != null && ((Integer) value).intValue() != -1)
            return true;
        return false;
    }

    public boolean isBelongtoSameLoop(String activityNode1,
            String activityNode2) {
        if (isConnectible(activityNode1, activityNode2)
                && isConnectible(activityNode2, activityNode1))
            return true;
        return false;
    }

    /**
     * The self check matters: isBelongtoSameLoop(a, a) is always true, so only a cycle through a
     * different activity counts, and a lone self-transition does not.
     */
    public boolean isBelongtoSomeLoop(String activityNode) {
        for (int i = 0; i < activityCount; i++) {
            String another = ((Activity) process.getActivities().get(i)).getId();
            if (!another.equals(activityNode) && isBelongtoSameLoop(activityNode, another)) {
                return true;
            }
        }
        return false;
    }

}
