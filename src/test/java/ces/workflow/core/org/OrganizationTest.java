/*
 * Reads users, roles and the department tree through the organization access and checks them
 * against the sample organization data under the CES home. Results are compared as id lists in the
 * order they are returned. The update test edits Organization.xml on disk and reloads it, then
 * writes back the original bytes and reloads again in finally, so the other tests still see the
 * sample data.
 */
package ces.workflow.core.org;

import static org.junit.Assert.*;

import ces.workflow.util.Globals;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.org.OrgElement;
import ces.workflow.wapi.org.WFOrgAccess;
import ces.workflow.wapi.org.WFOrgException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class OrganizationTest {
	private final WFOrgAccess org = Coflow.getOrgAccess();

	/**
	 * Turns a list of OrgElement into their ids in the same order; any other element type fails
	 * the cast.
	 */
	private static List ids(List elements) {
		List ids = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			ids.add(((OrgElement) it.next()).getId());
		}
		return ids;
	}

	@Test
	public void usersOfRoleDepartmentAndBoth() throws WFOrgException {
		assertEquals("[m1, m2, test3]", ids(org.getUsersOfRole("manager")).toString());
		assertEquals("[m1, test1, test2]", ids(org.getUsersOfDept("sales")).toString());
		assertEquals("[m2, test3]", ids(org.getUsersOfDeptRole("tech", "manager")).toString());
		// An unknown role gives an empty list, but an unknown user gives null.
		assertTrue(org.getUsersOfRole("nobody").isEmpty());
		assertNull(org.getUserById("nobody"));
	}

	@Test
	public void departmentTreeAndMembership() throws WFOrgException {
		assertEquals("[hq]", ids(org.getRootDeptList()).toString());
		assertEquals("[sales, tech]", ids(org.getSubDeptList("hq")).toString());
		assertEquals("m1", org.getDepartmentById("sales").getChairManId());
		assertTrue(org.hasRole("test3", "staff"));
		assertFalse(org.hasRole("test1", "manager"));
		assertTrue(org.isInDept("test1", "sales"));
		assertFalse(org.isInDept("test1", "tech"));
	}

	@Test
	public void updateSeesAChangedFileAndABrokenOneFails() throws Exception {
		File file = new File(Globals.getCesHome(), "Organization.xml");
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			// Inserts an intern role before staff by plain text replacement, so the change takes
			// effect only if the file contains <Role Id="staff".
			Files.write(file.toPath(), new String(original, "UTF-8")
					.replace("<Role Id=\"staff\"", "<Role Id=\"intern\" Name=\"实习\"/><Role Id=\"staff\"").getBytes("UTF-8"));
			org.update();
			assertEquals("实习", org.getRoleById("intern").getName());
		} finally {
			Files.write(file.toPath(), original);
			org.update();
		}
		try {
			// Parsing a truncated document must throw WFOrgException.
			org.parser(new ByteArrayInputStream("<Organization><User".getBytes()));
			fail("broken file");
		} catch (WFOrgException expected) {
		}
	}
}
