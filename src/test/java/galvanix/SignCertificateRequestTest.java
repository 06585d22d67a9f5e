package galvanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.utils.RFC2253NameParserException;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The request of job 5, signed on the stand-in token of viettel-ca_v5.dll with a key pair made
 * there. The token's store file is put back as it was afterwards.
 */
class SignCertificateRequestTest {
	private static final String DLL = "viettel-ca_v5.dll";
	/** The subject KeyGenerationCheckTask passes. */
	private static final String SUBJECT = "CN=ABC,L=HN,C=VN";
	private static File store;
	private static byte[] storeBefore;
	private static TokenEntry entry;
	private static String keyId;

	@BeforeAll
	static void logInAndMakeKey() throws Exception {
		store = new File(System.getenv("windir") + "\\system32\\" + DLL);
		storeBefore = store.exists() ? Files.readAllBytes(store.toPath()) : null;
		store.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(store.toPath(), "label=Sign test\nserial=ST00000005\npin=55555555\nwrongPins=0\n");
		TokenManager.scanTokens();
		for (Object e : TokenManager.getTokenMap().values()) {
			if (DLL.equals(((TokenEntry) e).dllName)) {
				entry = (TokenEntry) e;
			}
		}
		assertNotNull(entry);
		assertEquals("0", TokenManager.initDriver(entry));
		assertTrue(TokenManager.openSession() >= 0);
		assertTrue(TokenManager.login("55555555".toCharArray()));
		keyId = TokenManager.generateRsaKeyPair(2048);
		assertNotNull(keyId);
	}

	@AfterAll
	static void restoreStore() throws Exception {
		if (storeBefore == null) {
			Files.delete(store.toPath());
		} else {
			Files.write(store.toPath(), storeBefore);
		}
	}

	@Test
	void requestIsSignedOnTheTokenForTheSubject() throws Exception {
		String pem = TokenManager.signCertificateRequest(keyId, SUBJECT);

		assertTrue(pem.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----\n"), pem);
		assertTrue(pem.endsWith("\n-----END NEW CERTIFICATE REQUEST-----"), pem);
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
		assertEquals(SUBJECT, new X500Principal(request.getSubject().getEncoded()).getName());
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(tokenPublicKey())));
	}

	@Test
	void unknownKeyGivesNullAndABadSubjectThrows() throws Exception {
		assertNull(TokenManager.signCertificateRequest("00".repeat(20), SUBJECT));
		assertThrows(RFC2253NameParserException.class, () -> TokenManager.signCertificateRequest(keyId, "ABC"));
	}

	/** The public key stored on the token under keyId, read through a session of its own. */
	private static PublicKey tokenPublicKey() throws Exception {
		Session session = entry.token.openSession(true, true, null, null);
		RSAPublicKey template = new RSAPublicKey();
		template.getId().setByteArrayValue(DatatypeConverter.parseHexBinary(keyId));
		session.findObjectsInit(template);
		RSAPublicKey key = (RSAPublicKey) session.findObjects(1)[0];
		session.findObjectsFinal();
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(1, key.getModulus().getByteArrayValue()),
				new BigInteger(1, key.getPublicExponent().getByteArrayValue())));
	}
}
