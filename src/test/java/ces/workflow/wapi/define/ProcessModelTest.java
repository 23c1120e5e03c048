/*
 * Builds process models in memory and checks validation, the reachability matrix, formal parameter
 * indexes and flow-path listing. Each model part is created with its parent and never added
 * anywhere else, yet getActivity, validate and getMatrix find it, so construction alone attaches
 * it. diamond gives two branches from start to finish, plus a b -> a transition marked as a
 * rollback line by an extended attribute.
 */
package ces.workflow.wapi.define;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ProcessModelTest {

	private static Activity activity(WorkflowProcess process, String id, WFDefineConstant type) {
		Activity activity = new Activity(process);
		activity.setId(id);
		activity.setType(type.getValue());
		return activity;
	}

	private static Transition transition(WorkflowProcess process, String from, String to) {
		Transition transition = new Transition(process);
		transition.setFrom(from);
		transition.setTo(to);
		return transition;
	}

	/** start -> a -> finish and start -> b -> finish, with a rollback line b -> a. */
	private static WorkflowProcess diamond() {
		WorkflowProcess process = new WorkflowProcess(new WFPackage());
		activity(process, "start", WFDefineConstant.ACTIVITY_TYPE_START);
		activity(process, "a", WFDefineConstant.ACTIVITY_TYPE_NORMAL);
		activity(process, "b", WFDefineConstant.ACTIVITY_TYPE_NORMAL);
		activity(process, "finish", WFDefineConstant.ACTIVITY_TYPE_FINISH);
		transition(process, "start", "a");
		transition(process, "start", "b");
		transition(process, "a", "finish");
		transition(process, "b", "finish");
		// The attribute belongs to the b -> a transition, and its TRUE value makes it a rollback
		// line that getFlowPaths leaves out.
		ExtendedAttribute rollback = new ExtendedAttribute(transition(process, "b", "a"));
		rollback.setName(WFDefineConstant.TRANSITION_ROLLBACK.getValue());
		rollback.setValue("TRUE");
		return process;
	}

	/**
	 * Joins all report messages and fails if any report is not a warning.
	 */
	private static String messages(List errors) {
		String all = "";
		for (Iterator it = errors.iterator(); it.hasNext();) {
			ErrorReport error = (ErrorReport) it.next();
			assertEquals(ErrorReport.WARN, error.getType());
			all += error.getMessage();
		}
		return all;
	}

	@Test
	public void validProcessHasNoErrors() {
		assertTrue(diamond().validate().isEmpty());
	}

	@Test
	public void validateReportsMissingStartIsolatedActivityAndBadDataFieldId() {
		WorkflowProcess noStart = diamond();
		// Turning the only start activity into a normal one leaves the process with no start.
		noStart.getActivity("start").setType(WFDefineConstant.ACTIVITY_TYPE_NORMAL.getValue());
		assertTrue(messages(noStart.validate()).contains("没有设置有且仅有一个的开始节点"));

		WorkflowProcess isolated = diamond();
		// lonely has no transitions, so it is reported as isolated.
		activity(isolated, "lonely", WFDefineConstant.ACTIVITY_TYPE_NORMAL);
		assertTrue(messages(isolated.validate()).contains("孤立节点 ID: lonely"));

		WorkflowProcess badField = diamond();
		// The bad id is reported under the name rddays-off, the id with rd in front.
		new DataField(badField).setId("days-off");
		assertTrue(messages(badField.validate()).contains("ID: rddays-off"));
	}

	@Test
	public void matrixKnowsReachabilityAndDistance() {
		Matrix matrix = diamond().getMatrix();
		// Cells hold distances: start to finish takes two steps through a or b, and b to a takes
		// one through the rollback line.
		assertEquals(new Integer(2), matrix.getCellObject("start", "finish"));
		assertEquals(new Integer(1), matrix.getCellObject("b", "a"));
		assertTrue(matrix.isConnectible("start", "finish"));
		assertFalse(matrix.isConnectible("finish", "start"));
		// a and b are not in the same loop because a cannot reach b, although b reaches a.
		assertFalse(matrix.isBelongtoSameLoop("a", "b"));
		assertFalse(matrix.isBelongtoSomeLoop("start"));
		WorkflowProcess looped = diamond();
		// a -> start closes the cycle start -> a -> start.
		transition(looped, "a", "start");
		assertTrue(looped.getMatrix().isBelongtoSomeLoop("start"));
	}

	@Test
	public void formalParametersAreIndexedWithinTheirParent() {
		WFPackage wfPackage = new WFPackage();
		Application first = new Application(wfPackage);
		new FormalParameter(first);
		// Indexes count from zero within each parent: the second parameter of the application gets
		// 1, and the first of a new process gets 0.
		assertEquals("1", new FormalParameter(first).getIndex());
		assertEquals("0", new FormalParameter(new WorkflowProcess(wfPackage)).getIndex());
	}

	@Test
	public void flowPathsFollowEachBranchAndSkipRollbackLines() {
		// Without skipping the rollback line there would be a third path, start, b, a, finish.
		List paths = diamond().getFlowPaths(false);
		assertEquals(2, paths.size());
		assertEquals(Arrays.asList(new String[] { "start", "a", "finish" }), paths.get(0));
		assertEquals(Arrays.asList(new String[] { "start", "b", "finish" }), paths.get(1));
		assertEquals(1, diamond().getFlowPaths("start", "b", false).size());
	}
}
