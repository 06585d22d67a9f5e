/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * A key object.
 */
public class Key extends Object {

    /**
     * A template for keys of this class and key type.
     */
    Key(long objectClass, long keyType) {
        getObjectClass().setLongValue(objectClass);
        getKeyType().setLongValue(keyType);
    }

    public Attribute getKeyType() {
        return attribute(PKCS11Constants.CKA_KEY_TYPE);
    }

    public Attribute getId() {
        return attribute(PKCS11Constants.CKA_ID);
    }

    public Attribute getDerive() {
        return attribute(PKCS11Constants.CKA_DERIVE);
    }
}
