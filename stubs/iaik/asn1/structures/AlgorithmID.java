/*
 * A small replacement written for this project, not the real crypto/ASN.1 toolkit: an algorithm
 * is its object identifier plus the JDK/BouncyCastle name that gives its Signature or
 * MessageDigest instance.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * An algorithm identifier: the object identifier written into encodings and the name under which
 * the JCA serves the algorithm.
 */
public class AlgorithmID {

    /** SHA-256 (NIST 2.16.840.1.101.3.4.2.1). */
    public static final AlgorithmID sha256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1"), "SHA-256");

    /** RSA PKCS#1 v1.5 signature with SHA-256 (PKCS#1 1.2.840.113549.1.1.11). */
    public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.11"), "SHA256withRSA");

    private final ObjectID algorithm;
    private final String jcaName;

    private AlgorithmID(ObjectID algorithm, String jcaName) {
        this.algorithm = algorithm;
        this.jcaName = jcaName;
    }

    /**
     * Copies another algorithm identifier, for subclasses that change how its instances are
     * made.
     */
    protected AlgorithmID(AlgorithmID other) {
        this(other.algorithm, other.jcaName);
    }

    /**
     * @return the object identifier of this algorithm
     */
    public ObjectID getAlgorithm() {
        return algorithm;
    }

    /**
     * @return a fresh JCA Signature for this signature algorithm
     */
    public Signature getSignatureInstance() throws NoSuchAlgorithmException {
        return Signature.getInstance(jcaName);
    }

    /**
     * @return a fresh JCA MessageDigest for this digest algorithm
     */
    public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(jcaName);
    }
}
