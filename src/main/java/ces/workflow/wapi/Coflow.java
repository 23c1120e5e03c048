/*
 * Static entry point of the API. Eleven services are created once from WorkflowFactory when the
 * class initialises, and the plain getters hand out those shared instances. Client and admin APIs
 * are requested from the factory again on each call for the given user and wrapped by
 * WFTransactionProxy. A null or empty user id prints a message to standard output and returns
 * null; no exception is thrown.
 */
package ces.workflow.wapi;

import ces.workflow.util.WFTransactionProxy;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.application.ApplicationManager;
import ces.workflow.wapi.auth.WfAuthXmlAccess;
import ces.workflow.wapi.dataprop.BusiSysPropAccess;
import ces.workflow.wapi.dataprop.DataPropAccess;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineService;
import ces.workflow.wapi.define.DefineXmlParser;
import ces.workflow.wapi.define.DefineXmlWriter;
import ces.workflow.wapi.org.WFOrgAccess;
import ces.workflow.wapi.page.WFPageXmlAccess;
import ces.workflow.wapi.querydefine.QueryDefineAccess;

/** COFLOW API入口 */
public class Coflow {
	/**
	 * Static initialisers run in declaration order on first use of Coflow. An exception from any
	 * factory call here makes the class fail to initialise, and then getClientAPI and getAdminAPI
	 * cannot be used either.
	 */
	private static ApplicationManager applicationManager = WorkflowFactory.createApplicationManager();

	private static DefineManager defineManager = WorkflowFactory.createDefineManager();

	private static DefineService defineService = WorkflowFactory.createDefineService();

	private static DefineXmlParser defineXmlParser = WorkflowFactory.createDefineXmlParser();

	private static DefineXmlWriter defineXmlWriter = WorkflowFactory.createDefineXmlWriter();

	private static WFOrgAccess orgAccess = WorkflowFactory.createOrgAceess();

	private static WFPageXmlAccess pageXmlAccess = WorkflowFactory.createPageXmlAccess();

	private static WfAuthXmlAccess authXmlAccess = WorkflowFactory.createAuthXmlAccess();

	private static DataPropAccess dataPropAccess = WorkflowFactory.createDataPropAccess();

	private static BusiSysPropAccess busiSysPropAccess = WorkflowFactory.createBusiSysPropAccess();

	private static QueryDefineAccess queryDefineAccess = WorkflowFactory.createQueryDefineAccess();

	public static ClientAPI getClientAPI(String userId) {
		// Null is tested first so that equals is never called on null. Callers must check the
		// result for null.
		if ((userId == null) || (userId.equals(""))) {
			System.out.println("用户不能为空!");
			return null;
		}
		// Coflow keeps no per-user instance, so every call goes back to the factory.
		ClientAPI real = WorkflowFactory.createClientAPI(userId);
		// 封装代理类，实现事务
		return (ClientAPI) WFTransactionProxy.createWFProxy(real);

	}

	public static AdminAPI getAdminAPI(String userId) {
		if ((userId == null) || (userId.equals(""))) {
			System.out.println("用户不能为空!");
			return null;
		}
		// As in getClientAPI, the proxy is cast back to the interface, which throws
		// ClassCastException if the proxy does not implement AdminAPI.
		AdminAPI real = WorkflowFactory.createAdminAPI(userId);
		// 封装代理类，实现事务
		return (AdminAPI) WFTransactionProxy.createWFProxy(real);
	}

	/**
	 * Returns the one instance built at class initialisation, shared by all callers; the getters
	 * below work the same way.
	 */
	public static ApplicationManager getApplicationManagerInstance() {
		return applicationManager;
	}

	public static DefineManager getDefineManager() {
		return defineManager;
	}

	public static DefineService getDefineService() {
		return defineService;
	}

	public static DefineXmlParser getDefineXmlParser() {
		return defineXmlParser;
	}

	public static DefineXmlWriter getDefineXmlWriter() {
		return defineXmlWriter;
	}

	public static WFOrgAccess getOrgAccess() {
		return orgAccess;
	}

	public static WFPageXmlAccess getPageXmlAccess() {
		return pageXmlAccess;
	}

	public static WfAuthXmlAccess getAuthXmlAccess() {
		return authXmlAccess;
	}

	public static DataPropAccess getDataPropAccess() {
		return dataPropAccess;
	}

	public static BusiSysPropAccess getBusiSysPropAccess() {
		return busiSysPropAccess;
	}

	public static QueryDefineAccess getQueryDefineAccess() {
		return queryDefineAccess;
	}
}
