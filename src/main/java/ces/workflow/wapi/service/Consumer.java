/*
 * Hands a packet to the consumer that supports its type and returns that consumer's result, or -1
 * when no consumer supports the type or it throws WFException; ClientHandler ends the connection
 * on -1.
 */
package ces.workflow.wapi.service;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.service.consumer.IPacketConsumer;
import ces.workflow.wapi.service.consumer.PacketConsumerManager;

import java.net.Socket;

public class Consumer {

	public int consume(IPacket packet, Socket socket){
		IPacketConsumer consumer=PacketConsumerManager.getPacketConsumer(packet.getPacketType());
		if (consumer!=null){
			try {
				return consumer.comsumeRequest(packet, socket);
			} catch (WFException e) {
				e.printStackTrace();
				return -1;
			}
		}
		else{
			return -1;
		}
		
	}
}
