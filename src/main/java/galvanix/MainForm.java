/*
 * A two-tab Swing window collects a token serial, a numeric request id, a customer segment and a
 * tax or identity number. It checks them locally, asks CaRequestClient to confirm them, then hands
 * off to a progress window and a background task. The key tab runs validateKeyGenForm plus OTP and
 * captcha checks, then requestKeyGeneration, then opens ProcessGenerateKeyForm and starts
 * GenerateKeyTask; the resend button runs validateKeyGenForm then requestOtp. The install tab runs
 * validateInstallForm, then requestCertInstall, then opens ProcessImportCertForm and starts
 * ImportCertTask. Both paths store confirmed values on the shared ToolCapCtsBCCS object and raise
 * its dialogShowing flag around every modal message. Each submit attempt regenerates that tab's
 * captcha, which clears the typed captcha and disables the submit button until all required fields
 * are non-blank again.
 */
package galvanix;

import com.viettel.ca.ws.RequestToolGetCertResponse;
import com.certtool.CaRequestClient;
import com.certtool.RequestConstants;
import com.certtool.ResultCode;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import nl.captcha.Captcha;
import nl.captcha.backgrounds.GradiatedBackgroundProducer;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

/**
 * Main Screen
 *
 */
public class MainForm extends javax.swing.JFrame {
	/**
	 * Log4j logger. Captcha generation failures go here at error level, service rejections at info
	 * level with code and description, and exceptions from the service calls at error level with
	 * their stack traces.
	 */
	private static Logger logger = Logger.getLogger(MainForm.class);
	/**
	 * Shared application state. It supplies tokenVersion, tokenHandler, dialogShowing and the two
	 * cached progress windows, and it receives the confirmed request data. Nothing in this class
	 * assigns it, so the owner must set it before resetForm, a submit or any key handler runs,
	 * since those dereference it without a null check.
	 */
	ToolCapCtsBCCS tool;
    /**
     * Creates new form MainForm
     */
    public MainForm() {
		// Only builds and lays out the components. The captcha images, version labels and serial
		// are filled in later by resetForm; until then the fields show the texts given in
		// initComponents.
		initComponents();
    }

	/**
	 * Expected text for the key tab captcha. Each successful generateCaptcha replaces it, and
	 * submitKeyGeneration compares the typed captcha against it.
	 */
	private String captchaAnswer = null;
	/**
	 * Expected text for the install tab captcha. generateInstallCaptcha replaces it, and
	 * validateInstallForm compares installCaptchaField against it.
	 */
	private String installCaptchaAnswer = null;
	/**
	 * Builds a new 200x40 captcha, keeps its answer and shows its image in captchaImageLabel. It
	 * also clears the typed captcha and disables the generate button, so after every attempt the
	 * user must type the new captcha before updateGenerateButton can enable the button again. Any
	 * exception is logged and swallowed, so the steps after the failing one, including the button
	 * disable, are skipped.
	 */
	final void generateCaptcha() {
		try {
			// Generate Captcha
			Captcha captcha = new Captcha.Builder(200, 40).addText().addBackground(new GradiatedBackgroundProducer()).addBorder().build();
			// Get answer
			captchaAnswer = captcha.getAnswer();
			// Show image
			BufferedImage bi = captcha.getImage();
			captchaImageLabel.setIcon(new ImageIcon(bi)); 
			// Clear Captcha field
			captchaField.setText("");
			// Disable Genkey button
			generateKeyButton.setEnabled(false);
		} catch (Exception e) { 
			logger.error("Generating Captcha failed", e);
		}
	}

	/**
	 * Install-tab twin of generateCaptcha with the same 200x40 captcha. It stores the answer in
	 * installCaptchaAnswer, shows the image in installCaptchaImageLabel, clears
	 * installCaptchaField and disables installButton. An exception is logged and swallowed, and
	 * the remaining steps are skipped.
	 */
	final void generateInstallCaptcha() {
		try {
			// Generate Captcha
			Captcha captcha = new Captcha.Builder(200, 40).addText().addBackground(new GradiatedBackgroundProducer()).addBorder().build();
			// Get answer
			installCaptchaAnswer = captcha.getAnswer();
			// Show image
			BufferedImage bi = captcha.getImage();
			installCaptchaImageLabel.setIcon(new ImageIcon(bi)); 
			// Clear Captcha field
			installCaptchaField.setText("");
			// Disable install button
			installButton.setEnabled(false);
		} catch (Exception e) { 
			logger.error("Generating Captcha failed", e);
		}
	}  
	/**
	 * Puts an error message under the serial field in errorTextColor. It wraps the field in a line
	 * border of errorBorderColor with 2 px top and bottom and 5 px side padding, the same values
	 * as the field's margin in initComponents. The label text is only ever replaced, never
	 * cleared: the valid path, serialFieldKeyReleased and resetForm only recolour it with
	 * validTextColor and restore the plain titled border.
	 */
	private void setSerialError(String error) {
		this.serialErrorLabel.setText(error);
		this.serialErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.serialField.setBorder(compoundBorder);
	}
	/**
	 * Same error styling as setSerialError, for the request id field. requestKeyGeneration also
	 * calls it, sometimes with the service's own description text rather than a fixed message.
	 */
	private void setRequestIdError(String error) {
		this.requestIdErrorLabel.setText(error);
		this.requestIdErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.requestIdField.setBorder(compoundBorder);
	}
	/**
	 * Same error styling for the tax field. Callers pick the tax code or identity card wording
	 * from the selected radio; orgRadioActionPerformed and personalRadioActionPerformed later swap
	 * that wording in place if the radio changes.
	 */
	private void setTaxError(String error) {
		this.taxErrorLabel.setText(error);
		this.taxErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.taxField.setBorder(compoundBorder);
	}
	/**
	 * Same error styling for the OTP field. It is used for the local OTP format checks in
	 * submitKeyGeneration and when requestKeyGeneration gets the invalid-OTP code from the
	 * service.
	 */
	private void setOtpError(String error) {
		this.otpErrorLabel.setText(error);
		this.otpErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.otpField.setBorder(compoundBorder);
	}
	/**
	 * Same error styling for the key tab captcha field. It is used only by the captcha checks in
	 * submitKeyGeneration.
	 */
	private void setCaptchaError(String error) {
		this.captchaErrorLabel.setText(error);
		this.captchaErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.captchaField.setBorder(compoundBorder);
	}
	/**
	 * Checks the serial, request id and tax fields of the key tab and returns true only if all
	 * three pass. Each field takes the first failing rule in its if-chain, and a passing field has
	 * its label recoloured and its border reset. OTP and captcha are not checked here.
	 * resendButtonActionPerformed, which requests an OTP and sends none, reuses this method as it
	 * is, and submitKeyGeneration adds those two checks itself.
	 */
	final boolean validateKeyGenForm() {
		// valid only ever moves from true to false, so every field below is checked and flagged
		// even after an earlier one fails, and all errors show at once.
		boolean valid = true;
		// Validate Serial
		if (this.serialField.getText() == null || this.serialField.getText().trim().isEmpty()) {
			valid = false;
			// Blank is judged after trimming, so a serial of only spaces counts as missing.
			setSerialError("Bạn chưa nhập Serial Number USB");
		} else if (this.serialField.getText().trim().length() > 20) {
			valid = false;
			// Reached when the trimmed serial is longer than 20 characters, e.g. a 21-character
			// entry.
			setSerialError("Serial Number USB quá dài");
		} else if (("V0".equals(this.tool.tokenVersion) && !Pattern.matches("^[a-zA-Z0-9]+$", this.serialField.getText().trim()))) {
			// Reached only for a V0 token whose trimmed serial contains anything other than ASCII
			// letters and digits, e.g. 'AB-12'.
			valid = false;
			setSerialError("Serial Number USB không đúng định dạng");
		} else if (("V2".equals(this.tool.tokenVersion) && !Pattern.matches("^[0-9]+$", this.serialField.getText().trim()))) {
			// Reached only for a V2 token whose trimmed serial has any non-digit, e.g. 'AB12',
			// which V0 would accept. Tokens of any other version skip the pattern check entirely.
			valid = false;
			setSerialError("Serial Number USB không đúng định dạng");
		} else {
			// A passing serial only gets its label recoloured and the plain titled border
			// restored; the label keeps its last message text.
			this.serialErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
			this.serialField.setBorder(BorderFactory.createTitledBorder(""));
		}

		// Validate Request Id
		if (this.requestIdField.getText() == null || this.requestIdField.getText().trim().isEmpty()) {
			valid = false;
			setRequestIdError("Bạn chưa nhập Mã yêu cầu");
		} else if (this.requestIdField.getText().trim().length() > 10) {
			valid = false;
			// Reached when the trimmed id is longer than 10 characters. Together with the
			// digits-only rule below, this cap bounds the value at 9999999999, well inside Long
			// range, so the Long.valueOf calls in requestKeyGeneration and requestOtp cannot
			// overflow on input that passed here.
			setRequestIdError("Mã yêu cầu quá dài");
		} else if (!Pattern.matches("^[0-9]+$", this.requestIdField.getText().trim())) {
			valid = false;
			// Reached for any non-digit, e.g. '12-34' or a leading minus sign, so a negative id
			// never reaches the service.
			setRequestIdError("Mã yêu cầu chỉ bao gồm các ký tự số");
		} else {
			try { 
				this.requestIdField.getText();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				valid = false;
				setRequestIdError("Mã yêu cầu không hợp lệ");
			}
		} 

		// Validate Tax Code
		if (this.taxField.getText() == null || this.taxField.getText().trim().isEmpty()) {
			valid = false;
			// The tax field has only a required rule and a 20-character cap, with no format check.
			// The message wording follows the radio: orgRadio selected gives the tax code wording,
			// otherwise the identity card wording.
			if (this.orgRadio.isSelected()) {
				setTaxError("Bạn chưa nhập Mã số thuế");
			} else {
				setTaxError("Bạn chưa nhập Số chứng minh thư");
			}
		} else if (this.taxField.getText().trim().length() > 20) {
			// Reached when the trimmed value exceeds 20 characters; a 20-character value still
			// passes.
			valid = false;
			if (this.orgRadio.isSelected()) {
				setTaxError("Mã số thuế quá dài");
			} else {
				setTaxError("Số chứng minh thư quá dài");
			}
		} else {
			this.taxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
			this.taxField.setBorder(BorderFactory.createTitledBorder(""));
		}  

		return valid;
	} 
	
