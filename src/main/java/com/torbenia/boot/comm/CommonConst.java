/*
 * Holds the shared constant codes for the HSM web console: key kinds, symmetric key lengths, key
 * and device status codes, curve names, UKEY structure sizes and type codes, INI keywords, and key
 * purpose codes. The two purpose maps turn purpose codes into display labels, and the two name
 * lookups rebuild the matching map on every call and scan it for the given code. No state is kept
 * between calls.
 */
package com.torbenia.boot.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>项目名称: HsmWeb </p>
 * <p>文件名称: CommonConst.java </p>
 * <p>项目描述: 常量读取</p>
 */
public class CommonConst {
	
    public final static String SKEY = "sKey";
    public final static String AKEY = "aKey";
    public final static String CERT = "cert";
    public final static String ENCRYPTOR = "encryptor";
    
    public final static String APP = "app";
    public final static String KEYAPP = "keyapp";
    public final static String KMCLOG = "kmclog";
    
    //对称密钥长度
    public final static int DES_LENGTH = 16;
    /**
     * The length alone cannot tell triple DES from AES-192, since both are 48, nor double DES,
     * SM1, SM4 and AES-128 apart, which all use 32.
     */
    public final static int DES2_LENGTH = 32;
    public final static int DES3_LENGTH = 48;
    public final static int SM1_LENGTH = 32;
    public final static int SM4_LENGTH = 32;
    public final static int AES128_LENGTH = 32;
    public final static int AES192_LENGTH = 48;
    public final static int AES256_LENGTH = 64;
    
    //密钥状态
    /**
     * 密钥创建
     */
    public final static String KEY_STATUS_CREAT = "11";
    /**
     * 密钥存档
     */
    public final static String KEY_STATUS_ARCHIVE = "12";
    /**
     * 密钥生效
     */
    public final static String KEY_STATUS_GENERATED = "21";
    /**
     * 密钥停用
     */
    public final static String KEY_STATUS_STOP = "22";
    /**
     * 密钥启用
     */
    public final static String KEY_STATUS_ENABLE = "31";
    
    //加密机状态
    /**
     * 服务已启动
     */
    public final static String HSM_STATUS_ON = "on";
    /**
     * 服务连接中断
     */
    public final static String HSM_STATUS_OFF = "ff";
    
    //非对称密钥算法
    /**
     * RSA 算法
     */
    public final static String ASYM_ALG_RSA = "RSA";
    /**
     * ECC 算法
     */
    public final static String ASYM_ALG_ECC = "ECC";
    
    //各个UKEY结构长度
    public final static int UKEY_MAX_VSM = 16;
    /**
     * Sizes of each UKEY structure; the Shamir backup variant at 61 differs from the plain backup
     * at 68, and the key-cipher structure at 4004 is far larger than the rest.
     */
    public final static int UKEY_MANAGER_STRUCT_LEN = 72;
    public final static int UKEY_POWERON_STRUCT_LEN = 296;
    public final static int UKEY_CONFIGURE_STRUCT_LEN = 48;
    public final static int UKEY_DMKCMPNT_STRUCT_LEN = 52;
    public final static int UKEY_AUTH_STRUCT_LEN = 64;
    public final static int UKEY_KEYBACKUP_STRUCT_LEN = 68;
    public final static int UKEY_KEYBACKUP_SHAMIR_STRUCT_LEN = 61;
    public final static int UKEY_KEYCIPHER_STRUCT_LEN = 4004;
    
    //UKEYCODE
    public final static int UKEY_TYPE_NONE = 0;
    /**
     * Type codes are plain ints, 0 for none and 1 through 8 for each kind, so any other value
     * matches no named type.
     */
    public final static int UKEY_TYPE_POWERON = 1;
    public final static int UKEY_TYPE_CONFIGURE = 2;
    public final static int UKEY_TYPE_DMKCMPNT = 3;
    public final static int UKEY_TYPE_AUTH = 4;
    public final static int UKEY_TYPE_KEYBACKUP = 5;
    public final static int UKEY_TYPE_SERVKEYE = 6;
    public final static int UKEY_TYPE_KEYCIPHER = 7;
    public final static int UKEY_TYPE_MANAGER = 8;
    
    //ECC曲线
    public final static String ASYM_ALG_ECC_SM2 = "SM2";
    public final static String ASYM_ALG_ECC_BPP256R1 = "BrainpoolP256r1";
    public final static String ASYM_ALG_ECC_SECP256K1 = "Secp256k1";
    public final static String ASYM_ALG_ECC_FRP256V1 = "FRP256v1";
    public final static String ASYM_ALG_ECC_NISTP256V1 = "NISTP256V1";
    
    public final static String COMM_YES = "Y";
    public final static String COMM_NO = "N";
    
