/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * A template for Diffie-Hellman private keys.
 */
public class DHPrivateKey extends PrivateKey {

    public DHPrivateKey() {
        super(PKCS11Constants.CKK_DH);
    }

    public Attribute getPrime() {
        return attribute(PKCS11Constants.CKA_PRIME);
    }

    public Attribute getBase() {
        return attribute(PKCS11Constants.CKA_BASE);
    }
}
