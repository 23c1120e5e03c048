/*
 * Maps each workflow service interface to an implementation class name and builds instances by
 * reflection. Defaults are set in the field initializers and, once when the class is loaded,
 * replaced by any matching parameter of the IMPLEMENTS configuration element. Each create method
 * builds a new object on every call, with no caching, and the getters report the names in effect
 * after that override.
 */
package ces.workflow.util;

import java.lang.reflect.Constructor;

import ces.workflow.wapi.AdminAPI;
import ces.workflow.wapi.ClientAPI;
import ces.workflow.wapi.application.ApplicationManager;
import ces.workflow.wapi.auth.WfAuthXmlAccess;
import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;
import ces.workflow.wapi.dataprop.BusiSysPropAccess;
import ces.workflow.wapi.dataprop.DataPropAccess;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineService;
import ces.workflow.wapi.define.DefineXmlParser;
import ces.workflow.wapi.define.DefineXmlWriter;
import ces.workflow.wapi.org.WFOrgAccess;
import ces.workflow.wapi.page.WFPageXmlAccess;
import ces.workflow.wapi.querydefine.QueryDefineAccess;

/**
 * 工作流工厂类的实现， 主要提供获取接口业务逻辑实例
 */
public class WorkflowFactory {
	/**
	 * Defaults used when IMPLEMENTS lacks the matching parameter; for example, an AdminAPI
	 * parameter naming another class makes createAdminAPI construct that class instead.
	 */
	private static String adminAPIClassName = "ces.workflow.core.api.AdminAPIImpl";
	private static String clientAPIClassName = "ces.workflow.core.api.ClientAPIImpl";
	/**
	 * Has a configuration key and a getter but no create method in this class.
	 */
	private static String workflowEngineClassName = "ces.workflow.core.engine.runtime.CoflowEngine";
	private static String applicationManagerClassName = "ces.workflow.core.application.ApplicationManagerImpl";
	private static String defineManagerClassName = "ces.workflow.core.define.DefineManagerImpl";
	private static String defineServiceClassName = "ces.workflow.core.define.DefineServiceImpl";
	private static String defineXmlParserClassName = "ces.workflow.core.define.DefineXmlParserImpl";
	private static String defineXmlWriterClassName = "ces.workflow.core.define.DefineXmlWriterImpl";
	private static String orgAccessClassName = "ces.workflow.core.org.impl.CesOrgAdaptor";
	private static String pageXmlAccessName = "ces.workflow.core.page.CesPageXmlAdaptor";
	private static String authXmlAccessName = "ces.workflow.core.auth.CesAuthXmlAdaptor";
	private static String dataPropAccessName = "ces.workflow.core.dataprop.CesDataPropAccessAdaptor";
	private static String busiSysPropAccessName = "ces.workflow.core.dataprop.CesBusiSysPropAccessAdaptor";
	private static String queryDefineAccessName = "ces.workflow.core.querydefine.CesQueryDefineAccessAdaptor";
	static {
		// Read only here, in the static block, so later configuration changes are not seen by this
		// class.
		ConfigElement element = CoflowConfig
				.getConfigElement("IMPLEMENTS");
		// With no IMPLEMENTS element every default stays.
		if (element != null) {
			// Only a null parameter keeps the default; any non-null value replaces it, and a name
			// that cannot be loaded fails only later, when the create method runs.
			if (element.getParameter("AdminAPI") != null)
				adminAPIClassName = element.getParameter("AdminAPI");
			if (element.getParameter("ClientAPI") != null)
				clientAPIClassName = element.getParameter("ClientAPI");
			if (element.getParameter("WorkflowEngine") != null)
				workflowEngineClassName = element.getParameter("WorkflowEngine");
			if (element.getParameter("ApplicationManager") != null)
				applicationManagerClassName = element
						.getParameter("ApplicationManager");
			if (element.getParameter("DefineManager") != null)
				defineManagerClassName = element.getParameter("DefineManager");
			if (element.getParameter("DefineService") != null)
				defineServiceClassName = element.getParameter("DefineService");
			if (element.getParameter("DefineXmlParser") != null)
				defineXmlParserClassName = element
						.getParameter("DefineXmlParser");
			if (element.getParameter("DefineXmlWriter") != null)
				defineXmlWriterClassName = element
						.getParameter("DefineXmlWriter");
			// The key WFOrgAccess sets orgAccessClassName; keys are matched exactly as written.
			if (element.getParameter("WFOrgAccess") != null)
				orgAccessClassName = element.getParameter("WFOrgAccess");
			if (element.getParameter("WFPageXmlAccess") != null)
				pageXmlAccessName = element.getParameter("WFPageXmlAccess");
			if (element.getParameter("WfAuthXmlAccess") != null)
				authXmlAccessName = element.getParameter("WfAuthXmlAccess");
			if (element.getParameter("WfDataPropAccess") != null)
				dataPropAccessName = element.getParameter("WfDataPropAccess");
			if (element.getParameter("WfBusiSysPropAccess") != null)
				busiSysPropAccessName = element
						.getParameter("WfBusiSysPropAccess");
			// The key here is WfQueryDefineAccessName, with the Name suffix, unlike the other Wf
			// keys.
			if (element.getParameter("WfQueryDefineAccessName") != null)
				queryDefineAccessName = element
						.getParameter("WfQueryDefineAccessName");
		}
	}

