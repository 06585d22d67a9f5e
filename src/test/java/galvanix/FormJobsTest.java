/*
 * Drives one session of a shared ToolCapCtsBCCS through its forms in the fixed order set by
 * @Order: login, the key job up to the completion form and the install tab, the field checks on
 * MainForm, then logout. The tests share the static tool and the token written in start. Each test
 * relies on what the previous one leaves behind: the logged-in token, the visible main form and
 * the values in its fields. A BccsStandIn service on a free loopback port answers the CA calls
 * through bccs.url, and OTPs are read from what it prints.
 */
package galvanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import bccs.BccsStandIn;

/**
 * Login, the key and OTP requests, the completion form, the field checks and logout through the
 * forms as the program joins them, on the stand-in token of viettel-ca_v6.dll and the CA stand-in
 * on a free loopback port. None of the paths taken opens a dialog.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FormJobsTest {
	private static final String DLL = "viettel-ca_v6.dll";
	private static ToolCapCtsBCCS tool;

	@BeforeAll
	static void start() throws Exception {
		// The label, serial and PIN written here are the values the login test selects, types and
		// checks.
		StandInTokens.write(DLL, "Jobs test", "TK00000003", "66666666");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BccsStandIn.main(new String[] { String.valueOf(port), "stubs/bccs/requests.txt" });
		System.setProperty("bccs.url", "http://127.0.0.1:" + port + "/bccs");
		tool = new ToolCapCtsBCCS();
	}

	@Test
	@Order(1)
	void loginFormListsTokensAndLogsInToMainForm() {
		LoginForm login = new LoginForm();
		login.app = tool;
		// A null result is taken as a scan without error. The scan fills usbComboBox with one
		// entry per token found.
		assertNull(login.reloadUsbList());
		ComboBoxModel<?> tokens = login.usbComboBox.getModel();
		// Index 0 is skipped. The entry ending in " - V6 - Jobs test" is selected, so the token
		// written in start is chosen even when other tokens are listed.
		for (int i = 1; i < tokens.getSize(); i++) {
			if (tokens.getElementAt(i).toString().endsWith(" - V6 - Jobs test")) {
				login.usbComboBox.setSelectedIndex(i);
			}
		}
		login.pinField.setText("66666666");
		login.doLogin();

		// After doLogin, the token is logged in, the main form is shown, version V6 is recorded
		// and the serial appears in serialField. The later tests build on this state.
		assertTrue(tool.isTokenLoggedIn());
		assertTrue(tool.mainForm.isVisible());
		assertEquals("V6", tool.tokenVersion);
		assertEquals("TK00000003", tool.mainForm.serialField.getText());
	}

	@Test
	@Order(2)
	void keyJobEndsOnCompletionFormAndInstallFillsInstallTab() throws Exception {
		MainForm main = tool.mainForm;
		main.requestIdField.setText("1001");
		main.taxField.setText("0101234567");
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured while requestOtp runs so the OTP printed by the service can be
		// read back and typed into otpField.
		System.setOut(new PrintStream(printed, true));
		try {
			assertTrue(main.requestOtp());
		} finally {
			System.setOut(console);
		}
		Matcher otp = Pattern.compile("OTP for request 1001: (\\d+)").matcher(printed.toString());
		assertTrue(otp.find());
		main.otpField.setText(otp.group(1));
		// captchaAnswer is private, so it is read by reflection and typed into captchaField, which
		// lets submitKeyGeneration get past the captcha check.
		Field captcha = MainForm.class.getDeclaredField("captchaAnswer");
		captcha.setAccessible(true);
		main.captchaField.setText((String) captcha.get(main));
		main.submitKeyGeneration();

		// The key job finishes on its own, so the test polls every 100 ms, for at most 300 rounds
		// (about 30 seconds), until the completion form exists and is visible.
		for (int i = 0; i < 300 && (tool.completeGenerateKeyForm == null || !tool.completeGenerateKeyForm.isVisible()); i++) {
			Thread.sleep(100);
		}
		CompleteGenerateKeyForm done = tool.completeGenerateKeyForm;
		assertTrue(done.isVisible());
		assertFalse(tool.generateKeyForm.isVisible());
		assertEquals("1001", done.requestCodeValue.getText());
		assertEquals("Tổ chức", done.segmentValue.getText());
		assertEquals("0101234567", done.taxCodeValue.getText());
		assertEquals("V6", done.versionLabel.getText());
		assertEquals("TK00000003", done.serialValue.getText());
		// The request carries the 2048-bit key made on the token.
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
				Base64.getMimeDecoder().decode(tool.csr.replaceAll("-----[A-Z ]+-----", "")));
		// The regex strips the PEM header and footer lines, and the MIME decoder ignores the line
		// breaks left in the body.
		assertEquals(2048, RSAPublicKey.getInstance(request.getSubjectPublicKeyInfo().parsePublicKey()).getModulus().bitLength());

		// The handler runs on the event thread through invokeAndWait, so its form changes are
		// finished before the assertions. Afterwards the main form shows tab 1, with the request
		// id, the organization radio and the tax code copied into the install fields.
		SwingUtilities.invokeAndWait(() -> CompleteGenerateKeyForm.installButtonActionPerformed(done, null));
		assertFalse(done.isVisible());
		assertTrue(main.isVisible());
		assertEquals(1, main.tabbedPane.getSelectedIndex());
		assertEquals("1001", main.installRequestIdField.getText());
		assertTrue(main.installOrgRadio.isSelected());
		assertEquals("0101234567", main.installTaxField.getText());
	}

	@Test
	@Order(3)
	void mainFormChecksPutMessagesUnderFields() {
		MainForm main = tool.mainForm;
		main.requestIdField.setText("");
		// An empty request id and an id containing a letter give two different messages under the
		// field, both in errorTextColor.
		assertFalse(main.validateKeyGenForm());
		assertEquals("Bạn chưa nhập Mã yêu cầu", main.requestIdErrorLabel.getText());
		assertEquals(ToolCapCtsBCCS.errorTextColor, main.requestIdErrorLabel.getForeground());
		main.requestIdField.setText("10a1");
		assertFalse(main.validateKeyGenForm());
		assertEquals("Mã yêu cầu chỉ bao gồm các ký tự số", main.requestIdErrorLabel.getText());

		// The CA's answer for a wrong customer code goes under the tax field.
		main.requestIdField.setText("1001");
		main.taxField.setText("999");
		assertFalse(main.requestOtp());
		assertEquals("Mã số thuế không đúng", main.taxErrorLabel.getText());

		// The two radio handlers switch the install tax label between the personal and the
		// organization wording. They are called with null because neither needs an event.
		main.installPersonalRadioActionPerformed(null);
		assertEquals("Số chứng minh thư", main.installTaxLabel.getText());
		main.installOrgRadioActionPerformed(null);
		assertEquals("Mã số thuế", main.installTaxLabel.getText());
	}

	@Test
	@Order(4)
	void closeLogsOutToLoginForm() throws Exception {
		// Close runs on the event thread. The test then checks that the main form is hidden and
		// that some visible frame among Frame.getFrames() is a LoginForm.
		SwingUtilities.invokeAndWait(() -> tool.mainForm.installCloseButtonActionPerformed(null));
		assertFalse(tool.mainForm.isVisible());
		boolean loginShown = false;
		for (Frame frame : Frame.getFrames()) {
			loginShown |= frame instanceof LoginForm && frame.isVisible();
		}
		assertTrue(loginShown);
	}
}
