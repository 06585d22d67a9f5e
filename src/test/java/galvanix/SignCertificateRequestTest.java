/*
 * Checks TokenManager.signCertificateRequest on a token that is written and logged in to once for
 * the DLL. A 2048-bit key pair is generated there in logInAndMakeKey, and its id is shared by all
 * tests through keyId. Each request comes back as PEM text and is decoded after its header lines
 * are stripped. It is then checked for its subject and for a signature that verifies with the
 * public key read back from the token. An unknown key id and a malformed subject are checked for
 * their null result and their exception.
 */
package galvanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.utils.RFC2253NameParserException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The certificate request of the key job, signed on the stand-in token of viettel-ca_v5.dll with a
 * key pair made there.
 */
class SignCertificateRequestTest {
	private static final String DLL = "viettel-ca_v5.dll";
	/** The subject GenerateKeyTask passes. */
	private static final String SUBJECT = "CN=ABC,L=HN,C=VN";
	private static TokenEntry entry;
	private static String keyId;

	@BeforeAll
	static void logInAndMakeKey() throws Exception {
		StandInTokens.write(DLL, "Sign test", "ST00000005", "55555555");
		// The entry is kept so tokenPublicKey can open a session of its own on the same token.
		entry = StandInTokens.logIn(DLL, "55555555");
		keyId = TokenManager.generateRsaKeyPair(2048);
		assertNotNull(keyId);
	}

	@Test
	void requestIsSignedOnTheTokenForTheSubject() throws Exception {
		String pem = TokenManager.signCertificateRequest(keyId, SUBJECT);

		assertTrue(pem.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----\n"), pem);
		assertTrue(pem.endsWith("\n-----END NEW CERTIFICATE REQUEST-----"), pem);
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
		// The subject is compared in RFC 2253 form, which checks that the attributes came out as
		// given and in the same order: CN, L, C.
		assertEquals(SUBJECT, new X500Principal(request.getSubject().getEncoded()).getName());
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(tokenPublicKey())));
	}

	@Test
	void emailAndStateKeywordsReachTheSubject() throws Exception {
		// EMAILADDRESS and S in the input must become the email and state attributes of the
		// request, so the result equals a principal written with ST.
		String pem = TokenManager.signCertificateRequest(keyId, "CN=ABC,EMAILADDRESS=abc@example.vn,S=HN,C=VN");

		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
		assertEquals(new X500Principal("CN=ABC,EMAILADDRESS=abc@example.vn,ST=HN,C=VN"),
				new X500Principal(request.getSubject().getEncoded()));
	}

	@Test
	void unknownKeyGivesNullAndABadSubjectThrows() throws Exception {
		// An id the test makes up matches no key, so signing gives null. A subject with no
		// attribute=value pair makes the RFC 2253 parser throw.
		assertNull(TokenManager.signCertificateRequest("00".repeat(20), SUBJECT));
		assertThrows(RFC2253NameParserException.class, () -> TokenManager.signCertificateRequest(keyId, "ABC"));
	}

	/** The public key stored on the token under keyId, read through a session of its own. */
	private static PublicKey tokenPublicKey() throws Exception {
		Session session = entry.token.openSession(true, true, null, null);
		RSAPublicKey template = new RSAPublicKey();
		// The search matches the id attribute against the bytes of keyId and takes the first
		// object found. findObjectsFinal ends the search before the key is rebuilt for Java from
		// its modulus and exponent, both read as unsigned numbers.
		template.getId().setByteArrayValue(DatatypeConverter.parseHexBinary(keyId));
		session.findObjectsInit(template);
		RSAPublicKey key = (RSAPublicKey) session.findObjects(1)[0];
		session.findObjectsFinal();
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(1, key.getModulus().getByteArrayValue()),
				new BigInteger(1, key.getPublicExponent().getByteArrayValue())));
	}
}
