/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: an X.509
 * certificate parsed by the JDK, whose methods hand the work to that parsed certificate.
 */
package iaik.x509;

import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate whose subject and issuer are {@link Name} objects.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

    private final java.security.cert.X509Certificate certificate;

    /**
     * @param encoded the DER encoding of the certificate
     * @exception CertificateException the bytes are not a certificate
     */
    public X509Certificate(byte[] encoded) throws CertificateException {
        try {
            // This stub hands parsing to the JDK's SUN certificate factory, and a missing SUN
            // provider ends up as a CertificateException. IAIK parses the DER encoding itself.
            certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (NoSuchProviderException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * @return the hash of the DER encoding with the given digest algorithm, e.g. "SHA-1"
     */
    public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException, CertificateEncodingException {
        return MessageDigest.getInstance(algorithm).digest(getEncoded());
    }

    /**
     * @param detailed the project asks for the full description only (true)
     */
    public String toString(boolean detailed) {
        // The detailed flag is ignored in this stub, which always returns the JDK certificate's
        // full text. IAIK gives a shorter description when it is false.
        return certificate.toString();
    }

    public Name getSubjectDN() {
        return new Name(certificate.getSubjectX500Principal().getEncoded());
    }

    public Name getIssuerDN() {
        return new Name(certificate.getIssuerX500Principal().getEncoded());
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        certificate.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        certificate.checkValidity(date);
    }

    public int getVersion() {
        return certificate.getVersion();
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return certificate.getTBSCertificate();
    }

    public byte[] getSignature() {
        return certificate.getSignature();
    }

    public String getSigAlgName() {
        return certificate.getSigAlgName();
    }

    public String getSigAlgOID() {
        return certificate.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return certificate.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return certificate.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return certificate.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return certificate.getKeyUsage();
    }

    public int getBasicConstraints() {
        return certificate.getBasicConstraints();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        certificate.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        certificate.verify(key, sigProvider);
    }

    public boolean hasUnsupportedCriticalExtension() {
        return certificate.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return certificate.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return certificate.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return certificate.getExtensionValue(oid);
    }

    public String toString() {
        return certificate.toString();
    }
}
