/*
 * Runs a USB token login: the user picks a token from a combo box filled by a token scan and types
 * a PIN, and the form then loads that token's PKCS#11 driver, opens a session and logs in.
 * Separate listener objects created in initComponents call back into the package-visible handler
 * methods. Those handlers enable the PIN field only while a real token is selected, and enable the
 * login button only when a PIN of eight or more characters is also typed. Token state lives in the
 * app object, and a successful login hands control to app.showMainForm and hides this window.
 */
package galvanix;

import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Login window for a USB token. The `app` field must be set before any handler runs, because every
 * check reads `app.tokenHandler` and `app.tokenMap`.
 */
public class LoginForm extends JFrame
{
    /**
     * One log4j logger shared by all instances; it records scan, driver-load, session and PIN
     * failures that the user otherwise sees only as dialogs.
     */
    private static Logger logger = Logger.getLogger(LoginForm.class);
    
    /**
     * Besides tokenHandler and tokenMap, this form writes app.dialogShowing around each modal
     * dialog, writes app.tokenVersion while loading the driver, and calls app.showMainForm after a
     * successful login.
     */
    ToolCapCtsBCCS app;

    /**
     * Only builds the components and runs no token scan, so the combo box holds just its
     * placeholder entry until reloadUsbList runs.
     */
    public LoginForm() {
        initComponents();
    }

    /**
     * Suppresses the warnings from the raw JComboBox and DefaultComboBoxModel types used below.
     */
    @SuppressWarnings("unchecked")

