package ces.workflow.wapi.define;

/**
 * deadline model,for activity
 */
public class Deadline extends Model {

    /**
     * deadline condition
     */
    private String deadlineCondition;

    /**
     * exception name when deadline is noncompliance
     */
    private String exceptionName;

    /**
     * async or synch
     */
    private String execution = WFDefineConstant.SUBFLOW_EXECUTION_ASYNCHR
            .getValue();

    /**
     * Constructor of Deadline.
     *
     * @param parent
     */
    public Deadline(Model parent) {
        // Model's constructor calls setParent, so an Activity parent receives this deadline before
        // execution takes its default value.
        super(parent);
    }

    /**
     * get deadline condition
     *
     * @return String
     */
    public String getDeadlineCondition() {
        return deadlineCondition;
    }

    /**
     * get exceptionName
     *
     * @return String
     */
    public String getExceptionName() {
        return exceptionName;
    }

    /**
     * get execution
     *
     * @return String
     */
    public String getExecution() {
        return execution;
    }

    /**
     * set deadline condition
     *
     * @param deadlineCondition
     */
    public void setDeadlineCondition(String deadlineCondition) {
        this.deadlineCondition = deadlineCondition;
    }

    /**
     * set exception name
     *
     * @param exceptionName
     */
    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    /**
     * set execution
     *
     * @param execution
     */
    public void setExecution(String execution) {
        // Without a call here, execution keeps the asynchronous subflow constant.
        this.execution = execution;
    }

    /**
     * 删除deadline，即将Activity中的deadline属性设置为null 即表示Activity没有deadline
     */
    public void dispose() {
        // Only an Activity parent has a deadline slot; any other parent, or none, leaves nothing
        // to clear.
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof Activity) {
            ((Activity) getParent()).setDeadline(null);
        }
    }

    /**
     * 设置父对象是activity，需要将Activity中getDeadline设置为该对象
     */
    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() == null) {
            return;
        }
        // Does not clear the deadline on a previous parent, so call dispose while the old parent
        // is still set.
        if (getParent() instanceof Activity) {
            ((Activity) getParent()).setDeadline(this);
        }
    }

    /**
     * for test
     */
    void print() {
        System.out.println("Deadline ");
        System.out.println(" deadlineCondition: " + deadlineCondition);
        System.out.println(" exceptionName: " + exceptionName);
        System.out.println(" execution: " + execution);
    }
}
