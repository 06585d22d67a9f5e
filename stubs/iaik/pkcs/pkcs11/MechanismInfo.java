/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11;

/**
 * What a token can do with a mechanism, from the PKCS#11 CKF_ flags.
 */
public class MechanismInfo {

    static final long CKF_ENCRYPT = 0x00000100L;
    static final long CKF_DECRYPT = 0x00000200L;
    static final long CKF_SIGN = 0x00000800L;
    static final long CKF_SIGN_RECOVER = 0x00001000L;
    static final long CKF_VERIFY = 0x00002000L;
    static final long CKF_VERIFY_RECOVER = 0x00004000L;
    static final long CKF_GENERATE_KEY_PAIR = 0x00010000L;
    static final long CKF_WRAP = 0x00020000L;
    static final long CKF_UNWRAP = 0x00040000L;
    static final long CKF_DERIVE = 0x00080000L;

    private final long flags;

    /**
     * This stub keeps only the CKF_ flags, while the IAIK wrapper's MechanismInfo also holds
     * minimum and maximum key sizes.
     */
    MechanismInfo(long flags) {
        this.flags = flags;
    }

    public boolean isEncrypt() {
        return (flags & CKF_ENCRYPT) != 0;
    }

    public boolean isDecrypt() {
        return (flags & CKF_DECRYPT) != 0;
    }

    public boolean isSign() {
        return (flags & CKF_SIGN) != 0;
    }

    public boolean isSignRecover() {
        return (flags & CKF_SIGN_RECOVER) != 0;
    }

    public boolean isVerify() {
        return (flags & CKF_VERIFY) != 0;
    }

    public boolean isVerifyRecover() {
        return (flags & CKF_VERIFY_RECOVER) != 0;
    }

    public boolean isWrap() {
        return (flags & CKF_WRAP) != 0;
    }

    public boolean isUnwrap() {
        return (flags & CKF_UNWRAP) != 0;
    }

    public boolean isDerive() {
        return (flags & CKF_DERIVE) != 0;
    }
}
