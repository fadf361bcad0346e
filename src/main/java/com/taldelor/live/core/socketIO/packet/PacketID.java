/*
 * Integer ids for packet kinds: heartbeat, login and forced logout sit in the 1000s, while message
 * and room query ids sit in the 2000s.
 */
package com.taldelor.live.core.socketIO.packet;

public class PacketID {
	public static final int HEARTBEAT = 1000;
	public static final int LOGIN = 1001;
	public static final int FORCE_LOGOUT = 1002;
	public static final int SEND_MSG = 2001;
	public static final int RECEIVE_MSG = 2002;
	public static final int GET_ROOM_MEMBER_COUNT = 2003;
	public static final int GET_LIVE_STATE = 2009;
}
