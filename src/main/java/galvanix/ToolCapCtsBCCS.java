package galvanix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Main class of the application.
 */
public class ToolCapCtsBCCS {

	/**
	 * Log4j is configured only in main, after the look and feel is set and the connection thread
	 * is started, so anything logged before that runs without the properties file.
	 */
	private static Logger logger = Logger.getLogger(ToolCapCtsBCCS.class);
	private LoginForm loginForm;

	MainForm mainForm;

	CompleteGenerateKeyForm completeGenerateKeyForm;
	CompleteImportCertForm completeImportCertForm;
	ProcessGenerateKeyForm generateKeyForm;
	ProcessImportCertForm importCertForm;

	/**
	 * Holds the login state for the session; isTokenLoggedIn treats null as not ready.
	 */
	TokenManager tokenHandler = null;
	Map tokenMap = null;
	String tokenVersion = null;
	Long requestId = null;
	Long custType = null;
	String customerCode = null;
	String email = null;
	String address = null;
	String phone = null;
	Long ownerId = null;
	Long ownerType = null;
	String serialNumber = null;
	String issuer = null;
	String province = null;
	String generatedKeyId = null;
	String certId = null;
	String csr = null;
	Long installRequestId = null;
	Long installCustType = null;
	String installCustomerCode = null;
	String installTransId = null;
	String installCert = null;


	/**
	 * Start the tool
	 * @param args none
	 * @return void
	 */
	public static void main(String[] args) {
		// Create thread to connect ws with BCCS
		try{
			// Runs the connection check in the background so the login window does not wait on it.
			// The catch covers only creating and starting the thread, not failures inside its run.
			Thread connectWsThread = new ConnectWsThread();
			connectWsThread.start();
		} catch(Exception ex) {
			logger.error("Create thread to connect BCCS WS failed", ex);
		}
		
		
		// Change ui and color
		setLookAndFeel();
		// Set after the look and feel is installed so that installing it does not reset this combo
		// box color.
		UIManager.put("ComboBox.background", new ColorUIResource(java.awt.Color.WHITE));

		// Start program
		ToolCapCtsBCCS bccs = new ToolCapCtsBCCS();
		System.out.println("Log4JInitServlet is initializing log4j");

	    // Get log4j's config path
	    String log4jConfigPath = "configs/log4j.properties";
	    File log4jConfigFile = new File(log4jConfigPath);

	    // A missing properties file is not an error: logging falls back to BasicConfigurator's
	    // console setup.
	    if (log4jConfigFile.exists()) {
	      System.out.println("Initializing log4j with: " + log4jConfigPath);
	      PropertyConfigurator.configure(log4jConfigPath);
	      logger.info("Start Program");
	    } else {
	      System.out.println("*** " + log4jConfigPath

	          + " file not found, so initializing log4j with BasicConfigurator");

	      BasicConfigurator.configure();

	    }

		// Called last, so log4j is configured before the login form loads the token list.
		bccs.showLoginForm();
	}

