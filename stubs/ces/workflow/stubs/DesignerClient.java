// Stand-in for the process designer (a program that is not here): sends one request of each type to a CoflowService and prints each reply.
package ces.workflow.stubs;

import ces.workflow.wapi.service.AbstractPacket;
import ces.workflow.wapi.service.IPacket;
import ces.workflow.wapi.service.consumer.PacketConsumerManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Usage: DesignerClient host port. The sample definition is read and stored back unchanged, and
 * registered again, so the repository stays as it was.
 */
public class DesignerClient {

	private final Socket socket;

	public DesignerClient(String host, int port) throws Exception {
		socket = new Socket(host, port);
	}

	/** Sends one request and prints its reply through the consumer's comsumeResponse; returns its result. */
	public int request(int type, String[] args) throws Exception {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeByte(type);
		for (int i = 0; i < args.length; i++) {
			out.writeUTF(args[i]);
		}
		out.flush();
		AbstractPacket packet = new AbstractPacket();
		packet.setPacketType(type);
		return PacketConsumerManager.getPacketConsumer(type).comsumeResponse(packet, socket);
	}

	/** The sample file's text, read straight from the reply. */
	private String sample() throws Exception {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeByte(IPacket.REQ_GETFILE);
		out.writeUTF("sample.xml");
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		in.readByte();
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		DesignerClient designer = new DesignerClient(args.length > 0 ? args[0] : "localhost",
				args.length > 1 ? Integer.parseInt(args[1]) : 801);
		String[] none = new String[0];
		designer.request(IPacket.REQ_GETORG, none);
		designer.request(IPacket.REQ_GETSTR, none);
		designer.request(IPacket.REQ_GETFILE, new String[] { "" });
		designer.request(IPacket.REQ_GETFILEMTIME, new String[] { "sample.xml" });
		designer.request(IPacket.REQ_UPDATEFILE, new String[] { "sample.xml", designer.sample() });
		designer.request(IPacket.REQ_STATUSCONTROL, new String[] { "regist", "sample.xml", "" });
		designer.request(IPacket.REQ_UPDATEDATAFIELD, new String[] { "sample.xml", "leave" });
		designer.request(IPacket.REQ_GETPAGE, none);
		designer.socket.close();
	}
}
