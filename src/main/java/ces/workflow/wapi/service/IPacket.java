/*
 * Numeric packet type codes; each operation's request and response share one number, so a code
 * alone does not tell a request from a reply.
 */
package ces.workflow.wapi.service;

public interface IPacket {

	public static final int REQ_GETORG = 1;
	public static final int REP_GETORG = 1;
	public static final int REQ_GETSTR = 2;
	public static final int REP_GETSTR = 2;
	public static final int REQ_GETFILE = 3;
	public static final int REP_GETFILE = 3;
	public static final int REP_GETFILE_GET = 33;
	public static final int REQ_GETFILEMTIME = 4;
	public static final int REP_GETFILEMTIME = 4;
	public static final int REQ_UPDATEFILE = 5;
	public static final int REP_UPDATEFILE = 5;
	public static final int REQ_STATUSCONTROL = 6;
	public static final int REP_STATUSCONTROL = 6;
	/**
	 * Same value as the -1 that InputStream.read gives at end of stream, which PacketParser stores
	 * as the type.
	 */
	public static final int REP_ERROR = -1;

	public static final int REQ_UPDATEDATAFIELD = 7;
	public static final int REP_UPDATEDATAFIELD = 7;
	public static final int REQ_GETPAGE = 8;
	public static final int REP_GETPAGE = 8;

	public int getPacketType();
}