	/**
	 * Needs a public no-arg constructor. Any failure is thrown as a RuntimeException with its
	 * cause, so the create methods never return null.
	 */
	public static Object newInstance(String className) {
		try {
			// Class.forName loads and initializes the class with this class's loader, so the name
			// must be visible to it.
			Class clazz = Class.forName(className);
			// Anything the constructor throws, checked or not, is caught and wrapped like a load
			// failure.
			return clazz.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("不能创建" + className, ex);
		}
	}

	/**
	 * Looks up the public constructor whose parameter types match argsClass exactly, then calls it
	 * with args; a missing class, missing constructor or exception inside the constructor is
	 * rethrown as a RuntimeException with the cause attached.
	 */
	public static Object newInstance(String className, Class[] argsClass,
			Object[] args) {
		try {
			Class clazz = Class.forName(className);
			Constructor constructor = clazz.getConstructor(argsClass);
			return constructor.newInstance(args);
		} catch (Exception ex) {
			throw new RuntimeException("不能创建" + className, ex);
		}
	}

	/**
	 * API产生的机制
	 *
	 * @param userId
	 *            String
	 * @return AdminAPI
	 */
	public static AdminAPI createAdminAPI(String userId) {
		// The configured AdminAPI class must declare a public constructor taking one String, the
		// user id. Otherwise newInstance throws.
		Class[] argsType = new Class[1];
		argsType[0] = String.class;
		Object[] args = new Object[1];
		args[0] = userId;
		// The cast is outside newInstance's try, so a configured class that does not implement
		// AdminAPI throws ClassCastException unwrapped.
		return (AdminAPI) newInstance(adminAPIClassName, argsType, args);
	}

	/**
	 * 获取用户端API实例对象
	 *
	 * @param userId
	 *            String
	 * @return ClientAPI
	 */
	public static ClientAPI createClientAPI(String userId) {
		// The configured ClientAPI class needs a public constructor taking one String. Otherwise
		// newInstance throws.
		Class[] argsType = new Class[1];
		argsType[0] = String.class;
		Object[] args = new Object[1];
		args[0] = userId;
		// Same as createAdminAPI: the cast fails unwrapped if the class is not a ClientAPI.
		return (ClientAPI) newInstance(clientAPIClassName, argsType, args);
	}

