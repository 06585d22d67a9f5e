/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * What Token.getTokenInfo tells about a token.
 */
public class TokenInfo {

    private final String label;
    private final String serialNumber;

    TokenInfo(String label, String serialNumber) {
        this.label = label;
        this.serialNumber = serialNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
