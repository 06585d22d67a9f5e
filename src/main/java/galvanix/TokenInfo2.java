/*
 * Holds a token's label, its PKCS#11 Token handle and its PIN.
 */
package galvanix;

import iaik.pkcs.pkcs11.Token;

public final class TokenInfo2 {
	/*
	 * Thong tin ve token
	 */
	String label;
	Token token;
	/**
	 * PIN token.
	 */
	String pin;

	public TokenInfo2(String label, Token token, String pin) {
		this.label = label;
		this.token = token;
		// A null PIN is stored as empty, and any other PIN is trimmed.
		if (pin != null) {
			this.pin = pin.trim();
		} else {
			this.pin = "";
		}
	}
}
