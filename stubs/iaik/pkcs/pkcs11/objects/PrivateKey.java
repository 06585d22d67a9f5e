/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * A private key object.
 */
public class PrivateKey extends Key {

    PrivateKey(long keyType) {
        super(PKCS11Constants.CKO_PRIVATE_KEY, keyType);
    }

    public Attribute getSensitive() {
        return attribute(PKCS11Constants.CKA_SENSITIVE);
    }

    public Attribute getDecrypt() {
        return attribute(PKCS11Constants.CKA_DECRYPT);
    }

    public Attribute getSign() {
        return attribute(PKCS11Constants.CKA_SIGN);
    }

    public Attribute getSignRecover() {
        return attribute(PKCS11Constants.CKA_SIGN_RECOVER);
    }

    public Attribute getUnwrap() {
        return attribute(PKCS11Constants.CKA_UNWRAP);
    }
}
