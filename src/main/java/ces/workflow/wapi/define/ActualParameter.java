/*
 * Holds one actual argument as a name and a value of any type, with plain getters and setters. It
 * extends Model directly rather than BaseModel and does not override validate.
 */
package ces.workflow.wapi.define;

/**
 * 实际参数
 * 
 */
public class ActualParameter extends Model {
    /**
     * 数据项名称
     */
    private String name;

    /**
     * 值
     */
    private Object value;

    public ActualParameter(Model parent) {
        super(parent);
    }


    /**
     * 获取数据项名称
     * 
     * @return 数据项名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获得实际参数的值
     * 
     * @return 实际参数的值
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置数据项名称
     * 
     * @param name
     *            数据项名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置实际参数的值
     * 
     * @param value
     *            实际参数的值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    @Override
    public void dispose() {
        getParent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#setParent(ces.workflow.wapi.define.Model)
     */
    @Override
    public void setParent(Model parent) {
        super.setParent(parent);
        getParent();
    }

    /**
     * Debug dump to standard output of the name and value only; it calls no super.print, and a
     * null value prints as "null".
     */
    void print() {
        System.out.println("ActualParameter ");
        System.out.println(" name: " + name);
        System.out.println(" value: " + value);
    }

}
