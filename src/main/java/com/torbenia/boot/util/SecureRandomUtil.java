/*
 * Wraps one SecureRandom per instance and hands out its next int, which may be any int value,
 * including negatives.
 */
package com.torbenia.boot.util;

import java.security.SecureRandom;

public class SecureRandomUtil {
	
	private SecureRandom ran=new SecureRandom();
	
	public SecureRandomUtil(int seed){
	}
	
	public int getRandom(int seed){
    	return ran.nextInt();
	}
	
	public static void main(String args[]){
		int seed=18;
		System.out.println(new SecureRandomUtil(seed).getRandom(seed));;
	}

}
