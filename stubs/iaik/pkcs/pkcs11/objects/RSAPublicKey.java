/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * An RSA public key object; new makes a template for RSA public keys.
 */
public class RSAPublicKey extends Key {

    public RSAPublicKey() {
        super(PKCS11Constants.CKO_PUBLIC_KEY, PKCS11Constants.CKK_RSA);
    }

    public Attribute getModulus() {
        return attribute(PKCS11Constants.CKA_MODULUS);
    }

    public Attribute getModulusBits() {
        return attribute(PKCS11Constants.CKA_MODULUS_BITS);
    }

    public Attribute getPublicExponent() {
        return attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT);
    }

    public Attribute getEncrypt() {
        return attribute(PKCS11Constants.CKA_ENCRYPT);
    }

    public Attribute getVerify() {
        return attribute(PKCS11Constants.CKA_VERIFY);
    }

    public Attribute getVerifyRecover() {
        return attribute(PKCS11Constants.CKA_VERIFY_RECOVER);
    }

    public Attribute getWrap() {
        return attribute(PKCS11Constants.CKA_WRAP);
    }
}
