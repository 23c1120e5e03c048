/*
 * Holds only a packet type code, which PacketParser sets and PacketConsumerManager matches
 * against.
 */
package ces.workflow.wapi.service;

public class AbstractPacket implements IPacket{
	
	
	private int type;

	
	public int getPacketType() {
		return type;
	}


	public void setPacketType(int type) {
		this.type = type;
	}
	

}
