/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: the error
 * RFC2253NameParser reports.
 */
package iaik.utils;

/**
 * Thrown when a string is not a valid RFC 2253 distinguished name.
 */
public class RFC2253NameParserException extends Exception {

    public RFC2253NameParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
