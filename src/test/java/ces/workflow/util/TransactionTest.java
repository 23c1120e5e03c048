/*
 * Tests the database utilities against the database configured in coflow.xml: configuration
 * lookup, finding the install path from a jar, and WFTransaction, which keeps one transaction per
 * thread. RelationsImpl writes through the current thread's transaction connection, while linked
 * reads through a connection of its own, so it sees what was committed. Within each test a
 * transaction must be ended before the next begin on the same thread.
 */
package ces.workflow.util;

import static org.junit.Assert.*;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.config.CoflowConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class TransactionTest {

	/**
	 * The proxy test casts createWFProxy's result to this interface, so calls pass through the
	 * proxy rather than straight to RelationsImpl.
	 */
	public interface Relations {
		void link(long self, boolean fail) throws WFException;
	}

	public static class RelationsImpl implements Relations {
		public void link(long self, boolean fail) throws WFException {
			try {
				// The insert joins whichever transaction is current on this thread, whether the
				// test's own begin or the proxy's.
				PreparedStatement ps = WFTransaction.getTransactionFromThread().getConnection()
						.prepareStatement("INSERT INTO T_WF_PROCESS_RELATION (SELF_ID, OTHER_ID, LINK) VALUES (?, 0, 0)");
				ps.setLong(1, self);
				ps.executeUpdate();
				ps.close();
			} catch (java.sql.SQLException ex) {
				throw new WFDBException(ex);
			}
			// The row is already inserted when the exception is thrown, so linked reports false
			// only if a rollback removed it.
			if (fail) {
				throw new WFException("WF_TEST: refused");
			}
		}
	}

	/**
	 * Counts rows for the id on a separate connection, closed in finally even when the query
	 * fails.
	 */
	private static boolean linked(long self) throws Exception {
		Connection conn = new CesConnectionPool().getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM T_WF_PROCESS_RELATION WHERE SELF_ID=?");
			ps.setLong(1, self);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} finally {
			conn.close();
		}
	}

	@Test
	public void configurationComesFromCoflowXml() {
		assertEquals("org.h2.Driver", CoflowConfig.getConfigElement("DATABASE").getParameter("driver"));
		// An element missing from the configuration gives null rather than an exception.
		assertNull(CoflowConfig.getConfigElement("NO_SUCH_ELEMENT"));
	}

	@Test
	public void classPathLookupCutsAtTheLibFolderThatHoldsTheJar() throws Exception {
		// The tree contains two lib folders; the expected result ends at WEB-INF, so the cut must
		// be made at the lib folder that holds coflow.jar, not at the first lib in the path.
		File lib = new File(Files.createTempDirectory("coflow").toFile(), "lib/webapps/app/WEB-INF/lib");
		lib.mkdirs();
		File jar = new File(lib, "coflow.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (Class clazz : new Class[] { PathLoader.class, InitPropLoader.class }) {
			out.putNextEntry(new JarEntry(clazz.getName().replace('.', '/') + ".class"));
			Files.copy(Paths.get(clazz.getResource(clazz.getSimpleName() + ".class").toURI()), out);
		}
		out.close();
		// With a null parent the loader takes PathLoader from the jar, not from the test class
		// path, so its class location is the jar.
		Class loaded = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null).loadClass(PathLoader.class.getName());
		// Reflection is needed because the loaded class is a different Class from the PathLoader
		// compiled here.
		Constructor constructor = loaded.getDeclaredConstructor();
		constructor.setAccessible(true);
		Method lookup = loaded.getDeclaredMethod("getPathFromClassPath");
		lookup.setAccessible(true);
		assertTrue(((String) lookup.invoke(constructor.newInstance())).endsWith("/lib/webapps/app/WEB-INF"));
	}

	@Test
	public void beginCommitAndRollbackOnTheShippedDatabase() throws Exception {
		// Fresh ids keep rows from earlier runs from making linked true.
		long committed = IdGeneration.generateId(getClass());
		WFTransaction tx = WFTransaction.begin();
		try {
			// A second begin while tx is open on the same thread must throw WFDBException.
			WFTransaction.begin();
			fail("second begin on one thread");
		} catch (WFDBException expected) {
		}
		new RelationsImpl().link(committed, false);
		tx.commit();
		assertTrue(linked(committed));

		long rolledBack = IdGeneration.generateId(getClass());
		tx = WFTransaction.begin();
		new RelationsImpl().link(rolledBack, false);
		tx.rollback();
		assertFalse(linked(rolledBack));
	}

	@Test
	public void onlyConnectionsOfItsOwnAreClosed() throws Exception {
		Connection outer = new CesConnectionPool().getConnection();
		try {
			// A connection the transaction did not open must survive its rollback; the test closes
			// it itself.
			WFTransaction.getTransactionFromThread().associateWithOuterConnection(outer);
			WFTransaction.getTransactionFromThread().rollback();
			assertFalse(outer.isClosed());
		} finally {
			outer.close();
		}

		// A connection obtained by begin is closed by destory.
		WFTransaction tx = WFTransaction.begin();
		Connection own = tx.getConnection();
		tx.destory();
		assertTrue(own.isClosed());

		// A Connection proxy that throws on setAutoCommit, records close and answers every other
		// call with null.
		final boolean[] closed = { false };
		final Connection refusing = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("setAutoCommit")) {
						throw new SQLException("refused");
					}
					closed[0] |= method.getName().equals("close");
					return null;
				});
		// The static pool is swapped by reflection for one that hands out the refusing connection,
		// and restored before any further begin.
		Field pool = WFTransaction.class.getDeclaredField("connectionPool");
		pool.setAccessible(true);
		Object shipped = pool.get(null);
		pool.set(null, (WFConnectionPool) () -> refusing);
		try {
			WFTransaction.begin();
			fail("auto-commit refused");
		} catch (WFDBException expected) {
		} finally {
			pool.set(null, shipped);
		}
		// Even when begin fails after taking a connection, that connection must be closed.
		assertTrue(closed[0]);
		// This fails if the failed begin left a transaction on the thread, since a second begin
		// throws.
		WFTransaction.begin().commit();
	}

	@Test
	public void proxyCommitsOnSuccessAndRollsBackOnFailure() throws Exception {
		// Each call through the proxy commits when it returns normally; on a WFException the
		// insert is rolled back and the same exception reaches the caller.
		Relations relations = (Relations) WFTransactionProxy.createWFProxy(new RelationsImpl());
		long ok = IdGeneration.generateId(getClass());
		relations.link(ok, false);
		assertTrue(linked(ok));

		long failed = IdGeneration.generateId(getClass());
		try {
			relations.link(failed, true);
			fail("the WFException must reach the caller");
		} catch (WFException ex) {
			assertEquals("WF_TEST: refused", ex.getMessage());
		}
		assertFalse(linked(failed));
	}
}