	/**
	 * Install-tab copy of setRequestIdError, styling installRequestIdField and
	 * installRequestIdErrorLabel. requestCertInstall also passes the service description through
	 * it.
	 */
	private void setInstallRequestIdError(String error) {
		this.installRequestIdErrorLabel.setText(error);
		this.installRequestIdErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.installRequestIdField.setBorder(compoundBorder);
	}
	/**
	 * Install-tab copy of setTaxError. Callers pick the wording from installOrgRadio.
	 */
	private void setInstallTaxError(String error) {
		this.installTaxErrorLabel.setText(error);
		this.installTaxErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.installTaxField.setBorder(compoundBorder);
	}
	/**
	 * Install-tab copy of setCaptchaError. It is used only by validateInstallForm.
	 */
	private void setInstallCaptchaError(String error) {
		this.installCaptchaErrorLabel.setText(error);
		this.installCaptchaErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor); 
		LineBorder errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);
		EmptyBorder emptyBorder = new EmptyBorder(2, 5, 2, 5); 
		CompoundBorder compoundBorder = new CompoundBorder(errorBorder, emptyBorder);
		this.installCaptchaField.setBorder(compoundBorder);
	}
	/**
	 * Install-tab validation. It applies the same request id and tax rules as validateKeyGenForm
	 * to the install fields and radio, then checks the captcha, since this tab has no separate
	 * submit-time captcha check. Every field is checked even after an earlier failure, and the
	 * method returns true only if none failed.
	 */
	private boolean validateInstallForm() {
		boolean valid = true; 
		// Validate RequestId
		if (this.installRequestIdField.getText() == null || this.installRequestIdField.getText().trim().isEmpty()) {
			valid = false;
			setInstallRequestIdError("Bạn chưa nhập Mã yêu cầu");
		} else if (this.installRequestIdField.getText().trim().length() > 10) {
			// Same 10-character cap as the key tab, keeping the later Long.valueOf in
			// requestCertInstall within range.
			valid = false;
			setInstallRequestIdError("Mã yêu cầu quá dài");
		} else if (!Pattern.matches("^[0-9]+$", this.installRequestIdField.getText().trim())) {
			// Any non-digit fails here, so the parse in requestCertInstall only ever sees 1 to 10
			// digits.
			valid = false;
			setInstallRequestIdError("Mã yêu cầu chỉ bao gồm các ký tự số");
		} else {
			try { 
				this.installRequestIdField.getText();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				valid = false;
				setInstallRequestIdError("Mã yêu cầu không hợp lệ");
			}
		} 
		// Validate Tax Code
		if (this.installTaxField.getText() == null || this.installTaxField.getText().trim().isEmpty()) {
			valid = false;
			// Wording follows installOrgRadio, not the key tab radio, because the two tabs keep
			// separate segment selections.
			if (this.installOrgRadio.isSelected()) {
				setInstallTaxError("Bạn chưa nhập Mã số thuế");
			} else {
				setInstallTaxError("Bạn chưa nhập Số chứng minh thư");
			}
		} else if (this.installTaxField.getText().trim().length() > 20) {
			valid = false;
			if (this.installOrgRadio.isSelected()) {
				setInstallTaxError("Mã số thuế quá dài");
			} else {
				setInstallTaxError("Số chứng minh thư quá dài");
			}
		} else {
			this.installTaxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
			this.installTaxField.setBorder(BorderFactory.createTitledBorder(""));
		} 

		// Validate Captcha
		if (this.installCaptchaField.getText() == null || this.installCaptchaField.getText().trim().isEmpty()) {
			// Blank after trimming counts as missing.
			valid = false;
			setInstallCaptchaError("Bạn chưa nhập Mã Captcha");
		} else if (installCaptchaAnswer != null && !installCaptchaAnswer.equals(this.installCaptchaField.getText())) {
			// The typed text must equal installCaptchaAnswer exactly, case included, e.g. 'AbC'
			// fails against an answer of 'abc'.
			valid = false;
			setInstallCaptchaError("Mã Captcha không chính xác");
		} else { 
			this.installCaptchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
			this.installCaptchaField.setBorder(BorderFactory.createTitledBorder(""));
		}
		
		return valid;
	}
	/**
	 * Sends the key tab's request id, customer type, customer code, OTP and serial to
	 * CaRequestClient.requestCertByOtp and interprets the reply. It returns true only when the
	 * error code is the success code and a non-empty trans id is present; it then copies the
	 * values and the trans id into tool for the key step. Known rejection codes put an inline
	 * message next to the field concerned and return false without a dialog. Any other failure,
	 * including a null reply or an exception, shows a modal message instead.
	 */
	private boolean requestKeyGeneration() {
		RequestToolGetCertResponse response = null;
		try {
			String sessionId = "";
			// The field already passed validateKeyGenForm's 1-to-10-digit rule before
			// submitKeyGeneration called this, so the parse succeeds. An exception here would
			// still be caught below and shown as the connection message.
			Long requestId = Long.valueOf(this.requestIdField.getText().trim());
			// CUST_TYPE_1 stands for the organisation radio and CUST_TYPE_2 for the personal
			// radio. submitKeyGeneration uses the same mapping to choose the segment label.
			Long custType = RequestConstants.CUST_TYPE_1;
			if (this.personalRadio.isSelected()) {
				custType = RequestConstants.CUST_TYPE_2;
			}
			String customerCode = this.taxField.getText().trim();
			String otp = this.otpField.getText().trim(); 
			String serialNumber = this.serialField.getText().trim(); 
			response = CaRequestClient.requestCertByOtp(sessionId, requestId, custType, customerCode, otp, serialNumber); 
			// A null reply is treated like an unreachable service, and the dialog asks the user to
			// check the Internet connection.
			if (response == null) { 
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa: Response = null"); 
				// dialogShowing is raised only while the modal dialog is open. showMessageDialog
				// blocks until it is dismissed, so the flag is lowered right after it, and
				// updateGenerateButton drops key releases while it is raised.
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE);
				tool.dialogShowing = false;
				return false;
			}
			// A missing error code is handled apart from a non-success code so the dialog can name
			// which reply field was absent.
			if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {  
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa: ErrorCode = null or empty");
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa với BCCS (ErrorCode = null or empty).","Thông báo", JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else if (!ResultCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) { 
				// A non-success code is logged with its description, then matched against the
				// known codes in order. The first match writes an inline message next to the field
				// it concerns (request id, OTP, serial or tax) and returns without a dialog; the
				// caller then shows the banner.
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa: ErrorCode = " + response.getErrorCode() + ".\nDescription:" + response.getDescription());
				if (ResultCode.ERR_TOOL_003_INVALID_REQUEST_ID.code.equals(response.getErrorCode())) { 
					// For an invalid request id the service's own description is shown verbatim
					// instead of a fixed message.
					this.setRequestIdError(response.getDescription());
					return false;
				} else if (ResultCode.ERR_TOOL_005_INVALID_OTP.code.equals(response.getErrorCode())) { 
					this.setOtpError("Mã OTP không hợp lệ");
					return false;
				} else if (ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Yêu cầu chưa được phê duyệt");
					return false;
				} else if (ResultCode.ERR_TOOL_007_REQUEST_WAS_CANCELED.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Yêu cầu đã hủy");
					return false;
				} else if (ResultCode.ERR_TOOL_008_REQUEST_WAS_CLOSED.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Yêu cầu đã đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_014_INVALID_TYPE_CODE.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Yêu cầu đã đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Trạng thái yêu cầu không hợp lệ");
					return false;
				} else if (ResultCode.ERR_TOOL_016_INVALID_SERIAL_USB.code.equals(response.getErrorCode())) { 
					this.setSerialError("Serial của USB không nằm trong kho NV");
					return false;
				} else if (ResultCode.ERR_TOOL_018_REQUEST_HASNOT_BEEN_CLOSED.code.equals(response.getErrorCode())) { 
					this.setRequestIdError("Yêu cầu chưa được đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_020_INVALID_CUSTOMER_CODE.code.equals(response.getErrorCode())) { 
					// The wording follows the radio that is selected now, which is the one whose
					// type was just sent, because the fields and radio are read in the same
					// event-thread call.
					if (this.orgRadio.isSelected()) {
						this.setTaxError("Mã số thuế không đúng");
					} else {
						this.setTaxError("Số chứng minh thư không đúng");
					}
					return false;
				}
				// Codes without an inline mapping fall through to a dialog showing the raw code
				// and description. Each is wrapped at 60 characters by WordUtils.wrap so long
				// service text does not make an overly wide dialog.
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa với BCCS.\n"
						+ "- Mã lỗi: " + WordUtils.wrap(response.getErrorCode(), 60) + "\n"
						+ "- Mô tả lỗi: " + WordUtils.wrap(response.getDescription(), 60),"Thông báo",
						JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else { 
				// A success code without a trans id still fails, because the trans id is what gets
				// stored as tool.certId for the key step.
				if (response.getTransId() == null || response.getTransId().isEmpty()) {
					logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa: TransId = null or empty");
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa với BCCS (TransId = null or empty)","Thông báo", JOptionPane.INFORMATION_MESSAGE);	
					tool.dialogShowing = false;
					return false;
				} 
				String transId = response.getTransId();
				// tool is written only after every check has passed, so a failed attempt leaves
				// the values from the last successful call in place.
				this.tool.requestId = requestId;
				this.tool.custType = custType;
				this.tool.customerCode = customerCode;
				this.tool.certId = transId;
				this.tool.serialNumber = serialNumber;
				return true;
			}
		} catch (Exception e) { 
			// Any exception, from parsing, the client call or the reply getters, ends here: the
			// connection dialog is shown, the stack trace is logged and false is returned.
			tool.dialogShowing = true;
			JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu sinh khóa với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE); 
			tool.dialogShowing = false;
			logger.error(e.getMessage(), e); 
			return false;
		}
	}
	
	/**
	 * Asks CaRequestClient.requestCertInfo to start an OTP for the key tab's request id, customer
	 * type and customer code; no serial and no OTP are sent. On the success code it stores those
	 * three values on tool and returns true, and resendButtonActionPerformed then shows the
	 * confirmation. Unlike requestKeyGeneration, most rejection codes here open a dialog with a
	 * ResultCode message or the service description. Only the invalid customer code marks a field
	 * inline.
	 */
	final boolean requestOtp() {
		RequestToolGetCertResponse response = null;
		try { 
			String sessionId = "";
			Long requestId = Long.valueOf(this.requestIdField.getText().trim());
			Long custType = RequestConstants.CUST_TYPE_1;
			if (this.personalRadio.isSelected()) {
				custType = RequestConstants.CUST_TYPE_2;
			}
			String customerCode = this.taxField.getText().trim(); 
			response = CaRequestClient.requestCertInfo(sessionId, requestId, custType, customerCode); 
			if (response == null) { 
				logger.info("Có lỗi xảy ra trong quá trình khởi tạo mã OTP: Response = null"); 
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình khởi tạo mã OTP với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE);
				tool.dialogShowing = false;
				return false;
			}
			if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) { 
				logger.info("Có lỗi xảy ra trong quá trình khởi tạo mã OTP: ErrorCode = null or empty");
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình khởi tạo mã OTP với BCCS (ErrorCode = null or empty).","Thông báo", JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else if (!ResultCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) { 
				// Known codes are checked in order. Each except ERR_TOOL_020 shows its own dialog,
				// and unknown codes reach the generic dialog below with the wrapped raw code and
				// description.
				logger.info("Có lỗi xảy ra trong quá trình khởi tạo mã OTP: ErrorCode = " + response.getErrorCode() + ".\nDescription:" + response.getDescription());		
				if (ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, ResultCode.ERR_TOOL_002_INVALID_DATA_SIGNATURE.message,"Thông báo",JOptionPane.INFORMATION_MESSAGE);			 
					tool.dialogShowing = false;
					return false;
				} else if (ResultCode.ERR_TOOL_003_INVALID_REQUEST_ID.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, response.getDescription(),"Thông báo",JOptionPane.INFORMATION_MESSAGE);
					tool.dialogShowing = false;
					return false;
				} else if (ResultCode.ERR_TOOL_004_INVALID_CUST_TYPE.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, ResultCode.ERR_TOOL_004_INVALID_CUST_TYPE.message,"Thông báo",JOptionPane.INFORMATION_MESSAGE);
					tool.dialogShowing = false;
					return false;
				} else if (ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED.message,"Thông báo",JOptionPane.INFORMATION_MESSAGE);
					tool.dialogShowing = false;
					return false;
				} else if (ResultCode.ERR_TOOL_010_LAKE_OF_INFO.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, ResultCode.ERR_TOOL_010_LAKE_OF_INFO.message,"Thông báo",JOptionPane.INFORMATION_MESSAGE);
					tool.dialogShowing = false;
					return false;
				} else if (ResultCode.ERR_TOOL_020_INVALID_CUSTOMER_CODE.code.equals(response.getErrorCode())) { 
					if (this.orgRadio.isSelected()) {
						this.setTaxError("Mã số thuế không đúng");
					} else {
						this.setTaxError("Số chứng minh thư không đúng");
					}
					return false;
				} else if (ResultCode.ERR_TOOL_023_ERROR_GEN_OTP.code.equals(response.getErrorCode())) { 
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, ResultCode.ERR_TOOL_023_ERROR_GEN_OTP.message,"Thông báo",JOptionPane.INFORMATION_MESSAGE);
					tool.dialogShowing = false;
					return false;
				}
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình khởi tạo mã OTP với BCCS.\n"
						+ "- Mã lỗi: " + WordUtils.wrap(response.getErrorCode(), 60) + "\n"
						+ "- Mô tả lỗi: " + WordUtils.wrap(response.getDescription(), 60),"Thông báo",
						JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else {
				// No trans id is required for an OTP request. Only request id, customer type and
				// code are stored, so tool.serialNumber and tool.certId keep whatever the last key
				// request left.
				this.tool.requestId = requestId;
				this.tool.custType = custType;
				this.tool.customerCode = customerCode;
				return true;
			}
		} catch (Exception e) { 
			tool.dialogShowing = true;
			JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình khởi tạo mã OTP với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE);
			tool.dialogShowing = false;
			logger.error(e.getMessage(), e); 
			return false;
		}
	}
	
	/**
	 * Install-tab counterpart of requestKeyGeneration. It sends the install request id, customer
	 * type and customer code to CaRequestClient.requestCertStatus. Success needs the success code,
	 * a non-empty trans id and a non-empty cert; only then are all five values stored in tool's
	 * install fields for the install step. Known rejection codes mark the install request id or
	 * tax field inline. Anything else, including a null reply or an exception, shows a modal
	 * dialog.
	 */
	private boolean requestCertInstall() {
		RequestToolGetCertResponse response = null;
		try {
			String sessionId = "";
			// validateInstallForm has already limited this text to 1 to 10 digits, so the parse
			// fits in a Long.
			Long requestId = Long.valueOf(this.installRequestIdField.getText().trim());
			Long custType = RequestConstants.CUST_TYPE_1;
			if (this.installPersonalRadio.isSelected()) {
				custType = RequestConstants.CUST_TYPE_2;
			}
			String customerCode = this.installTaxField.getText().trim(); 
			response = CaRequestClient.requestCertStatus(sessionId, requestId, custType, customerCode); 
			if (response == null) {  
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS: Response = null");
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			}
			if (response.getErrorCode() == null || response.getErrorCode().isEmpty()) {  
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS: ErrorCode = null or empty");
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS v"
						+ "ới BCCS (ErrorCode = null or empty).","Thông báo", JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else if (!ResultCode.SUCCESS_TOOL_00.code.equals(response.getErrorCode())) { 
				logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS: ErrorCode = " + response.getErrorCode() + "\nDescription:" + response.getDescription());
				// The inline codes are those of requestKeyGeneration without the OTP and serial
				// ones, since neither value is sent here.
				if (ResultCode.ERR_TOOL_003_INVALID_REQUEST_ID.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError(response.getDescription());
					return false;
				} else if (ResultCode.ERR_TOOL_006_REQUEST_HASNOT_BEEN_APPROVED.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Yêu cầu chưa được phê duyệt");
					return false;
				} else if (ResultCode.ERR_TOOL_007_REQUEST_WAS_CANCELED.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Yêu cầu đã hủy");
					return false;
				} else if (ResultCode.ERR_TOOL_008_REQUEST_WAS_CLOSED.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Yêu cầu đã đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_014_INVALID_TYPE_CODE.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Yêu cầu đã đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_015_INVALID_STATUS_OF_REQUEST.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Trạng thái yêu cầu không hợp lệ");
					return false;
				} else if (ResultCode.ERR_TOOL_018_REQUEST_HASNOT_BEEN_CLOSED.code.equals(response.getErrorCode())) { 
					this.setInstallRequestIdError("Yêu cầu chưa được đóng");
					return false;
				} else if (ResultCode.ERR_TOOL_020_INVALID_CUSTOMER_CODE.code.equals(response.getErrorCode())) { 
					if (this.installOrgRadio.isSelected()) {
						this.setInstallTaxError("Mã số thuế không đúng");
					} else {
						this.setInstallTaxError("Số chứng minh thư không đúng");
					}
					return false;
				}
				tool.dialogShowing = true;
				JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS.\n"
						+ "- Mã lỗi: " + WordUtils.wrap(response.getErrorCode(), 60) + "\n"
						+ "- Mô tả lỗi: " + WordUtils.wrap(response.getDescription(), 60),"Thông báo",
						JOptionPane.INFORMATION_MESSAGE); 
				tool.dialogShowing = false;
				return false;
			} else { 
				if (response.getTransId() == null || response.getTransId().isEmpty()) {
					logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS: TransId = null or empty");
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS (TransId = null or empty)","Thông báo", JOptionPane.INFORMATION_MESSAGE);	
					tool.dialogShowing = false;
					return false;
				} 
				String transId = response.getTransId();
				// The cert payload is checked after the trans id; either one being null or empty
				// stops the install before anything is stored on tool.
				if (response.getCert() == null || response.getCert().isEmpty()) {
					logger.info("Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS: Cert = null or empty");
					tool.dialogShowing = true;
					JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS (Cert = null or empty)","Thông báo", JOptionPane.INFORMATION_MESSAGE);	
					tool.dialogShowing = false;
					return false;
				}
				String cert = response.getCert(); 
				// Stored on the install fields of tool, kept apart from the key tab's requestId,
				// custType and customerCode, so one tab's request does not overwrite the other's.
				this.tool.installRequestId = requestId;
				this.tool.installCustType = custType;
				this.tool.installCustomerCode = customerCode;
				this.tool.installTransId = transId;
				this.tool.installCert = cert; 
				return true;
			} 
		} catch (Exception e) { 
			tool.dialogShowing = true;
			JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình xác thực yêu cầu cài đặt CTS với BCCS.\nVui lòng kiểm tra kết nối Internet.","Thông báo", JOptionPane.INFORMATION_MESSAGE);	
			tool.dialogShowing = false;
			logger.error(e.getMessage(), e);
			return false;
		}
	}  
	
	/**
	 * Turns the key tab banner into its error state. It first restores the key-generation message,
	 * because showOtpError may have changed it, then sets the banner colour used in initComponents
	 * and loads the error icon from the classpath.
	 */
	public final void showKeyGenError() {
		errorMessageLabel.setText("Sinh khóa không thành công");
		errorPanel.setBackground(new Color(241, 115, 115));
        errorIcon.setIcon(new ImageIcon(getClass().getResource("/images/error.png")));
	}
	/**
	 * Hides the banner by painting it white and removing the icon. The message label keeps its
	 * text; it disappears only because initComponents gave it a white foreground, which now
	 * matches the white background.
	 */
	private void hideKeyGenError() {
		errorPanel.setBackground(Color.white);
        errorIcon.setIcon(null);
	}
	/**
	 * Same banner as showKeyGenError but with the OTP failure message. A later showKeyGenError
	 * puts the key message back.
	 */
	final void showOtpError() {
		errorMessageLabel.setText("Khởi tạo mã OTP không thành công");
		errorPanel.setBackground(new Color(241, 115, 115));
        errorIcon.setIcon(new ImageIcon(getClass().getResource("/images/error.png")));
	}
	/**
	 * Send request
	 */
	final void submitKeyGeneration() {
		// Runs validateKeyGenForm first, then adds the OTP and captcha checks, so every invalid
		// field is flagged in one pass. The OTP must be 1 to 20 digits after trimming, e.g.
		// '123456' passes and '12a456' fails the pattern. A passing OTP is not restyled here,
		// since otpFieldKeyReleased already restores its look on each key release. If anything
		// fails, the banner shows and the method returns before the service is called.
		boolean valid = validateKeyGenForm();
		// Validate Otp
		if (this.otpField.getText() == null || this.otpField.getText().trim().isEmpty()) {
			valid = false;
			setOtpError("Bạn chưa nhập Mã OTP");
		} else if (this.otpField.getText().trim().length() > 20) {
			valid = false;
			setOtpError("Mã OTP quá dài");
		}  else if (!Pattern.matches("^[0-9]+$", this.otpField.getText().trim())) {
			valid = false;
			setOtpError("Mã OTP sai định dạng");
		} 
		// Validate Captcha
		if (this.captchaField.getText() == null || this.captchaField.getText().trim().isEmpty()) {
			valid = false;
			setCaptchaError("Bạn chưa nhập Mã Captcha");
		} else if (captchaAnswer != null && !captchaAnswer.equals(this.captchaField.getText())) {
			// Reached when the typed captcha differs from captchaAnswer, with case counted, e.g.
			// 'AbC' against 'abc'.
			valid = false;
			setCaptchaError("Mã Captcha không chính xác");
		} else {
			this.captchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
			this.captchaField.setBorder(BorderFactory.createTitledBorder(""));
		}

		if (!valid) { 
			this.showKeyGenError();
			return;
		}
		// The banner is reset before the service call. If requestKeyGeneration fails, it has
		// already shown its inline message or dialog, and the banner is turned back on.
		this.hideKeyGenError();  
		// Gọi service sang BCCS để xác thực SN của USB, mã yêu cầu, mã số thuế/CMND và mã OTP
		if (!this.requestKeyGeneration()) {
			this.showKeyGenError();  
			return;
		}

		// Sinh khóa xuống USB  
		if (this.tool.generateKeyForm == null) { 
			// The progress window is created once and cached on tool, so later attempts reuse it
			// and only refresh its labels and progress below. DO_NOTHING_ON_CLOSE makes its
			// title-bar close button do nothing.
			this.tool.generateKeyForm = new ProcessGenerateKeyForm();
			this.tool.generateKeyForm.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			this.tool.generateKeyForm.toolCapCts = this.tool;
			// This icon is read from a file path relative to the working directory, not from the
			// classpath as the button icons are. It only appears when the program runs from a
			// folder that contains images/.
			ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
			this.tool.generateKeyForm.setIconImage(icon.getImage()); 
			this.tool.generateKeyForm.setTitle("AcmeSign Tool Version 1.0");
		}

		// Calculate the frame location
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - this.tool.generateKeyForm.getWidth()) / 2;
		// Together with x above, centres the window by integer division. For example, on a
		// 1920x1080 screen a 600x400 window gets x = (1920-600)/2 = 660 and y = (1080-400)/2 =
		// 340.
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - this.tool.generateKeyForm.getHeight()) / 2; 
		// Set the new frame location
		this.tool.generateKeyForm.setLocation(x, y);
		// The labels are filled from tool, not from the text fields, so they show the values
		// requestKeyGeneration just stored after the service accepted them; requestId is therefore
		// non-null here.
		this.tool.generateKeyForm.requestCodeValueLabel.setText(this.tool.requestId.toString());
		if (RequestConstants.CUST_TYPE_1.equals(this.tool.custType)) {
			this.tool.generateKeyForm.segmentValueLabel.setText("Tổ chức");
		} else {
			this.tool.generateKeyForm.segmentValueLabel.setText("Cá nhân");
		}
		this.tool.generateKeyForm.taxCodeValueLabel.setText(this.tool.customerCode);
		this.tool.generateKeyForm.versionLabel.setText(this.tool.tokenVersion); 
		this.tool.generateKeyForm.serialNumberValueLabel.setText(this.tool.serialNumber);
		// Progress and status text are reset each time because a reused window would otherwise
		// show the end state of the previous run.
		this.tool.generateKeyForm.progressBar.setValue(0);
		this.tool.generateKeyForm.percentLabel.setText("0%");
		this.tool.generateKeyForm.processingInfoLabel.setText("");

		// Display the window.
		this.tool.generateKeyForm.setVisible(true); 

		// The key work runs on its own thread so the event thread stays free to repaint the
		// progress window. This form hides itself right after starting it and keeps no reference
		// to the thread.
		Thread generateKeyThread = new Thread(new GenerateKeyTask(this.tool));
		generateKeyThread.start();
		
		this.setVisible(false);
	} 
	
	/**
	 * Submits on Enter, otherwise enables the generate button once all fields are filled
	 */
	private void updateGenerateButton(KeyEvent evt) {
		// Key releases are dropped while a modal message from this form is open, as signalled by
		// tool.dialogShowing.
		if (this.tool.dialogShowing) {
			return;
		}
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter submits only if the button is already enabled, which means an earlier
			// non-Enter key release found all five fields non-blank. The captcha is then
			// regenerated whatever the outcome, which disables the button again.
			if (generateKeyButton.isEnabled()) {
				submitKeyGeneration();
				// Generate Captcha image
				generateCaptcha();
			}
		} else {
			// Any other key hides the banner and recomputes the button. The checks only test for
			// non-blank trimmed text and leave format rules to the submit path. The chain stops at
			// the first blank field, e.g. a blank serial disables the button without looking
			// further.
			this.hideKeyGenError();  
			boolean enabled = true;

			if (this.serialField.getText() == null || this.serialField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.requestIdField.getText() == null || this.requestIdField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.taxField.getText() == null || this.taxField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.otpField.getText() == null || this.otpField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.captchaField.getText() == null || this.captchaField.getText().trim().isEmpty()) {
				enabled = false;
			}
			this.generateKeyButton.setEnabled(enabled);
		}
	} 
	/**
	 * Shows the install banner with its fixed message from initComponents; no code here changes
	 * that message text.
	 */
	public final void showInstallError() {
		installErrorPanel.setBackground(new Color(241, 115, 115));
        installErrorIcon.setIcon(new ImageIcon(getClass().getResource("/images/error.png")));
	}
	/**
	 * Same white-on-white hiding as hideKeyGenError: the message text stays and only matches the
	 * background.
	 */
	private void hideInstallError() {
		installErrorPanel.setBackground(Color.white);
        installErrorIcon.setIcon(null);
	}
	/**
	 * Send request
	 */
	final void submitCertInstall() {
		// All install checks, captcha included, live in validateInstallForm. A failure shows the
		// banner and returns before the service is called.
		boolean valid = validateInstallForm();
		if (!valid) { 
			this.showInstallError();
			return;
		}
		// Reset before the call. If requestCertInstall fails, it has already shown its inline
		// message or dialog, and the banner returns.
		this.hideInstallError();  
		// Gọi service sang BCCS để xác thực mã yêu cầu, mã số thuế/CMND
		if (!this.requestCertInstall()) {
			this.showInstallError();  
			return;
		}

		// Cài đặt CTS xuống USB  
		if (this.tool.importCertForm == null) {
			// Created once and cached on tool like the key progress window. Its close button does
			// nothing, and it gets the same working-directory icon file.
			this.tool.importCertForm = new ProcessImportCertForm();
			this.tool.importCertForm.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			this.tool.importCertForm.tool = this.tool;
			ImageIcon icon = new ImageIcon("images/ic_viettel_32.png");
			this.tool.importCertForm.setIconImage(icon.getImage()); 
			this.tool.importCertForm.setTitle("AcmeSign Tool Version 1.0");
		}

		// Calculate the frame location
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - this.tool.importCertForm.getWidth()) / 2;
		// Centres the window the same way as the key path, e.g. (1920-600)/2 = 660 horizontally
		// for a 600 px wide window.
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - this.tool.importCertForm.getHeight()) / 2; 
		// Set the new frame location
		this.tool.importCertForm.setLocation(x, y);
		// Filled from the install fields on tool that requestCertInstall just stored, so
		// installRequestId is non-null here.
		this.tool.importCertForm.requestCodeValueLabel.setText(this.tool.installRequestId.toString());
		if (RequestConstants.CUST_TYPE_1.equals(this.tool.installCustType)) {
			this.tool.importCertForm.segmentValueLabel.setText("Tổ chức");
		} else {
			this.tool.importCertForm.segmentValueLabel.setText("Cá nhân");
		}
		this.tool.importCertForm.taxCodeValueLabel.setText(this.tool.installCustomerCode);
		this.tool.importCertForm.versionLabel.setText(this.tool.tokenVersion); 
		this.tool.importCertForm.progressBar.setValue(0);
		this.tool.importCertForm.percentLabel.setText("0%");
		this.tool.importCertForm.infoLabel.setText(""); 

		// Display the window.
		this.tool.importCertForm.setVisible(true); 

		// The install work runs on its own thread, and this frame is hidden right after the thread
		// starts.
		Thread installCertThread = new Thread(new ImportCertTask(this.tool));
		installCertThread.start();

		this.setVisible(false);
	} 
	/**
	 * Submits on Enter, otherwise enables the install button once all fields are filled
	 */
	private void updateInstallButton(KeyEvent evt) {
		// Dropped while a modal message is open, as in updateGenerateButton.
		if (this.tool.dialogShowing) {
			return;
		}
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter submits only when installButton is already enabled. The install captcha is
			// then regenerated, which disables the button until the fields are filled again.
			if (installButton.isEnabled()) {
				submitCertInstall();
				// Generate Captcha image
				generateInstallCaptcha();
			}
		} else {
			// Three fields must be non-blank here; format and captcha correctness are left to
			// validateInstallForm.
			this.hideInstallError();  
			boolean enabled = true;

			if (this.installRequestIdField.getText() == null || this.installRequestIdField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.installTaxField.getText() == null || this.installTaxField.getText().trim().isEmpty()) {
				enabled = false;
			} else if (this.installCaptchaField.getText() == null || this.installCaptchaField.getText().trim().isEmpty()) {
				enabled = false;
			}
			this.installButton.setEnabled(enabled);
		}
	} 
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel if it is available */
        try {
            // Switches to Nimbus when it is installed and otherwise keeps the default look and
            // feel. Any failure is only logged through java.util.logging, not the class's Log4j
            // logger, and startup continues.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MainForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MainForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MainForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() { 
            	// Creates and shows the frame on the event dispatch thread, where Swing components
            	// are meant to be built.
            	new MainForm().setVisible(true); 
            }
        });
    }
    /**
     * Returns both tabs to their starting state for the token currently described by tool. It
     * clears every input, recolours every error label, resets borders, selects the organisation
     * radio with its tax-code wording, hides both banners and makes fresh captchas. Both captcha
     * calls also disable their submit buttons, so the form starts with neither button usable until
     * the fields are filled.
     */
    public final void resetForm() {
		// Tab Generate key 
		this.serialField.setText(""); 
		this.serialErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.serialField.setBorder(BorderFactory.createTitledBorder("")); 
		this.versionLabel.setText(this.tool.tokenVersion);
		String serialNumber = this.tool.tokenHandler.getSerialNumber();
		// The version branches run only when both the version and the token's serial are
		// non-empty; otherwise the field just gets whatever serial came back and keeps its
		// editable state. V1, V4, V5 and V7 show the token serial read-only. V0 and V2 clear it
		// for manual entry, matching the formats validateKeyGenForm enforces for those two. Any
		// other version keeps the serial and the previous editable state.
		if (this.tool.tokenVersion != null && !this.tool.tokenVersion.isEmpty() && serialNumber != null && !serialNumber.isEmpty()) {
			if ("V1".equals(this.tool.tokenVersion) || "V4".equals(this.tool.tokenVersion) || "V5".equals(this.tool.tokenVersion) || "V7".equals(this.tool.tokenVersion)) {
				this.serialField.setEditable(false);
			} else if ("V3".equals(this.tool.tokenVersion) && serialNumber.length() > 3) {
				// Only for a V3 serial longer than three characters: the first three are dropped,
				// e.g. 'ABC12345' becomes '12345', and the field is locked. A V3 serial of three
				// characters or fewer is shown unchanged.
				serialNumber = serialNumber.substring(3);
				this.serialField.setEditable(false);
			} else if ("V0".equals(this.tool.tokenVersion) || "V2".equals(this.tool.tokenVersion)) {
				// The token's serial is discarded so the user types it, and validateKeyGenForm
				// then applies the V0 or V2 pattern.
				serialNumber = "";
				this.serialField.setEditable(true);
			}
		}
		this.serialField.setText(serialNumber);
		this.requestIdField.setText("");
		this.requestIdErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.requestIdField.setBorder(BorderFactory.createTitledBorder("")); 
		// Selecting the radio in code does not fire its action listener, so the tax label wording
		// is set explicitly on the next line.
		this.orgRadio.setSelected(true);
		this.taxLabel.setText("Mã số thuế");
		this.taxField.setText("");
		this.taxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.taxField.setBorder(BorderFactory.createTitledBorder("")); 
		this.otpField.setText("");
		this.otpErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.otpField.setBorder(BorderFactory.createTitledBorder("")); 
		this.captchaField.setText("");
		this.captchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.captchaField.setBorder(BorderFactory.createTitledBorder("")); 
		// hideKeyGenError runs before generateCaptcha. The new captcha clears the field again and
		// disables the generate button.
		this.hideKeyGenError();
		this.generateCaptcha();
		// Tab Install cert
		this.installVersionLabel.setText(this.tool.tokenVersion);
		this.installRequestIdField.setText("");
		this.installRequestIdErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.installRequestIdField.setBorder(BorderFactory.createTitledBorder("")); 
		this.installOrgRadio.setSelected(true);
		this.installTaxLabel.setText("Mã số thuế");
		this.installTaxField.setText("");
		this.installTaxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.installTaxField.setBorder(BorderFactory.createTitledBorder("")); 
		this.installCaptchaField.setText("");
		this.installCaptchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor); 
		this.installCaptchaField.setBorder(BorderFactory.createTitledBorder("")); 
		this.hideInstallError();
		this.generateInstallCaptcha();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Builds both tabs with GroupLayout: tab one holds the key form, tab two the install form,
        // and both sit in tabbedPane inside tab1Panel, which fills the frame. Each text field
        // forwards key releases, and each button and radio forwards actions, to the handler
        // methods below; that wiring is how input reaches validation. The texts and colours set
        // here are only the starting look, and resetForm overwrites the field texts and error
        // label colours.
        keyTypeGroup = new javax.swing.ButtonGroup();
        installKeyTypeGroup = new javax.swing.ButtonGroup();
        tab1Panel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        tab1Content = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        serialLabel = new javax.swing.JLabel();
        serialMarkLabel = new javax.swing.JLabel();
        serialErrorLabel = new javax.swing.JLabel();
        serialField = new javax.swing.JTextField();
        requestIdLabel = new javax.swing.JLabel();
        requestIdMarkLabel = new javax.swing.JLabel();
        requestIdField = new javax.swing.JTextField();
        requestIdErrorLabel = new javax.swing.JLabel();
        customerLabel = new javax.swing.JLabel();
        customerMarkLabel = new javax.swing.JLabel();
        orgRadio = new javax.swing.JRadioButton();
        personalRadio = new javax.swing.JRadioButton();
        taxLabel = new javax.swing.JLabel();
        taxIdMarkLabel = new javax.swing.JLabel();
        taxField = new javax.swing.JTextField();
        taxErrorLabel = new javax.swing.JLabel();
        otpErrorLabel = new javax.swing.JLabel();
        otpLabel = new javax.swing.JLabel();
        otpMarkLabel = new javax.swing.JLabel();
        otpField = new javax.swing.JTextField();
        captchaImageLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();
        generateKeyButton = new javax.swing.JButton();
        errorPanel = new javax.swing.JPanel();
        errorMessageLabel = new javax.swing.JLabel();
        errorIcon = new javax.swing.JLabel();
        captchaLabel = new javax.swing.JLabel();
        captchaMarkLabel = new javax.swing.JLabel();
        captchaField = new javax.swing.JTextField();
        captchaErrorLabel = new javax.swing.JLabel();
        captchaRefreshButton = new javax.swing.JButton();
        resendButton = new javax.swing.JButton();
        tab2Content = new javax.swing.JPanel();
        installTitleLabel = new javax.swing.JLabel();
        installVersionLabel = new javax.swing.JLabel();
        installErrorPanel = new javax.swing.JPanel();
        installErrorMessageLabel = new javax.swing.JLabel();
        installErrorIcon = new javax.swing.JLabel();
        installRequestIdLabel = new javax.swing.JLabel();
        installRequestIdMarkLabel = new javax.swing.JLabel();
        installRequestIdField = new javax.swing.JTextField();
        installRequestIdErrorLabel = new javax.swing.JLabel();
        installCustomerLabel = new javax.swing.JLabel();
        installCustomerMarkLabel = new javax.swing.JLabel();
        installOrgRadio = new javax.swing.JRadioButton();
        installPersonalRadio = new javax.swing.JRadioButton();
        installTaxLabel = new javax.swing.JLabel();
        installTaxMarkLabel = new javax.swing.JLabel();
        installTaxField = new javax.swing.JTextField();
        installTaxErrorLabel = new javax.swing.JLabel();
        installCaptchaImageLabel = new javax.swing.JLabel();
        installCaptchaLabel = new javax.swing.JLabel();
        installCaptchaMarkLabel = new javax.swing.JLabel();
        installCaptchaField = new javax.swing.JTextField();
        installCaptchaErrorLabel = new javax.swing.JLabel();
        installCloseButton = new javax.swing.JButton();
        installButton = new javax.swing.JButton();
        installCaptchaRefreshButton = new javax.swing.JButton();

        // EXIT_ON_CLOSE exits the JVM when the window is closing. The listener added next is tied
        // to the later windowClosed event, which follows a dispose, and calls formWindowClosed.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        // The size is fixed because the layouts below use fixed pixel sizes, such as 250 px fields
        // and a 530 px height.
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        tab1Panel.setBackground(new java.awt.Color(255, 255, 255));
        tab1Panel.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
        tab1Panel.setPreferredSize(new java.awt.Dimension(600, 500));

        tabbedPane.setBackground(new java.awt.Color(255, 255, 255));
        tabbedPane.setForeground(new java.awt.Color(33, 33, 33));
        tabbedPane.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N

        tab1Content.setBackground(new java.awt.Color(255, 255, 255));
        tab1Content.setPreferredSize(new java.awt.Dimension(595, 597));

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        titleLabel.setForeground(new java.awt.Color(33, 33, 33));
        titleLabel.setText("Sinh khóa cho USB Token AcmeSign:");

        versionLabel.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        versionLabel.setForeground(new java.awt.Color(51, 153, 255));
        versionLabel.setText("V1");

        serialLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        serialLabel.setText("Serial Number USB");

        serialMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        serialMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        serialMarkLabel.setText("*");

        serialErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        serialErrorLabel.setText("Bạn chưa nhập Serial Number USB");

        serialField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        // resetForm replaces this text with the token serial or an empty string.
        serialField.setText("1231231231231231231");
        serialField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        serialField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        serialField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                serialFieldKeyReleased(evt);
            }
        });

        requestIdLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        requestIdLabel.setText("Mã yêu cầu");

        requestIdMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        requestIdMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        requestIdMarkLabel.setText("*");

        requestIdField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        requestIdField.setText("1231231231231231231");
        requestIdField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        requestIdField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        requestIdField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                requestIdFieldKeyReleased(evt);
            }
        });

        requestIdErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        requestIdErrorLabel.setText("Bạn chưa nhập Mã yêu cầu");

        customerLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        customerLabel.setText("Phân khúc khách hàng");

        customerMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        customerMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        customerMarkLabel.setText("*");

        orgRadio.setBackground(new java.awt.Color(255, 255, 255));
        // orgRadio and personalRadio share keyTypeGroup, so exactly one stays selected. orgRadio
        // starts selected, matching CUST_TYPE_1 as the default type in the request methods.
        keyTypeGroup.add(orgRadio);
        orgRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        orgRadio.setSelected(true);
        orgRadio.setText("Tổ chức");
        orgRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orgRadioActionPerformed(evt);
            }
        });

        personalRadio.setBackground(new java.awt.Color(255, 255, 255));
        keyTypeGroup.add(personalRadio);
        personalRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        personalRadio.setText("Cá nhân");
        personalRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                personalRadioActionPerformed(evt);
            }
        });

        taxLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        taxLabel.setText("Mã số thuế");

        taxIdMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        taxIdMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        taxIdMarkLabel.setText("*");

        taxField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        taxField.setText("1231231231231231231");
        taxField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        taxField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        taxField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                taxFieldKeyReleased(evt);
            }
        });

        taxErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        taxErrorLabel.setText("Bạn chưa nhập Mã số thuế");

        otpErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        otpErrorLabel.setText("Bạn chưa nhập Mã OTP");

        otpLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        otpLabel.setText("Mã OTP");

        otpMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        otpMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        otpMarkLabel.setText("*");

        otpField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        otpField.setText("1231231231231231231");
        otpField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        otpField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        otpField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                otpFieldKeyReleased(evt);
            }
        });

        captchaImageLabel.setBackground(new java.awt.Color(255, 255, 255));
        captchaImageLabel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        closeButton.setBackground(new java.awt.Color(255, 255, 255));
        closeButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        closeButton.setText("  ĐĂNG XUẤT");
        closeButton.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        closeButton.setContentAreaFilled(false);
        closeButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        closeButton.setOpaque(true);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        generateKeyButton.setBackground(new java.awt.Color(14, 162, 231));
        generateKeyButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        generateKeyButton.setForeground(new java.awt.Color(255, 255, 255));
        generateKeyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sinhkhoa.png"))); // NOI18N
        generateKeyButton.setText("  SINH KHÓA");
        generateKeyButton.setContentAreaFilled(false);
        generateKeyButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // It starts disabled. Only updateGenerateButton enables it, once all five key-tab fields
        // are non-blank, and each generateCaptcha disables it again.
        generateKeyButton.setEnabled(false);
        generateKeyButton.setOpaque(true);
        generateKeyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generateKeyButtonActionPerformed(evt);
            }
        });

        // The banner starts in its error colours. resetForm's call to hideKeyGenError paints it
        // white, and showKeyGenError and showOtpError restore this colour.
        errorPanel.setBackground(new java.awt.Color(241, 115, 115));

        errorMessageLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        errorMessageLabel.setForeground(new java.awt.Color(255, 255, 255));
        errorMessageLabel.setText("Sinh khóa không thành công");

        errorIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/error.png"))); // NOI18N

        // A flexible leading gap pushes the icon and message to the right, and a 174 px trailing
        // gap holds them there. Both are 30 px tall.
        javax.swing.GroupLayout errorPanelLayout = new javax.swing.GroupLayout(errorPanel);
        errorPanel.setLayout(errorPanelLayout);
        errorPanelLayout.setHorizontalGroup(
            errorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, errorPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(errorIcon)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(errorMessageLabel)
                .addGap(174, 174, 174))
        );
        errorPanelLayout.setVerticalGroup(
            errorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(errorMessageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(errorIcon, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        captchaLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        captchaLabel.setText("Mã Captcha");

        captchaMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        captchaMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        captchaMarkLabel.setText("*");

        captchaField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        captchaField.setText("1231231231231231231");
        captchaField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        captchaField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        captchaField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                captchaFieldKeyReleased(evt);
            }
        });

        captchaErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        captchaErrorLabel.setText("Bạn chưa nhập Mã Captcha");

        captchaRefreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/refresh.png"))); // NOI18N
        captchaRefreshButton.setContentAreaFilled(false);
        captchaRefreshButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        captchaRefreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                captchaRefreshButtonActionPerformed(evt);
            }
        });

        // The resend button is always enabled and runs resendButtonActionPerformed, which
        // validates only the serial, request id and tax fields before asking for an OTP.
        resendButton.setBackground(new java.awt.Color(0, 204, 204));
        resendButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        resendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sms4.png"))); // NOI18N
        resendButton.setText("  Gửi lại");
        resendButton.setContentAreaFilled(false);
        resendButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        resendButton.setOpaque(true);
        resendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resendButtonActionPerformed(evt);
            }
        });

        // Each row is a label, a red asterisk and a 250 px field, with the field's error label in
        // the same column beneath it. The OTP row shares its column with the resend button and
        // with the 200 px captcha image plus 28 px refresh button.
        javax.swing.GroupLayout tab1ContentLayout = new javax.swing.GroupLayout(tab1Content);
        tab1Content.setLayout(tab1ContentLayout);
        tab1ContentLayout.setHorizontalGroup(
            tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(errorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tab1ContentLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(titleLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(versionLabel)
                .addGap(129, 129, 129))
            .addGroup(tab1ContentLayout.createSequentialGroup()
                .addGap(76, 76, 76)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(tab1ContentLayout.createSequentialGroup()
                                .addComponent(requestIdLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(requestIdMarkLabel))
                            .addGroup(tab1ContentLayout.createSequentialGroup()
                                .addComponent(customerLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(customerMarkLabel)))
                        .addGap(18, 18, 18)
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(requestIdErrorLabel)
                            .addComponent(requestIdField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(tab1ContentLayout.createSequentialGroup()
                                .addComponent(orgRadio)
                                .addGap(37, 37, 37)
                                .addComponent(personalRadio))))
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addComponent(serialLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(serialMarkLabel)
                        .addGap(18, 18, 18)
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(serialErrorLabel)
                            .addComponent(serialField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addComponent(taxLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(taxIdMarkLabel)
                        .addGap(18, 18, 18)
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(taxField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(taxErrorLabel)))
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addComponent(otpLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(otpMarkLabel)
                        .addGap(18, 18, 18)
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(tab1ContentLayout.createSequentialGroup()
                                .addComponent(captchaImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(captchaRefreshButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18))
                            .addGroup(tab1ContentLayout.createSequentialGroup()
                                .addComponent(otpField, javax.swing.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(resendButton))
                            .addComponent(otpErrorLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addComponent(captchaLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(captchaMarkLabel)
                        .addGap(18, 18, 18)
                        .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(captchaField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(captchaErrorLabel)))
                    .addGroup(tab1ContentLayout.createSequentialGroup()
                        .addComponent(closeButton)
                        .addGap(18, 18, 18)
                        .addComponent(generateKeyButton)
                        .addGap(44, 44, 44)))
                .addContainerGap(96, Short.MAX_VALUE))
        );
        // Each field row is followed 1 px below by its error label. Because those labels keep
        // their text, they always take vertical space, even when recoloured as valid.
        tab1ContentLayout.setVerticalGroup(
            tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tab1ContentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(versionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(errorPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(serialLabel)
                    .addComponent(serialMarkLabel)
                    .addComponent(serialField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(serialErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(requestIdLabel)
                    .addComponent(requestIdMarkLabel)
                    .addComponent(requestIdField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(requestIdErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(customerLabel)
                    .addComponent(customerMarkLabel)
                    .addComponent(orgRadio)
                    .addComponent(personalRadio))
                .addGap(18, 18, 18)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(taxField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(taxLabel)
                    .addComponent(taxIdMarkLabel))
                .addGap(1, 1, 1)
                .addComponent(taxErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(otpField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(otpLabel)
                    .addComponent(otpMarkLabel)
                    .addComponent(resendButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(otpErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(captchaImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(captchaRefreshButton, javax.swing.GroupLayout.PREFERRED_SIZE, 37, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(captchaField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(captchaLabel)
                    .addComponent(captchaMarkLabel))
                .addGap(1, 1, 1)
                .addComponent(captchaErrorLabel)
                .addGap(18, 18, 18)
                .addGroup(tab1ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(generateKeyButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // The spaces around the title widen the tab header.
        tabbedPane.addTab("                            Sinh Khóa                            ", tab1Content);

        tab2Content.setBackground(new java.awt.Color(255, 255, 255));
        tab2Content.setPreferredSize(new java.awt.Dimension(595, 597));

        installTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        installTitleLabel.setForeground(new java.awt.Color(33, 33, 33));
        installTitleLabel.setText("Cài đặt Chứng thư số cho USB Token AcmeSign:");

        installVersionLabel.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        installVersionLabel.setForeground(new java.awt.Color(51, 153, 255));
        installVersionLabel.setText("V1");

        installErrorPanel.setBackground(new java.awt.Color(241, 115, 115));

        installErrorMessageLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        installErrorMessageLabel.setForeground(new java.awt.Color(255, 255, 255));
        installErrorMessageLabel.setText("Cài đặt Chứng thư số không thành công");

        installErrorIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/error.png"))); // NOI18N

        javax.swing.GroupLayout installErrorPanelLayout = new javax.swing.GroupLayout(installErrorPanel);
        installErrorPanel.setLayout(installErrorPanelLayout);
        installErrorPanelLayout.setHorizontalGroup(
            installErrorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, installErrorPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(installErrorIcon)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(installErrorMessageLabel)
                .addGap(137, 137, 137))
        );
        installErrorPanelLayout.setVerticalGroup(
            installErrorPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(installErrorMessageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(installErrorIcon, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        installRequestIdLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installRequestIdLabel.setText("Mã yêu cầu");

        installRequestIdMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installRequestIdMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        installRequestIdMarkLabel.setText("*");

        installRequestIdField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installRequestIdField.setText("1231231231231231231");
        installRequestIdField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        installRequestIdField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        installRequestIdField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                installRequestIdFieldKeyReleased(evt);
            }
        });

        installRequestIdErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        installRequestIdErrorLabel.setText("Bạn chưa nhập Mã yêu cầu");

        installCustomerLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCustomerLabel.setText("Phân khúc khách hàng");

        installCustomerMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCustomerMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        installCustomerMarkLabel.setText("*");

        installOrgRadio.setBackground(new java.awt.Color(255, 255, 255));
        // installOrgRadio and installPersonalRadio share installKeyTypeGroup, separate from the
        // key tab group, so the two tabs keep independent segment choices.
        installKeyTypeGroup.add(installOrgRadio);
        installOrgRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installOrgRadio.setSelected(true);
        installOrgRadio.setText("Tổ chức");
        installOrgRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installOrgRadioActionPerformed(evt);
            }
        });

        installPersonalRadio.setBackground(new java.awt.Color(255, 255, 255));
        installKeyTypeGroup.add(installPersonalRadio);
        installPersonalRadio.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installPersonalRadio.setText("Cá nhân");
        installPersonalRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installPersonalRadioActionPerformed(evt);
            }
        });

        installTaxLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installTaxLabel.setText("Mã số thuế");

        installTaxMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installTaxMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        installTaxMarkLabel.setText("*");

        installTaxField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installTaxField.setText("1231231231231231231");
        installTaxField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        installTaxField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        installTaxField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                installTaxFieldKeyReleased(evt);
            }
        });

        installTaxErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        installTaxErrorLabel.setText("Bạn chưa nhập Mã số thuế");

        installCaptchaImageLabel.setBackground(new java.awt.Color(255, 255, 255));
        installCaptchaImageLabel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        installCaptchaLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCaptchaLabel.setText("Mã Captcha");

        installCaptchaMarkLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCaptchaMarkLabel.setForeground(new java.awt.Color(231, 42, 42));
        installCaptchaMarkLabel.setText("*");

        installCaptchaField.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCaptchaField.setText("1231231231231231231");
        installCaptchaField.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        installCaptchaField.setMargin(new java.awt.Insets(2, 5, 2, 5));
        installCaptchaField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                installCaptchaFieldKeyReleased(evt);
            }
        });

        installCaptchaErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
        installCaptchaErrorLabel.setText("Bạn chưa nhập Mã Captcha");

        installCloseButton.setBackground(new java.awt.Color(255, 255, 255));
        installCloseButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installCloseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        installCloseButton.setText("  ĐĂNG XUẤT");
        installCloseButton.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        installCloseButton.setContentAreaFilled(false);
        installCloseButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        installCloseButton.setOpaque(true);
        installCloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installCloseButtonActionPerformed(evt);
            }
        });

        installButton.setBackground(new java.awt.Color(14, 162, 231));
        installButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        installButton.setForeground(new java.awt.Color(255, 255, 255));
        installButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/sinhkhoa.png"))); // NOI18N
        installButton.setText("  TẢI VÀ CÀI ĐẶT");
        installButton.setContentAreaFilled(false);
        installButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // It starts disabled. Only updateInstallButton enables it, and each generateInstallCaptcha
        // disables it again.
        installButton.setEnabled(false);
        installButton.setOpaque(true);
        installButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installButtonActionPerformed(evt);
            }
        });

        installCaptchaRefreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/refresh.png"))); // NOI18N
        installCaptchaRefreshButton.setContentAreaFilled(false);
        installCaptchaRefreshButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        installCaptchaRefreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installCaptchaRefreshButtonActionPerformed(evt);
            }
        });

        // Same row pattern as the key tab: label, asterisk, 250 px field, error label under it.
        // The captcha image row sits in the tax field column.
        javax.swing.GroupLayout tab2ContentLayout = new javax.swing.GroupLayout(tab2Content);
        tab2Content.setLayout(tab2ContentLayout);
        tab2ContentLayout.setHorizontalGroup(
            tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(installErrorPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(tab2ContentLayout.createSequentialGroup()
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(tab2ContentLayout.createSequentialGroup()
                        .addGap(74, 74, 74)
                        .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(tab2ContentLayout.createSequentialGroup()
                                        .addComponent(installCaptchaLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(installCaptchaMarkLabel)
                                        .addGap(18, 18, 18)
                                        .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(installCaptchaField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(installCaptchaErrorLabel)))
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tab2ContentLayout.createSequentialGroup()
                                        .addComponent(installCloseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 133, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(installButton)
                                        .addGap(26, 26, 26)))
                                .addGroup(tab2ContentLayout.createSequentialGroup()
                                    .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(installTaxLabel)
                                        .addComponent(installCustomerLabel))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(tab2ContentLayout.createSequentialGroup()
                                            .addComponent(installTaxMarkLabel)
                                            .addGap(18, 18, 18)
                                            .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(installTaxField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(installTaxErrorLabel)
                                                .addGroup(tab2ContentLayout.createSequentialGroup()
                                                    .addComponent(installCaptchaImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(installCaptchaRefreshButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(tab2ContentLayout.createSequentialGroup()
                                            .addComponent(installCustomerMarkLabel)
                                            .addGap(18, 18, 18)
                                            .addComponent(installOrgRadio)
                                            .addGap(37, 37, 37)
                                            .addComponent(installPersonalRadio)))))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tab2ContentLayout.createSequentialGroup()
                                .addComponent(installRequestIdLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(installRequestIdMarkLabel)
                                .addGap(18, 18, 18)
                                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(installRequestIdErrorLabel)
                                    .addComponent(installRequestIdField, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                    .addGroup(tab2ContentLayout.createSequentialGroup()
                        .addGap(82, 82, 82)
                        .addComponent(installTitleLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(installVersionLabel)))
                .addGap(0, 88, Short.MAX_VALUE))
        );
        tab2ContentLayout.setVerticalGroup(
            tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tab2ContentLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installTitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(installVersionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(installErrorPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installRequestIdLabel)
                    .addComponent(installRequestIdMarkLabel)
                    .addComponent(installRequestIdField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addComponent(installRequestIdErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installCustomerMarkLabel)
                    .addComponent(installOrgRadio)
                    .addComponent(installPersonalRadio)
                    .addComponent(installCustomerLabel))
                .addGap(18, 18, 18)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installTaxField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(installTaxMarkLabel)
                    .addComponent(installTaxLabel))
                .addGap(1, 1, 1)
                .addComponent(installTaxErrorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(installCaptchaRefreshButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(installCaptchaImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installCaptchaField, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(installCaptchaLabel)
                    .addComponent(installCaptchaMarkLabel))
                .addGap(1, 1, 1)
                .addComponent(installCaptchaErrorLabel)
                .addGap(18, 18, 18)
                .addGroup(tab2ContentLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(installCloseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(118, Short.MAX_VALUE))
        );

        tabbedPane.addTab("                    Cài đặt Chứng thư số                   ", tab2Content);

        // tab1Panel holds only tabbedPane at a fixed 530 px height, and the content pane holds
        // only tab1Panel at that height, so pack gives the frame that content height plus its
        // decorations.
        javax.swing.GroupLayout tab1PanelLayout = new javax.swing.GroupLayout(tab1Panel);
        tab1Panel.setLayout(tab1PanelLayout);
        tab1PanelLayout.setHorizontalGroup(
            tab1PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane)
        );
        tab1PanelLayout.setVerticalGroup(
            tab1PanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tab1PanelLayout.createSequentialGroup()
                .addComponent(tabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 530, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(tab1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tab1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, 530, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the frame from the preferred sizes above. Since the frame is not resizable,
        // this is its final size.
        pack();
    }

    /**
     * A click follows the same order as the Enter path in updateGenerateButton: submit, then a
     * fresh captcha. On success submitKeyGeneration has already hidden this frame, so a fresh
     * captcha is waiting if the frame is shown again.
     */
    private void generateKeyButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        this.submitKeyGeneration();
		//Generate Captcha image
		this.generateCaptcha();
    }                                                 

    /**
     * Switches the tax row to the tax-code wording and rewrites any shown identity-card message in
     * place, e.g. the identity-card "too long" message becomes the tax-code one, so the error
     * keeps its meaning without revalidating. replaceAll treats its first argument as a regex,
     * which matches the phrase literally because it has no special characters.
     */
    private void orgRadioActionPerformed(java.awt.event.ActionEvent evt) {                                         
        this.taxLabel.setText("Mã số thuế");
		if (this.taxErrorLabel.getText() != null && !this.taxErrorLabel.getText().isEmpty()
				&& this.taxErrorLabel.getText().indexOf("Số chứng minh thư") != -1) {
			this.taxErrorLabel.setText(this.taxErrorLabel.getText().replaceAll("Số chứng minh thư", "Mã số thuế"));
		}
    }                                        

    /**
     * Mirror of orgRadioActionPerformed: the label and any matching tax-code message switch to the
     * identity-card wording.
     */
    private void personalRadioActionPerformed(java.awt.event.ActionEvent evt) {                                              
        this.taxLabel.setText("Số chứng minh thư");
		if (this.taxErrorLabel.getText() != null && !this.taxErrorLabel.getText().isEmpty()
				&& this.taxErrorLabel.getText().indexOf("Mã số thuế") != -1) {
			this.taxErrorLabel.setText(this.taxErrorLabel.getText().replaceAll("Mã số thuế", "Số chứng minh thư"));
		}
    }                                             

    /**
     * Closing this window ends the whole application through ToolCapCtsBCCS.exitApplication.
     */
    void formWindowClosed(java.awt.event.WindowEvent evt) {                                  
        setVisible(false);
		ToolCapCtsBCCS.exitApplication();
    }                                 

    /**
     * Logs out through tool and hides this frame without disposing it. Neither the closing nor the
     * closed window event fires, so formWindowClosed and the JVM exit are not reached this way.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        this.tool.logout();
		setVisible(false);
    }                                           

    /**
     * Restores the captcha field's normal look on every key release before updateGenerateButton
     * decides whether to submit or to enable the button. The serial, request id, tax and OTP
     * handlers follow the same pattern for their own fields.
     */
    void captchaFieldKeyReleased(java.awt.event.KeyEvent evt) {                                         
        this.captchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.captchaField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateGenerateButton(evt);
    }                                        

    /**
     * Besides the new image and answer, this clears the typed captcha and disables the generate
     * button.
     */
    void captchaRefreshButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        generateCaptcha();
    }                                                    

    /**
     * Also called for Enter, so after a submit the serial's error look is cleared on the next key
     * release, even before the user edits it.
     */
    void serialFieldKeyReleased(java.awt.event.KeyEvent evt) {                                        
        this.serialErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.serialField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateGenerateButton(evt);
    }                                       

    /**
     * Restores the request id field's look, then lets updateGenerateButton submit or re-check the
     * button.
     */
    void requestIdFieldKeyReleased(java.awt.event.KeyEvent evt) {                                           
        this.requestIdErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.requestIdField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateGenerateButton(evt);
    }                                          

    /**
     * Restores the tax field's look; the radio wording is untouched here.
     */
    private void taxFieldKeyReleased(java.awt.event.KeyEvent evt) {                                     
        this.taxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.taxField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateGenerateButton(evt);
    }                                    

    /**
     * Restores the OTP field's look. This is the only place a valid OTP gets its look back, since
     * submitKeyGeneration does not restyle a passing OTP.
     */
    private void otpFieldKeyReleased(java.awt.event.KeyEvent evt) {                                     
        this.otpErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.otpField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateGenerateButton(evt);
    }                                    

    /**
     * Same logout-and-hide as closeButtonActionPerformed, for the install tab's button.
     */
    void installCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        this.tool.logout();
		setVisible(false);
    }                                                  

    /**
     * Submit, then a fresh install captcha, in the same order as the Enter path in
     * updateInstallButton.
     */
    void installButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
        this.submitCertInstall();
		//Generate image
		this.generateInstallCaptcha();
    }                                             

    /**
     * Install-tab version of orgRadioActionPerformed, working on installTaxLabel and
     * installTaxErrorLabel.
     */
    void installOrgRadioActionPerformed(java.awt.event.ActionEvent evt) {                                                
        this.installTaxLabel.setText("Mã số thuế");
		if (this.installTaxErrorLabel.getText() != null && !this.installTaxErrorLabel.getText().isEmpty()
				&& this.installTaxErrorLabel.getText().indexOf("Số chứng minh thư") != -1) {
			this.installTaxErrorLabel.setText(this.installTaxErrorLabel.getText().replaceAll("Số chứng minh thư", "Mã số thuế"));
		}
    }                                               

    /**
     * Install-tab version of personalRadioActionPerformed.
     */
    void installPersonalRadioActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        this.installTaxLabel.setText("Số chứng minh thư");
		if (this.installTaxErrorLabel.getText() != null && !this.installTaxErrorLabel.getText().isEmpty()
				&& this.installTaxErrorLabel.getText().indexOf("Mã số thuế") != -1) {
			this.installTaxErrorLabel.setText(this.installTaxErrorLabel.getText().replaceAll("Mã số thuế", "Số chứng minh thư"));
		}
    }                                                    

    /**
     * Restores the install request id look, then defers to updateInstallButton.
     */
    void installRequestIdFieldKeyReleased(java.awt.event.KeyEvent evt) {                                                  
        this.installRequestIdErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.installRequestIdField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateInstallButton(evt);
    }                                                 

    /**
     * Restores the install tax field look, then defers to updateInstallButton.
     */
    void installTaxFieldKeyReleased(java.awt.event.KeyEvent evt) {                                            
        this.installTaxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.installTaxField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateInstallButton(evt);
    }                                           

    /**
     * Restores the install captcha look, then defers to updateInstallButton.
     */
    void installCaptchaFieldKeyReleased(java.awt.event.KeyEvent evt) {                                                
        this.installCaptchaErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		this.installCaptchaField.setBorder(BorderFactory.createTitledBorder(""));
        this.updateInstallButton(evt);
    }                                               

    /**
     * Requests a new OTP. validateKeyGenForm checks the serial too, even though requestOtp does
     * not send it, so a blank or badly formatted serial blocks a resend. Any failure shows the
     * banner with the OTP message through showOtpError, and success shows a modal confirmation
     * with dialogShowing raised around it.
     */
    void resendButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
		if (!this.validateKeyGenForm()) {
			this.showOtpError();
			return;
		}
		// This paints the banner white but leaves its message as it was, possibly the OTP text
		// from an earlier failure; showKeyGenError restores the key message when needed.
		this.hideKeyGenError();
		
		// Gọi service sang BCCS để khởi tạo mã OTP cho mã yêu cầu, mã số thuế/CMND
		if (!this.requestOtp()) {  
			this.showOtpError();
			return;
		}

		this.tool.dialogShowing = true;
		JOptionPane.showMessageDialog(null, "Khởi tạo mã OTP thành công.", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
		this.tool.dialogShowing = false;
    }                                            

    /**
     * Also clears installCaptchaField and disables installButton.
     */
    void installCaptchaRefreshButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        this.generateInstallCaptcha();
    }                                                           

                    
    // Variables declaration
    javax.swing.JTextField captchaField;
    /**
     * Fields declared without private are visible to other classes in the galvanix package.
     */
    javax.swing.JLabel captchaErrorLabel;
    private javax.swing.JLabel captchaImageLabel;
    private javax.swing.JLabel captchaLabel;
    private javax.swing.JLabel captchaMarkLabel;
    private javax.swing.JButton captchaRefreshButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel customerLabel;
    private javax.swing.JLabel customerMarkLabel;
    javax.swing.JLabel errorIcon;
    private javax.swing.JLabel errorMessageLabel;
    javax.swing.JPanel errorPanel;
    /**
     * Enabled only by updateGenerateButton and disabled by each generateCaptcha.
     */
    private javax.swing.JButton generateKeyButton;
    /**
     * Enabled only by updateInstallButton and disabled by each generateInstallCaptcha.
     */
    private javax.swing.JButton installButton;
    javax.swing.JTextField installCaptchaField;
    javax.swing.JLabel installCaptchaErrorLabel;
    private javax.swing.JLabel installCaptchaImageLabel;
    private javax.swing.JLabel installCaptchaLabel;
    private javax.swing.JLabel installCaptchaMarkLabel;
    private javax.swing.JButton installCaptchaRefreshButton;
    private javax.swing.JButton installCloseButton;
    private javax.swing.JLabel installCustomerLabel;
    private javax.swing.JLabel installCustomerMarkLabel;
    private javax.swing.JLabel installErrorIcon;
    private javax.swing.JLabel installErrorMessageLabel;
    private javax.swing.JPanel installErrorPanel;
    /**
     * Keeps installOrgRadio and installPersonalRadio mutually exclusive, independently of
     * keyTypeGroup.
     */
    private javax.swing.ButtonGroup installKeyTypeGroup;
    javax.swing.JRadioButton installOrgRadio;
    javax.swing.JRadioButton installPersonalRadio;
    private javax.swing.JLabel installRequestIdLabel;
    private javax.swing.JLabel installRequestIdMarkLabel;
    javax.swing.JTextField installRequestIdField;
    javax.swing.JLabel installRequestIdErrorLabel;
    javax.swing.JLabel installTaxLabel;
    private javax.swing.JLabel installTaxMarkLabel;
    javax.swing.JTextField installTaxField;
    javax.swing.JLabel installTaxErrorLabel;
    private javax.swing.JLabel installTitleLabel;
    /**
     * Set to tool.tokenVersion by resetForm.
     */
    javax.swing.JLabel installVersionLabel;
    /**
     * Keeps orgRadio and personalRadio mutually exclusive.
     */
    private javax.swing.ButtonGroup keyTypeGroup;
    javax.swing.JLabel otpErrorLabel;
    private javax.swing.JLabel otpMarkLabel;
    javax.swing.JTextField otpField;
    private javax.swing.JLabel otpLabel;
    private javax.swing.JRadioButton orgRadio;
    private javax.swing.JRadioButton personalRadio;
    private javax.swing.JLabel requestIdMarkLabel;
    javax.swing.JTextField requestIdField;
    javax.swing.JLabel requestIdErrorLabel;
    private javax.swing.JLabel requestIdLabel;
    private javax.swing.JButton resendButton;
    javax.swing.JTextField serialField;
    javax.swing.JLabel serialErrorLabel;
    private javax.swing.JLabel serialLabel;
    private javax.swing.JLabel serialMarkLabel;
    private javax.swing.JPanel tab1Content;
    private javax.swing.JPanel tab1Panel;
    private javax.swing.JPanel tab2Content;
    /**
     * Package-visible, so other classes in galvanix can reach it.
     */
    javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel taxIdMarkLabel;
    javax.swing.JTextField taxField;
    javax.swing.JLabel taxErrorLabel;
    /**
     * Its text is switched between the tax-code and identity-card wording by the radio handlers
     * and reset by resetForm.
     */
    javax.swing.JLabel taxLabel;
    private javax.swing.JLabel titleLabel;
    /**
     * Set to tool.tokenVersion by resetForm.
     */
    private javax.swing.JLabel versionLabel;
    // End of variables declaration
}
