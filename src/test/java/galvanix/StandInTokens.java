package galvanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes a fresh stand-in token under %windir% (set by the surefire configuration) and logs in to
 * it the way LoginForm does: scan, load the driver, open a session, log in with the PIN.
 */
final class StandInTokens {

	private StandInTokens() {
	}

	/** The token's store file, written anew with no objects. */
	static File write(String dllName, String label, String serial, String pin) throws IOException {
		File store = new File(System.getenv("windir") + "\\system32\\" + dllName);
		store.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(store.toPath(), "label=" + label + "\nserial=" + serial + "\npin=" + pin + "\nwrongPins=0\n");
		return store;
	}

	/** The scanned entry of the driver, or an error when the scan lists none. */
	static TokenEntry scanFor(String dllName) {
		TokenManager.scanTokens();
		for (Object entry : TokenManager.getTokenMap().values()) {
			if (dllName.equals(((TokenEntry) entry).dllName)) {
				return (TokenEntry) entry;
			}
		}
		throw new AssertionError("no token for " + dllName);
	}

	static TokenEntry logIn(String dllName, String pin) throws Exception {
		TokenEntry entry = scanFor(dllName);
		assertEquals("0", TokenManager.initDriver(entry));
		assertTrue(TokenManager.openSession() >= 0);
		assertTrue(TokenManager.login(pin.toCharArray()));
		return entry;
	}
}
