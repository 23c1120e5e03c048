/*
 * Contract for packet handlers: PacketConsumerManager picks the first one whose isSupport accepts
 * a type, and Consumer calls comsumeRequest, where a result of -1 ends the connection.
 */
package ces.workflow.wapi.service.consumer;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.service.IPacket;

import java.net.Socket;

public  interface  IPacketConsumer{
  public boolean isSupport(int packetType);
	  
  public int  comsumeRequest(IPacket packet ,Socket socket) throws WFException;
  public int comsumeResponse(IPacket packet ,Socket socket) throws WFException;

}
