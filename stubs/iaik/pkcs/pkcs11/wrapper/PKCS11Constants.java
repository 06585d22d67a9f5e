/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library: the
 * PKCS#11 constants the callers and the stand-in token use, with their standard values.
 */
package iaik.pkcs.pkcs11.wrapper;

import java.lang.reflect.Field;

/**
 * PKCS#11 constants: return values (CKR_), attribute types (CKA_), object classes (CKO_),
 * certificate types (CKC_), key types (CKK_) and mechanisms (CKM_).
 */
public interface PKCS11Constants {

    long CKR_FUNCTION_FAILED = 0x00000006L;
    long CKR_ATTRIBUTE_TYPE_INVALID = 0x00000012L;
    long CKR_DEVICE_REMOVED = 0x00000032L;
    long CKR_KEY_TYPE_INCONSISTENT = 0x00000063L;
    long CKR_MECHANISM_INVALID = 0x00000070L;
    long CKR_OBJECT_HANDLE_INVALID = 0x00000082L;
    long CKR_OPERATION_NOT_INITIALIZED = 0x00000091L;
    long CKR_PIN_INCORRECT = 0x000000A0L;
    long CKR_PIN_LOCKED = 0x000000A4L;
    long CKR_SESSION_HANDLE_INVALID = 0x000000B3L;
    long CKR_TEMPLATE_INCOMPLETE = 0x000000D0L;
    long CKR_TEMPLATE_INCONSISTENT = 0x000000D1L;
    long CKR_USER_ALREADY_LOGGED_IN = 0x00000100L;
    long CKR_USER_NOT_LOGGED_IN = 0x00000101L;
    long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;

    long CKA_CLASS = 0x00000000L;
    long CKA_TOKEN = 0x00000001L;
    long CKA_PRIVATE = 0x00000002L;
    long CKA_LABEL = 0x00000003L;
    long CKA_VALUE = 0x00000011L;
    long CKA_CERTIFICATE_TYPE = 0x00000080L;
    long CKA_ISSUER = 0x00000081L;
    long CKA_SERIAL_NUMBER = 0x00000082L;
    long CKA_KEY_TYPE = 0x00000100L;
    long CKA_SUBJECT = 0x00000101L;
    long CKA_ID = 0x00000102L;
    long CKA_SENSITIVE = 0x00000103L;
    long CKA_ENCRYPT = 0x00000104L;
    long CKA_DECRYPT = 0x00000105L;
    long CKA_WRAP = 0x00000106L;
    long CKA_UNWRAP = 0x00000107L;
    long CKA_SIGN = 0x00000108L;
    long CKA_SIGN_RECOVER = 0x00000109L;
    long CKA_VERIFY = 0x0000010AL;
    long CKA_VERIFY_RECOVER = 0x0000010BL;
    long CKA_DERIVE = 0x0000010CL;
    long CKA_MODULUS = 0x00000120L;
    long CKA_MODULUS_BITS = 0x00000121L;
    long CKA_PUBLIC_EXPONENT = 0x00000122L;
    long CKA_PRIVATE_EXPONENT = 0x00000123L;
    long CKA_PRIME = 0x00000130L;
    long CKA_SUBPRIME = 0x00000131L;
    long CKA_BASE = 0x00000132L;
    long CKA_MODIFIABLE = 0x00000170L;

    long CKO_CERTIFICATE = 0x00000001L;
    long CKO_PUBLIC_KEY = 0x00000002L;
    long CKO_PRIVATE_KEY = 0x00000003L;

    long CKC_X_509 = 0x00000000L;

    long CKK_RSA = 0x00000000L;
    long CKK_DSA = 0x00000001L;
    long CKK_DH = 0x00000002L;

    long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000L;
    long CKM_RSA_PKCS = 0x00000001L;
    long CKM_RSA_9796 = 0x00000002L;
    long CKM_RSA_X_509 = 0x00000003L;
    long CKM_SHA256_RSA_PKCS = 0x00000040L;

    /**
     * Names a value for log text, e.g. nameOf("CKR_", 0xA0) gives "CKR_PIN_INCORRECT". A value
     * without a constant here is given in hex, e.g. "0x80455053".
     */
    static String nameOf(String prefix, long value) {
        for (Field field : PKCS11Constants.class.getFields()) {
            try {
                if (field.getName().startsWith(prefix) && field.getLong(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // the fields are public
            }
        }
        return "0x" + Long.toHexString(value);
    }
}
