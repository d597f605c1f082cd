/*
 * Derives a key from a password using the PBKDF2 construction over a KeyedHash. generateKey keys
 * an HmacEngine with the password bytes. generateBlocks then builds as many MAC-sized blocks as
 * the length needs, each from the salt, block index and iteration count, and trims the output to
 * the requested length.
 */
package app.crypto;

public class Pbkdf2Generator {
    protected KeyedHash macInstance;
    protected Pbkdf2Params params;

    public Pbkdf2Generator(Pbkdf2Params genParams) {
        params = genParams;
        macInstance = null;
    }

    protected void writeInt(byte[] buffer, int offset, int value) {
        // Writes value big-endian. Each (byte) cast keeps only the low eight bits of its quotient,
        // so 258 is written as 0, 0, 1, 2.
        buffer[offset + 0] = (byte) (value / 0x1000000);
        buffer[offset + 1] = (byte) (value / 0x10000);
        buffer[offset + 2] = (byte) (value / 0x100);
        buffer[offset + 3] = (byte) (value);
    }

    protected byte[] generateBlocks(KeyedHash mac, byte[] salt, int iterations, int length) {
        salt = (salt == null) ? new byte[0] : salt;
        int macLength = mac.getMacLength();
        int blockCount = blockCount(length, macLength);
        int blockLast = (length) - (blockCount - 1) * macLength;
        byte[] result = new byte[blockCount * macLength];
        int offset = 0;
        for (int blockIndex = 1; blockIndex <= blockCount; ++blockIndex) {
            computeBlock(result, offset, mac, salt, iterations, blockIndex);
            offset += macLength;
        }

        // With length 40 and a 32-byte MAC, blockCount is 2 and blockLast is 8, so the 64 computed
        // bytes are cut to 40.
        if (blockLast < macLength) {
            byte[] intermediate = new byte[length];
            System.arraycopy(result, 0, intermediate, 0, length);
            result = intermediate;
        }

        return result;
    }

    protected void computeBlock(byte[] destination, int offset, KeyedHash privatMac, byte[] salt, int iterations, int blockIndex) {
        int macLength = privatMac.getMacLength();
        byte[] T = new byte[macLength];
        byte[] U = new byte[salt.length + 4];
        System.arraycopy(salt, 0, U, 0, salt.length);
        writeInt(U, salt.length, blockIndex);
        for (int i = 0; i < iterations; ++i) {
            // Each round hashes the previous round's output, starting from salt plus block index,
            // and XORs the result into T, so T ends as U1 xor U2 xor ... xor Uc.
            U = privatMac.compute(U);
            xorInto(T, U);
        }
        System.arraycopy(T, 0, destination, offset, macLength);
    }

    protected void initMac(byte[] password) {
        if (macInstance == null)
            macInstance = new HmacEngine(params.getAlgorithm());
        macInstance.init(password);
    }

    protected int blockCount(int a, int b) {
        int initialValue = a % b > 0 ? 1 : 0;
        return initialValue + (a / b);
    }

    public byte[] generateKey(char[] password, int keyLength) {
        // A null password throws NullPointerException here, before any work is done.
        password.getClass();
        initMac(app.util.CharBytes.toBytes(password));
        // A keyLength of 0 means one full MAC length.
        int length = (keyLength == 0) ? macInstance.getMacLength() : keyLength;
        return generateBlocks(macInstance, params.getSalt(), params.getIterations(), length);
    }

    protected void xorInto(byte[] destination, byte[] source) {
        for (int i = 0; i < destination.length; ++i) {
            destination[i] ^= source[i];
        }
    }
}
