/*
 * A parameter declared on an Application or WorkflowProcess, with a generated id, a position
 * index, a mode and a data type. Setting the parent adds it to that parent's parameter list and
 * dispose removes it; with other parent types only the reference is stored.
 */
package ces.workflow.wapi.define;

import java.util.List;

/**
 * 相互调用的外部程序，流程之间传递的参数
 */
public class FormalParameter extends Model {

    private String id;
    private String index;
    private String mode;
    private String dataType;
    private String description;

    /**
     * super(parent) calls the overridden setParent, so the parameter is already in the parent's
     * list, still without an id, when the lines below run.
     */
    public FormalParameter(Model parent) {
        super(parent);
        // Chosen by Model.getSequenceId against the parent's existing parameter ids, e.g.
        // formalparameter7.
        this.id = getSequenceId();
        // Index is the position in the parent's list, so each parent's parameters count from "0";
        // without a parent it is "0".
        List siblings = parent instanceof Application ? ((Application) parent).getFormalParameters()
                : parent instanceof WorkflowProcess ? ((WorkflowProcess) parent).getFormalParameters() : null;
        this.index = String.valueOf(siblings == null ? 0 : siblings.indexOf(this));
        // Defaults are mode IN and data type string, both replaceable through the setters.
        this.mode = WFDefineConstant.FORMAL_PARAMETER_MODE_IN.getValue();
        this.dataType = WFDefineConstant.BASIC_TYPE_STRING.getValue();
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Stored as given; it is not recomputed when sibling parameters are added or removed.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Mirrors setParent; the parent reference is kept after removal.
     */
    public void dispose() {
        if (getParent() == null)
            return;
        if (getParent() instanceof Application)
            ((Application) getParent()).removeFormalParameter(this);
        else if (getParent() instanceof WorkflowProcess)
            ((WorkflowProcess) getParent()).removeFormalParameter(this);
    }

    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() == null)
            return;
        if (getParent() instanceof Application)
            ((Application) getParent()).addFormalParameter(this);
        else if (getParent() instanceof WorkflowProcess)
            ((WorkflowProcess) getParent()).addFormalParameter(this);
    }

    void print() {
        System.out.println("FormalParameter ");
        System.out.println(" id: " + id);
        System.out.println(" index: " + index);
        System.out.println(" mode: " + mode);
        System.out.println(" dataType: " + dataType);
        System.out.println(" description: " + description);
    }

}
