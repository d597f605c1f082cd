package app.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CharBytes {

    /**
     * The chars as UTF-8 bytes (the password bytes PBKDF2 keys its MAC with).
     */
    public static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }
}
