/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.wrapper;

/**
 * One attribute of a PKCS#11 call: its type (a CKA_ value) and its value, a Boolean, Long,
 * char[] or byte[]. C_GetAttributeValue fills pValue in.
 */
public class CK_ATTRIBUTE {

    public long type;

    public Object pValue;
}
