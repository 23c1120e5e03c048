/*
 * Checks that WFStatus.changeTo returns the new value for an allowed change and throws WF_0071 for
 * a forbidden one. It also checks how WFFilter turns a WFQuery tree into an SQL condition with ?
 * placeholders, a parameter list in placeholder order, and paging bounds.
 */
package ces.workflow.wapi;

import static org.junit.Assert.*;

import ces.workflow.wapi.status.WFStatus;

import java.util.Arrays;

import org.junit.Test;

public class WFFilterTest {

	@Test
	public void statusChangesFollowTheTable() throws WFException {
		assertEquals(WFStatus.WORKITEM_RUNNING.getValue(), WFStatus.changeTo(
				WFStatus.WORKITEM_INITIALIZED.getValue(), WFStatus.WORKITEM_RUNNING));
		try {
			WFStatus.changeTo(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), WFStatus.PROCESS_INSTANCE_RUNNING);
			fail("completed process cannot run again");
		} catch (WFException ex) {
			assertTrue(ex.getMessage().startsWith("WF_0071"));
		}
	}

	@Test
	public void andOrLikeAndNullBecomeSqlWithParameters() {
		WFQuery like = new WFQuery(WFQuery.SUMMARY, WFQuery.LIKE, "leave");
		WFQuery open = new WFQuery(WFQuery.COMPLETED_TIME, WFQuery.EQUALS, null);
		WFQuery status = new WFQuery(WFQuery.STATUS, WFQuery.GE, 12L);
		// The nested OR query is parenthesized; EQUALS with null becomes IS NULL with no
		// parameter, and LIKE wraps its value in %, so the parameters are only %leave% and 12.
		WFFilter filter = new WFFilter(new WFQuery(like, WFQuery.AND, new WFQuery(open, WFQuery.OR, status)), 1, 10);
		filter.setOrderBy(WFQuery.CREATED_TIME, WFQuery.DESC);
		assertEquals("(m.SUMMARY like ? AND (m.COMPLETED_TIME IS NULL  OR m.STATUS >= ?)) order by m.CREATED_TIME desc",
				filter.getExpress());
		assertEquals(Arrays.asList(new Object[] { "%leave%", new Long(12) }), filter.getParameters());
		assertEquals(1, filter.getFromPos());
		assertEquals(10, filter.getToPos());
	}

	@Test
	public void includeUserAddsSubstitutesAndProcessScopeIsAddedOnceAndJoinsAnExistingRelevantDataTable() {
		WFQuery owner = new WFQuery(WFQuery.OWNER_ID, WFQuery.EQUALS, "test1");
		// Including the user adds a substitute condition, so test1 appears twice among the
		// parameters, followed by the process and package ids.
		owner.setIncludeUser(true);
		WFFilter filter = new WFFilter(owner);
		filter.setPackageId("pkg");
		filter.setProcessId("proc");
		String express = filter.getExpress();
		assertTrue(express.contains("sub_stitute_id=?"));
		assertTrue(express.endsWith(" and m.PROCESS_ID=?  and m.PACKAGE_ID=? "));
		// A second getExpress must give the same text, so the process scope is not appended again.
		assertEquals(express, filter.getExpress());
		assertEquals(Arrays.asList(new Object[] { "test1", "test1", "proc", "pkg" }), filter.getParameters());
		// With pkg and proc no relevant-data table exists, so null; sample and leave name one,
		// returned with alias s.
		assertNull("no table has the name", filter.getUniteTableName());
		filter.setPackageId("sample");
		filter.setProcessId("leave");
		assertEquals("T_WF_RD_SAMPLE_LEAVE s ", filter.getUniteTableName()[0]);
	}
}
