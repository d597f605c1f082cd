/*
 * Keyed hash contract: set a key, then hash whole inputs of a fixed output length.
 */
package app.crypto;

interface KeyedHash {

    byte[] compute(byte[] data);

    int getMacLength();

    void init(byte[] key);
}
