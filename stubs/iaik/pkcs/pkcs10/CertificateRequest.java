/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: it builds the
 * PKCS#10 structures with BouncyCastle and signs them with the Signature the AlgorithmID gives.
 */
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A PKCS#10 certification request without attributes.
 */
public class CertificateRequest {

    private final PublicKey publicKey;
    private final Name subject;
    private byte[] encoded;

    /**
     * @param publicKey the key to certify; its encoding must be an X.509 SubjectPublicKeyInfo
     * @param subject the subject name of the request
     */
    public CertificateRequest(PublicKey publicKey, Name subject) {
        this.publicKey = publicKey;
        this.subject = subject;
    }

    /**
     * Signs the DER encoded CertificationRequestInfo with the Signature that the algorithm gives
     * and keeps the encoded request for toByteArray.
     *
     * @param algorithm the signature algorithm; its OID goes into the request
     * @param privateKey the key the signature is initialized with
     */
    public void sign(AlgorithmID algorithm, PrivateKey privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, IOException {
        CertificationRequestInfo info = new CertificationRequestInfo(
                X500Name.getInstance(subject.getEncoded()),
                SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()),
                new DERSet());

        Signature signature = algorithm.getSignatureInstance();
        signature.initSign(privateKey);
        signature.update(info.getEncoded(ASN1Encoding.DER));
        byte[] signatureValue = signature.sign();

        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(
                new ASN1ObjectIdentifier(algorithm.getAlgorithm().getID()), DERNull.INSTANCE);
        encoded = new CertificationRequest(info, signatureAlgorithm, new DERBitString(signatureValue))
                .getEncoded(ASN1Encoding.DER);
    }

    /**
     * @return the DER encoding of the signed request, or null before sign
     */
    public byte[] toByteArray() {
        return encoded;
    }
}
