package ces.workflow.wapi.page;

import java.io.File;
import java.util.List;

/**
 * 定义处理接口文件PageXml.xml的接口<br>
 * PageXmL.xml中存放了当前系统中所有的INC文件、Detail文件,存放页面上要处理的控件<br>
 * 从xml中取得后转换成pageModel类
 */
public interface WFPageXmlAccess {


    /**
     * 取得"明细业务数据显示浏览"部分的jsp文件名<br>
     */
    public String getDetailJspDirName() throws WFPageException;


    /**
     * 取得"明细业务数据设计"部分的jsp文件名<br>
     */
    public String getDetailDraftDirName() throws WFPageException;


    /**
     * 取得"业务数据输入输出"部分的jsp文件名<br>
     */
    public String getFlowJspDirName() throws WFPageException;


    /**
     * 根据传入的模块名称、业务表单名称找到页面属性对象<br>
     *
     * @param moduleName 模块名称
     * @param pageName   页面名称
     * @return WFPageModel 页面属性对象<br/>
     */
    public WFPageModel getPageModel(String moduleName, String pageName) throws WFPageException;


    /**
     * 保存整个系统的页面信息到内存
     *
     * @param moduleList List
     */
    public void updatePageXml(List moduleList) throws WFPageException;


    /**
     * 读取pageXml配置文件构建List对象
     */
    public List parserPageXml(File xmlFile) throws WFPageException;


    /**
     * 根据传入的模块名称找到模块属性<br>
     *
     * @param module 模块名称
     * @return WFModule 模块属性<br/>
     */
    public WFModule getMduleForList(String module, List listmodule);


    /**
     * 根据传入的模块名称、表单名称找到业务表单属性<br>
     *
     * @param listpage List
     * @return WFPageModel 页面属性对象<br/>
     */
    public WFPageModel getPageModelForList(String respModule,
                                           String respPage, List listpage);
}
