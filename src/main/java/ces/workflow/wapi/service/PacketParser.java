/*
 * Turns one byte read from the stream into a packet type; end of stream gives type -1.
 */
package ces.workflow.wapi.service;

import java.io.InputStream;

public class PacketParser {

 
  public IPacket getPacket(InputStream in)  throws Exception{
	  AbstractPacket packet=new AbstractPacket();
	  packet.setPacketType(in.read());
	  return packet;
  }
}
