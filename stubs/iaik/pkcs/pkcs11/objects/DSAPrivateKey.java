/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * A template for DSA private keys.
 */
public class DSAPrivateKey extends PrivateKey {

    public DSAPrivateKey() {
        super(PKCS11Constants.CKK_DSA);
    }

    public Attribute getPrime() {
        return attribute(PKCS11Constants.CKA_PRIME);
    }

    public Attribute getSubprime() {
        return attribute(PKCS11Constants.CKA_SUBPRIME);
    }

    public Attribute getBase() {
        return attribute(PKCS11Constants.CKA_BASE);
    }
}
