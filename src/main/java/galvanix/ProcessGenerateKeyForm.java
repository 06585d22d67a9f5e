/*
 * Shows a fixed-size Swing window that reports progress while an RSA key pair is created on a USB
 * token, a certificate request is signed with it, and that request is sent to a remote CA service.
 * The three public workflow methods run in order. generateKey stores the new key id in
 * toolCapCts.generatedKeyId, generateCsr signs a request for a given key id and stores it in
 * toolCapCts.csr, and deactivateTransaction sends that csr together with identifiers read from
 * toolCapCts. Each step queues tasks on the event dispatch thread and sleeps briefly so the window
 * can repaint, so the methods are meant to run on a worker thread. Every modal dialog they show is
 * bracketed by setting and then clearing toolCapCts.dialogShowing.
 */
package galvanix;

import com.viettel.ca.ws.RequestToolGetCertResponse;
import com.certtool.CaRequestClient;
import com.certtool.ResultCode;

import iaik.pkcs.pkcs11.TokenException;
import iaik.utils.RFC2253NameParserException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

/**
 * The constructor builds the frame once. The workflow methods never touch its components directly;
 * they pass this frame to each task they queue.
 */
public class ProcessGenerateKeyForm extends JFrame {

    /**
     * Log4j logger used by the workflow methods; main logs look-and-feel failures through
     * java.util.logging instead.
     */
    private static Logger logger = Logger.getLogger(ProcessGenerateKeyForm.class);

    /**
     * Shared workflow state: the login check, token handler, dialog flag, generated key id, CSR
     * and request identifiers. It is not assigned in this class, so it must be set before
     * generateKey, generateCsr or deactivateTransaction runs, because each of them dereferences
     * it.
     */
    ToolCapCtsBCCS toolCapCts;

    JLabel segmentValueLabel;

    JLabel processingInfoLabel;

    private JLabel customerSegmentLabel;
    private JLabel successLabel;
    private JLabel generateKeyLabel;
    private JLabel systemProcessingLabel;
    private JLabel serialNumberLabel;
    private JLabel requestCodeLabel;
    private JPanel contentPanel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    /**
     * These components are package-private, so other classes in this package can change them; the
     * texts and values set in initComponents are only the starting display.
     */
    JLabel percentLabel;
    JProgressBar progressBar;
    JLabel requestCodeValueLabel;
    JLabel serialNumberValueLabel;
    private JLabel taxCodeLabel;
    JLabel taxCodeValueLabel;
    JLabel versionLabel;

    /**
     * Builds the components but does not show the frame.
     */
    public ProcessGenerateKeyForm() {
        initComponents();
    }

