/*
 * Stand-in for the HSM vendor SDK: the two configured public keys and their fingerprints.
 */
package com.torbenia.api.result.hsm;

public class HsmPkFingerprintResult {
    private String pubkey1;
    private String pubkey2;
    private String fingerprint1;
    private String fingerprint2;

    public String getPubkey1() { return pubkey1; }

    public void setPubkey1(String pubkey1) { this.pubkey1 = pubkey1; }

    public String getPubkey2() { return pubkey2; }

    public void setPubkey2(String pubkey2) { this.pubkey2 = pubkey2; }

    public String getFingerprint1() { return fingerprint1; }

    public void setFingerprint1(String fingerprint1) { this.fingerprint1 = fingerprint1; }

    public String getFingerprint2() { return fingerprint2; }

    public void setFingerprint2(String fingerprint2) { this.fingerprint2 = fingerprint2; }
}