    private void initComponents()
    {  centerPanel = new JPanel();
       footerPanel = new JPanel();
       usbComboBox = new JComboBox();
       usbErrorLabel = new JLabel();
       refreshButton = new JButton();
       usbLabel = new JLabel();
       usbRequiredLabel = new JLabel();
       pinRequiredLabel = new JLabel();
       pinLabel = new JLabel();
       pinField = new JPasswordField();
       pinErrorLabel = new JLabel();
       logoLabel = new JLabel();
       titleLabel = new JLabel();
       closeButton = new JButton();
       loginButton = new JButton();
       // The window listener added next receives the closing event as well, so a close both calls
       // ToolCapCtsBCCS.exitApplication and triggers EXIT_ON_CLOSE.
       setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
       setBackground(new java.awt.Color(255, 255, 255));
       setResizable(false);
       addWindowListener(new LoginFormWindowListener(this));
       centerPanel.setBackground(new java.awt.Color(255, 255, 255));
       centerPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
       centerPanel.setFont(new java.awt.Font("Times New Roman", Font.PLAIN, 14));
       // This 600x500 preferred size, together with setResizable(false) and the final pack, fixes
       // the window size.
       centerPanel.setPreferredSize(new java.awt.Dimension(600, 500));
       footerPanel.setBackground(new java.awt.Color(255, 255, 255));
       // The footer panel holds no components; its layout only reserves a blank area of at least
       // 273x65 pixels at the bottom of the centre panel.
       GroupLayout footerPanelLayout = new GroupLayout(footerPanel);
       footerPanel.setLayout(footerPanelLayout);
       footerPanelLayout.setHorizontalGroup(
          footerPanelLayout.createParallelGroup(Alignment.LEADING)
             .addGap(0, 273, Short.MAX_VALUE)
       );
       footerPanelLayout.setVerticalGroup(
          footerPanelLayout.createParallelGroup(Alignment.LEADING)
             .addGap(0, 65, Short.MAX_VALUE)
       );
       usbComboBox.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       // Index 0 is a placeholder and never a key of app.tokenMap, so leaving it selected makes
       // checkUsbSelection report that no USB was chosen.
       usbComboBox.setModel(new DefaultComboBoxModel(new String[] { "----------- Lựa chọn USB -----------" }));
       usbComboBox.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
       usbComboBox.setOpaque(false);
       usbComboBox.addItemListener(new LoginFormItemListener(this));
       // This label is never hidden; clearUsbError and doLogin only switch its colour between the
       // valid and error colours, and doLogin also replaces its text.
       usbErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
       usbErrorLabel.setText("Bạn chưa lựa chọn USB");
       refreshButton.setIcon(new ImageIcon(getClass().getResource("/images/refresh.png")));
       refreshButton.setContentAreaFilled(false);
       refreshButton.addActionListener(new LoginFormRefreshButtonListener(this));
       usbLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       usbLabel.setText("USB");
       usbRequiredLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       usbRequiredLabel.setForeground(new java.awt.Color(231, 42, 42));
       usbRequiredLabel.setText("*");
       pinRequiredLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       pinRequiredLabel.setForeground(new java.awt.Color(231, 42, 42));
       pinRequiredLabel.setText("*");
       pinLabel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       pinLabel.setText("Mã PIN");
       pinField.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       pinField.setText("12345678");
       pinField.setBorder(BorderFactory.createTitledBorder(""));
       // The PIN field and the login button both start disabled: usbComboBoxItemStateChanged
       // enables the field for a valid token, and pinFieldKeyReleased enables the button.
       pinField.setEnabled(false);
       // These 2/5-pixel insets match the EmptyBorder that showPinError wraps inside its red line
       // border.
       pinField.setMargin(new Insets(2, 5, 2, 5));
       // Every key release runs pinFieldKeyReleased, which either submits on Enter or decides
       // again whether the login button should be enabled.
       pinField.addKeyListener(new LoginFormKeyListener(this));
       pinErrorLabel.setForeground(new java.awt.Color(231, 42, 42));
       pinErrorLabel.setText("Bạn chưa nhập Mã PIN");
       logoLabel.setIcon(new ImageIcon(getClass().getResource("/images/logo.png")));
       titleLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 16));
       titleLabel.setForeground(new java.awt.Color(33, 33, 33));
       titleLabel.setText("Đăng nhập USB Token");
       closeButton.setBackground(new java.awt.Color(255, 255, 255));
       closeButton.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       closeButton.setIcon(new ImageIcon(getClass().getResource("/images/close.png")));
       closeButton.setText("  ĐÓNG");
       closeButton.setBorder(BorderFactory.createEtchedBorder());
       closeButton.setContentAreaFilled(false);
       closeButton.setOpaque(true);
       closeButton.addActionListener(new LoginFormCloseButtonListener(this));
       loginButton.setBackground(new java.awt.Color(14, 162, 231));
       loginButton.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
       loginButton.setForeground(new java.awt.Color(255, 255, 255));
       loginButton.setIcon(new ImageIcon(getClass().getResource("/images/login.png")));
       loginButton.setText("  ĐĂNG NHẬP");
       loginButton.setContentAreaFilled(false);
       loginButton.setEnabled(false);
       loginButton.setOpaque(true);
       loginButton.addActionListener(new LoginFormLoginButtonListener(this));
       // Horizontally, one row centres the footer, and a second row holds the logo and title above
       // a two-column grid of labels and inputs, with the buttons right-aligned under the PIN
       // field.
       GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
       centerPanel.setLayout(centerPanelLayout);
       centerPanelLayout.setHorizontalGroup(
          centerPanelLayout.createParallelGroup(Alignment.LEADING)
             .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap(163, Short.MAX_VALUE)
                .addComponent(footerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(164, Short.MAX_VALUE))
             .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(119, 119, 119)
                .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(centerPanelLayout.createSequentialGroup()
                      .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                         .addGroup(centerPanelLayout.createSequentialGroup()
                            .addGap(155, 155, 155)
                            .addComponent(logoLabel))
                         .addGroup(centerPanelLayout.createSequentialGroup()
                            .addGap(106, 106, 106)
                            .addComponent(titleLabel)))
                      .addGap(63, 63, 63))
                   .addGroup(centerPanelLayout.createSequentialGroup()
                      .addGroup(centerPanelLayout.createParallelGroup(Alignment.TRAILING)
                         .addGroup(centerPanelLayout.createSequentialGroup()
                            .addComponent(usbLabel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(usbRequiredLabel))
                         .addGroup(centerPanelLayout.createSequentialGroup()
                            .addComponent(pinLabel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(pinRequiredLabel)))
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addGroup(centerPanelLayout.createParallelGroup(Alignment.TRAILING)
                         .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(centerPanelLayout.createSequentialGroup()
                               .addComponent(usbComboBox, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                               .addPreferredGap(ComponentPlacement.RELATED)
                               .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                            .addComponent(usbErrorLabel))
                         .addGroup(centerPanelLayout.createSequentialGroup()
                            .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                               .addComponent(pinField, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                               .addComponent(pinErrorLabel)
                               .addGroup(Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                                  .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                  .addPreferredGap(ComponentPlacement.UNRELATED)
                                  .addComponent(loginButton)))
                            .addGap(34, 34, 34)))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
       );
       // Vertically, the order is logo, title, USB row, USB error, PIN row, PIN error, buttons, a
       // fixed 113-pixel gap, then the footer.
       centerPanelLayout.setVerticalGroup(
          centerPanelLayout.createParallelGroup(Alignment.LEADING)
             .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(58, 58, 58)
                .addComponent(logoLabel)
                .addGap(18, 18, 18)
                .addComponent(titleLabel)
                .addGap(55, 55, 55)
                .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                      .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                         .addComponent(usbRequiredLabel)
                         .addComponent(usbLabel))
                      .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                         .addComponent(usbComboBox, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                   .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(usbErrorLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(centerPanelLayout.createParallelGroup(Alignment.LEADING)
                   .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                      .addComponent(pinRequiredLabel)
                      .addComponent(pinLabel))
                   .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                      .addComponent(pinField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pinErrorLabel)
                .addGap(18, 18, 18)
                .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                   .addComponent(loginButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                   .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(113, 113, 113)
                .addComponent(footerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
       );
       // The content pane holds only centerPanel at its preferred size, so pack sizes the frame to
       // that panel.
       GroupLayout layout = new GroupLayout(getContentPane());
       getContentPane().setLayout(layout);
       layout.setHorizontalGroup(
          layout.createParallelGroup(Alignment.LEADING)
             .addGroup(layout.createSequentialGroup()
                .addComponent(centerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
       );
       layout.setVerticalGroup(
          layout.createParallelGroup(Alignment.LEADING)
             .addComponent(centerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
       );
       this.pack();
    }

    //Reload list of USB
    public final String reloadUsbList() {
        // Returns a message only when the scan gives no token map. Every other outcome, including
        // caught exceptions, returns null after logging, so null does not mean that tokens were
        // found.
        try {
            // The list, the PIN and both error styles are reset before scanning, so old entries or
            // a typed PIN never outlive a rescan that finds nothing.
            usbComboBox.setModel(new DefaultComboBoxModel<>());
            clearUsbError();

            pinField.setText("");
            pinField.setEnabled(false);
            clearPinError();

            // Replaces the shared handler and map; every later check and the driver load look up
            // labels in this new map.
            app.tokenHandler = TokenManager.scanTokens();
            app.tokenMap = app.tokenHandler.getTokenMap();

            if(app.tokenMap == null)
                return "Không tìm thấy USB";

            try {
                String[] labels = app.tokenHandler.getTokenLabels(app.tokenMap);

                if (labels.length > 0) {
                    // The array has one extra slot for the placeholder at index 0; for example,
                    // labels {A, B, C} give {placeholder, C, B, A}.
                    String[] combolist = new String[labels.length+1];

                    combolist[0] = "----------- Lựa chọn USB -----------";
                    // With n labels the array has length n+1, so i = n writes labels[n-1] to index
                    // 1 and i = 1 writes labels[0] to index n, which reverses the scan order.
                    for (int i = labels.length; i > 0; i--){
                        combolist[combolist.length-i] = labels[i-1];
                    }

                    usbComboBox.setModel(new DefaultComboBoxModel<>(combolist));
                    usbErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
                    usbComboBox.setBorder(BorderFactory.createTitledBorder(""));
                }else{
                    // An empty model has size 0, which checkUsbSelection rejects just as it
                    // rejects a placeholder-only list.
                    usbComboBox.setModel(new DefaultComboBoxModel<>());
                }
            } catch (Exception e) {
                // If reading the labels fails, the combo box is also left empty, so no token can
                // be chosen until the next successful refresh.
                usbComboBox.setModel(new DefaultComboBoxModel<>());
                logger.error(e);
            }
        } catch (Exception e) {
                logger.error(e);
        }              

        return null;
    }
    //end Reload list of USB
    
    //Check USB selection
    final String checkUsbSelection() {
        // Returns null for a usable selection, otherwise the message to show; a size of 1 or less
        // covers both an empty model and a placeholder-only model.
        if (usbComboBox.getModel().getSize() <= 1)
            return "Bạn chưa lựa chọn USB";
        
        // The selected text is used as the map key; the placeholder has no entry in the map, so it
        // falls through to the null tokenInfo check below.
        String label = usbComboBox.getSelectedItem().toString();

        if (label == null) {
            logger.info("No USB");
            return "Bạn chưa lựa chọn USB";
        }

        try {
            // The map must be keyed by the same label strings that getTokenLabels returned; a
            // failing cast or lookup is caught and reported as an unsuitable USB.
            TokenEntry tokenInfo = (TokenEntry) app.tokenMap.get(label);

            if (tokenInfo == null)
                return "Bạn chưa lựa chọn USB";               

        } catch (Exception e) {
            logger.error("Create new session failed", e);
            return "USB đã chọn không phù hợp";
        }
        
        return null;
    }
    //end Check USB selection

    //Load PKCS#11 library
    private boolean loadPkcs11Library() {
        // Called only from doLogin after checkUsbSelection has returned null, so the selected
        // label is expected to be a key in app.tokenMap.
        String label = usbComboBox.getSelectedItem().toString();
        boolean pkcs11InitOk;

        try {
            TokenEntry tokenInfo = (TokenEntry) app.tokenMap.get(label);

            if (tokenInfo != null) {
                // The version tag is stored before the driver is initialised, so app.tokenVersion
                // is updated even when initialisation then fails.
                app.tokenVersion = app.tokenHandler.getVersionTag(tokenInfo);
                String res = app.tokenHandler.initDriver(tokenInfo);

                // initDriver reports success as the string "0"; any other string is logged as the
                // failure reason, and the method returns false.
                if (res.compareTo("0") == 0) {
                    logger.info("Load PKCS#11 library successfully");
                    pkcs11InitOk = true;
                } else {
                    logger.error("Load PKCS#11 failed: " + res);
                    pkcs11InitOk = false;
                }
            }else{
                logger.error("Create new session failed");
                pkcs11InitOk = false;               
            }

        } catch (Exception e) {
            logger.error("Create new session failed", e);
            pkcs11InitOk = false;
        }
        
        return pkcs11InitOk;
    }
    //end Load PKCS#11 library

    //Verify user's pin
    private int verifyPin(String pin) throws PKCS11Exception
    {
        // Maps the boolean from tokenHandler.login to 1 or 0. A PKCS11Exception is passed up so
        // that doLogin can tell a locked PIN apart from other failures.
        int logonResult = 0;

        try {
            char[] charpin = pin.toCharArray();

            if (!app.tokenHandler.login(charpin))
                logonResult = 0;
            else
                logonResult = 1;

        }catch (PKCS11Exception ex) {
            throw ex;
        }            
        
        return logonResult;
    }
    //end Verify user's pin

    void clearUsbError() {
        // Sets the valid colour and a plain titled border again; the label keeps whatever text it
        // had before.
        usbErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
        usbComboBox.setBorder(BorderFactory.createTitledBorder(""));
    }

    /**
     * Shows the message in the error colour and gives the PIN field a red line border padded 2/5
     * pixels, the same padding as its margin.
     */
    private void showPinError(String mess) {
        pinErrorLabel.setText(mess);
        pinErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor);
        Border errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);

        Border margin = new EmptyBorder(2, 5, 2, 5);
        CompoundBorder border = new CompoundBorder(errorBorder, margin);
        pinField.setBorder(border);           
    }

    void clearPinError() {
        // Mirror of showPinError: valid colour and plain titled border; the error text itself is
        // left as it was.
        pinErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
        pinField.setBorder(BorderFactory.createTitledBorder(""));
    }

    //Processing when user click login button
    final void doLogin() {
        // Steps run in a fixed order: selection, non-empty PIN, driver load, session, PIN login.
        // Each failure stops there with one modal dialog, and only the final success path leaves
        // this window.
        String mess = checkUsbSelection();

        // A bad selection marks the combo box with the same red line border and padding that
        // showPinError uses for the PIN field.
        if (mess != null) {
            usbErrorLabel.setText(mess);
            usbErrorLabel.setForeground(ToolCapCtsBCCS.errorTextColor);
            Border errorBorder = new LineBorder(ToolCapCtsBCCS.errorBorderColor);

            Border margin = new EmptyBorder(2, 5, 2, 5);
            CompoundBorder border = new CompoundBorder(errorBorder, margin);
            usbComboBox.setBorder(border);

            // dialogShowing stays true only while the modal dialog is open. It is reset once the user
            // closes it.
            app.dialogShowing = true;
            JOptionPane.showMessageDialog(null, mess, "Thông báo", JOptionPane.INFORMATION_MESSAGE);
            app.dialogShowing = false;
        }else{
            clearUsbError();

            // An empty PIN skips the driver and session work and goes to the last branch, which
            // shows a dialog and then marks the field.
            if (pinField.getText() != null && !pinField.getText().isEmpty()) {
                clearPinError();

                if (loadPkcs11Library()){
                    // openSession returns -1 when no session could be opened; any other value is
                    // logged as the session handle.
                    long session = app.tokenHandler.openSession();

                    if (session != -1) {
                        logger.info("Connect Token OK: Session = " + session);  

                        String pin = pinField.getText();
                        int loginResult = 0;    
                        
                        try {
                            loginResult = verifyPin(pin);

                            if (loginResult == 1){
                                // On success, the PIN is cleared and the login button disabled
                                // before the window is hidden, so a later return to this form
                                // needs a new key release before the button enables.
                                pinField.setText("");
                                app.showMainForm();
                                this.setVisible(false);
                                loginButton.setEnabled(false);
                            }else {
                                showPinError("Mã PIN không đúng");

                                app.dialogShowing = true;
                                JOptionPane.showMessageDialog(null, "Đăng nhập không thành công. Bạn vui lòng kiểm tra lại Mã PIN.", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                                app.dialogShowing = false;
                            }
                        } catch (PKCS11Exception ex) {
                            logger.error(ex.getMessage(), ex);
                            
                            // Only CKR_PIN_LOCKED gets the locked-token dialog, and it leaves the
                            // PIN field unmarked; every other PKCS#11 error is handled like a
                            // wrong PIN.
                            if (ex.getErrorCode() == PKCS11Constants.CKR_PIN_LOCKED){
                                app.dialogShowing = true;
                                JOptionPane.showMessageDialog(null, "Token đã bị khóa. Hãy liên hệ nhà cung cấp để được giúp đỡ", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                                app.dialogShowing = false;
                            }else {
                                showPinError("Mã PIN không đúng");

                                app.dialogShowing = true;
                                JOptionPane.showMessageDialog(null, "Đăng nhập không thành công. Bạn vui lòng kiểm tra lại Mã PIN.", "Thông báo", JOptionPane.INFORMATION_MESSAGE); 
                                app.dialogShowing = false;
                            }     
                        }
                    }else{
                        app.dialogShowing = true;
                        JOptionPane.showMessageDialog(null, "Kết nối USB không thành công", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                        app.dialogShowing = false;
                    }
                }else{
                    app.dialogShowing = true;
                    JOptionPane.showMessageDialog(null, "Tạo phiên làm việc với USB không thành công", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                    app.dialogShowing = false;
                }
            }else{  //User not input pin
                app.dialogShowing = true;
                JOptionPane.showMessageDialog(null, "Bạn chưa nhập Mã PIN.", "Thông báo", JOptionPane.INFORMATION_MESSAGE);
                app.dialogShowing = false;

                showPinError("Bạn chưa nhập Mã PIN");
            }
        }
    }

    void formWindowClosing(WindowEvent evt) {
        // Called by the window listener when the window closes; it delegates to the same exit
        // routine as the close button.
        ToolCapCtsBCCS.exitApplication();
    }

    void usbComboBoxItemStateChanged(ItemEvent evt) {
        // An item change fires for the old item being deselected and the new one being selected,
        // and both clear the PIN. A real token enables the PIN field, while the placeholder or an
        // empty list disables both the field and the button.
        if (checkUsbSelection() == null) {
            clearUsbError();
            pinField.setEnabled(true);
            pinField.setText("");
        } else {
            pinField.setText("");
            pinField.setEnabled(false);
            loginButton.setEnabled(false);
        }
    }

    void refreshButtonActionPerformed(ActionEvent evt) {
        // Rescans tokens and rebuilds the list, which also clears and disables the PIN field.
        reloadUsbList();
    }

    void pinFieldKeyReleased(KeyEvent evt) {
        // Enter submits only when the button is already enabled, so it cannot get past the
        // selection and length checks made on other keys.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (loginButton.isEnabled())
                doLogin();
        } else {
            // For example, with a valid token selected, "1234567" leaves the button disabled and
            // "12345678" enables it; an invalid selection disables it whatever the PIN is.
            boolean enableLogin = true;

            if (checkUsbSelection() == null)
                clearUsbError();
            else
                enableLogin = false;

            String pin = pinField.getText();

            //Login is allowed only with a PIN of at least 8 characters
            if (pin != null && !pin.isEmpty()) {
                clearPinError();

                if (pin.length() < 8)
                    enableLogin = false;
            } else {
                enableLogin = false;
            }

            loginButton.setEnabled(enableLogin);
        }
    }

    void closeButtonActionPerformed(ActionEvent evt) {
        ToolCapCtsBCCS.exitApplication();
    }

    void loginButtonActionPerformed(ActionEvent evt) {
        doLogin();
    }

    public static void main(String args[]) {

        try {
            // Switches to the Nimbus look and feel if it is installed; otherwise the default
            // stays, and any failure is only logged through java.util.logging.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, e);
        } catch (InstantiationException e) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, e);
        } catch (IllegalAccessException e) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, e);
        } catch (UnsupportedLookAndFeelException e) {
            java.util.logging.Logger.getLogger(LoginForm.class.getName()).log(Level.SEVERE, null, e);
        }
        
        // The form is built and shown on the Swing event thread by LoginFormLauncher rather than
        // on the main thread.
        java.awt.EventQueue.invokeLater(new LoginFormLauncher());
    }
    
    private JButton closeButton;
    private JLabel logoLabel;
    private JLabel titleLabel;
    private JLabel usbLabel;
    private JLabel usbRequiredLabel;
    private JLabel pinLabel;
    private JLabel pinRequiredLabel;
    private JPanel centerPanel;
    private JPanel footerPanel;
    /**
     * These three components are package-private, unlike the other fields; the rest are reached
     * only through this class's methods.
     */
    JButton loginButton;
    private JLabel pinErrorLabel;
    JPasswordField pinField;
    private JButton refreshButton;
    JComboBox usbComboBox;
    private JLabel usbErrorLabel;                
}
