/*
 * Holds the login form's values: the device address, a key pair, and whether key authentication
 * was asked for. Its property names match the login parameters hsmIp, privateKey, publicKey and
 * authentication.
 */
package com.torbenia.boot.pojo;

/**
 * 登录表单：加密机IP及认证所需的密钥
 */
public class Hsm {
	private String hsmIp;
	private String privateKey;
	private String publicKey;
	/**
	 * A primitive boolean, so it starts false.
	 */
	private boolean authentication;

	public String getHsmIp() {
		return hsmIp;
	}

	public void setHsmIp(String hsmIp) {
		this.hsmIp = hsmIp;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public boolean isAuthentication() {
		return authentication;
	}

	public void setAuthentication(boolean authentication) {
		this.authentication = authentication;
	}
}
