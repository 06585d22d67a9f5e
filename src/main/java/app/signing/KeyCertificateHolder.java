package app.signing;

import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

/**
 * A private key object on the token together with its certificate, if the token has one.
 */
public class KeyCertificateHolder {

    private final PrivateKey key;

    private final X509PublicKeyCertificate certificate;

    /**
     * @param key the private key object on the token
     * @param certificate the certificate of the key, or null when the token holds none
     */
    public KeyCertificateHolder(PrivateKey key, X509PublicKeyCertificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }

    /**
     * @return the private key object on the token
     */
    public PrivateKey getKey() {
        return key;
    }
}
