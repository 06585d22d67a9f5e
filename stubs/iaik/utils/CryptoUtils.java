/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: it hands the
 * work to the JDK.
 */
package iaik.utils;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class CryptoUtils {

    /**
     * @return true when both arrays hold the same bytes
     */
    public static boolean equalsBlock(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
