/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * A PKCS#11 mechanism, equal to another of the same CKM_ code.
 */
public class Mechanism {

    public static final Mechanism RSA_PKCS_KEY_PAIR_GEN = new Mechanism(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN);
    public static final Mechanism RSA_PKCS = new Mechanism(PKCS11Constants.CKM_RSA_PKCS);
    public static final Mechanism RSA_9796 = new Mechanism(PKCS11Constants.CKM_RSA_9796);
    public static final Mechanism RSA_X_509 = new Mechanism(PKCS11Constants.CKM_RSA_X_509);
    public static final Mechanism SHA256_RSA_PKCS = new Mechanism(PKCS11Constants.CKM_SHA256_RSA_PKCS);

    final long code;

    private Mechanism(long code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Mechanism && ((Mechanism) other).code == code;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(code);
    }
}
