package ces.workflow.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AOP功能，为接口方法的调用加入事务处理
 */
public class WFTransactionProxy implements InvocationHandler {
	private static Log log = LogFactory.getLog(WFTransactionProxy.class);

	/**
	 * 具体的实现类
	 */
	private Object target = null;

	/**
	 * 构造函数
	 * 
	 * @param target
	 *            Object
	 */
	private WFTransactionProxy(Object target) {
		this.target = target;
	}

	/**
	 * 创建AOP需要返回的对象，目的是简单处理事务
	 * 
	 * @param apiImpl
	 *            Object
	 * @return Object
	 */
	public static Object createWFProxy(Object apiImpl) {
		Class cls = apiImpl.getClass();
		// getInterfaces lists only interfaces the concrete class declares itself. Interfaces
		// inherited through superclasses are not on the proxy.
		return Proxy.newProxyInstance(cls.getClassLoader(), cls.getInterfaces(),
				new WFTransactionProxy(apiImpl));
	}

	/**
	 * 此处采用对没有状态的AOP编程，因此没有必要采用线程机制来处理
	 * 
	 * @param proxy
	 *            Object
	 * @param method
	 *            Method
	 * @param args
	 *            Object[]
	 * @throws Throwable
	 * @return Object
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		Object result = null;
		WFTransaction transaction = WFTransaction.getTransactionFromThread();
		/**
		 * 是否私有的事务，用来标识此次调用的事务由本方法开始并提交或回滚
		 */
		boolean encloseTransaction = false;
		/**
		 * 事务未开始且不是外部事务时，在方法调用内要自己产生事务
		 */
		if (!transaction.isBegin() && !transaction.isOuter()) {
			// Nested proxied calls on the same thread join the transaction already begun, and only
			// the outermost call commits or rolls back.
			encloseTransaction = true;
		}
		/**
		 * 外部connection为空或已关闭时，改用工作流内部事务
		 */
		if(!encloseTransaction&&transaction.isOuter()&&(transaction.getConnection()==null||transaction.getConnection().isClosed())){
			log.debug("遇到connection关闭的情况"+transaction.getConnection()+",使用工作流内部事务");
			encloseTransaction = true;
			transaction.disAssociateWithOuterConnection();// 禁止使用外部数据库连接
		}
		/**
		 * 进行事务的处理
		 */
		try {
			if (encloseTransaction) {
				//开启事务
				WFTransaction.begin();
			}
			// Exceptions from the target arrive wrapped in InvocationTargetException; the target's
			// own exception is what gets rethrown.
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
			
			//提交事务
			if(encloseTransaction){
				transaction.commit();
			}
		} catch (Throwable throwable) {
			// Also reached when commit fails. The connection is already closed by then, so
			// rollback only unbinds the thread.
			try{
				if (transaction != null) {
					//回滚事务
					if(encloseTransaction){
						transaction.rollback();
					}
				}
			}catch(Throwable rollbackException){
				log.error(rollbackException);
			}
			// A rollback failure is only logged, so the original throwable is the one the caller
			// sees.
			throw throwable;
		}
		return result;
	}

	/**
	 * 异常的管理，处理一些异常的特殊性
	 */
	protected void exceptMethod() {
	}

	/**
	 * 事后处理，主要是一些日志等附加处理
	 */
	protected void afterMethod() {
	}

	/**
	 * 在操作之前处理，主要进行表层系统的逻辑判断，哪些能处理，哪些不能处理
	 */
	protected void preMethod() {
	}
}
