/*
 * Lends out HsmOpsApi objects grouped by HSM address. createPool builds the group for one address;
 * getHsmOpsApi hands out an object not in the shared in-use list, growing the group up to a cap or
 * polling until one is freed; returnHsmOpsApi closes the object and marks it free again. The
 * authentication flag and key pair are static, so all pool instances share them and they apply to
 * every object created afterwards.
 */
package com.torbenia.boot.comm;

import com.torbenia.api.HsmOpsApi;
import com.torbenia.impl.HsmOpsApiImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HsmOpsApiPool {

	/**
	 * numObjects is how many objects createPool makes per address; maxObjects caps the group when
	 * createHsmOpsApi grows it on demand.
	 */
	private int numObjects = 5; // 创建HSM对象数 
    private int maxObjects = 10; // 最大HSM对象数  
    private Map<String, List<HsmOpsApi>> HsmOpsApiPool = null; // 池对象
    /**
     * Objects currently lent out, across all addresses; an object is free when it is in its
     * address's list but not in this one.
     */
    private List<HsmOpsApi> HsmOpsApiManage = null; // 激活对象
    public static boolean isAuthentication = false; // 是否需要服务端验签
    public static String privateKey = null;// 密钥容器私钥,需要认证时传入
    public static String publicKey = null; // 密钥容器公钥
	
	/**
     * 创建连接池
     *
     * @param hsmIp 加密机IP
     * @param curPrivateKey 加密机密钥文件所对应的私钥，如果不需要进行认证，则不必填此参数
     * @param curPublicKey 加密机密钥文件所对应的公钥
     * @param curIsAuthentication 是否进行加密机密钥认证
     */
    public synchronized void createPool(String hsmIp, String curPrivateKey, String curPublicKey, boolean curIsAuthentication) {
    	isAuthentication = curIsAuthentication;
    	privateKey = curPrivateKey;
    	publicKey = curPublicKey;
    	// Both collections are rebuilt on each call, so a group made earlier for another address
    	// is dropped and objects lent before are no longer tracked.
    	HsmOpsApiPool= new HashMap<String, List<HsmOpsApi>>();
    	HsmOpsApiManage = new ArrayList<HsmOpsApi>();
    	String poolKey = hsmIp;
    	if (HsmOpsApiPool.get(poolKey) != null) {
            return;
        }
    	List<HsmOpsApi> list = new ArrayList<HsmOpsApi>();
        for (int x = 0; x < numObjects; x++) {
        	list.add(new HsmOpsApiImpl(hsmIp,isAuthentication,privateKey,publicKey));
        }
        HsmOpsApiPool.put(poolKey, list);
    }
    
	/**
     * 申请HSM对象
     */
    public HsmOpsApi getHsmOpsApi(String key) {
        if (HsmOpsApiPool==null) {
            return null;
        }
        HsmOpsApi conn = getFreeHsmOpsApi(key);
        // Polls outside the lock, sleeping 250 ms between tries, so returnHsmOpsApi can run and
        // free an object; with 10 objects lent for this address the caller waits until one comes
        // back.
        while (conn == null) {
        	wait(250);
            conn = getFreeHsmOpsApi(key);
        }
        return conn;
    }
    
    /**
     * 返回HSM对象
     */
    private synchronized HsmOpsApi getFreeHsmOpsApi(String key) {
    	// Runs under the lock so finding, growing and marking happen as one step and two threads
    	// cannot take the same object.
    	HsmOpsApi hsmOpsApi = findFreeHsmOpsApi(key);
        if (hsmOpsApi == null) {
            createHsmOpsApi(key);
            hsmOpsApi = findFreeHsmOpsApi(key);
            if (hsmOpsApi == null) {
                return null;
            } 
        } 
        return hsmOpsApi;
    }
    
    /**
     * 创建新的连接
     */
    private void createHsmOpsApi(String key) {
    	List<HsmOpsApi> list = HsmOpsApiPool.get(key);
    	// Adds at most one object per call, only while the group holds fewer than maxObjects; at
    	// 10 it adds nothing and the second search returns null.
    	if (maxObjects > list.size()) {
    		list.add(new HsmOpsApiImpl(key,isAuthentication,privateKey,publicKey));
    		HsmOpsApiPool.put(key, list);
        }
    }
    
    private HsmOpsApi findFreeHsmOpsApi(String key) {
    	HsmOpsApi hsmOpsApi = null;
    	List<HsmOpsApi> list = HsmOpsApiPool.get(key);
        // 从池中获得没有被使用的对象 
        for (HsmOpsApi nowConn : list) {
            if (!HsmOpsApiManage.contains(nowConn)) {
            	hsmOpsApi = nowConn;
            	// Adding to the in-use list is what marks the object as lent.
            	HsmOpsApiManage.add(hsmOpsApi);
                break;
            }  
        }
        return hsmOpsApi;
    }
    
    /**
     * 把连接返还给池
     */
    public synchronized void returnHsmOpsApi(HsmOpsApi hsmOpsApi,String key) {
        //确保连接池存在，如果连接没有创建（不存在），直接返回 
        if (HsmOpsApiPool==null || hsmOpsApi == null) {
            return;
        }
        try {  
        	// An IOException from close is only printed; the object is still freed below.
        	hsmOpsApi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        List<HsmOpsApi> list = HsmOpsApiPool.get(key);
        // Only objects from this address's group leave the in-use list; an object passed with
        // another key stays marked as lent.
        if (list.contains(hsmOpsApi)) {// 从激活对象中移除
        	HsmOpsApiManage.remove(hsmOpsApi);
        }
    }
    
    /**
     * 关闭连接池
     */
    public synchronized void closeHsmOpsApiPool() {
        // 确保连接池存在，如果连接没有创建（不存在），直接返回  
        if (HsmOpsApiPool == null) {
            return;
        }
        // Afterwards getHsmOpsApi returns null and returnHsmOpsApi does nothing until createPool
        // runs again.
        HsmOpsApiPool = null;
		HsmOpsApiManage = null;
    }
  
    /**
     * An interrupt during the sleep is swallowed, so the polling loop just continues.
     */
    private void wait(int mSeconds) {  
        try {  
            Thread.sleep(mSeconds);  
        } catch (InterruptedException e) {  
        }  
    }  


}