    private void initComponents() {
        contentPanel = new JPanel();
        successLabel = new JLabel();
        generateKeyLabel = new JLabel();
        versionLabel = new JLabel();
        requestCodeLabel = new JLabel();
        customerSegmentLabel = new JLabel();
        taxCodeLabel = new JLabel();
        serialNumberLabel = new JLabel();
        segmentValueLabel = new JLabel();
        requestCodeValueLabel = new JLabel();
        taxCodeValueLabel = new JLabel();
        serialNumberValueLabel = new JLabel();
        topSeparator = new JSeparator();
        systemProcessingLabel = new JLabel();
        processingInfoLabel = new JLabel();
        percentLabel = new JLabel();
        progressBar = new JProgressBar();
        bottomSeparator = new JSeparator();

        // Closing the window exits the JVM after the window listeners have run, so any workflow
        // still running on another thread is cut off.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        setResizable(false);
        addWindowListener(new ProcessGenerateKeyWindowAdapter(this));

        contentPanel.setBackground(new Color(255, 255, 255));
        contentPanel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        // The frame is not resizable and the outer layout holds the panel at its preferred size,
        // so this 600 by 500 size becomes the window size after pack.
        contentPanel.setPreferredSize(new Dimension(600, 500));

        successLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        successLabel.setForeground(new Color(33, 33, 33));
        successLabel.setText("Xác thực thành công!");

        generateKeyLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        generateKeyLabel.setForeground(new Color(33, 33, 33));
        generateKeyLabel.setText("Sinh khóa cho USB Token Viettel-CA:");

        versionLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        versionLabel.setForeground(new Color(51, 153, 255));
        versionLabel.setText("V1");

        requestCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        requestCodeLabel.setText("Mã yêu cầu:");

        customerSegmentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        customerSegmentLabel.setText("Phân khúc khách hàng:");

        taxCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        taxCodeLabel.setText("Mã số thuế:");

        serialNumberLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        serialNumberLabel.setText("Serial Number USB:");

        segmentValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        segmentValueLabel.setForeground(new Color(33, 33, 33));
        segmentValueLabel.setText("Tổ chức");

        requestCodeValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        requestCodeValueLabel.setForeground(new Color(33, 33, 33));
        requestCodeValueLabel.setText("653213");

        taxCodeValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        taxCodeValueLabel.setForeground(new Color(33, 33, 33));
        taxCodeValueLabel.setText("123456789");

        serialNumberValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        serialNumberValueLabel.setForeground(new Color(33, 33, 33));
        serialNumberValueLabel.setText("14785236987456");

        systemProcessingLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        systemProcessingLabel.setForeground(new Color(33, 33, 33));
        systemProcessingLabel.setText("Hệ thống đang xử lý");

        processingInfoLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        processingInfoLabel.setText("Thông tin đang xử lý....");

        percentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        percentLabel.setText("65%");

        progressBar.setBackground(new Color(255, 255, 255));
        // The bar keeps its default 0 to 100 range, so its value lines up directly with the
        // percent text.
        progressBar.setValue(65);

        GroupLayout jPanel2Layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(jPanel2Layout);
        // Horizontally, both separators span the panel and everything else starts 31 pixels in,
        // with the text labels set 1 pixel further in than the bar and the percent text. The field
        // labels and their values form two columns with an unrelated gap between them. The
        // 540-pixel bar, the 31-pixel left gap and the 29-pixel minimum trailing gap add up to
        // 600, which matches the panel's preferred width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(topSeparator)
            .addComponent(bottomSeparator)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(percentLabel)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(processingInfoLabel)
                            .addComponent(systemProcessingLabel)
                            .addComponent(successLabel)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(generateKeyLabel)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(versionLabel)
                            )
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(customerSegmentLabel)
                                        .addComponent(requestCodeLabel, GroupLayout.Alignment.LEADING)
                                    )
                                    .addComponent(taxCodeLabel)
                                    .addComponent(serialNumberLabel))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(serialNumberValueLabel)
                                    .addComponent(taxCodeValueLabel)
                                    .addComponent(segmentValueLabel)
                                    .addComponent(requestCodeValueLabel))))

                    )
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 540, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap(29, Short.MAX_VALUE))
        );
        // Vertically, the rows stack top to bottom with each label and value pair aligned on its
        // baseline. The only stretchable gap is the one above the progress bar (at least 18
        // pixels), so any extra height goes there. bottomSeparator sits above the status block and
        // topSeparator sits below the percent text.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(successLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(generateKeyLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                    .addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(27, 27, 27)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(requestCodeLabel)
                    .addComponent(requestCodeValueLabel))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(customerSegmentLabel)
                    .addComponent(segmentValueLabel)
                )
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(taxCodeLabel)
                    .addComponent(taxCodeValueLabel))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(serialNumberLabel)
                    .addComponent(serialNumberValueLabel))
                .addGap(22, 22, 22)
                .addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(systemProcessingLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(processingInfoLabel)
                .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(percentLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(topSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(73, 73, 73)
            )
        );

        // The outer layout keeps contentPanel at its preferred size and puts extra space into
        // trailing gaps with a zero minimum, so the frame wraps the panel exactly.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        // pack sizes the frame from the preferred sizes, so it must come after both layouts are
        // set.
        pack();
    }

    /**
     * Window-closing hook; does nothing.
     */
    void formWindowClosing(WindowEvent event) {
    }

    /**
     * Run program.
     *
     * @param args Unused.
     */
    public static void main(String[] args) {
        try {
            // Searches the installed look and feels for one named Nimbus; if none matches, the
            // loop ends and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            // A failure while switching is only logged, and startup goes on with the current look
            // and feel.
            java.util.logging.Logger.getLogger(ProcessGenerateKeyForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (InstantiationException e) {
            java.util.logging.Logger.getLogger(ProcessGenerateKeyForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (IllegalAccessException e) {
            java.util.logging.Logger.getLogger(ProcessGenerateKeyForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (UnsupportedLookAndFeelException e) {
            java.util.logging.Logger.getLogger(ProcessGenerateKeyForm.class.getName()).log(
                    Level.SEVERE, null, e);
        }
        // main does not show this frame. It queues ProcessGenerateKeyFormLauncher on the event
        // dispatch thread.
        EventQueue.invokeLater(new ProcessGenerateKeyFormLauncher());
    }

    /**
     * Returns true only when the token handler gives back a non-null id for a 2048-bit RSA pair;
     * no login or a null id gives false. Each sleep after a queued task gives the event dispatch
     * thread time to run it. Called on that thread, this method would freeze the window, and the
     * queued tasks would run only after it returned.
     */
    public final boolean generateKey() {

        SwingUtilities.invokeLater(new LoginCheckStatusTask(this));

        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        if (!toolCapCts.isTokenLoggedIn()) {
            // showMessageDialog blocks until the user dismisses it, so dialogShowing is true exactly
            // while a dialog is up. Keep this set and clear pair around any new dialog added here.
            toolCapCts.dialogShowing = true;
            JOptionPane.showMessageDialog(null, "Bạn chưa thực hiện đăng nhập vào Token Manager", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
            toolCapCts.dialogShowing = false;
            return false;
        }

        SwingUtilities.invokeLater(new KeyGenStartTask(this));

        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        String keyId;

        // A null id is the only failure signal here. On success the id is kept in toolCapCts so
        // later steps can read it.
        if ((keyId = toolCapCts.tokenHandler.generateRsaKeyPair(2048)) != null) {

            toolCapCts.generatedKeyId = keyId;

            SwingUtilities.invokeLater(new GenerateKeyDoneRunnable(this));

            return true;
        } else {
            // On failure it pauses both before and after queueing the failure task, about one
            // second in all, before returning false.
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            SwingUtilities.invokeLater(new KeyGenFailedTask(this));

            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            return false;
        }

    }

    /**
     * On success it stores the CSR in toolCapCts.csr and posts progress 80. Each listed checked
     * exception is logged and falls through to the failure path, which shows a dialog and returns
     * false. Unchecked exceptions are not caught and reach the caller.
     */
    public final boolean generateCsr(String keyId, String subjectDn) {

        SwingUtilities.invokeLater(new CsrStartRunnable(this));

        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        // Same login check as generateKey, with the same set and clear of the dialog flag around
        // the message.
        if (!toolCapCts.isTokenLoggedIn()) {
            toolCapCts.dialogShowing = true;
            JOptionPane.showMessageDialog(null, "Bạn chưa thực hiện đăng nhập vào Token Manager", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
            toolCapCts.dialogShowing = false;
            return false;
        }

        // Sinh CSR
        try {
            // Signs a request for subjectDn with the key named by keyId. Any of the caught checked
            // exceptions, for example a name that fails RFC 2253 parsing, skips storing the CSR
            // and moves to the failure path below.
            String csr = toolCapCts.tokenHandler.signCertificateRequest(keyId, subjectDn);

            toolCapCts.csr = csr;

            SwingUtilities.invokeLater(new CsrDoneRunnable(this));

            // The sleep only paces the display. An interrupted sleep is logged and the method
            // still returns true, because the CSR is already stored.
            try {
                Thread.sleep(500);
                return true;
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            return true;
        } catch (RFC2253NameParserException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (InvalidKeyException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (SignatureException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (TokenException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }

        // The failure path queues its task and waits before showing the blocking dialog, so the
        // window can update before the message appears.
        SwingUtilities.invokeLater(new ShowCsrFailureTask(this));

        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        toolCapCts.dialogShowing = true;
        JOptionPane.showMessageDialog(null, "Sinh CSR không thành công", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
        toolCapCts.dialogShowing = false;

        return false;
    }

    /**
     * Submits the CSR with certId, requestId, customerCode, custType, serialNumber and csr from
     * toolCapCts, so generateCsr must have succeeded first. It returns false on a null response, a
     * null or empty error code, any code other than SUCCESS_TOOL_00, or a submission that throws.
     * After an accepted submission the status request is best effort, and the method returns true
     * whatever that request gives back.
     */
    public final boolean deactivateTransaction() {

        /*
         * --- GỬI CSR TỚI BCCS ---
         */
        SwingUtilities.invokeLater(new SendCsrStatusRunnable(this));

        String hash;

        try {
            hash = "";

            // Any exception from this call or from reading the response goes to the outer catch,
            // which shows a connection dialog and returns false.
            RequestToolGetCertResponse requestResponse = CaRequestClient.requestCertWithCsr(
                    hash,
                    toolCapCts.certId,
                    toolCapCts.requestId,
                    toolCapCts.customerCode,
                    toolCapCts.custType,
                    toolCapCts.serialNumber,
                    toolCapCts.csr);
            if (requestResponse == null) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: Response = null");
                toolCapCts.dialogShowing = true;
                JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình gửi CSR tới BCCS."
                        + "\nVui lòng kiểm tra kết nối Internet.", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                toolCapCts.dialogShowing = false;
                return false;
            } else if (requestResponse.getErrorCode() == null || requestResponse.getErrorCode().isEmpty()) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: ErrorCode = null or empty");
                toolCapCts.dialogShowing = true;
                JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình gửi CSR tới BCCS v"
                        + "ới BCCS.\nVui lòng kiểm tra kết nối Internet.",
                        "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                toolCapCts.dialogShowing = false;
                return false;
            } else if (!ResultCode.SUCCESS_TOOL_00.code.equals(requestResponse.getErrorCode())) {
                logger.info("Có lỗi xảy ra trong quá trình gửi CSR tới BCCS: ErrorCode = "
                        + requestResponse.getErrorCode() + "\nDescription:" + requestResponse.getDescription());
                toolCapCts.dialogShowing = true;
                // WordUtils.wrap breaks the code and the description at 60 columns, so a long
                // message from the server does not stretch the dialog sideways.
                JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình gửi CSR tới"
                        + " BCCS.\nVui lòng kiểm tra kết nối Internet."
                        + "\n- Mã lỗi: " + WordUtils.wrap(requestResponse.getErrorCode(), 60)
                        + "\n- Mô tả lỗi: " + WordUtils.wrap(requestResponse.getDescription(), 60),
                        "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                toolCapCts.dialogShowing = false;
                return false;
            }

            // Deactive TransId here
            try {
                // The nested try stops a failing status request from reaching the outer catch.
                // That catch would show a send-failure dialog and return false even though the CSR
                // had already been accepted.
                RequestToolGetCertResponse deactiveResponse = CaRequestClient.requestCertTransStatus(
                        hash,
                        toolCapCts.certId,
                        toolCapCts.requestId,
                        toolCapCts.customerCode,
                        toolCapCts.custType);
                if (deactiveResponse != null && deactiveResponse.getErrorCode() != null
                        && ResultCode.SUCCESS_TOOL_00.code.equals(deactiveResponse.getErrorCode())) {
                    logger.info("Deactive TransId thành công");
                } else {
                    // When the response is null, the log shows null for both fields instead of
                    // calling methods on a null response.
                    logger.info("Deactive TransId không thành công"
                            + "\n- Mã lỗi: " + (deactiveResponse == null ? null : WordUtils.wrap(deactiveResponse.getErrorCode(), 60))
                            + "\n- Mô tả lỗi: " + (deactiveResponse == null ? null : WordUtils.wrap(deactiveResponse.getDescription(), 60)));
                }
            } catch (Exception e2) {
                logger.error("Có lỗi xảy ra trong quá trình deactive TransId với BCCS", e2);
            }

            return true;

        } catch (Exception e) {

            // The dialog comes before the log call, so the error is logged only after the user
            // closes the dialog.
            toolCapCts.dialogShowing = true;
            JOptionPane.showMessageDialog(null, "Có lỗi xảy ra trong quá trình gửi CSR tới "
                    + "BCCS.\nVui lòng kiểm tra kết nối Internet.",
                    "Thông báo", JOptionPane.INFORMATION_MESSAGE);
            logger.error(e.getMessage(), e);
            toolCapCts.dialogShowing = false;

            // Only this exception path queues ProgressCompleteTask; the response-check failures
            // above return without it. The wait that follows is one second, twice the other
            // pauses.
            SwingUtilities.invokeLater(new ProgressCompleteTask(this));

            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            return false;
        }

    }
}
