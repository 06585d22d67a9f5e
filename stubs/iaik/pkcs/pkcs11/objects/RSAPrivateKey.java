/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * An RSA private key object; new makes a template for RSA private keys.
 */
public class RSAPrivateKey extends PrivateKey {

    public RSAPrivateKey() {
        super(PKCS11Constants.CKK_RSA);
    }

    public Attribute getModulus() {
        return attribute(PKCS11Constants.CKA_MODULUS);
    }
}
