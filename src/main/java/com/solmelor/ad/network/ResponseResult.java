package com.solmelor.ad.network;

public class ResponseResult {
	public static final int NETWORK_UNAVAILABLE = -1;
	public static final int ERROR = -2;
	public static final int SUCCESS = 200; 
	public static final int SUCESS_RANGE = 206;
	public int status = SUCCESS;
	public byte[] result  = new byte[0];
	public String msg;

}
