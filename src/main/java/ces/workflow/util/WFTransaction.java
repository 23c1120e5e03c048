/*
 * Keeps one transaction object per thread in a ThreadLocal. begin() takes a connection from a pool
 * class named in configuration and turns off autocommit; commit() or rollback() must follow, and
 * both close that connection and unbind the object from the thread, so the next call builds a
 * fresh one. Instead of beginning, a caller may attach an outside connection, which this class
 * never closes. The two modes exclude each other, so a started transaction always owns its
 * connection.
 */
package ces.workflow.util;

import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 与当前线程绑定的数据库事务
 * <blockquote><pre>
 * WFTransaction transaction = WFTransaction.begin();
 * try{
 *    ......
 *    如果执行成功则提交事务
 *    transaction.commit();
 * }catch(Exception ex){
 *    如果发生异常则回滚事务
 *    transaction.rollback();
 * }
 * 
 *   一个线程只有一个事务，提交、回滚后connection被关闭并解除与线程的绑定
 * </pre></blockquote>
 */
public class WFTransaction {
    /**
	 * 取得log实例
     */
	private static Log log = LogFactory.getLog( WFTransaction.class );
   
	private int timeout = 0;
	/**
	 * Holds the thread's WFTransaction until commit, rollback or destory sets it to null.
	 */
	private  static ThreadLocal context = new ThreadLocal();
    private Connection conn;
	/**
	 * True from init until a successful commit or rollback; it blocks a second begin and a commit
	 * without begin.
	 */
	private boolean begin = false;
	private boolean associateWithOuterConnection = false;
	private static WFConnectionPool connectionPool; 
	/**
	 * 初始化连接池 
	 */
	static{
		// Default pool class, replaced by the WFConnectionPool parameter of the IMPLEMENTS element
		// when present. A failure to load it is rethrown from this static block, so the class
		// cannot be initialized.
		String connectionPoolImpl = "ces.workflow.util.CesConnectionPool";
        ConfigElement element = CoflowConfig.getConfigElement("IMPLEMENTS");
        if(element!=null && element.getParameter("WFConnectionPool")!=null){
        	connectionPoolImpl = element.getParameter("WFConnectionPool");
        }
  
        try {
			Class clazz = Class.forName(connectionPoolImpl);
			connectionPool = (WFConnectionPool)clazz.newInstance();
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new RuntimeException( ex );
		}
	}
	

	/**
	 * 每一个事务实例对象，都有一个对应的connection
	 */
	WFTransaction() {
	}
	
	/**
	 * 初始化事务，创建connection
	 * 
	 */
	private void init() throws WFDBException{
		if( begin ){
			throw new WFDBException( "事务未处理之前不能再次开始！" );
		}
		begin = true;	
		//从连接池取得连接
		conn = connectionPool.getConnection();
		try {
			// If autocommit cannot be turned off, destory rolls back, closes the new connection
			// and unbinds the thread before the error is reported.
			conn.setAutoCommit( false );
		} catch ( SQLException sqle ) {
			destory();
			throw new WFDBException( sqle.getMessage() );
		}
	}
	/**
	 * 判断事务是否已启动
	 * @return
	 */
	boolean isBegin(){
		return begin;
	}
	/**
	 * 用于开启业务事务
	 * @return
	 */
	private WFTransaction beginTransaction() throws WFDBException{
		if( associateWithOuterConnection ){
			throw new WFDBException( "使用外部的事务不可以开始事务" );
		}
		init();
		return this;
	}
	/**
	 * 开始当前线程的事务
	 * @return
	 */
	public static WFTransaction begin()throws WFDBException{
		// Calling begin twice on one thread without commit or rollback in between fails in init.
		return getTransactionFromThread().beginTransaction();
	}
	
	/**
	 * 	外部设置connection接口，代表自己不负责事务连接的生成，也不负责关闭
	 *      传入null则取消与外部connection的关联
	 * @param conn
	 */
	public void associateWithOuterConnection(Connection conn) throws WFDBException{
		// Only allowed before begin, so an outside connection never coexists with an own
		// transaction.
		if( begin ){
			throw new WFDBException( "工作流系统已经使用了自己的事务，不能使用外部的事务!" );
		}
		if(conn==null){
			this.conn = null;
			this.associateWithOuterConnection = false;
		}else{
			this.conn = conn;
			this.associateWithOuterConnection = true;	
		}
	}
	/**
	 * 解除与外部connection的关联
	 */
	public void disAssociateWithOuterConnection(){
		if(associateWithOuterConnection){
			this.associateWithOuterConnection = false;
			this.conn = null;
		}
	}
	/**
	 * 用于提交事务
	 * @throws WFDBException
	 */
	public void commit() throws WFDBException {
		if( !begin ) {
			throw new WFDBException( "事务还没有开始不能提交！" );
		}
		try {
			log.debug( "线程:"+Thread.currentThread()+" 提交数据库事务！");
			conn.commit();
			// If commit throws, begin stays true, yet the finally block still closes the
			// connection and unbinds the object.
			begin = false;
		} catch ( Exception e ) {		
			throw new WFDBException( "提交数据库事务时出现错误！",e );
		} finally {
			if ( conn != null ) {
				try {
					conn.close();
				} catch ( Exception ex ) { 
					log.error( ex );
				}
				conn = null;
			}
			context.set( null ); //清除线程绑定的事务
		}

	}
	/**
	 * 事务回滚
	 * @throws WFDBException
	 */
	public void rollback() throws WFDBException {
		try {
			log.debug( "线程:"+Thread.currentThread()+" 数据库事务回滚！");
			// There is no begin check here. With no connection, the call only unbinds the thread. An
			// outer connection is rolled back but left open for its owner.
			if( conn != null ) conn.rollback();
			begin = false;
		} catch ( Exception e ) {
			throw new WFDBException( "数据库事务回滚时出现错误！",e );
		} finally {
			if ( conn != null && !associateWithOuterConnection ) {
				try {
					conn.close();
				} catch ( Exception ex ) {
					log.error( ex );
				}
				conn = null;
			}
			context.set( null ); //清除线程绑定的事务
		}

	}
	/**
	 * 销毁事务，解除与线程的绑定
	 */
	public void destory(){
		// An own connection is rolled back and closed; an outer one is left to its owner.
		if ( !associateWithOuterConnection ) {
			try {
				rollback();
			} catch ( WFDBException ex ) {
				log.error( ex );
			}
		}
		begin = false;
		context.set( null ); //清除线程绑定的事务
	}

	public void setTransactionTimeout( int seconds ) {
		timeout = seconds;
	}

	
	/**
	 * 取得connection
	 * @return
	 * @throws WFDBException
	 */
	public Connection getConnection() throws WFDBException {	   
		// Null before begin and after commit or rollback, unless an outside connection is
		// attached.
		return conn;
	}
	
	/**
	 * 从当前线程取得事务对象，没有则创建并绑定到线程
	 * @return
	 * @throws WFDBException
	 */
	public static WFTransaction getTransactionFromThread() throws WFDBException{
		WFTransaction transaction =  (WFTransaction) context.get();
		// The first call on a thread creates and binds an unstarted object; later calls return the
		// same one until it is unbound.
		if ( transaction == null ) {
			transaction = new WFTransaction();		
			context.set( transaction );
			log.debug( "线程:"+Thread.currentThread()+" 开始创建数据库事务！");
		} else {
			log.debug( "线程:"+Thread.currentThread()+" 索取数据库事务！");
		}
		return transaction;
	}

	public boolean isOuter() {
		return associateWithOuterConnection;
	}

}
