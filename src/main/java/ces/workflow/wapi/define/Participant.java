/*
 * A package-level participant with a type, which adds itself to a WFPackage parent when its parent
 * is set and removes itself from it on dispose.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.List;

public class Participant extends BaseModel {

    private String type;

    public Participant(Model parent) {
        super(parent);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List validate() {
        List errors = new ArrayList();
        return errors;
    }

    public void dispose() {
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof WFPackage) {
            ((WFPackage) getParent()).removeParticipant(this);
        }
    }

    /**
     * Calls BaseModel.setParent first, which gives the participant an id if it has none, before
     * registering with the package.
     */
    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof WFPackage) {
            ((WFPackage) getParent()).addParticipant(this);
        }
    }

    void print() {
        System.out.println("Participant ");
        super.print();
        System.out.println(" type: " + type);
    }
}
