package galvanix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives TokenManager as LoginForm and ProcessGenerateKeyForm do, against stand-in tokens whose
 * store files are written afresh under %windir% (set by the surefire configuration): token A on
 * the V0 driver and, for locking, token L on the V3 driver.
 */
class TokenManagerTest {
	private static final String PIN = "12345678";
	private static final String TOKEN_A = " - V0 - Token A";
	private static final String TOKEN_L = " - V3 - Token L";

	@BeforeAll
	static void writeTokens() throws IOException {
		writeToken("viettel-ca.dll", "Token A", "TK00000001");
		writeToken("viettel-ca_v3.dll", "Token L", "TK00000003");
	}

	private static void writeToken(String dllName, String label, String serial) throws IOException {
		File store = new File(System.getenv("windir") + "\\system32\\" + dllName);
		store.getParentFile().mkdirs();
		Files.writeString(store.toPath(), "label=" + label + "\nserial=" + serial + "\npin=" + PIN + "\nwrongPins=0\n");
	}

	/** Scans and returns the entry whose list label ends with the suffix. */
	private static TokenEntry scanFor(String suffix) {
		TokenManager.scanTokens();
		for (Object entry : TokenManager.getTokenMap().values()) {
			if (((TokenEntry) entry).label.endsWith(suffix)) {
				return (TokenEntry) entry;
			}
		}
		throw new AssertionError("no token" + suffix);
	}

	/** The steps of LoginForm before the PIN: scan, load the driver, open a session. */
	private static TokenEntry openSession(String suffix) {
		TokenEntry entry = scanFor(suffix);
		assertEquals("0", TokenManager.initDriver(entry));
		assertNotEquals(-1, TokenManager.openSession());
		return entry;
	}

	private static long loginError(String pin) {
		return assertThrows(PKCS11Exception.class, () -> TokenManager.login(pin.toCharArray())).getErrorCode();
	}

	@Test
	void scanListsTheTokensOfWindirNumberedWithTheirDriverTag() {
		TokenManager.scanTokens();
		Map map = TokenManager.getTokenMap();
		assertTrue(map.containsKey("1 - V0 - Token A"), map.keySet().toString());
		assertTrue(map.keySet().stream().anyMatch(label -> ((String) label).matches("\\d+" + TOKEN_L)), map.keySet().toString());
	}

	@Test
	void loginRefusesAWrongPinAndTakesTheRightOne() throws Exception {
		openSession(TOKEN_A);
		assertEquals(PKCS11Constants.CKR_PIN_INCORRECT, loginError("87654321"));
		assertTrue(TokenManager.login(PIN.toCharArray()));
	}

	@Test
	void threeWrongPinsInARowLockTheToken() {
		openSession(TOKEN_L);
		for (int i = 0; i < 3; i++) {
			assertEquals(PKCS11Constants.CKR_PIN_INCORRECT, loginError("87654321"));
		}
		assertEquals(0xA4, loginError(PIN));
	}

	@Test
	void generatedKeyPairIsFoundOnTheTokenByItsId() throws Exception {
		TokenEntry entry = openSession(TOKEN_A);
		assertTrue(TokenManager.login(PIN.toCharArray()));

		String id = TokenManager.generateRsaKeyPair(2048);

		assertTrue(id.matches("[0-9A-F]{40}"), id);
		Session session = entry.token.openSession(true, true, null, null);
		RSAPublicKey publicKey = (RSAPublicKey) findOnly(session, new RSAPublicKey(), id);
		RSAPrivateKey privateKey = (RSAPrivateKey) findOnly(session, new RSAPrivateKey(), id);
		assertEquals(2048, new BigInteger(1, publicKey.getModulus().getByteArrayValue()).bitLength());
		assertArrayEquals(publicKey.getModulus().getByteArrayValue(), privateKey.getModulus().getByteArrayValue());
	}

	private static iaik.pkcs.pkcs11.objects.Object findOnly(Session session, Key template, String id) throws Exception {
		template.getId().setByteArrayValue(DatatypeConverter.parseHexBinary(id));
		session.findObjectsInit(template);
		iaik.pkcs.pkcs11.objects.Object[] found = session.findObjects(2);
		session.findObjectsFinal();
		assertEquals(1, found.length);
		return found[0];
	}
}
