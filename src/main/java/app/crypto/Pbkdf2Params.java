/*
 * Holds the Mac algorithm name, salt and iteration count that Pbkdf2Generator reads through the
 * getters. The salt array is stored and returned by reference.
 */
package app.crypto;

public class Pbkdf2Params {
    protected String algorithm;
    protected byte[] derivedKey;
    protected int iterations;
    protected String label;
    protected byte[] salt;

    public Pbkdf2Params(String algorithm, String label, byte[] salt, int iterations) {
        this.algorithm = algorithm;
        this.label = label;
        this.salt = salt;
        this.iterations = iterations;
        this.derivedKey = null;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getIterations() {
        return iterations;
    }

    public byte[] getSalt() {
        return salt;
    }
}
