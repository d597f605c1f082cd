/*
 * Wraps a javax.crypto Mac for one algorithm name as the KeyedHash used by key derivation. The
 * constructor looks up the Mac and records its output length. init must be given a key before
 * compute, update or doFinal are called. Checked exceptions from lookup and keying are rethrown as
 * RuntimeException.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacEngine implements KeyedHash {
    protected String algorithm;
    protected int macLength;
    protected Mac mac;

    public HmacEngine(String algorithm) {
        this.algorithm = algorithm;
        try {
            mac = Mac.getInstance(algorithm);
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] compute(byte[] data) {
        // doFinal also resets the Mac, so each compute call hashes its input on its own under the
        // same key.
        return mac.doFinal(data);
    }

    public int getMacLength() {
        return macLength;
    }

    public void init(byte[] key) {
        Key secretKey = new SecretKeySpec(key, algorithm);
        try {
            mac.init(secretKey);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] doFinal() {
        return mac.doFinal();
    }

    public void update(byte[] input, int offset, int len) {
        try {
            mac.update(input, offset, len);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }
}
