package app.signing;

/**
 * A java.security.PrivateKey that stands for a private key object on the token, so that the key
 * can be passed through the JCA to {@link TokenSignature}. The key value never leaves the token,
 * so the key has no encoding.
 */
public class PrivateKeySigner implements java.security.PrivateKey {

    private final iaik.pkcs.pkcs11.objects.PrivateKey tokenKey;

    /**
     * @param tokenKey the private key object on the token
     */
    public PrivateKeySigner(iaik.pkcs.pkcs11.objects.PrivateKey tokenKey) {
        this.tokenKey = tokenKey;
    }

    /**
     * @return the private key object on the token
     */
    public iaik.pkcs.pkcs11.objects.PrivateKey getTokenKey() {
        return tokenKey;
    }

    /**
     * @return "RSA", the only kind of key the token signs with here
     */
    public String getAlgorithm() {
        return "RSA";
    }

    /**
     * @return null, since the key cannot be exported
     */
    public String getFormat() {
        return null;
    }

    /**
     * @return null, since the key cannot be exported
     */
    public byte[] getEncoded() {
        return null;
    }
}
