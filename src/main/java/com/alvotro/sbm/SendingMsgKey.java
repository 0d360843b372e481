/*
 * Four string constants for use as sending-message keys.
 */
package com.alvotro.sbm;

public class SendingMsgKey {
	public static final String CREATE = "create";
	public static final String START = "start";
	public static final String STOP = "stop";
	public static final String SCREEN = "screen";
}
