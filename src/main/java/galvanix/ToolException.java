package galvanix;

/**
 * Thrown by TokenManager.importCertificate when no key on the token matches the certificate.
 */
public class ToolException extends Exception {

	public ToolException(String message) {
		super(message);
	}
}
