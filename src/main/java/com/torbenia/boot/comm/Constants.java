/*
 * Collects request parameter names, signing algorithm labels, endpoint paths and a shared
 * connection id, and getUrl joins host, port and path into a plain http URL.
 */
package com.torbenia.boot.comm;

/**
 * 常量类
 */
public class Constants {
	public static final String KEY_TYPE_SYM = "sym";
	public static final String KEY_TYPE_RSA = "rsa";
	public static final String KEY_TYPE_ECC = "ecc";
	
	/** HTTP请求 参数 */
	public static final String HTTP_POST_PARAMS = "params";
	public static final String HTTP_POST_CONNECTIONID = "connectionId";
	public static final String HTTP_POST_SK = "sk";
	public static final String HTTP_POST_SIGNALG = "signAlg";
	public static final String SIGNALG_SM3 = "sm3-hmac";
	public static final String SIGNALG_SHA2 = "sha2-hmac";
	
	/** URL接口地址 */
	public static final String URL_HELLO = "/HSM/Hello";
	public static final String URL_USER_DETAIL = "/pchInterface/get_user_detail.jsp";
	
	/**
	 * Static and mutable, so one value is shared by every user of this class; it stays null until
	 * something assigns it.
	 */
	public static String connectionId = null;
	
	/**
	 * 组装URL
	 */
	public static String getUrl(String ip, String port, String actionUrl) {
		String BaseUrl = "http://" + ip + ":" + port + actionUrl;
		return BaseUrl;
	}
}
