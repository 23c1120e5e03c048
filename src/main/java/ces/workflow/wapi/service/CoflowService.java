/*
 * Runs a blocking socket server: start binds a ServerSocket and gives each accepted connection its
 * own thread with a ClientHandler, which reads packets through the one shared PacketParser and
 * passes them to the one shared Consumer until a result of -1 or an exception, then closes the
 * socket. start only returns by exception, so stop must be called from another thread, and closing
 * the server makes accept throw.
 */
package ces.workflow.wapi.service;

import ces.workflow.wapi.WFException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class CoflowService {

	private ServerSocket server;

	public static void main(String[] args) {
		try {
			new CoflowService().start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		}

	}

	private int port = 801;
	private Consumer consumer = new Consumer();
	private PacketParser parser = new PacketParser();

	public CoflowService() {

	}

	public CoflowService(int port, String username, String password) {
		this.port = port;
	}

	public void start() throws IOException, WFException {
		// stop sets the field to null, so a start after stop binds a fresh socket, while a server
		// that is still open makes start throw.
		if (server == null) {
			server = new ServerSocket(port);
		} else if (!server.isClosed()) {
			throw new WFException("请先关闭服务器。");
		}
		Socket socket;
		while ((socket = server.accept()) != null) {
			synchronized (socket) {
				ClientHandler handler = new ClientHandler(socket);
				new Thread(handler).start();
			}
		}

	}

	public void stop() throws IOException {
		if (server != null) {
			try {
				server.close();
			} catch (IOException ex) {
				server = null;
				throw ex;
			}
			server = null;
		}
	}

	public int consumePacket(IPacket packet, Socket socket) {
		return consumer.consume(packet, socket);
	}

	class ClientHandler implements Runnable {
		private Socket socket;

		public ClientHandler(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			IPacket packet = null;
			try {
				// getPacket as shown never returns null, so the loop only ends on a -1 result or
				// an exception.
				while ((packet = parser.getPacket(socket.getInputStream())) != null) {
					int data = consumePacket(packet, socket);
					if (data == -1) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