	/**
	 * Show login form
	 * @param none
	 * @return void
	 */
	public final void showLoginForm() {
		// The login form is built once and reused on later calls; only its fields are reset below.
		if (this.loginForm == null) {
	        this.loginForm = new LoginForm();
	        // Closing the login window ends the program.
	        this.loginForm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	        loginForm.app = this;

	        Image img = new ImageIcon("images/ic_viettel_32.png").getImage();
	        this.loginForm.setIconImage(img);
			this.loginForm.setTitle("ExampleCert Tool Version 1.0");
	    }

        // Get the size of the screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = this.loginForm.getWidth();
        int h = this.loginForm.getHeight();
        // Centers the window, e.g. a 1920x1080 screen with a 600x400 window gives (660, 340). A
        // window larger than the screen gets a negative position.
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;

        // Move the window
        this.loginForm.setLocation(x, y);

        LoginForm lf = this.loginForm;
        // The list is reset to a single placeholder entry before reloadUsbList fills it, so tokens
        // from an earlier visit do not remain.
        lf.usbComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "----------------- Lựa chọn USB -----------------" }));
        lf.clearUsbError();

        lf.pinField.setText("");
        lf.clearPinError();

        // Load the token list
        final String error = this.loginForm.reloadUsbList();

        // Show the LoginForm to user
        this.loginForm.setVisible(true);

        // reloadUsbList returns a message only on trouble. The dialog is shown after setVisible so
        // it appears over the login form.
        if (error != null) {
        	// dialogShowing stays true while the modal dialog is open, because showMessageDialog returns
        	// only when the dialog is dismissed.
        	this.dialogShowing = true;
            JOptionPane.showMessageDialog(null, error, "Thông báo", JOptionPane.INFORMATION_MESSAGE);
	    	this.dialogShowing = false;
        }
    }

	/**
	 * Show main form
	 * @param none
	 * @return void
	 */
	public final void showMainForm() {
		if (this.mainForm == null) {
	        this.mainForm = new MainForm();
	        // Closing the main window does nothing by itself.
	        this.mainForm.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	        mainForm.tool = this;

	        Image img = new ImageIcon("images/ic_viettel_32.png").getImage();
	        this.mainForm.setIconImage(img);
			this.mainForm.setTitle("ExampleCert Tool Version 1.0");
	    }
		// Clear the form data field
		this.mainForm.resetForm();

        // Get the size of the screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = this.mainForm.getWidth();
        int h = this.mainForm.getHeight();
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;

        // Move the window
        this.mainForm.setLocation(x, y);
        this.mainForm.setVisible(true);
    }

	/**
	 * Show main form
	 * @param none
	 * @return void
	 */
	public final void showMainFormInit() {
		if (this.mainForm == null) {
	        this.mainForm = new MainForm();
	        this.mainForm.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	        mainForm.tool = this;

	        Image img = new ImageIcon("images/ic_viettel_32.png").getImage();
	        this.mainForm.setIconImage(img);
			this.mainForm.setTitle("ExampleCert Tool Version 1.0");
			
			// Clear the form data field
			this.mainForm.resetForm();
	    }
		

        // Get the size of the screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = this.mainForm.getWidth();
        int h = this.mainForm.getHeight();
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;

        // Move the window
        this.mainForm.setLocation(x, y);
        this.mainForm.setVisible(true);
    }

	/**
	 * Verify whether token is ready to use or not
	 * @param none
	 * @return true if a token handler exists and the token is logged in
	 */
	public final boolean isTokenLoggedIn() {
		// Not ready when there is no handler or when the static TokenManager.isLoggedIn() is
		// false.
		if (this.tokenHandler == null || this.tokenHandler != null && !TokenManager.isLoggedIn()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Log out: drop the token handler, so isTokenLoggedIn is false, and go back to the login form
	 * @param none
	 * @return void
	 */
	public final void logout() {
		this.tokenHandler = null;
		showLoginForm();
	}

	/**
	 * Exit application
	 * @param none
	 * @return void (exit normal)
	 */
	public static void exitApplication() {
		System.exit(0);
	}

	/**
	 * Set look and feel and ui for application
	 * @param none
	 * @return void
	 */
	public static void setLookAndFeel() {
        try {
            // Selected look and feel and Metal theme
            final String lookAndFeelOption = "System";
            // With the option fixed to "System", the theme is never applied; it is used only on
            // the Metal branch.
            final String themeOption = "Ocean";
            String lookAndFeel = null;

            if ("Metal".equals(lookAndFeelOption)) {
                lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
            } else if ("System".equals(lookAndFeelOption)) {
                lookAndFeel = UIManager.getSystemLookAndFeelClassName();
            } else if ("Motif".equals(lookAndFeelOption)) {
                lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            } else if ("GTK".equals(lookAndFeelOption)) {
                lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
            } else {
            	logger.error("Unexpected value of LOOKANDFEEL specified: "
            			+lookAndFeelOption);
            	lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
            }

            try {
                UIManager.setLookAndFeel(lookAndFeel);

                if ("Metal".equals(lookAndFeelOption)) {
                    // The theme is chosen before a new MetalLookAndFeel is installed, because
                    // Metal applies the current theme when the look and feel is installed.
                    if ("DefaultMetal".equals(themeOption)) {
                    	MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                    } else if ("Ocean".equals(themeOption)) {
                    	MetalLookAndFeel.setCurrentTheme(new OceanTheme());
                    }
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                }
            } catch (ClassNotFoundException e) {
            	logger.error("Couldn't find class for specified look and feel:"
                        + lookAndFeel, e);
            	logger.error("Did you include the L&F library in the class path?");
            	logger.error("Using the default look and feel.");
            } catch (UnsupportedLookAndFeelException e) {
            	logger.error("Can't use the specified look and feel ("
                        + lookAndFeel
                        + ") on this platform.", e);
            	logger.error("Using the default look and feel.");
            } catch (Exception e) {
            	logger.error("Couldn't get specified look and feel ("
                        + lookAndFeel
                        + "), for some reason.", e);
            	logger.error("Using the default look and feel.");
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

	/**
	 * Error and accent colors share the same RGB value.
	 */
	public static final Color errorBorderColor = new Color(0xE72A2A);
    public static final Color validTextColor = Color.WHITE;
    public static final Color errorTextColor = new Color(0xE72A2A);

    public boolean dialogShowing = false;
}
