package app.signing;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * A Signature whose private key operation runs on the token. The data is hashed here with the
 * digest algorithm; the token then signs the DER encoded DigestInfo through the session with the
 * given mechanism, e.g. RSA PKCS#1 v1.5. It only signs, with a {@link PrivateKeySigner} key.
 */
public class TokenSignature extends Signature {

    static Logger logger = Logger.getLogger(TokenSignature.class);

    private final Session session;
    private final Mechanism mechanism;
    private final AlgorithmID digestAlgorithm;
    private final MessageDigest digest;
    private iaik.pkcs.pkcs11.objects.PrivateKey tokenKey;

    /**
     * @param algorithm the name of the signature algorithm, e.g. "SHA256withRSA"
     * @param session the logged-in session that signs
     * @param mechanism the token mechanism that signs the DigestInfo, e.g. Mechanism.RSA_PKCS
     * @param digestAlgorithm the digest algorithm, e.g. AlgorithmID.sha256
     * @exception NoSuchAlgorithmException the digest algorithm is not available
     */
    public TokenSignature(String algorithm, Session session, Mechanism mechanism, AlgorithmID digestAlgorithm)
            throws NoSuchAlgorithmException {
        super(algorithm);
        this.session = session;
        this.mechanism = mechanism;
        this.digestAlgorithm = digestAlgorithm;
        this.digest = digestAlgorithm.getMessageDigestInstance();
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof PrivateKeySigner)) {
            throw new InvalidKeyException("The key is not a key on the token.");
        }
        tokenKey = ((PrivateKeySigner) privateKey).getTokenKey();
        digest.reset();
    }

    protected void engineUpdate(byte b) {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    /**
     * Has the token sign the DigestInfo of the data given since initSign.
     */
    protected byte[] engineSign() throws SignatureException {
        try {
            AlgorithmIdentifier digestAlgorithmIdentifier = new AlgorithmIdentifier(
                    new ASN1ObjectIdentifier(digestAlgorithm.getAlgorithm().getID()), DERNull.INSTANCE);
            byte[] digestInfo = new DigestInfo(digestAlgorithmIdentifier, digest.digest()).getEncoded(ASN1Encoding.DER);
            session.signInit(mechanism, tokenKey);
            return session.sign(digestInfo);
        } catch (IOException e) {
            throw new SignatureException(e.getMessage(), e);
        } catch (TokenException e) {
            logger.error(e.getMessage(), e);
            throw new SignatureException(e.getMessage(), e);
        }
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new InvalidKeyException("The token signature only signs.");
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new SignatureException("The token signature only signs.");
    }

    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException("No parameters.");
    }

    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("No parameters.");
    }
}
