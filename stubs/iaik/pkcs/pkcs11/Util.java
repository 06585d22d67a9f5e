/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

import java.math.BigInteger;

/**
 * Conversions for PKCS#11 values.
 */
public class Util {

    /**
     * @return the big-endian bytes of a non-negative number without the sign byte, e.g. 128
     *         gives {0x80} where BigInteger.toByteArray gives {0x00, 0x80}
     */
    public static byte[] unsignedBigIntergerToByteArray(BigInteger bigInteger) {
        byte[] bytes = bigInteger.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] unsigned = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
            return unsigned;
        }
        return bytes;
    }
}
