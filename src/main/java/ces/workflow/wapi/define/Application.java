/*
 * Describes an application that tools invoke: a resource string and an ordered list of
 * FormalParameter objects. Its setParent and dispose keep a WFPackage parent's application list in
 * step, and validate warns about formal parameters that share an ID. The order of formalParameters
 * matters beyond this class, because Activity.validate pairs them by position with a tool's data
 * fields.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序
 * 
 */
public class Application extends BaseModel {
    /**
     * 指向应用程序的连接地址，如URL、E-MAIL、WebService地址
     */
    private String resource;

    /**
     * 形参
     */
    private List formalParameters = new ArrayList();

    public Application(Model parent) {
        super(parent);
    }

    /**
     * 获得指向应用程序的连接地址，如URL、E-MAIL、WebService地址
     * 
     * @return 指向应用程序的连接地址，如URL、E-MAIL、WebService地址
     */
    public String getResource() {
        return resource;
    }

    /**
     * 设置指向应用程序的连接地址，如URL、E-MAIL、WebService地址
     * 
     * @param resource
     *            指向应用程序的连接地址，如URL、E-MAIL、WebService地址
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * 添加一个形参
     * 
     * @param formalParameter
     *            形参
     */
    protected void addFormalParameter(FormalParameter formalParameter) {
        // Ignores null and a parameter already held by equals; insertion order is kept and is the
        // position used when tool arguments are type-checked.
        if (formalParameter != null && !formalParameters.contains(formalParameter)) {
            formalParameters.add(formalParameter);
        }
    }

    /**
     * 删除一个形参
     * 
     * @param formalParameter
     *            形参
     */
    protected void removeFormalParameter(FormalParameter formalParameter) {
        formalParameters.remove(formalParameter);
    }

    /**
     * 获得形参集合
     * 
     * @return 形参集合,元素是FormalParameter
     */
    public List getFormalParameters() {
        // Returns the live list; its size is compared with a tool's argument count in
        // Activity.validate.
        return formalParameters;
    }

    /**
     * 获得指定编号的形参
     * 
     * @param formalParameterId
     *            形参的编号
     * @return 形参
     */
    public FormalParameter getFormalParameter(String formalParameterId) {
        if (formalParameterId == null) {
            return null;
        }
        // A null ID gives null; otherwise a linear scan returns the first parameter whose ID
        // matches exactly, so a repeated ID hides the later entries.
        for (Iterator it = formalParameters.iterator(); it.hasNext();) {
            FormalParameter formalParameter = (FormalParameter) it.next();
            if (formalParameterId.equals(formalParameter.getId())) {
                return formalParameter;
            }
        }
        return null;
    }

    /**
     * 验证应用程序的合法性。 这里检查形参的编号在应用程序里是否有重复定义。
     * 
     * @return 验证错误
     */
    @Override
    public List validate() {
        List errors = new ArrayList();

        // 参数ID是否有重复
        List haveFormalParameters = new ArrayList();
        String repeatFormalParameters = "";
        // The first occurrence of each ID is remembered and every later copy is appended, so IDs
        // p, q, p give one warning whose message names " ID: p".
        for (Iterator formalParameterIt = formalParameters.iterator(); formalParameterIt.hasNext();) {
            FormalParameter formalParameter = (FormalParameter) formalParameterIt.next();
            if (haveFormalParameters.contains(formalParameter.getId())) {
                repeatFormalParameters += " ID: " + formalParameter.getId();
            } else {
                haveFormalParameters.add(formalParameter.getId());
            }
        }
        if (!"".equals(repeatFormalParameters)) {
            ErrorReport error = new ErrorReport();
            error.setBaseModel(this);
            error.setMessage("形参" + repeatFormalParameters + "在应用里有重复定义。");
            error.setType(ErrorReport.WARN);
            errors.add(error);
        }

        return errors;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    @Override
    public void dispose() {
        // 从父节点中删除自身
        if (getParent() != null && getParent() instanceof WFPackage) {
            ((WFPackage) getParent()).removeApplication(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#setParent(ces.workflow.wapi.define.Model)
     */
    @Override
    public void setParent(Model parent) {
        // A WFPackage parent receives this application through addApplication; dispose reverses it
        // with removeApplication without clearing the stored parent.
        super.setParent(parent);
        // 在父节点中添加自身
        if (getParent() != null && getParent() instanceof WFPackage) {
            ((WFPackage) getParent()).addApplication(this);
        }
    }

    /**
     * Debug dump: header, base fields, resource, then each formal parameter in list order.
     */
    @Override
    void print() {
        System.out.println("Application ");
        super.print();
        System.out.println(" resource: " + resource);
        Iterator it = formalParameters.iterator();
        while (it.hasNext())
            ((FormalParameter) it.next()).print();
    }

}