	/**
	 * 获取应用管理层对外API
	 *
	 * @return ApplicationManager
	 */
	public static ApplicationManager createApplicationManager() {
		// Every call builds a new ApplicationManager; callers needing one shared instance must
		// keep it themselves.
		return (ApplicationManager) newInstance(applicationManagerClassName);
	}

	/**
	 * 获取定义api
	 *
	 * @return DefineManager
	 */
	public static DefineManager createDefineManager() {
		// Needs a public no-arg constructor in the configured class, like every create method
		// below.
		return (DefineManager) newInstance(defineManagerClassName);
	}

	/**
	 * 获取定义服务引入的实现
	 *
	 * @return DefineService
	 */
	public static DefineService createDefineService() {
		return (DefineService) newInstance(defineServiceClassName);
	}

	/**
	 * 获取定义的DefineXmlParser接口实现
	 *
	 * @return DefineXmlParser
	 */
	public static DefineXmlParser createDefineXmlParser() {
		return (DefineXmlParser) newInstance(defineXmlParserClassName);
	}

	/**
	 * 获取定义文件的写接口
	 *
	 * @return DefineXmlWriter
	 */
	public static DefineXmlWriter createDefineXmlWriter() {
		return (DefineXmlWriter) newInstance(defineXmlWriterClassName);
	}

	/**
	 * 获取工作流系统的组织机构访问api
	 *
	 * @return WFOrgAccess
	 */
	public static WFOrgAccess createOrgAceess() {
		return (WFOrgAccess) newInstance(orgAccessClassName);

	}

	/**
	 * 获取WfPageXmlAccess页面访问接口
	 *
	 * @return WFPageXmlAccess
	 */
	public static WFPageXmlAccess createPageXmlAccess() {
		// Configured by the WFPageXmlAccess key.
		return (WFPageXmlAccess) newInstance(pageXmlAccessName);
	}

	 /**
     * 获取业务数据属性接口
     * @return DataPropAccess
     */
    public static DataPropAccess createDataPropAccess() {
        // Configured by the WfDataPropAccess key.
        return (DataPropAccess) newInstance( dataPropAccessName );
    }

    /**
     * 获取应用程序属性接口
     * @return BusiSysPropAccess
     */
    public static BusiSysPropAccess createBusiSysPropAccess() {
        // Configured by the WfBusiSysPropAccess key.
        return (BusiSysPropAccess) newInstance( busiSysPropAccessName );
    }

    /**
     * 获取查询定义访问接口
     * @return QueryDefineAccess
     */
   public static QueryDefineAccess createQueryDefineAccess() {
        // Configured by the WfQueryDefineAccessName key.
        return (QueryDefineAccess) newInstance( queryDefineAccessName );
    }

    /**
	 * 获取权限管理接口
	 *
	 * @return WfAuthXmlAccess
	 */
    public static WfAuthXmlAccess createAuthXmlAccess() {
        // Configured by the WfAuthXmlAccess key, which sets authXmlAccessName.
        return (WfAuthXmlAccess) newInstance( authXmlAccessName );
    }

    /**
     * The getters return the names after the static override, which may differ from the defaults
     * above.
     */
    public static String getAdminAPIClassName() {
		return adminAPIClassName;
	}

	public static String getApplicationManagerClassName() {
		return applicationManagerClassName;
	}

	public static String getClientAPIClassName() {
		return clientAPIClassName;
	}

	public static String getDefineManagerClassName() {
		return defineManagerClassName;
	}

	public static String getDefineServiceClassName() {
		return defineServiceClassName;
	}

	public static String getDefineXmlParserClassName() {
		return defineXmlParserClassName;
	}

	public static String getDefineXmlWriterClassName() {
		return defineXmlWriterClassName;
	}

	public static String getOrgAccessClassName() {
		return orgAccessClassName;
	}

	/**
	 * The only access to the engine class name here; nothing in this class instantiates it.
	 */
	public static String getWorkflowEngineClassName() {
		return workflowEngineClassName;
	}

}
