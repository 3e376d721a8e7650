/*
 * Holds the numeric success code and the string registration types sent to the server; the
 * real-name request uses REGISTER_DEVICE.
 */
package com.xxx.sdk.constants;

public class ServerStateCode {
	public static final int SUCCESS = 0;
	public static final String REGISTER_USER = "1";
	public static final String REGISTER_PHONE = "2";
	public static final String REGISTER_DEVICE = "3";

}
