package app.signing;

import iaik.asn1.structures.AlgorithmID;

import java.security.Signature;

/**
 * A signature algorithm identifier that gives a Signature chosen by the caller, e.g. a
 * {@link TokenSignature}, instead of one from the installed providers.
 */
public class SignatureAlgorithmID extends AlgorithmID {

    private Signature signature;

    /**
     * @param algorithm the algorithm whose identifier this one carries
     */
    public SignatureAlgorithmID(AlgorithmID algorithm) {
        super(algorithm);
    }

    /**
     * @param signature the Signature that getSignatureInstance returns
     */
    public void setSignatureInstance(Signature signature) {
        this.signature = signature;
    }

    /**
     * @return the Signature set by setSignatureInstance
     */
    public Signature getSignatureInstance() {
        return signature;
    }
}
