/*
 * Base of the definition model tree: each node stores its parent, and subclasses override
 * setParent to register themselves with that parent and dispose to unregister. Because the
 * constructor calls setParent, an override runs before the subclass's field initializers, so
 * fields set by initializers still hold their defaults at that point. getSequenceId builds default
 * ids from the class name and one static counter shared by every Model subclass.
 */
package ces.workflow.wapi.define;

public abstract class Model {

    private Model parent;
    // used for generating ascending id
    private static int sequence = 0;

    public Model(Model parent) {
        setParent(parent);
    }

    public Model getParent() {
        return parent;
    }

    /**
     * Only stores the reference; subclass overrides add the collection bookkeeping.
     */
    public void setParent(Model parent) {
        this.parent = parent;
    }

    /**
     * Get next available sequence id
     * 
     * @return The automatically generated sequence id
     */
    String getSequenceId() {
        // model object must have a parent
        if (getParent() == null) {
            // No parent means no id; BaseModel.setParent asks again once a parent is set and the
            // id is still null.
            return null;
        }
        Class clazz = getClass();
        // Lowercased simple class name taken from Class.toString(), e.g. "class
        // ces.workflow.wapi.define.Activity" gives "activity".
        String id = clazz.toString().substring(
                clazz.toString().lastIndexOf(".") + 1).toLowerCase();
        // The counter advances on every call across all types, so numbers within one type have
        // gaps, e.g. activity3, then transition4, then activity5.
        String sequenceId = id + (sequence++);
        // Each branch compares the exact class, so subclasses fall through, and retries with the
        // next counter value until the parent's lookup for that id finds nothing.
        if (clazz == Action.class) {
            if (getParent() instanceof Activity) {
                Activity pActivity = (Activity) getParent();
                while (pActivity.getAction(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == Tool.class) {
            if (getParent() instanceof Activity) {
                Activity pActivity = (Activity) getParent();
                while (pActivity.getTool(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == Activity.class) {
            if (getParent() instanceof WorkflowProcess) {
                WorkflowProcess pProcess = (WorkflowProcess) getParent();
                while (pProcess.getActivity(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == Transition.class) {
            if (getParent() instanceof WorkflowProcess) {
                WorkflowProcess pProcess = (WorkflowProcess) getParent();
                while (pProcess.getTransition(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == Application.class) {
            if (getParent() instanceof WFPackage) {
                WFPackage pPackage = (WFPackage) getParent();
                while (pPackage.getApplication(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == Participant.class) {
            if (getParent() instanceof WFPackage) {
                WFPackage pPackage = (WFPackage) getParent();
                while (pPackage.getParticipant(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == WorkflowProcess.class) {
            if (getParent() instanceof WFPackage) {
                WFPackage pPackage = (WFPackage) getParent();
                while (pPackage.getWorkflowProcess(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == ExtendedAttribute.class) {
            if (getParent() instanceof BaseModel) {
                BaseModel pParent = (BaseModel) getParent();
                while (pParent.getExtendedAttribute(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        } else if (clazz == FormalParameter.class) {
            // Parameter ids are unique only within their own Application or WorkflowProcess.
            if (getParent() instanceof Application) {
                Application pParent = (Application) getParent();
                while (pParent.getFormalParameter(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            } else if (getParent() instanceof WorkflowProcess) {
                WorkflowProcess pParent = (WorkflowProcess) getParent();
                while (pParent.getFormalParameter(sequenceId) != null) {
                    sequenceId = id + (sequence++);
                }
                return sequenceId;
            }
        }
        // Reached for unlisted classes or unexpected parent types: the bare name, e.g. "tool" when
        // a Tool has a non-Activity parent, with no number, although the counter still advanced.
        return id;
    }

    /**
     * Dispose this model form its parent class.
     * 
     */
    public abstract void dispose();

}
