/*
 * Exercises the administrator API against the engine, on processes started through EngineTest's
 * helpers. The tests cover process control recorded under a named operator, action log filters
 * with their counts, deadlines moved by marked days, and the order numbers of working-day entries.
 * Tests that mark days or create entries undo them in finally blocks so later runs see the default
 * calendar.
 */
package ces.workflow.core.api;

import static ces.workflow.core.api.EngineTest.api;
import static ces.workflow.core.api.EngineTest.startLeave;
import static org.junit.Assert.*;

import ces.workflow.wapi.ActionLog;
import ces.workflow.wapi.ActivityInstance;
import ces.workflow.wapi.AdminAPI;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.WFQuery;
import ces.workflow.wapi.WorkingDay;
import ces.workflow.wapi.status.WFStatus;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class AdminTest {
	/**
	 * JUnit creates a new instance for each test, so each test obtains its own API for the id
	 * "admin".
	 */
	private final AdminAPI admin = Coflow.getAdminAPI("admin");

	@Test
	public void adminSuspendsResumesAndAbortsAClientsProcessAsTheOperator() throws Exception {
		long pid = startLeave("1");
		// The operator passed to each call, not "admin", is what the action log records as
		// performer.
		admin.suspendProcessInstance(pid, "operator1");
		admin.resumeProcessInstance(pid, "operator1");
		admin.abortProcessInstance(pid, "operator2");
		assertEquals(WFStatus.PROCESS_INSTANCE_TERMINATED.getValue(), api("test1").getProcessInstance(pid).getStatus());
		ActionLog[] logs = admin.listActionLogs(pid);
		ActionLog last = logs[logs.length - 1];
		assertEquals("abortProcessInstance", last.getActionName());
		assertEquals("operator2", last.getPerformerId());
		String suspendedBy = null;
		for (int i = 0; i < logs.length; i++) {
			if ("suspendProcessInstance".equals(logs[i].getActionName())) {
				suspendedBy = logs[i].getPerformerId();
			}
		}
		assertEquals("operator1", suspendedBy);
		// Index 1 is the second activity instance of the process, the approval here; the admin
		// must find action logs for it.
		ActivityInstance approve = api("test1").getActivityInstanceByProcessInstId(pid)[1];
		assertTrue(admin.listActionLogsByActivity(approve.getId()).length > 0);
	}

	@Test
	public void logsFilteredAndCounted() throws Exception {
		long pid = startLeave("1");
		// Matches this process instance AND activity-type actions; ordering by ID makes logs[1]
		// the second such entry, which must be startActivity.
		WFFilter filter = new WFFilter(new WFQuery(new WFQuery(WFQuery.PROCESS_INSTANCE_ID, WFQuery.EQUALS, pid),
				WFQuery.AND, new WFQuery(WFQuery.ACTION_TYPE, WFQuery.EQUALS, (long) WFStatus.ACTION_LOG_ACTIVITY
						.getValue())));
		filter.setOrderBy(WFQuery.ID);
		ActionLog[] logs = admin.listActionLogs(filter);
		assertEquals(2, logs.length);
		assertEquals("startActivity", logs[1].getActionName());
		assertEquals(2, admin.getTotalActionLog(filter));
		assertEquals(2, filter.getNumOfRcds());
		// Restricting to package "sample", process "leave" and a condition on days must still
		// match every log of this instance, so both counts equal the unfiltered list.
		WFFilter scoped = new WFFilter(new WFQuery(new WFQuery(WFQuery.PROCESS_INSTANCE_ID, WFQuery.EQUALS, pid),
				WFQuery.AND, new WFQuery("days", WFQuery.LT, 3L, true)));
		scoped.setPackageId("sample");
		scoped.setProcessId("leave");
		int all = admin.listActionLogs(pid).length;
		assertEquals(all, admin.listActionLogs(scoped).length);
		assertEquals(all, admin.getTotalActionLog(scoped));
	}

	private static long days(Date from, Date to) {
		// Rounds the gap to whole days, so 47 or 49 hours both give 2 and a clock change does not
		// shift the count.
		return Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}

	@Test
	public void aHolidayMovesADayDeadline() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		long pid = startLeave("1");
		ActivityInstance approve = api("test1").getActivityInstanceByProcessInstId(pid)[1];
		assertEquals(2, days(approve.getCreatedTime(), approve.getDeadline()));
		// Marking tomorrow with true makes the next instance's approval deadline one day later: 3
		// days instead of the 2 checked above.
		admin.setWorkingDay(tomorrow.getTime(), true);
		try {
			pid = startLeave("1");
			approve = api("test1").getActivityInstanceByProcessInstId(pid)[1];
			assertEquals(3, days(approve.getCreatedTime(), approve.getDeadline()));
			// One day after the current deadline; resetDeadline must store exactly this instant.
			Date later = new Date(approve.getDeadline().getTime() + 86400000L);
			admin.resetDeadline(approve.getId(), later);
			assertEquals(later, api("test1").getActivityInstance(approve.getId()).getDeadline());
		} finally {
			admin.setWorkingDay(tomorrow.getTime(), false);
		}
	}

	/** The months of 2090 in listWorkingDay's order, and their ids by month. */
	private String months2090(long[] ids) throws WFException {
		// Reads up to 1000 entries from offset 0 and files each 2090 id under its month, so ids
		// needs length 4 with index 0 unused; the order 2, 1, 3 gives "213".
		WorkingDay[] days = admin.listWorkingDay(0, 1000);
		String months = "";
		for (int i = 0; i < days.length; i++) {
			if (days[i].getYear() == 2090) {
				months += days[i].getMonth();
				ids[days[i].getMonth()] = days[i].getId();
			}
		}
		return months;
	}

	@Test
	public void orderNumberMovesTradePlacesWithTheNeighbour() throws Exception {
		long[] ids = new long[4];
		for (int month = 1; month <= 3; month++) {
			admin.setWorkingDay(2090, month, true);
		}
		try {
			assertEquals("123", months2090(ids));
			// Increasing month 1 swaps it with month 2. Increasing month 3, already last, changes
			// nothing. Decreasing month 1 through the client API swaps it back.
			admin.increaseWorkingDayOrderNo(ids[1]);
			assertEquals("213", months2090(ids));
			admin.increaseWorkingDayOrderNo(ids[3]);
			assertEquals("213", months2090(ids));
			api("test1").decreaseWorkingDayOrderNo(admin.getWorkingDay(ids[1]));
			assertEquals("123", months2090(ids));
		} finally {
			for (int month = 1; month <= 3; month++) {
				admin.unsetWorkingDay(ids[month]);
			}
		}
		try {
			admin.getWorkingDay(ids[1]);
			fail("unset");
		} catch (WFException expected) {
		}
	}
}
