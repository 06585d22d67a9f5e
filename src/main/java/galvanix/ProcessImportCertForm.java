/*
 * Runs the install of a CA-issued certificate onto a logged-in USB token and shows its progress in
 * a fixed-size frame. installCertificate runs on a worker thread. It queues each status change
 * onto the event dispatch thread with SwingUtilities.invokeLater and pauses 500 ms after each one.
 * It checks the token login and imports tool.installCert through TokenManager. On success it asks
 * the CA service to close the transaction named by the tool's install fields. Each queued task is
 * given this form, and the value labels and progress bar are package-visible. main only picks the
 * Nimbus look and feel and queues ProcessImportCertFormLauncher.
 */
package galvanix;

import com.viettel.ca.ws.RequestToolGetCertResponse;
import com.certtool.CaRequestClient;
import com.certtool.ResultCode;

import iaik.pkcs.pkcs11.TokenException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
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
 * Frame that shows the install request details and a progress bar while the certificate fetched
 * from the CA is written onto the token. installCertificate sleeps and opens modal dialogs, so it
 * is meant to run off the event dispatch thread, and it queues screen changes with
 * SwingUtilities.invokeLater.
 */
public class ProcessImportCertForm extends JFrame {

    /**
     * Records sleep interruptions, import failures and the result of closing the transaction; the
     * look-and-feel errors in main go to java.util.logging instead.
     */
    private static Logger logger = Logger.getLogger(ProcessImportCertForm.class);

    /**
     * Null until assigned from outside; installCertificate dereferences it without a check.
     */
    ToolCapCtsBCCS tool;

    /**
     * Package-visible, unlike the caption labels, so code outside this class can set the customer
     * segment shown.
     */
    JLabel segmentValueLabel;

    JLabel infoLabel;

    private JLabel customerSegmentLabel;
    private JLabel successLabel;
    private JLabel installCertLabel;
    private JLabel systemProcessingLabel;
    private JLabel requestCodeLabel;
    private JPanel contentPanel;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    /**
     * percentLabel and progressBar are meant to move together: the bar value and the percentage
     * text show the same number.
     */
    JLabel percentLabel;
    JProgressBar progressBar;
    JLabel requestCodeValueLabel;
    private JLabel taxCodeLabel;
    JLabel taxCodeValueLabel;
    JLabel versionLabel;

    /**
     * Builds the whole component tree, so like any Swing construction it belongs on the event
     * dispatch thread, which is where main's launcher runs.
     */
    public ProcessImportCertForm() {
        initComponents();
    }

