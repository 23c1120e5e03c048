/*
 * Exercises the XML-backed accessors that WorkflowFactory creates for pages, activity authority,
 * data properties, business system properties and query definitions, each working on a sample file
 * under the CES home. The tests save changes into those files, so keepSamples copies the bytes of
 * all five files before each test and restoreSamples writes them back afterward, which keeps every
 * test independent of the order tests run in. Each test reads through one accessor, saves a
 * change, then creates a new accessor to read the saved file.
 */
package ces.workflow.core.page;

import static org.junit.Assert.*;

import ces.workflow.util.Globals;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.auth.AuthWorkflowprocess;
import ces.workflow.wapi.auth.WfAuthXmlAccess;
import ces.workflow.wapi.dataprop.BusiSysProp;
import ces.workflow.wapi.dataprop.BusiSysPropAccess;
import ces.workflow.wapi.dataprop.BusiSysPropException;
import ces.workflow.wapi.dataprop.DataPropAccess;
import ces.workflow.wapi.dataprop.DataPropActivity;
import ces.workflow.wapi.dataprop.DataPropMappingModel;
import ces.workflow.wapi.page.WFModule;
import ces.workflow.wapi.page.WFPageModel;
import ces.workflow.wapi.page.WFPageXmlAccess;
import ces.workflow.wapi.querydefine.QueryDefineAccess;
import ces.workflow.wapi.querydefine.QueryDefineException;
import ces.workflow.wapi.querydefine.QueryDefineMetaModel;
import ces.workflow.wapi.querydefine.QueryModel;
import ces.workflow.wapi.querydefine.DataField;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each accessor reads its sample, saves a change, and a new accessor reads the change back. */
public class XmlAccessTest {
	/**
	 * These are the sample files saved and restored around every test; an accessor whose file is
	 * missing from this list would keep its changes across tests.
	 */
	private static final String[] FILES = { "PageXml.xml", "WfAuth.xml", "DataProp.xml", "BusiSysProp.xml",
			"QueryDefine.xml" };
	/**
	 * Maps each file name to its original bytes; filled by keepSamples and read by restoreSamples.
	 */
	private final HashMap saved = new HashMap();

	@Before
	public void keepSamples() throws Exception {
		for (int i = 0; i < FILES.length; i++) {
			saved.put(FILES[i], Files.readAllBytes(new File(Globals.getCesHome(), FILES[i]).toPath()));
		}
	}

	@After
	public void restoreSamples() throws Exception {
		for (int i = 0; i < FILES.length; i++) {
			Files.write(new File(Globals.getCesHome(), FILES[i]).toPath(), (byte[]) saved.get(FILES[i]));
		}
	}

	@Test
	public void pagesOfNestedModules() throws Exception {
		WFPageXmlAccess pages = WorkflowFactory.createPageXmlAccess();
		assertEquals("flow", pages.getFlowJspDirName());
		WFPageModel card = pages.getPageModel("attendance", "card.jsp");
		// card.jsp's parent's parent is the hr module, so modules nest within each other.
		assertEquals("hr", card.getParent().getParent().getName());
		// parserPageXml returns the module list that the ForList lookups search and that
		// updatePageXml saves back.
		List modules = pages.parserPageXml(new File(Globals.getCesHome(), "PageXml.xml"));
		assertEquals(Arrays.asList(new String[] { "days", "reason" }),
				pages.getPageModelForList("hr", "leave.jsp", modules).getParaList());
		WFModule attendance = pages.getMduleForList("attendance", modules);
		attendance.setTitle("出勤");
		card = attendance.getPageModelByName("card.jsp");
		// After saving and rereading, the list shows only [month], so card.jsp has no parameters
		// before this.
		card.getParaList().add("month");
		pages.updatePageXml(modules);
		WFPageXmlAccess reread = WorkflowFactory.createPageXmlAccess();
		assertEquals("出勤", reread.getMduleForList("attendance", reread.parserPageXml(
				new File(Globals.getCesHome(), "PageXml.xml"))).getTitle());
		assertEquals("[month]", reread.getPageModel("attendance", "card.jsp").getParaList().toString());
		assertEquals("detail", reread.getDetailJspDirName());
	}