    //INI中关键字
    public final static String HSM_INI_SECTION_START = "HOST ";
    /**
     * HSM_INI_SECTION_START carries a trailing space as part of its value; the other keys name
     * per-host settings such as model, link count, host, port, timeout, encoding and message head
     * length.
     */
    public final static String HSM_INI_HSMMODEL_KEY ="hsmmodel";
    public final static String HSMMODEL_SJJ1310 ="SJJ1310";
    public final static String HSM_INI_LINKNUM_KEY ="linknum";
    public final static String HSM_INI_HOST_KEY ="host";
    public final static String HSM_INI_PORT_KEY ="port";
    public final static String HSM_INI_TIMEOUT_KEY ="timeout";
    public final static String HSM_INI_ENCODETYPE_KEY ="encodetype";
    public final static String HSM_INI_MSGHEADLEN_KEY ="msgheadlength";
    
    //密钥用途限制
    public final static int KEYUSE_SIGN = 0;
    public final static int KEYUSE_MANAGER = 1;
    public final static int KEYUSE_NOLIMIT = 2;
    
    //非对称密钥用途
    public final static String ASYMKEY_USE_ENCRIPT = "akp1";
    /**
     * Asymmetric purposes are coded akp1 to akp8 and symmetric ones kp1 to kp6, so the two sets
     * share no code.
     */
    public final static String ASYMKEY_USE_DECODE = "akp2";
    public final static String ASYMKEY_USE_SIGN = "akp3";
    public final static String ASYMKEY_USE_VERIFY = "akp4";
    public final static String ASYMKEY_USE_KEY_AGREEMENT = "akp5";
    public final static String ASYMKEY_USE_SIGN_CERT = "akp6";
    public final static String ASYMKEY_USE_SIGN_CODE = "akp7";
    public final static String ASYMKEY_USE_EXPORIMP = "akp8";
    
    //对称密钥用途
    public final static String SYMKEY_USE_ENCRIPT = "kp1";
    public final static String SYMKEY_USE_DECODE = "kp2";
    public final static String SYMKEY_USE_VERIFY_MAC = "kp3";
    public final static String SYMKEY_USE_VERIFY_HMAC = "kp4";
    public final static String SYMKEY_USE_GENKEY = "kp5";
    public final static String SYMKEY_USE_EXPORIMP = "kp6";
    
    /**
     * Builds a new map on each call, so a caller may change the result without affecting later
     * calls; ASYMKEY_USE_VERIFY (akp4) has no entry here, so it gets no label.
     */
    public static Map<String,String> getAkeyPurposeMap() {
        Map<String, String> purposeMap = new HashMap<String, String>();
        purposeMap.put(ASYMKEY_USE_ENCRIPT,"加密数据");
        purposeMap.put(ASYMKEY_USE_DECODE,"解密数据");
        purposeMap.put(ASYMKEY_USE_SIGN,"生成数字签名");
        purposeMap.put(ASYMKEY_USE_KEY_AGREEMENT,"密钥协商");
        purposeMap.put(ASYMKEY_USE_SIGN_CERT,"签发数字证书");
        purposeMap.put(ASYMKEY_USE_SIGN_CODE,"代码签名");
        purposeMap.put(ASYMKEY_USE_EXPORIMP,"加密导出导入其他密钥");
        return purposeMap;
    }
    
    /**
     * Labels all six symmetric purpose codes, kp1 through kp6, in a new map each call.
     */
    public static Map<String,String> getSkeyPurposeMap() {
        Map<String, String> purposeMap = new HashMap<String, String>();
        purposeMap.put(SYMKEY_USE_ENCRIPT,"加密数据");
        purposeMap.put(SYMKEY_USE_DECODE,"解密数据");
        purposeMap.put(SYMKEY_USE_VERIFY_MAC,"生成验证MAC");
        purposeMap.put(SYMKEY_USE_VERIFY_HMAC,"生成验证HMAC");
        purposeMap.put(SYMKEY_USE_GENKEY,"派生密钥");
        purposeMap.put(SYMKEY_USE_EXPORIMP,"加密导出导入其他密钥");
        return purposeMap;
    }
    
    /**
     * Scans a freshly built map for the entry whose key equals pId, e.g. "kp3" returns the MAC
     * label; an unknown code or a null pId matches nothing and yields null, since equals(null) is
     * false.
     */
    public  static String getSkeyPurposeName(String pId) {
    	Map<String,String> purposeMap = CommonConst.getSkeyPurposeMap();
    	for (Map.Entry<String, String> entry : purposeMap.entrySet()) {
    		if(entry.getKey().equals(pId)){
    			return entry.getValue();
    		}
    	}
    	return null;
    }
    
    /**
     * Same scan over the asymmetric map; getAkeyPurposeName("akp4") returns null because that code
     * has no entry.
     */
    public  static String getAkeyPurposeName(String pId) {
    	Map<String,String> purposeMap = CommonConst.getAkeyPurposeMap();
    	for (Map.Entry<String, String> entry : purposeMap.entrySet()) {
    		if(entry.getKey().equals(pId)){
    			return entry.getValue();
    		}
    	}
    	return null;
    }
}
