/*
 * Drives the workflow engine end to end through the client API. Each test starts a process
 * instance of the "sample" or "routing" package as one user, completes workitems as other users,
 * and checks which workitems are left open. The @BeforeClass step registers routing.xml from the
 * test resources into a temporary repository, then restores the manager's repository path, so the
 * routing package is registered while the configured repository path is left as it was. The
 * helpers open and item query workitems by process instance and status, and startLeave starts a
 * leave request with a "days" value and completes its first step. All tests share one engine, so
 * each test works only on process instances it creates itself.
 */
package ces.workflow.core.api;

import static org.junit.Assert.*;

import ces.workflow.wapi.ActivityInstance;
import ces.workflow.wapi.Authorization;
import ces.workflow.wapi.ClientAPI;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.WFContext;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.WFQuery;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.application.Procedure;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.status.WFStatus;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

	/** Registers the routing package of the test resources in a repository of its own. */
	@BeforeClass
	public static void registerRouting() throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		String original = manager.getRepositoryPath();
		// Pointing the manager at a fresh temporary directory keeps routing.xml out of the
		// configured repository, and the finally block puts the original path back even if
		// registration throws.
		manager.setRepositoryPath(Files.createTempDirectory("define").toString());
		try {
			// The resource bytes are decoded as UTF-8, and the definition is handed over as XML
			// text under the file name routing.xml.
			manager.regist(new DefineXmlFile("routing.xml", new String(Files.readAllBytes(Paths.get(EngineTest.class
					.getResource("/routing.xml").toURI())), "UTF-8")));
		} finally {
			manager.setRepositoryPath(original);
		}
	}

	/**
	 * Reads parameter n as a Long and writes back twice its value, so any value that is not a Long
	 * fails the cast; the doubling matches the change of days from 21 to 42 that the
	 * automatic-activity test checks.
	 */
	public static class Doubler extends Procedure {
		public void invoke() {
			setParameterValue("n", new Long(((Long) getParameterValue("n")).longValue() * 2));
		}
	}

	/**
	 * Every engine call goes through the client API of the given user id, and the
	 * refused-completion test shows that what a call may act on depends on that user.
	 */
	static ClientAPI api(String userId) {
		return Coflow.getClientAPI(userId);
	}

	/** The open workitems of the process, as "owner:status" in creation order. */
	static List open(long processInstanceId) throws WFException {
		// Keeps the workitems of this process instance whose status is at most 12.
		WFFilter filter = new WFFilter(new WFQuery(new WFQuery(WFQuery.PROCESS_INSTANCE_ID, WFQuery.EQUALS,
				processInstanceId), WFQuery.AND, new WFQuery(WFQuery.STATUS, WFQuery.LE, 12L)));
		// Ordering by ID puts the list in creation order, so assertions can compare exact strings
		// such as "[m1:approve:11, m2:approve:11]".
		filter.setOrderBy(WFQuery.ID);
		// The listing runs as test1, yet the tests expect it to include the workitems of m1, m2,
		// test3 and boss.
		Workitem[] workitems = api("test1").listWorkitems(filter);
		List open = new ArrayList();
		for (int i = 0; i < workitems.length; i++) {
			// Each entry joins owner, activity id and status with colons, for example
			// m2:approve:11.
			open.add(workitems[i].getOwnerId() + ":" + workitems[i].getActivityId() + ":" + workitems[i].getStatus());
		}
		return open;
	}

	/**
	 * Returns the first workitem of the process owned by owner with status at most 12, listed
	 * through that owner's API; if there is none, indexing [0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Workitem item(long processInstanceId, String owner) throws WFException {
		WFFilter filter = new WFFilter(new WFQuery(new WFQuery(WFQuery.PROCESS_INSTANCE_ID, WFQuery.EQUALS,
				processInstanceId), WFQuery.AND, new WFQuery(new WFQuery(WFQuery.OWNER_ID, WFQuery.EQUALS, owner),
				WFQuery.AND, new WFQuery(WFQuery.STATUS, WFQuery.LE, 12L))));
		return api(owner).listWorkitems(filter)[0];
	}

	/**
	 * Starts a sample/leave instance as test1 with days in the context, completes its start
	 * workitem and returns the instance id; days is passed as text, and the first test expects "2"
	 * to read back as Long 2.
	 */
	static long startLeave(String days) throws WFException {
		ClientAPI test1 = api("test1");
		WFContext context = new WFContext();
		context.setParameterValue("days", days);
		test1.setWfContext(context);
		// The summary "leave " + days is what the paging test later filters on.
		Workitem start = test1.startProcessInstanceAndGetWorkitem("sample", "leave", "leave " + days);
		test1.completeWorkitem(start.getId());
		return start.getProcessInstanceId();
	}

	@Test
	public void twoUsersRunTheSampleAndTheAttributeChoosesTheBranch() throws Exception {
		long shortLeave = startLeave("2");
		assertEquals(new Long(2), api("test1").getProcessInstance(shortLeave).getValueAttribute("days"));
		// A short leave opens approve workitems for m1, m2 and test3 at once.
		assertEquals("[m1:approve:11, m2:approve:11, test3:approve:11]", open(shortLeave).toString());
		// Completing only m1's workitem completes the instance, and the other two approve
		// workitems no longer count as open.
		api("m1").completeWorkitem(item(shortLeave, "m1").getId());
		assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), api("m1").getProcessInstance(shortLeave).getStatus());
		assertEquals(0, open(shortLeave).size());

		// With days 5, completing approve leads on to directorApprove for boss instead of
		// finishing.
		long longLeave = startLeave("5");
		api("m2").completeWorkitem(item(longLeave, "m2").getId());
		assertEquals("[boss:directorApprove:11]", open(longLeave).toString());
		ActivityInstance[] activities = api("boss").getActivityInstanceByProcessInstId(longLeave);
		// The test takes the last entry of the array as the newest activity instance.
		assertEquals("directorApprove", activities[activities.length - 1].getActivityId());
	}

	@Test
	public void competeOrderAndOutorderDispatch() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = test1.startProcessInstance("routing", "dispatch", "dispatch");
		test1.completeWorkitem(item(pid, "test1").getId());
		api("m2").completeWorkitem(item(pid, "m2").getId());
		// After m2 completes its workitem, only m1 holds an order workitem; m2 gets the next one
		// only after m1 has completed.
		assertEquals("[m1:order:11]", open(pid).toString());
		api("m1").completeWorkitem(item(pid, "m1").getId());
		assertEquals("[m2:order:11]", open(pid).toString());
		api("m2").completeWorkitem(item(pid, "m2").getId());
		api("test3").completeWorkitem(item(pid, "test3").getId());
		// Outorder opens workitems for all three users at the same time.
		assertEquals("[m1:outorder:11, m2:outorder:11, test3:outorder:11]", open(pid).toString());
		api("test3").completeWorkitem(item(pid, "test3").getId());
		api("m1").completeWorkitem(item(pid, "m1").getId());
		// With two of the three outorder workitems done, the instance still runs; completing the
		// third one completes it.
		assertEquals(WFStatus.PROCESS_INSTANCE_RUNNING.getValue(), test1.getProcessInstance(pid).getStatus());
		api("m2").completeWorkitem(item(pid, "m2").getId());
		assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), test1.getProcessInstance(pid).getStatus());
	}

	@Test
	public void andJoinWaitsForBothBranchesAndManualSplitFollowsTheSelection() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = test1.startProcessInstance("routing", "parallel", "parallel");
		test1.completeWorkitem(item(pid, "test1").getId());
		// Two branches open together: a for test1 and b for test2.
		assertEquals("[test1:a:11, test2:b:11]", open(pid).toString());
		test1.completeWorkitem(item(pid, "test1").getId());
		// Finishing a alone opens nothing new, because the join waits for b as well.
		assertEquals("[test2:b:11]", open(pid).toString());
		api("test2").completeWorkitem(item(pid, "test2").getId());
		assertEquals("[m1:join:11]", open(pid).toString());
		WFContext choice = new WFContext();
		// The selection names activity y with performer test2, so completing join with this
		// context opens only that workitem.
		choice.addUserSelect("y", "test2");
		api("m1").completeWorkitem(item(pid, "m1").getId(), choice);
		assertEquals("[test2:y:11]", open(pid).toString());
		api("test2").completeWorkitem(item(pid, "test2").getId());
		assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), test1.getProcessInstance(pid).getStatus());
	}

	@Test
	public void toolRunsInAnAutomaticActivityAndASynchronousSubflowHoldsItsParent() throws Exception {
		ClientAPI test1 = api("test1");
		WFContext context = new WFContext();
		// days is given as the text 21 and read back as Long 42 after the automatic activity has
		// run.
		context.setParameterValue("days", "21");
		test1.setWfContext(context);
		long pid = test1.startProcessInstance("routing", "automatic", "automatic");
		test1.completeWorkitem(item(pid, "test1").getId());
		assertEquals(new Long(42), test1.getAttributeInstance(pid, "days").getValue());
		// The subflow's child instance is found by its parent instance id.
		ProcessInstance[] children = test1.listProcessInstances(new WFFilter(new WFQuery(
				WFQuery.PARENT_PROCESS_INSTANCE_ID, WFQuery.EQUALS, pid)));
		assertEquals("child", children[0].getProcessId());
		// The parent keeps running until the child's workitem is completed, and then it completes
		// too.
		assertEquals(WFStatus.PROCESS_INSTANCE_RUNNING.getValue(), test1.getProcessInstance(pid).getStatus());
		test1.completeWorkitem(item(children[0].getId(), "test1").getId());
		assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), test1.getProcessInstance(pid).getStatus());
	}

	@Test
	public void formulaParticipantsFindTheChairmanAndTheEarlierPerformer() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = test1.startProcessInstance("routing", "formula", "formula");
		test1.completeWorkitem(item(pid, "test1").getId());
		// check goes to m1, whom the organization test shows as chairman of sales; back then
		// returns to test1, who performed the start step.
		assertEquals("[m1:check:11]", open(pid).toString());
		api("m1").completeWorkitem(item(pid, "m1").getId());
		assertEquals("[test1:back:11]", open(pid).toString());
	}

	@Test
	public void accreditedAuthorizationsDecideThePerformers() throws Exception {
		ClientAPI test1 = api("test1");
		Workitem start = test1.startProcessInstanceAndGetWorkitem("sample", "leave", "accredited");
		// The start workitem offers three candidate authorizations, the first for approve.
		Authorization[] candidates = test1.listAuthorizationsOfTargetActivities(start.getId());
		assertEquals(3, candidates.length);
		assertEquals("approve", candidates[0].getActivityId());
		for (int i = 0; i < candidates.length; i++) {
			// Only m2 is marked as selected; accredit stores all three, yet only m2 gets an
			// approve workitem when the start step completes.
			candidates[i].setIsSelected("m2".equals(candidates[i].getPerformerId()));
		}
		test1.accredit(candidates);
		assertEquals(3, test1.listAuthorizations(start.getProcessInstanceId(), null).length);
		test1.completeWorkitem(start.getId());
		assertEquals("[m2:approve:11]", open(start.getProcessInstanceId()).toString());
	}

	@Test
	public void manualTransferGoesToTheChosenActivityOrBesideTheWorkitem() throws Exception {
		long pid = startLeave("1");
		ClientAPI m1 = api("m1");
		Workitem approve = item(pid, "m1");
		m1.checkoutWorkitem(approve.getId());
		Authorization[] targets = m1.listAuthorizationsOfTargetActivities(approve.getId());
		// The first target offered from approve is directorApprove for boss.
		assertEquals("directorApprove:boss", targets[0].getActivityId() + ":" + targets[0].getPerformerId());
		// Transferring there completes m1's workitem and records approve's activity instance as
		// the predecessor of boss's workitem.
		m1.manualTransfer(approve.getId(), targets);
		assertEquals("[boss:directorApprove:11]", open(pid).toString());
		assertEquals(approve.getActivityInstanceId(), item(pid, "boss").getPreActivityInstanceId());
		assertEquals(WFStatus.WORKITEM_COMPLETED.getValue(), m1.getWorkitem(approve.getId()).getStatus());

		pid = startLeave("1");
		Authorization beside = new Authorization();
		beside.setActivityId("approve");
		beside.setPerformerId("test2");
		beside.setIsSelected(true);
		// The three-argument form adds a performer to the same activity: with 1, m1's workitem
		// stays open next to the new one for test2.
		m1.manualTransfer(item(pid, "m1").getId(), new Authorization[] { beside }, 1);
		assertEquals("[m1:approve:11, m2:approve:11, test3:approve:11, test2:approve:11]", open(pid).toString());
		beside.setPerformerId("boss");
		// With 0, m1's workitem leaves the open list while the new one for boss is added at the
		// end.
		m1.manualTransfer(item(pid, "m1").getId(), new Authorization[] { beside }, 0);
		assertEquals("[m2:approve:11, test3:approve:11, test2:approve:11, boss:approve:11]", open(pid).toString());
	}

	@Test
	public void listFilteredAndPagedOverARelevantDataField() throws Exception {
		// Adding 100 to nanoTime mod 100000 gives a value unlikely to recur between runs, so the
		// filter matches only the two instances started here; for example, a nanoTime of 123456789
		// gives 56889.
		String days = String.valueOf(100 + System.nanoTime() % 100000);
		startLeave(days);
		startLeave(days);
		// The 0 and 1 request a page of one row starting at the first, while getNumOfRcds
		// afterward reports the full match count of 2.
		WFFilter filter = new WFFilter(new WFQuery("days", WFQuery.EQUALS, Long.valueOf(days), true), 0, 1);
		filter.setPackageId("sample");
		filter.setProcessId("leave");
		ProcessInstance[] page = api("test1").listProcessInstances(filter);
		assertEquals(1, page.length);
		assertEquals(2, filter.getNumOfRcds());
		assertEquals("leave " + days, page[0].getSummary());
		// Filtering on the summary with only the package set, and no process, still finds both
		// instances.
		WFFilter packageOnly = new WFFilter(new WFQuery(WFQuery.SUMMARY, WFQuery.EQUALS, "leave " + days));
		packageOnly.setPackageId("sample");
		assertEquals(2, api("test1").listProcessInstances(packageOnly).length);
	}

	@Test
	public void refusedCompletionsChangeNothing() throws Exception {
		ClientAPI test1 = api("test1");
		Workitem start = test1.startProcessInstanceAndGetWorkitem("sample", "leave", "refused");
		// A completion by a user who does not own the workitem, one for id -1, and one with
		// non-integer days text must each throw WFException.
		try {
			api("test2").completeWorkitem(start.getId());
			fail("a stranger's workitem");
		} catch (WFException expected) {
		}
		try {
			test1.completeWorkitem(-1);
			fail("an unknown workitem");
		} catch (WFException expected) {
		}
		WFContext bad = new WFContext();
		bad.setParameterValue("days", "many");
		try {
			test1.completeWorkitem(start.getId(), bad);
			fail("days is an integer");
		} catch (WFException expected) {
		}
		// After the refused calls, the start workitem is still running and the instance still has
		// one activity instance, so no failed call left partial progress.
		assertEquals(WFStatus.WORKITEM_RUNNING.getValue(), test1.getWorkitem(start.getId()).getStatus());
		assertEquals(1, test1.getActivityInstanceByProcessInstId(start.getProcessInstanceId()).length);
	}
}
