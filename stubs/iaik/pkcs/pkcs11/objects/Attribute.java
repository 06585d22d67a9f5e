/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.util.HexFormat;

/**
 * One attribute of an object. Setting a value makes it present; only present attributes go into
 * a template.
 */
public class Attribute {

    final long type;
    java.lang.Object value;
    boolean present;

    Attribute(long type) {
        this.type = type;
    }

    void setValue(java.lang.Object value) {
        this.value = value;
        present = true;
    }

    public void setBooleanValue(Boolean value) {
        setValue(value);
    }

    public void setLongValue(Long value) {
        setValue(value);
    }

    public void setByteArrayValue(byte[] value) {
        setValue(value);
    }

    public void setCharArrayValue(char[] value) {
        setValue(value);
    }

    public byte[] getByteArrayValue() {
        return (byte[]) value;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    /**
     * @return e.g. "CKA_ID: 0A1B2C", "CKA_LABEL: My key", "CKA_SIGN: true"
     */
    @Override
    public String toString() {
        String text;
        if (value instanceof byte[]) {
            text = HexFormat.of().withUpperCase().formatHex((byte[]) value);
        } else if (value instanceof char[]) {
            text = new String((char[]) value);
        } else {
            text = String.valueOf(value);
        }
        return PKCS11Constants.nameOf("CKA_", type) + ": " + text;
    }
}
