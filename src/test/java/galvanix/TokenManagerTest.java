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

import java.io.IOException;
import java.math.BigInteger;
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
	private static final String DLL_A = "viettel-ca.dll";
	/**
	 * Locking uses its own driver and token so that its wrong PINs never touch token A, which the
	 * other tests log in to.
	 */
	private static final String DLL_L = "viettel-ca_v3.dll";

	@BeforeAll
	static void writeTokens() throws IOException {
		StandInTokens.write(DLL_A, "Token A", "TK00000001", PIN);
		StandInTokens.write(DLL_L, "Token L", "TK00000003", PIN);
	}

	/** The steps of LoginForm before the PIN: scan, load the driver, open a session. */
	private static TokenEntry openSession(String dllName) {
		TokenEntry entry = StandInTokens.scanFor(dllName);
		// initDriver reports success as the string "0", and openSession reports failure as -1.
		assertEquals("0", TokenManager.initDriver(entry));
		assertNotEquals(-1, TokenManager.openSession());
		return entry;
	}

	private static long loginError(String pin) {
		// assertThrows hands back the thrown exception, so the PKCS#11 error code comes from it.
		return assertThrows(PKCS11Exception.class, () -> TokenManager.login(pin.toCharArray())).getErrorCode();
	}

	@Test
	void scanListsTheTokensOfWindirNumberedWithTheirDriverTag() {
		TokenManager.scanTokens();
		Map map = TokenManager.getTokenMap();
		// Token A must be numbered 1, but token L's number depends on the scan order, so only its
		// pattern is checked.
		assertTrue(map.containsKey("1 - V0 - Token A"), map.keySet().toString());
		assertTrue(map.keySet().stream().anyMatch(label -> ((String) label).matches("\\d+ - V3 - Token L")), map.keySet().toString());
	}

	@Test
	void loginRefusesAWrongPinAndTakesTheRightOne() throws Exception {
		openSession(DLL_A);
		assertEquals(PKCS11Constants.CKR_PIN_INCORRECT, loginError("87654321"));
		assertTrue(TokenManager.login(PIN.toCharArray()));
	}

	@Test
	void threeWrongPinsInARowLockTheToken() {
		openSession(DLL_L);
		for (int i = 0; i < 3; i++) {
			assertEquals(PKCS11Constants.CKR_PIN_INCORRECT, loginError("87654321"));
		}
		// After three wrong PINs even the right PIN is refused, with 0xA4 instead of success.
		assertEquals(0xA4, loginError(PIN));
	}

	@Test
	void generatedKeyPairIsFoundOnTheTokenByItsId() throws Exception {
		TokenEntry entry = openSession(DLL_A);
		assertTrue(TokenManager.login(PIN.toCharArray()));

		String id = TokenManager.generateRsaKeyPair(2048);

		// Forty uppercase hex characters make a 20-byte id.
		assertTrue(id.matches("[0-9A-F]{40}"), id);
		Session session = entry.token.openSession(true, true, null, null);
		RSAPublicKey publicKey = (RSAPublicKey) findOnly(session, new RSAPublicKey(), id);
		RSAPrivateKey privateKey = (RSAPrivateKey) findOnly(session, new RSAPrivateKey(), id);
		// Signum 1 reads the modulus bytes as unsigned, so a high first bit cannot make the number
		// negative; a 2048-bit key gives bitLength 2048.
		assertEquals(2048, new BigInteger(1, publicKey.getModulus().getByteArrayValue()).bitLength());
		assertArrayEquals(publicKey.getModulus().getByteArrayValue(), privateKey.getModulus().getByteArrayValue());
	}

	private static iaik.pkcs.pkcs11.objects.Object findOnly(Session session, Key template, String id) throws Exception {
		template.getId().setByteArrayValue(DatatypeConverter.parseHexBinary(id));
		session.findObjectsInit(template);
		// Asks for up to two objects so that a duplicate id would show up as length 2 and fail the
		// check below.
		iaik.pkcs.pkcs11.objects.Object[] found = session.findObjects(2);
		// Ends the search so that the session can start a new search for the private key.
		session.findObjectsFinal();
		assertEquals(1, found.length);
		return found[0];
	}
}
