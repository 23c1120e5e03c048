/*
 * Tests the definition layer: parsing package XML into the model, writing it back, registering
 * packages with the define manager, and serving them from the define service together with their
 * relevant data tables. FULL is reused by the round-trip test and the registration test. Tests
 * that register into a temporary repository restore the manager's path and call refresh in
 * finally, so the configured repository path is restored and the definitions are refreshed from it
 * afterward.
 */
package ces.workflow.core.define;

import static org.junit.Assert.*;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.define.DefineService;
import ces.workflow.wapi.define.DefineXmlFile;
import ces.workflow.wapi.define.WFDefineException;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.service.util.DBOperate;
import ces.workflow.wapi.service.util.DBTable;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class DefineTest {

	/** Every kind of model element once. */
	static final String FULL = "<Package Id='full' Version='2'>"
			+ "<Application Id='notify' Resource='ces.workflow.Notify'><FormalParameter Id='who' DataType='STRING'/></Application>"
			+ "<Participant Id='boss' Type='HUMAN'><ExtendedAttribute Name='CLFLOW_HUMAN_ID' Value='u1'/></Participant>"
			+ "<WorkflowProcess Id='main'><DataField Id='who' DataType='STRING'/><FormalParameter Id='in' Mode='IN'/>"
			+ "<Activity Id='s' Type='START'/>"
			+ "<Activity Id='tool' Implementation='TOOL' JoinType='OR'><Tool Id='notify' DataFieldIds='who'/>"
			+ "<Action Id='mark'><Condition>who != null</Condition><Result RelevantData='who' NewValue='done'/></Action>"
			+ "<Deadline DeadlineCondition='late' ExceptionName='timeout'/><Condition>true</Condition></Activity>"
			+ "<Activity Id='sub' Implementation='SUBFLOW'><SubFlow Id='child' Execution='SYNCHR' DataFieldIds='who'/></Activity>"
			+ "<Activity Id='f' Type='FINISH'/>"
			+ "<Transition Id='a' From='s' To='tool'/><Transition Id='b' From='tool' To='sub'><Condition>who == \"x\"</Condition></Transition>"
			+ "<Transition Id='c' From='sub' To='f'/></WorkflowProcess>"
			+ "<WorkflowProcess Id='child'><FormalParameter Id='p'/><Activity Id='s' Type='START'/><Activity Id='f' Type='FINISH'/>"
			+ "<Transition Id='t' From='s' To='f'/></WorkflowProcess></Package>";

	/**
	 * Serializes a package to XML text with the define writer.
	 */
	private static String write(WFPackage wfPackage) throws WFDefineException {
		StringWriter writer = new StringWriter();
		Coflow.getDefineXmlWriter().write(wfPackage, writer);
		return writer.toString();
	}

	@Test
	public void writtenDefinitionParsesBackToTheSameModel() throws Exception {
		WFPackage parsed = Coflow.getDefineXmlParser().parse(FULL);
		Activity tool = parsed.getWorkflowProcess("main").getActivity("tool");
		assertEquals("who != null", tool.getAction("mark").getCondition().getExpress());
		// Looking up the tool's data field as rdwho yields the id who, so this lookup uses the rd
		// prefix before the field id.
		assertEquals("who", tool.getTool("notify").getDataField("rdwho").getId());
		assertEquals("child", parsed.getWorkflowProcess("main").getActivity("sub").getSubFlow().getWorkflowProcess().getId());
		String written = write(parsed);
		// Comparing two writer outputs instead of the source text allows for formatting
		// differences; the written form must stay the same through another parse and write.
		assertEquals(written, write(Coflow.getDefineXmlParser().parse(written)));
	}

	@Test
	public void malformedXmlOrUnknownElementFails() {
		// An unclosed element and an unknown element must each throw WFDefineException.
		String[] bad = { "<Package Id='x'>", "<Package><Gadget/></Package>" };
		for (int i = 0; i < bad.length; i++) {
			try {
				Coflow.getDefineXmlParser().parse(bad[i]);
				fail(bad[i]);
			} catch (WFDefineException expected) {
			}
		}
	}

	@Test
	public void registeredSampleIsServedWithItsRelevantDataTable() throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		// regist returns "leave" for the sample file.
		assertEquals("leave", manager.regist(manager.getDefineXmlFileByFileName("sample.xml")));
		DefineService service = Coflow.getDefineService();
		assertEquals("1", service.getCurrentPackageVersion("sample"));
		assertEquals("approve", service.getProcess("sample", "leave").getActivity("approve").getId());
		assertEquals("start", service.getStartActivity("sample", "leave").getId());
		assertEquals("finish", ((Activity) service.getFinishActivities("sample", "1", "leave").get(0)).getId());
		// The relevant data table of sample/leave version 1 must hold an RDDAYS column for the
		// days field.
		DBTable table = new DBOperate().getTable(manager.getReventDatetablename("sample", "leave", "1"));
		assertTrue(table.getColumns().containsKey("RDDAYS"));
		try {
			service.getActivity("sample", "leave", "nowhere");
			fail("unknown activity");
		} catch (WFDefineException expected) {
		}
	}

	@Test
	public void invalidPackageIsRefusedAndUnregistHidesAPackage() throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		String original = manager.getRepositoryPath();
		File repository = Files.createTempDirectory("define").toFile();
		manager.setRepositoryPath(repository.getPath());
		try {
			try {
				// Removing Type='START' leaves the main process without a start activity, and the
				// error message must contain the text checked below.
				manager.regist(new DefineXmlFile("broken.xml", FULL.replace("Type='START'", "")));
				fail("a process without a start activity");
			} catch (WFDefineException ex) {
				assertTrue(ex.getMessage().contains("开始节点"));
			}
			manager.regist(new DefineXmlFile("full.xml", FULL));
			assertEquals("2", Coflow.getDefineService().getPackage("full").getVersion());
			// unRegist returns true for the registered version, and after refresh getPackage
			// throws for that package.
			assertTrue(manager.unRegist("full", "2"));
			manager.refresh();
			try {
				Coflow.getDefineService().getPackage("full");
				fail("unregistered package");
			} catch (WFDefineException expected) {
			}
		} finally {
			manager.setRepositoryPath(original);
			manager.refresh();
		}
	}

	@Test
	public void tablesWhoseNamesDifferAtAnUnderscoreStayApart() throws Exception {
		DefineManager manager = Coflow.getDefineManager();
		String original = manager.getRepositoryPath();
		manager.setRepositoryPath(Files.createTempDirectory("define").toString());
		// %s is the data field id, so the two packages differ only in package id and field.
		String leave = "<WorkflowProcess Id='leave'><DataField Id='%s' DataType='STRING'/><Activity Id='s' Type='START'/>"
				+ "<Activity Id='f' Type='FINISH'/><Transition Id='t' From='s' To='f'/></WorkflowProcess></Package>";
		try {
			manager.regist(new DefineXmlFile("hr11.xml", "<Package Id='hr11' Version='1'>" + String.format(leave, "a")));
			manager.regist(new DefineXmlFile("hr-1.xml", "<Package Id='hr-1' Version='1'>" + String.format(leave, "b")));
		} finally {
			manager.setRepositoryPath(original);
			manager.refresh();
		}
		// The dash in hr-1 becomes an underscore, giving T_WF_RD_HR_1_LEAVE, which stays separate
		// from T_WF_RD_HR11_LEAVE: each table has only its own field's column.
		DBTable hr11 = new DBOperate().getTable("T_WF_RD_HR11_LEAVE");
		DBTable hr1 = new DBOperate().getTable(manager.getReventDatetablename("hr-1", "leave", "1"));
		assertEquals("T_WF_RD_HR_1_LEAVE", hr1.getName());
		assertFalse(hr11.getColumns().containsKey("RDB"));
		assertTrue(hr1.getColumns().containsKey("RDB"));
		assertFalse(hr1.getColumns().containsKey("RDA"));
	}
}
