/*
 * A small replacement written for this project, not the real PKCS#11 wrapper library.
 */
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * An X.509 certificate object; new makes a template for X.509 certificates.
 */
public class X509PublicKeyCertificate extends Object {

    public X509PublicKeyCertificate() {
        getObjectClass().setLongValue(PKCS11Constants.CKO_CERTIFICATE);
        attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE).setLongValue(PKCS11Constants.CKC_X_509);
    }

    public Attribute getId() {
        return attribute(PKCS11Constants.CKA_ID);
    }

    public Attribute getSubject() {
        return attribute(PKCS11Constants.CKA_SUBJECT);
    }

    public Attribute getIssuer() {
        return attribute(PKCS11Constants.CKA_ISSUER);
    }

    public Attribute getSerialNumber() {
        return attribute(PKCS11Constants.CKA_SERIAL_NUMBER);
    }

    /**
     * @return the DER encoding of the certificate
     */
    public Attribute getValue() {
        return attribute(PKCS11Constants.CKA_VALUE);
    }
}