    /**
     * Creates every component before styling and laying them out, because the GroupLayout calls
     * below need all of them to be non-null; pack then sizes the frame.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        successLabel = new JLabel();
        installCertLabel = new JLabel();
        versionLabel = new JLabel();
        requestCodeLabel = new JLabel();
        customerSegmentLabel = new JLabel();
        taxCodeLabel = new JLabel();
        segmentValueLabel = new JLabel();
        requestCodeValueLabel = new JLabel();
        taxCodeValueLabel = new JLabel();
        topSeparator = new JSeparator();
        systemProcessingLabel = new JLabel();
        infoLabel = new JLabel();
        percentLabel = new JLabel();
        progressBar = new JProgressBar();
        bottomSeparator = new JSeparator();

        // Closing this frame ends the whole JVM, not just this window. Callers that reuse the
        // form switch this to DO_NOTHING_ON_CLOSE.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        // The layouts below pin the panel at its preferred size, so a resizable frame would only
        // add empty space.
        setResizable(false);
        addWindowListener(new ProcessImportCertWindowListener(this));

        contentPanel.setBackground(new Color(255, 255, 255));
        contentPanel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
        // This preferred size sets the frame size after pack, because the outer layout uses the
        // panel's preferred size in both directions.
        contentPanel.setPreferredSize(new Dimension(600, 500));

        // Headings use bold Tahoma 16 in near-black, captions plain Tahoma 14, and the caption
        // values bold Tahoma 14.
        successLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        successLabel.setForeground(new Color(33, 33, 33));
        successLabel.setText("Xác thực thành công!");

        installCertLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        installCertLabel.setForeground(new Color(33, 33, 33));
        installCertLabel.setText("Cài đặt chứng thư số cho USB Token:");

        versionLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        versionLabel.setForeground(new Color(51, 153, 255));
        // Shown to the right of the install heading, in blue, with the fixed text V1.
        versionLabel.setText("V1");

        requestCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        requestCodeLabel.setText("Mã yêu cầu:");

        customerSegmentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        customerSegmentLabel.setText("Phân khúc khách hàng:");

        taxCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        taxCodeLabel.setText("Mã số thuế:");

        // The three value labels start with fixed texts, which stay on screen until something
        // outside initComponents sets them.
        segmentValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        segmentValueLabel.setForeground(new Color(33, 33, 33));
        segmentValueLabel.setText("Tổ chức");

        requestCodeValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        requestCodeValueLabel.setForeground(new Color(33, 33, 33));
        requestCodeValueLabel.setText("653213");

        taxCodeValueLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        taxCodeValueLabel.setForeground(new Color(33, 33, 33));
        taxCodeValueLabel.setText("123456789");

        systemProcessingLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
        systemProcessingLabel.setForeground(new Color(33, 33, 33));
        systemProcessingLabel.setText("Hệ thống đang xử lý");

        infoLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        infoLabel.setText("Thông tin đang xử lý....");

        percentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        percentLabel.setText("0%");

        progressBar.setBackground(new Color(255, 255, 255));
        // The bar value and percentLabel start in step at 0 and "0%".
        progressBar.setValue(0);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Both separators span the full width, and everything else sits in a column with a 31 px
        // left margin. The progress bar is fixed at 540 px wide, so 31 + 540 + the minimum 29 px
        // right gap adds up to the panel's 600 px width.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(topSeparator)
            .addComponent(bottomSeparator)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(percentLabel)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(infoLabel)
                            .addComponent(systemProcessingLabel)
                            .addComponent(successLabel)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(installCertLabel)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(versionLabel)
                            )
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(contentPanelLayout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(customerSegmentLabel)
                                        .addComponent(requestCodeLabel, GroupLayout.Alignment.LEADING)
                                    )
                                    .addComponent(taxCodeLabel))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(taxCodeValueLabel)
                                    .addComponent(segmentValueLabel)
                                    .addComponent(requestCodeValueLabel))))
                    )
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 540, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap(29, Short.MAX_VALUE))
        );
        // From the top, the rows are the two headings, the three caption rows, a separator, the
        // processing status and info line, then the bar, the percentage and a second separator.
        // Only the gap above the bar can stretch (minimum 18 px), so it takes up whatever height
        // the 500 px panel leaves. bottomSeparator sits above the processing status and
        // topSeparator below the percentage.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(successLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(installCertLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                    .addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(27, 27, 27)
                .addGroup(contentPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(requestCodeLabel)
                    .addComponent(requestCodeValueLabel))
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(customerSegmentLabel)
                    .addComponent(segmentValueLabel)
                )
                .addGap(18, 18, 18)
                .addGroup(contentPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(taxCodeLabel)
                    .addComponent(taxCodeValueLabel))
                .addGap(22, 22, 22)
                .addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(systemProcessingLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(infoLabel)
                .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(percentLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(topSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(73, 73, 73)
            )
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Places the panel in the top-left corner at its preferred size, and the trailing gaps,
        // which start at zero, take any extra space.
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

        // Sizes the frame to the content pane's preferred size, about 600 by 500 plus the window
        // decorations.
        pack();
    }

    /**
     * Window-closing hook for ProcessImportCertWindowListener; does nothing, so the install cannot
     * be abandoned from the title bar.
     */
    static void formWindowClosing(ProcessImportCertForm form, WindowEvent event) {
    }

