package galvanix;

import iaik.pkcs.pkcs11.Token;

/**
 * One token found by TokenManager.scanTokens: the driver DLL it was found through, the token and
 * the label shown in the login form's list.
 */
final class TokenEntry {
	String dllName;
	Token token;
	String label;

	TokenEntry(String dllName, Token token, String label) {
		this.dllName = dllName;
		this.token = token;
		this.label = label;
	}
}
