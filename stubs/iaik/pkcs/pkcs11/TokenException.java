/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * A failed token operation.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