    /**
     * Run program.
     *
     * @param args Unused.
     */
    public static void main(String[] args) {
        try {
            // Uses Nimbus only if it is installed; otherwise the default look and feel stays. The
            // loop stops at the first match.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            // Every look-and-feel failure is logged as SEVERE and startup goes on with whatever
            // look and feel is current.
            java.util.logging.Logger.getLogger(ProcessImportCertForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (InstantiationException e) {
            java.util.logging.Logger.getLogger(ProcessImportCertForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (IllegalAccessException e) {
            java.util.logging.Logger.getLogger(ProcessImportCertForm.class.getName()).log(
                    Level.SEVERE, null, e);
        } catch (UnsupportedLookAndFeelException e) {
            java.util.logging.Logger.getLogger(ProcessImportCertForm.class.getName()).log(
                    Level.SEVERE, null, e);
        }
        // Create and display the form on the event dispatch thread.
        EventQueue.invokeLater(new ProcessImportCertFormLauncher());
    }

    /**
     * Writes tool.installCert onto the token next to its key, then closes the install transaction
     * with the CA. Returns true once the certificate is on the token, whatever the CA answers to
     * the closing call. Returns false if the token is not logged in (after telling the user) or
     * if the import fails; the failure is then shown by the task that names it.
     */
    public final boolean installCertificate() {

        // invokeLater returns at once, so this thread goes on while the processing status waits in
        // the event queue.
        SwingUtilities.invokeLater(new ShowProcessingTask(this));

        try {
            // The sleep gives the event dispatch thread 500 ms to paint the queued status before
            // the blocking token call starts.
            Thread.sleep(500);
        } catch (Exception ex) {
            // An interrupted sleep is logged and ignored; the install goes on with a shorter
            // pause, and the thread's interrupt flag is left cleared.
            logger.error(ex.getMessage(), ex);
        }

        // The login check comes after the first status is queued, so the processing status can be
        // on screen when the login message appears.
        if (!tool.isTokenLoggedIn()) {
            // showMessageDialog blocks until the user dismisses it, so dialogShowing is true
            // exactly while a dialog is up.
            tool.dialogShowing = true;
            // A null parent makes Swing centre the dialog on the screen instead of over this form.
            JOptionPane.showMessageDialog(null, "Bạn chưa thực hiện đăng nhập vào Token Manager", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
            tool.dialogShowing = false;
            // No failure task is queued on this path; the message dialog is the user's only
            // notice.
            return false;
        }

        // Queued only once the login check has passed.
        SwingUtilities.invokeLater(new ShowImportingTask(this));

        try {
            // The same 500 ms pause lets the importing status paint before importCertificate
            // blocks this thread.
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        // After the try, null means the import succeeded. Each catch path either sets a task or
        // returns, so the variable is always assigned by the check below.
        Runnable failureTask;
        try {
            // Cài đặt CTS xuống USB
            TokenManager.importCertificate(tool.installCert);
            failureTask = null;
        } catch (Exception e) {
            // Every failure is logged with its stack trace before its type is checked, including
            // the types that get no task.
            logger.error(e.getMessage(), e);
            // importCertificate declares no checked exceptions but passes them on unchanged, so
            // they are told apart here. A missing vendor attribute on the key surfaces as a
            // NullPointerException.
            if (e instanceof ToolException) {
                // Per ToolException, this means no key on the token matches the certificate, for
                // example a certificate issued for a key made on another token.
                failureTask = new ShowImportFailureTask(this);
            } else if (e instanceof CertificateException) {
                failureTask = new ShowCertErrorTask(this);
            } else if (e instanceof NoSuchProviderException) {
                failureTask = new ShowProviderErrorTask(this);
            } else if (e instanceof NoSuchAlgorithmException) {
                failureTask = new ShowAlgorithmErrorTask(this);
            } else if (e instanceof TokenException) {
                failureTask = new ShowTokenErrorTask(this);
            } else if (e instanceof IOException) {
                failureTask = new ShowFileErrorTask(this);
            } else if (e instanceof NullPointerException) {
                failureTask = new ShowAttributeErrorTask(this);
            } else {
                // Any other failure is only logged; the caller shows the install error on the
                // main form.
                return false;
            }
        }

        if (failureTask != null) {
            // The failure task shows its own modal dialog on the event dispatch thread. The pause
            // lets its status paint before false reaches the caller.
            SwingUtilities.invokeLater(failureTask);

            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            // Every failure that maps to a task ends here with false, after the task is queued and
            // the pause is over.
            return false;
        }

        // Success is shown before the CA call, so the user sees the install as done even if
        // closing the transaction hangs or fails.
        SwingUtilities.invokeLater(new ShowImportSuccessTask(this));

        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        // Deactive TransId here. The certificate is already on the token, so this is best effort.
        try {
            String hash = "";
            // The transaction is named only by tool's installTransId, installRequestId,
            // installCustomerCode and installCustType, so these must still hold this install's
            // values when this line runs.
            RequestToolGetCertResponse deactiveResponse = CaRequestClient.requestCertTransStatus(
                    hash,
                    tool.installTransId,
                    tool.installRequestId,
                    tool.installCustomerCode,
                    tool.installCustType);
            // Counts as success only when an answer came back and its errorCode equals the
            // SUCCESS_TOOL_00 code; the null checks keep equals from running on a missing code.
            if (deactiveResponse != null && deactiveResponse.getErrorCode() != null
                    && ResultCode.SUCCESS_TOOL_00.code.equals(deactiveResponse.getErrorCode())) {
                logger.info("Deactive TransId thành công");
            } else if (deactiveResponse == null) {
                logger.info("Deactive TransId không thành công: Response = null");
            } else {
                // A refusal is logged at info level, not as an error. WordUtils.wrap breaks the
                // code and the description into lines of at most 60 characters.
                logger.info("Deactive TransId không thành công"
                        + "\n- Mã lỗi: " + WordUtils.wrap(deactiveResponse.getErrorCode(), 60)
                        + "\n- Mô tả lỗi: " + WordUtils.wrap(deactiveResponse.getDescription(), 60));
            }
        } catch (Exception e2) {
            // Any exception from the call, including a network failure, is logged and swallowed,
            // so it cannot undo the true result.
            logger.error("Có lỗi xảy ra trong quá trình deactive TransId với BCCS", e2);
        }

        // Reached only after a successful import, whatever the CA answered.
        return true;
    }
}
