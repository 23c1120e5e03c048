/*
 * Drives a CoflowService over a real socket the way a designer would. It starts the service on a
 * free port in a background thread and points the define manager's repository at a temporary
 * folder. It then sends requests and checks each reply, which is framed as one type byte, a
 * four-byte length and that many UTF-8 bytes. The steps depend on their order: the file must be
 * stored before it is listed, read, timed or registered. The finally block puts the repository
 * path back and stops the service.
 */
package ces.workflow.core.service;

import static org.junit.Assert.*;

import ces.workflow.util.Globals;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.define.DefineManager;
import ces.workflow.wapi.service.CoflowService;
import ces.workflow.wapi.service.IPacket;
import ces.workflow.wapi.service.util.DBOperate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class DesignerServiceTest {
	/**
	 * The %s slot takes extra DataField elements: formatted with "" the process has only field a,
	 * and the later update adds an INTEGER field b; package id designer and Version 1 feed the
	 * registration checks.
	 */
	private static final String DEFINITION = "<Package Id='designer' Version='1'><WorkflowProcess Id='p'>"
			+ "<DataField Id='a'/>%s<Activity Id='s' Type='START'/><Activity Id='f' Type='FINISH'/>"
			+ "<Transition Id='t' From='s' To='f'/></WorkflowProcess></Package>";

	/**
	 * Null until the connect loop succeeds; the loop condition tests it and request then reuses
	 * the same connection.
	 */
	private Socket socket;

	/** Sends a request; answers the reply as "type:text". */
	private String request(int type, String[] args) throws Exception {
		// Each argument goes out with writeUTF (two-byte length plus text) and no count is sent,
		// so the server must know how many strings each type carries.
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeByte(type);
		for (int i = 0; i < args.length; i++) {
			out.writeUTF(args[i]);
		}
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte replyType = in.readByte();
		// readFully blocks until every byte of the announced length has arrived, where a plain
		// read could return fewer.
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		// replyType is a signed byte, which is why the error reply prints as -1.
		return replyType + ":" + new String(text, "UTF-8");
	}

	private static String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(Globals.getCesHome(), name).toPath()), "UTF-8");
	}

	@Test
	public void eachRequestIsAnsweredOverTheSocket() throws Exception {
		// Binding port 0 lets the system choose a free port, which is closed again so the service
		// can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		final CoflowService service = new CoflowService(port, null, null);
		// The service runs on its own thread so the test can go on connecting; whatever exception
		// ends it is ignored.
		new Thread(new Runnable() {
			public void run() {
				try {
					service.start();
				} catch (Exception stopped) {
				}
			}
		}).start();
		DefineManager manager = Coflow.getDefineManager();
		// The original path is kept for the finally block; the temporary repository keeps
		// designer.xml out of the real one.
		String original = manager.getRepositoryPath();
		File repository = Files.createTempDirectory("designer").toFile();
		manager.setRepositoryPath(repository.getPath());
		try {
			// Each refused connection waits 100 ms, and the assertion fails the test after 50
			// refusals, about five seconds.
			for (int i = 0; socket == null; i++) {
				try {
					socket = new Socket("localhost", port);
				} catch (java.net.ConnectException notYet) {
					assertTrue(i < 50);
					Thread.sleep(100);
				}
			}
			String none[] = new String[0];
			assertEquals("1:" + file("Organization.xml"), request(IPacket.REQ_GETORG, none));
			assertEquals("8:" + file("PageXml.xml"), request(IPacket.REQ_GETPAGE, none));
			// Only part of the GETSTR reply is checked: it must contain the T_WF_WORKITEM table
			// definition.
			assertTrue(request(IPacket.REQ_GETSTR, none).contains("\nT_WF_WORKITEM(ID BIGINT, "));
			String xml = String.format(DEFINITION, "");
			assertEquals("5:designer.xml", request(IPacket.REQ_UPDATEFILE, new String[] { "designer.xml", xml }));
			// An empty name lists the repository, one file name per line with a trailing newline.
			assertEquals("3:designer.xml\n", request(IPacket.REQ_GETFILE, new String[] { "" }));
			assertEquals("33:" + xml, request(IPacket.REQ_GETFILE, new String[] { "designer.xml" }));
			assertEquals("-1:没有流程定义文件: other.xml", request(IPacket.REQ_GETFILE, new String[] { "other.xml" }));
			assertEquals("4:" + new File(repository, "designer.xml").lastModified(), request(
					IPacket.REQ_GETFILEMTIME, new String[] { "designer.xml" }));
			// regist takes the file name and answers the process id p; unRegist below takes the
			// package id and version instead.
			assertEquals("6:p", request(IPacket.REQ_STATUSCONTROL, new String[] { "regist", "designer.xml", "" }));
			assertEquals("1", Coflow.getDefineService().getCurrentPackageVersion("designer"));
			request(IPacket.REQ_UPDATEFILE, new String[] { "designer.xml", String.format(DEFINITION,
					"<DataField Id='b' DataType='INTEGER'/>") });
			assertEquals("7:T_WF_RD_DESIGNER_P", request(IPacket.REQ_UPDATEDATAFIELD, new String[] { "designer.xml",
					"p" }));
			// The column RDB is the field id b with rd in front, upper-cased; the INTEGER field is
			// expected as BIGINT.
			assertEquals("BIGINT", new DBOperate().getTable("T_WF_RD_DESIGNER_P").getColumns().get("RDB"));
			assertEquals("6:true", request(IPacket.REQ_STATUSCONTROL, new String[] { "unRegist", "designer", "1" }));
			// An unknown request type is expected to close the connection, so the read gives -1
			// for end of stream.
			socket.getOutputStream().write(99);
			assertEquals(-1, socket.getInputStream().read());
		} finally {
			// Restoring and refreshing the manager lets later tests see the original repository
			// again.
			manager.setRepositoryPath(original);
			manager.refresh();
			service.stop();
		}
	}
}
