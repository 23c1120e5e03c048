package ces.workflow.core.service.consumer;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.service.IPacket;
import ces.workflow.wapi.service.consumer.IPacketConsumer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The designer's wire form. A request is its type byte (read by PacketParser) and then its
 * arguments as writeUTF strings; a reply is its type byte (REP_ERROR, -1, when the request failed),
 * an int length and that many UTF-8 bytes.
 */
public abstract class AbstractConsumer implements IPacketConsumer {
	private static final Log log = LogFactory.getLog(AbstractConsumer.class);

	private final int type;

	private final int arguments;

	protected AbstractConsumer(int type, int arguments) {
		this.type = type;
		this.arguments = arguments;
	}

	public boolean isSupport(int packetType) {
		return packetType == type;
	}

	/** The reply's text for the request's arguments. */
	protected abstract String answer(String[] args) throws Exception;

	/** The reply's type; the request's type unless a consumer answers otherwise. */
	protected int replyType(String[] args) {
		return type;
	}

	public int comsumeRequest(IPacket packet, Socket socket) throws WFException {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String[] args = new String[arguments];
			for (int i = 0; i < arguments; i++) {
				args[i] = in.readUTF();
			}
			int replyType;
			String text;
			try {
				text = answer(args);
				replyType = replyType(args);
			} catch (Exception ex) {
				log.error("设计器请求" + type + "失败", ex);
				text = String.valueOf(ex.getMessage());
				replyType = IPacket.REP_ERROR;
			}
			byte[] bytes = text.getBytes("UTF-8");
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeByte(replyType);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
			return 0;
		} catch (IOException ex) {
			throw new WFException("设计器连接出错", ex);
		}
	}

	/** The designer's half: reads the reply, prints it; -1 for REP_ERROR. */
	public int comsumeResponse(IPacket packet, Socket socket) throws WFException {
		try {
			InputStream stream = socket.getInputStream();
			DataInputStream in = new DataInputStream(stream);
			byte replyType = in.readByte();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			System.out.println("[" + replyType + "] " + new String(bytes, "UTF-8"));
			return replyType == IPacket.REP_ERROR ? -1 : 0;
		} catch (IOException ex) {
			throw new WFException("设计器连接出错", ex);
		}
	}

	/** The text of a file of cesHome. */
	static String read(java.io.File file) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
