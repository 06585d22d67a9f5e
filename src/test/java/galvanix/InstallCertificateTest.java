/*
 * Runs ImportCertTask directly, the way MainForm starts it, on the token that StandInTokens writes
 * for the DLL and logs in to once in logIn. The test builds certificates with its own 1024-bit CA
 * key: one for a key pair made on the token, one for a key the token does not hold. After each run
 * it reads the token's store file back as Properties to see what was written, then checks which
 * forms are shown and what they display. The refusal test holds the event thread with a latch and
 * closes the failure dialog from a helper thread, so that path runs without a person.
 */
package galvanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.certtool.RequestConstants;

/**
 * The certificate install through ImportCertTask, as MainForm starts it, on the stand-in token of
 * viettel-ca_v4.dll.
 */
class InstallCertificateTest {
	private static final String DLL = "viettel-ca_v4.dll";
	private static File store;
	private static ToolCapCtsBCCS tool;
	private static PrivateKey caKey;

	@BeforeAll
	static void logIn() throws Exception {
		// The returned store file is where the token keeps its objects, so load can read back the
		// token's state after an install.
		store = StandInTokens.write(DLL, "Install test", "IT00000001", "12345678");
		tool = new ToolCapCtsBCCS();
		StandInTokens.logIn(DLL, "12345678");
		// The tool's fields are set by hand instead of through LoginForm: a TokenManager handler,
		// version V4, and the main form shown.
		tool.tokenHandler = new TokenManager();
		tool.tokenVersion = "V4";
		tool.showMainForm();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		caKey = generator.generateKeyPair().getPrivate();
	}

	private static Properties load() throws Exception {
		Properties properties = new Properties();
		// The store is read as UTF-8 properties, matching the key=value lines StandInTokens.write
		// produces.
		try (Reader reader = new FileReader(store, java.nio.charset.StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return properties;
	}

	/** A PEM certificate for the key, issued by the test's own CA key. */
	private static byte[] issue(SubjectPublicKeyInfo key, X500Name subject) throws Exception {
		// The serial comes from System.nanoTime, so each certificate issued in a run gets its own
		// serial. Validity runs from now for 86400000 ms, which is one day.
		return new X509v3CertificateBuilder(new X500Name("CN=Test CA, C=VN"), BigInteger.valueOf(System.nanoTime()),
				new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded();
	}

	private static String pem(byte[] der) {
		// The MIME encoder breaks the body into lines of 76 characters, as PEM text has.
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
	}

	/**
	 * Fills the tool's install fields, shows the progress form and then runs the task on the
	 * calling thread. The call returns only after the task's own work is done.
	 */
	private static void startInstall(byte[] certificate) {
		tool.installRequestId = 4242L;
		tool.installCustType = RequestConstants.CUST_TYPE_1;
		tool.installCustomerCode = "0101234567";
		tool.installTransId = "T-4242";
		tool.installCert = pem(certificate);
		// The progress form is created on the first call only, so both tests share one
		// ProcessImportCertForm.
		if (tool.importCertForm == null) {
			tool.importCertForm = new ProcessImportCertForm();
			tool.importCertForm.tool = tool;
		}
		tool.importCertForm.setVisible(true);
		new ImportCertTask(tool).run();
	}

	@Test
	void certificateOfTokenKeyIsWrittenAndShown() throws Exception {
		// The key pair is generated on the token, and the request signed with it supplies the
		// subject and public key that issue puts into the certificate.
		String keyId = TokenManager.generateRsaKeyPair(1024);
		String csr = TokenManager.signCertificateRequest(keyId, "CN=Install Test, O=Test, C=VN");
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getMimeDecoder().decode(csr.replaceAll("-----[A-Z ]+-----", "")));
		byte[] certificate = issue(request.getSubjectPublicKeyInfo(), request.getSubject());

		startInstall(certificate);
		// An empty invokeAndWait returns only after the event thread has run everything posted
		// before it, so Swing work queued by the task is finished before the checks.
		SwingUtilities.invokeAndWait(() -> { });

		// The certificate is on the token under the id of its key.
		Properties token = load();
		// The store holds values as upper-case hex. The certificate is the value of some key
		// ending in ".11"; replacing that ending, as in "x.11" becoming "x.102", gives the key
		// that must hold the key id.
		String value = HexFormat.of().withUpperCase().formatHex(certificate);
		String certKey = token.stringPropertyNames().stream()
				.filter(k -> k.endsWith(".11") && value.equals(token.getProperty(k))).findFirst().orElse(null);
		assertNotNull(certKey, "certificate not on the token");
		assertEquals(keyId, token.getProperty(certKey.replaceFirst("11$", "102")));

		// The completion form shows the request id, the segment text for CUST_TYPE_1, the tax code
		// and version V4 set in startInstall and logIn. It is hidden again afterwards so the other
		// test starts without it.
		CompleteImportCertForm done = tool.completeImportCertForm;
		assertTrue(done.isVisible());
		assertEquals("4242", done.requestCodeValue.getText());
		assertEquals("Tổ chức", done.customerSegmentValue.getText());
		assertEquals("0101234567", done.taxCodeValue.getText());
		assertEquals("V4", done.versionLabel.getText());
		done.setVisible(false);
	}

	@Test
	void certificateWithoutKeyOnTokenIsRefused() throws Exception {
		// The certificate's key pair is made in software, so no key on the token matches it, and
		// the install is expected to leave the store unchanged.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		byte[] certificate = issue(SubjectPublicKeyInfo.getInstance(generator.generateKeyPair().getPublic().getEncoded()),
				new X500Name("CN=Stranger, C=VN"));
		Properties before = load();

		// Closes the failure dialog once it is up.
		Thread closer = new Thread(() -> {
			// Every 100 ms, each showing JDialog is disposed on the event thread. An interrupt,
			// whether seen by the loop check or during the sleep, ends the thread.
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						SwingUtilities.invokeLater(window::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the closer cannot keep the JVM alive if it is never interrupted.
		closer.setDaemon(true);
		closer.start();
		// The event thread is held while ImportCertTask runs, so Swing work it posts waits for it.
		CountDownLatch held = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			startInstall(certificate);
			// While the event thread is held, the progress form must still be visible. This shows
			// the task changed it only through the event queue.
			assertTrue(tool.importCertForm.isVisible(), "progress form changed off the event thread");
			held.countDown();
			SwingUtilities.invokeAndWait(() -> { });
			// The failure task holds the flag while its dialog is up.
			for (int i = 0; i < 100 && tool.dialogShowing; i++) {
				Thread.sleep(100);
			}
			// A second drain runs the Swing work queued after the dialog closed, before anything
			// is checked.
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			// Counting down again in finally releases the event thread even when an assertion
			// above fails; a second countDown on a spent latch does nothing.
			held.countDown();
			closer.interrupt();
		}

		// The store must read back equal to the copy taken before the run, and the progress form's
		// text must hold the expected no-key-pair message.
		assertEquals(before, load());
		assertTrue(tool.importCertForm.infoLabel.getText().contains("Không tìm thấy cặp khóa"));
		assertFalse(tool.dialogShowing);
		assertFalse(tool.importCertForm.isVisible());
		assertTrue(tool.mainForm.isVisible());
	}
}
