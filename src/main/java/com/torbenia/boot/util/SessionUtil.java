/*
 * Reads the "UkeySn" session attribute as the current user's identifier and returns an empty
 * string when it is absent.
 */
package com.torbenia.boot.util;

import javax.servlet.http.HttpSession;

public class SessionUtil {
	
	public static String getCurrentUser(HttpSession session){
		String UKeySN = (String)session.getAttribute("UkeySn");
		String currentUser = "";
		if(UKeySN != null && UKeySN != ""){
			currentUser = UKeySN;
		}
		return currentUser;
	}
}
