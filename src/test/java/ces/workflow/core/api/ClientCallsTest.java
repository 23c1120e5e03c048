/*
 * Drives the client API through multi-user scenarios on the "sample" and "routing" processes and
 * checks the engine's state after each step. EngineTest's helpers supply the API for a user id,
 * the workitem a user holds in a process (item) and the open workitems of a process (open). The
 * text of open gives user, activity and a status number for each item. Each test starts its own
 * instances, and tests that register substitutes or delegations remove them in finally blocks.
 */
package ces.workflow.core.api;

import static ces.workflow.core.api.EngineTest.api;
import static ces.workflow.core.api.EngineTest.item;
import static ces.workflow.core.api.EngineTest.open;
import static ces.workflow.core.api.EngineTest.startLeave;
import static org.junit.Assert.*;

import ces.workflow.wapi.ClientAPI;
import ces.workflow.wapi.DelegaterInfo;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.StatisticResult;
import ces.workflow.wapi.SubStitute;
import ces.workflow.wapi.WFContext;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.WFQuery;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.status.WFStatus;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientCallsTest {

	/**
	 * Runs once before any test of the class, ahead of the tests that start "routing" processes.
	 */
	@BeforeClass
	public static void registerRouting() throws Exception {
		EngineTest.registerRouting();
	}

	/**
	 * Matches the one instance whose ID equals the argument; the per-user process lists below take
	 * such a filter.
	 */
	static WFFilter byId(long processInstanceId) {
		return new WFFilter(new WFQuery(WFQuery.ID, WFQuery.EQUALS, processInstanceId));
	}


	@Test
	public void recallUntreadSendOutRevertAndReassign() throws Exception {
		ClientAPI test1 = api("test1");
		Workitem start = test1.startProcessInstanceAndGetWorkitem("sample", "leave", "hand back");
		long pid = start.getProcessInstanceId();
		test1.completeWorkitem(start.getId());
		// Recalling the just-completed start workitem brings it back to test1 at start.
		test1.recall(start.getId());
		assertEquals("[test1:start:12]", open(pid).toString());
		test1.completeWorkitem(start.getId());
		api("m1").checkoutWorkitem(item(pid, "m1").getId());
		try {
			// Once m1 has checked out the successor workitem, recall must fail.
			test1.recall(start.getId());
			fail("the successor has checked out");
		} catch (WFException expected) {
		}
		// Untread by m1 returns the process to test1's start activity.
		api("m1").untread(item(pid, "m1").getId());
		assertEquals("[test1:start:11]", open(pid).toString());
		test1.completeWorkitem(item(pid, "test1").getId());
		// boss reassigns m2's item; sendOut from boss's own item then also lands back at start.
		api("boss").reassignWorkitem(item(pid, "m2").getId(), "takes over");
		api("boss").sendOut(item(pid, "boss").getId());
		assertEquals("[test1:start:11]", open(pid).toString());
		test1.completeWorkitem(item(pid, "test1").getId());
		// test3 reverts its item, which reopens start for test1.
		test1.revert(item(pid, "test3").getId());
		assertEquals("[test1:start:12]", open(pid).toString());
	}

	@Test
	public void recallRefusesAnOpenWorkitemAnEndedProcessAndATakenSuccessor() throws Exception {
		long pid = startLeave("1");
		long approve = item(pid, "m1").getId();
		// A workitem that was never completed can't be recalled, and the failed call leaves it
		// initialized.
		try {
			api("m1").recall(approve);
			fail("never completed");
		} catch (WFException expected) {
		}
		assertEquals(WFStatus.WORKITEM_INITIALIZED.getValue(), api("m1").getWorkitem(approve).getStatus());
		api("m1").completeWorkitem(approve);
		// Completing m1's approval ends the process here, after which recall is refused.
		try {
			api("m1").recall(approve);
			fail("the process has completed");
		} catch (WFException expected) {
		}
		assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), api("m1").getProcessInstance(pid).getStatus());

		ClientAPI test1 = api("test1");
		pid = test1.startProcessInstance("routing", "parallel", "recall");
		long start = item(pid, "test1").getId();
		test1.completeWorkitem(start);
		// In the parallel process, test2 completing its branch blocks the recall of start, and
		// test1 is left with an open item in activity a.
		api("test2").completeWorkitem(item(pid, "test2").getId());
		try {
			test1.recall(start);
			fail("a successor has completed");
		} catch (WFException expected) {
		}
		assertEquals("[test1:a:11]", open(pid).toString());
	}

	@Test
	public void resetWorkitemAndCompleteTheWholeActivity() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = test1.startProcessInstance("routing", "dispatch", "reset");
		test1.completeWorkitem(item(pid, "test1").getId());
		api("m2").completeWorkitem(item(pid, "m2").getId());
		long first = item(pid, "m1").getId();
		api("m1").completeWorkitem(first);
		// After the reset, both m1 and m2 have open items in order.
		api("m1").resetWorkitem(first, "again");
		assertEquals("[m1:order:12, m2:order:11]", open(pid).toString());
		// completeActivity from one workitem closes the whole order activity and moves m1, m2 and
		// test3 on to outorder.
		api("m1").completeActivity(first);
		assertEquals("[m1:outorder:11, m2:outorder:11, test3:outorder:11]", open(pid).toString());
		try {
			api("m1").resetWorkitem(first, "too late");
			fail("its activity has completed");
		} catch (WFException expected) {
		}
	}

	@Test
	public void suspendResumeAbortDeleteAndSummary() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = startLeave("1");
		long m2 = item(pid, "m2").getId();
		// Suspension hides every open workitem, and the item with status 16 is expected to carry
		// WORKITEM_SUSPENDED.
		test1.suspendProcessInstance(pid, "wait");
		assertEquals("[]", open(pid).toString());
		assertEquals(WFStatus.WORKITEM_SUSPENDED.getValue(), item16(pid).getStatus());
		try {
			api("m2").checkoutWorkitem(m2);
			fail("suspended");
		} catch (WFException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("暂停16"));
		}
		test1.resumeProcessInstance(pid, "go on");
		api("m2").checkoutWorkitem(m2);
		try {
			// Resuming a process that already runs fails with a message starting with WF_0071.
			test1.resumeProcessInstance(pid, "twice");
			fail("the process runs");
		} catch (WFException ex) {
			assertTrue(ex.getMessage().startsWith("WF_0071"));
		}
		assertEquals("[m1:approve:11, m2:approve:12, test3:approve:11]", open(pid).toString());
		test1.readProcess(pid, 1, "m1");
		// The new summary is what the workitems of the process then report.
		test1.resetProcessSummary(pid, "new summary");
		assertEquals("new summary", item(pid, "m1").getSummary());
		test1.abortProcessInstance(pid, "stop");
		assertEquals(WFStatus.PROCESS_INSTANCE_TERMINATED.getValue(), test1.getProcessInstance(pid).getStatus());
		assertEquals("[]", open(pid).toString());
		// Deleting after the abort removes the instance, so reading it throws WFException.
		test1.deleteProcessInstance(pid);
		try {
			test1.getProcessInstance(pid);
			fail("deleted");
		} catch (WFException expected) {
		}
	}

	/**
	 * The first workitem of the process with status 16; it throws ArrayIndexOutOfBoundsException
	 * when there is none.
	 */
	private static Workitem item16(long pid) throws WFException {
		return api("test1").listWorkitems(new WFFilter(new WFQuery(new WFQuery(WFQuery.PROCESS_INSTANCE_ID,
				WFQuery.EQUALS, pid), WFQuery.AND, new WFQuery(WFQuery.STATUS, WFQuery.EQUALS, 16L))))[0];
	}

	@Test
	public void hastenMessageAndLending() throws Exception {
		ClientAPI test1 = api("test1");
		long pid = startLeave("1");
		test1.hastenProcess(pid);
		// Hastening sets the flag to 1 on m1's open approval workitem.
		assertEquals(1, item(pid, "m1").getHastenFlag());
		test1.sendMessage(pid, "please");
		long wid = item(pid, "m2").getId();
		// Lending m2's workitem makes the process visible to test2 and boss; cancelLendByToUser
		// withdraws one reader, and cancelLend withdraws the rest.
		test1.deliver(wid, new String[] { "test2", "boss" }, "for reading");
		assertEquals(1, api("test2").getUserProcessInstance(byId(pid)).length);
		test1.cancelLendByToUser(wid, "test2");
		assertEquals(0, api("test2").getUserProcessInstance(byId(pid)).length);
		assertEquals(1, api("boss").getUserProcessInstance(byId(pid)).length);
		test1.cancelLend(wid);
		assertEquals(0, api("boss").getUserProcessInstance(byId(pid)).length);
	}

	@Test
	public void substituteAndDelegation() throws Exception {
		ClientAPI test3 = api("test3");
		test3.setSubStitute("boss");
		// The condition is passed as SQL text against alias m and selects test3's substitutes that
		// have no package.
		SubStitute[] mine = test3.getSubStituteList("m.OWNER_ID='test3' AND m.PACKAGE_ID IS NULL", 0, 10);
		assertEquals("boss", test3.getSubStitute(mine[0].getId()).getSubStituteId());
		try {
			long pid = startLeave("1");
			// boss completes test3's workitem as the substitute, and the process completes.
			api("boss").completeWorkitem(item(pid, "test3").getId());
			assertEquals(WFStatus.PROCESS_INSTANCE_COMPLETED.getValue(), test3.getProcessInstance(pid).getStatus());
			try {
				// m1 may not remove a substitute owned by test3.
				api("m1").removeSubstitute(mine[0].getId());
				fail("a stranger's substitute");
			} catch (WFException expected) {
			}
		} finally {
			// Removes each substitute the query found, not only the one set here.
			for (int i = 0; i < mine.length; i++) {
				test3.removeSubstitute(mine[i].getId());
			}
		}
		// Delegates test3's "sample"/"leave" work, and the entry read back names m2 as delegator.
		test3.setDelegateInfoes(new DelegaterInfo[] { new DelegaterInfo("test3", "m2", "sample", "leave") });
		try {
			assertEquals("m2", test3.listDelegateInfoes()[0].delegatorUserId());
			long pid = startLeave("1");
			Workitem[] delegated = test3.listWorkitemsDelegated(new WFFilter(new WFQuery(WFQuery.PROCESS_INSTANCE_ID,
					WFQuery.EQUALS, pid)));
			assertEquals(1, delegated.length);
			api("m2").completeWorkitem(delegated[0].getId());
			// m2 completing the delegated workitem marks its transact type as substitute.
			assertEquals(WFStatus.TRANSACT_TYPE_SUBSTITUTE.getValue(), test3.getWorkitem(delegated[0].getId())
					.getTransactType());
		} finally {
			// An empty array clears the delegations, which the list below confirms.
			test3.setDelegateInfoes(new DelegaterInfo[0]);
		}
		assertEquals(0, test3.listDelegateInfoes().length);
	}

	@Test
	public void unitLinksSubflowsAndWhoSeesAProcess() throws Exception {
		ClientAPI test1 = api("test1");
		long first = startLeave("1");
		long second = startLeave("1");
		// second becomes the united process of first, and first becomes the one second is united
		// to; after cancelling, second has none.
		test1.setUnitProcess(first, second);
		test1.setProcessInstanceReletion(first, second, 7);
		assertEquals(second, test1.getUnitedProcess(first)[0].getId());
		assertEquals(1, test1.getUnitedProcess(first).length);
		assertEquals(first, test1.getBeUnitedProcess(second).getId());
		test1.cancelUnitProcess(first, second);
		assertNull(test1.getBeUnitedProcess(second));
		// The process shows up in test1's ChuanChu list and m1's ChuanRu list, while the variants
		// that take an explicit user id return nothing here.
		assertEquals(1, test1.listChuanChuProcessList(byId(first)).length);
		assertEquals(0, api("m1").getChuanChuProcessList("m1", byId(first)).length);
		assertEquals(1, api("m1").listChuanRuProcessList(byId(first)).length);
		assertEquals(0, test1.getChuanRuProcessList("test1", byId(first)).length);
		assertEquals(0, test1.getSubFlowProcess(first).length);
	}

	@Test
	public void monitorStatisticsUrlsAndActions() throws Exception {
		ClientAPI test1 = api("test1");
		WFContext context = new WFContext();
		// The context set before the start supplies days, and the form application's URL carries
		// it as d=12.
		context.setParameterValue("days", "12");
		test1.setWfContext(context);
		Workitem start = test1.startProcessInstanceAndGetWorkitem("routing", "form", "form");
		assertEquals("/coflowExample/leave.jsp?d=12", test1.getActualWebUrl(start.getId())[0]);
		assertTrue(start.isUserControl());
		assertEquals("/coflowExample/view.jsp?processInstanceId=" + start.getProcessInstanceId(), test1
				.getProcessInstance(start.getProcessInstanceId()).getViewProcessFormUrl());
		// doAction with a null second argument and no arguments sets the process attribute level
		// to "urgent".
		test1.doAction(start.getId(), null, new Object[0]);
		assertEquals("urgent", test1.getAttributeInstance(start.getProcessInstanceId(), "level").getValue());
		// The monitor text is expected to hold the start activity's id as an attribute.
		assertTrue(test1.monitor(start.getId(), 0).contains("ActivityId=\"start\""));
		StatisticResult[] mine = test1.listStatisticResults(0);
		boolean counted = false;
		for (int i = 0; i < mine.length; i++) {
			// Becomes true once any result counts workitems of form's start activity, and later
			// results can't clear it.
			counted |= "form".equals(mine[i].getProcessId()) && "start".equals(mine[i].getActivityId())
					&& mine[i].getCount() > 0;
		}
		assertTrue(counted);
	}
}