	@Test
	public void authorityOfActivitiesAndItsMaps() throws Exception {
		WfAuthXmlAccess auth = WorkflowFactory.createAuthXmlAccess();
		// The sample grants authority on start and approve of leave.
		assertEquals("[start, approve]", auth.getActivity("sample", "leave").toString());
		List approve = auth.getAuth("sample", "leave", "approve");
		assertEquals("{days=天数}", auth.getDisplayAuthMamp(approve).toString());
		// approve's display map and read-only map both hold days, while start has an empty
		// read-only map.
		assertEquals("{days=天数}", auth.getReadonlyAuthMamp(approve).toString());
		assertTrue(auth.getReadonlyAuthMamp(auth.getAuth("sample", "leave", "start")).isEmpty());
		// getProcess drops the activity other and keeps only approve.
		AuthWorkflowprocess process = auth.getProcess("sample", Arrays.asList(new String[] { "approve", "other" }));
		assertEquals("[approve]", process.getActivityAuths().keySet().toString());
		// Saving this process leaves only approve for leave, while a list holding a non-process
		// object makes updateAuthXml return false.
		assertTrue(auth.updateAuthXml(Arrays.asList(new Object[] { process })));
		assertEquals("[approve]", WorkflowFactory.createAuthXmlAccess().getActivity("sample", "leave").toString());
		assertFalse(auth.updateAuthXml(Arrays.asList(new Object[] { "not a process" })));
	}

	@Test
	public void dataPropertiesSavedByActivity() throws Exception {
		DataPropAccess props = WorkflowFactory.createDataPropAccess();
		assertEquals("request.days", ((DataPropMappingModel) props.getDataPropMappingByActiveId("sample", "leave",
				"start").get("days")).getDataExpress());
		DataPropMappingModel mapping = new DataPropMappingModel();
		mapping.setDataPropName("note");
		mapping.setDataExpress("request.note");
		// Saves one mapping for a new package other with its titles; after rereading there are two
		// packages, the sample one and this one.
		props.saveDataProp("other", "1", "另一包", "p", "流程", "a", "活动", Arrays.asList(new Object[] { mapping }));
		DataPropAccess reread = WorkflowFactory.createDataPropAccess();
		assertEquals(2, reread.getDataPropPackages().size());
		assertEquals("活动", ((DataPropActivity) reread.getDataPropActivity("other", "p")
				.get(0)).getActivityTitle());
		assertTrue(reread.getDataPropMappingByActiveId("other", "p", "a").containsKey("note"));
		assertEquals("请假", reread.getProcess("sample", "leave").getProcessTitle());
	}

	@Test
	public void systemPropertiesAddUpdateDeleteAndRefuseADuplicate() throws Exception {
		BusiSysPropAccess props = WorkflowFactory.createBusiSysPropAccess();
		BusiSysProp prop = new BusiSysProp();
		prop.setPropName("ip");
		prop.setValueKind(BusiSysProp.VALUE_KIND_REQUEST);
		props.addBusiSysProp(prop);
		try {
			// Adding a property with the same name a second time throws BusiSysPropException.
			props.addBusiSysProp(prop);
			fail("duplicate name");
		} catch (BusiSysPropException expected) {
		}
		prop.setValuePath("remoteAddr");
		props.updateBusiSysProp(prop);
		props.deleteBusiSysProp("currentDept");
		List reread = WorkflowFactory.createBusiSysPropAccess().getBusiSysProps();
		// After the add and the deletion of currentDept, two properties remain, and ip is second
		// with its updated value path.
		assertEquals(2, reread.size());
		assertEquals("remoteAddr", ((BusiSysProp) reread.get(1)).getValuePath());
	}

	@Test
	public void queryModelsSavedAndDeployed() throws Exception {
		QueryDefineAccess queries = WorkflowFactory.createQueryDefineAccess();
		assertEquals("complete", ((QueryDefineMetaModel) queries.getQueryMetaModel()
				.get("todo")).getQueryAction("complete").getActionName());
		// The condition fields come from the comma-separated text "days, reason", and the second
		// reads back as reason without the space.
		queries.saveQueryModel("sample", "leave", "mine", "我的请假", "start.jsp", "days, reason", new QueryModel());
		assertTrue(queries.deployQueryModel("sample", "leave", "mine"));
		queries.deleteQueryMetaModel("done");
		QueryDefineAccess reread = WorkflowFactory.createQueryDefineAccess();
		QueryModel mine = reread.getQueryModel("sample", "leave", "mine");
		assertEquals("DEPLOYED", mine.getQueryStatus());
		assertEquals("reason", ((DataField) mine.getCondFields().get(1)).getFieldName());
		// sample/leave holds two query models once mine has been saved.
		assertEquals(2, reread.getQueryModels("sample", "leave").size());
		assertEquals("newLeave.jsp", reread.getProcess("sample", "leave").getNewProcessJspName());
		assertEquals("[todo]", reread.getQueryMetaModel().keySet().toString());
		try {
			// Deploying an unknown query throws QueryDefineException.
			reread.deployQueryModel("sample", "leave", "nothing");
			fail("unknown query");
		} catch (QueryDefineException expected) {
		}
	}
}
