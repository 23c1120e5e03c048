package ces.workflow.util;

import static org.junit.Assert.*;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.config.CoflowConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class TransactionTest {

	public interface Relations {
		void link(long self, boolean fail) throws WFException;
	}

	public static class RelationsImpl implements Relations {
		public void link(long self, boolean fail) throws WFException {
			try {
				PreparedStatement ps = WFTransaction.getTransactionFromThread().getConnection()
						.prepareStatement("INSERT INTO T_WF_PROCESS_RELATION (SELF_ID, OTHER_ID, LINK) VALUES (?, 0, 0)");
				ps.setLong(1, self);
				ps.executeUpdate();
				ps.close();
			} catch (java.sql.SQLException ex) {
				throw new WFDBException(ex);
			}
			if (fail) {
				throw new WFException("WF_TEST: refused");
			}
		}
	}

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
		assertNull(CoflowConfig.getConfigElement("NO_SUCH_ELEMENT"));
	}

	@Test
	public void beginCommitAndRollbackOnTheShippedDatabase() throws Exception {
		long committed = IdGeneration.generateId(getClass());
		WFTransaction tx = WFTransaction.begin();
		try {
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
	public void proxyCommitsOnSuccessAndRollsBackOnFailure() throws Exception {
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
