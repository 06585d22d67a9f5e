/*
 * Shows a fixed-size, white confirmation window that lists a request code, customer segment, tax
 * code and USB serial, with one button to close and one to go on to certificate installation.
 * initComponents builds and lays out every widget and hands this form to each listener object it
 * creates. The static handlers hide the form and pass control back to the ToolCapCtsBCCS instance
 * held in app. Closing shows the main form. Install calls showMainFormInit, then copies
 * tokenVersion, requestId, custType and customerCode from the main form's tool into its install
 * fields and selects the second tab. All three handlers dereference app, so it must be assigned
 * before the form can be closed or clicked.
 */
package galvanix;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import com.certtool.RequestConstants;

/**
 * The handlers are static and take the form as a parameter, so each one reaches the application
 * and its main form through form.app rather than through this.
 */
public class CompleteGenerateKeyForm extends JFrame {
	private static Logger logger = Logger.getLogger(CompleteGenerateKeyForm.class);

	/**
	 * Creates new form CompleteGenerateKeyForm
	 */
	public CompleteGenerateKeyForm() {
		// Only the widgets are built here; app stays null until other code in the package assigns
		// it.
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the
	 * form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{
		// Every component is created before any of them is configured or laid out, because the
		// GroupLayout calls below need all of them to exist.
		contentPanel = new JPanel();
		successTitle = new JLabel();
		tokenTitle = new JLabel();
		versionLabel = new JLabel();
		requestCodeLabel = new JLabel();
		segmentLabel = new JLabel();
		taxCodeLabel = new JLabel();
		serialLabel = new JLabel();
		segmentValue = new JLabel();
		requestCodeValue = new JLabel();
		taxCodeValue = new JLabel();
		serialValue = new JLabel();
		bottomSeparator = new JSeparator();
		doneLabel = new JLabel();
		hintLabel = new JLabel();
		installButton = new JButton();
		middleSeparator = new JSeparator();
		successIcon = new JLabel();
		closeButton = new JButton();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBackground(new Color(255, 255, 255));
		setResizable(false);
		// The listener objects here and at the two buttons receive this form, which they need in
		// order to call the static handlers with it.
		addWindowListener(new CompleteGenerateKeyWindowListener(this));

		contentPanel.setBackground(new Color(255, 255, 255));
		contentPanel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
		// These 600 by 500 pixels become the window's size. The outer layout holds the panel at
		// its preferred size, pack fits the frame to it, and the frame is not resizable.
		contentPanel.setPreferredSize(new Dimension(600, 500));

		successTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		successTitle.setForeground(new Color(33, 33, 33));
		successTitle.setText("Sinh khóa thành công!");

		tokenTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		tokenTitle.setForeground(new Color(33, 33, 33));
		tokenTitle.setText("Sinh khóa cho USB Token ExampleSign:");

		versionLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		versionLabel.setForeground(new Color(51, 153, 255));
		versionLabel.setText("V1");

		requestCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		requestCodeLabel.setText("Mã yêu cầu:");

		segmentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		segmentLabel.setText("Phân khúc khách hàng:");

		taxCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		taxCodeLabel.setText("Mã số thuế:");

		serialLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		serialLabel.setText("Serial Number USB:");

		segmentValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		segmentValue.setForeground(new Color(33, 33, 33));
		segmentValue.setText("Tổ chức");

		requestCodeValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		requestCodeValue.setForeground(new Color(33, 33, 33));
		requestCodeValue.setText("653213");

		taxCodeValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		taxCodeValue.setForeground(new Color(33, 33, 33));
		taxCodeValue.setText("123456789");

		serialValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		serialValue.setForeground(new Color(33, 33, 33));
		serialValue.setText("14785236987456");

		doneLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		doneLabel.setForeground(new Color(33, 33, 33));
		doneLabel.setText("Đã hoàn thành việc sinh khóa");

		hintLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		hintLabel.setText("Bạn vui lòng Click vào Cài đặt Chứng thư số");

		installButton.setBackground(new Color(14, 162, 231));
		installButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
		installButton.setForeground(new Color(255, 255, 255));
		// The images are looked up on the classpath under /images. If one is missing, getResource
		// returns null and building the icon fails, which stops the form from being created.
		installButton.setIcon(
				new ImageIcon(getClass().getResource("/images/tieptuccaidat_gray.png")));
		installButton.setText(
				"  CÀI ĐẶT CHỨNG THƯ SỐ");
		// Turning off content-area filling while keeping the button opaque makes the plain
		// background colour fill the button instead of the look-and-feel's own button painting.
		installButton.setContentAreaFilled(false);
		installButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		installButton.setOpaque(true);
		installButton.addActionListener(new CompleteGenerateKeyInstallButtonListener(this));

		successIcon.setIcon(new ImageIcon(
				getClass().getResource("/images/thanhcong.png")));

		closeButton.setBackground(new Color(255, 255, 255));
		closeButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
		closeButton.setIcon(new ImageIcon(
				getClass().getResource("/images/close.png")));
		closeButton.setText(
				"  ĐÓNG");
		closeButton.setBorder(BorderFactory.createEtchedBorder());
		closeButton.setContentAreaFilled(false);
		closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		closeButton.setOpaque(true);
		closeButton.addActionListener(new CompleteGenerateKeyCloseButtonListener(this));

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// Across the panel, both separators span the full width. The titles and the label/value
		// block start 32 px in, and the icon row starts 141 px in, followed by a trailing
		// container gap that prefers 144 px. The button row is pushed right by a stretchable
		// container gap: close is fixed at 100 px wide, with 18 px before install and 122 px after
		// it.
		contentPanelLayout.setHorizontalGroup(
				contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(bottomSeparator)
						.addComponent(middleSeparator)
						.addGroup(contentPanelLayout.createSequentialGroup()
								.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(contentPanelLayout
												.createSequentialGroup().addGap(32, 32, 32).addGroup(
														contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(successTitle)
																.addGroup(contentPanelLayout.createSequentialGroup()
																		.addComponent(tokenTitle)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(versionLabel))
																.addGroup(contentPanelLayout.createSequentialGroup()
																		.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																				.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
																						.addComponent(segmentLabel)
																						.addComponent(requestCodeLabel, GroupLayout.Alignment.LEADING))
																				.addComponent(taxCodeLabel)
																				.addComponent(serialLabel))
																		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																				.addComponent(serialValue)
																				.addComponent(taxCodeValue).addComponent(segmentValue)
																				.addComponent(requestCodeValue)))))
										.addGroup(contentPanelLayout.createSequentialGroup().addGap(141, 141, 141)
												.addComponent(successIcon)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(hintLabel)
														.addComponent(doneLabel)))).addContainerGap(144, Short.MAX_VALUE))
						.addGroup(contentPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18).addComponent(installButton).addGap(122, 122, 122)));
		// From top to bottom there is a 28 px margin, then the title, then the token title and
		// version on one baseline, then 27 px. The four label/value rows follow, each pair on a
		// shared baseline and 18 px apart. Next comes the middle separator, then the done/hint
		// text bottom-aligned with the icon. A gap that prefers 47 px and can stretch comes before
		// the bottom separator and the two 30 px buttons, and a 25 px margin ends the column.
		contentPanelLayout.setVerticalGroup(
				contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout
						.createSequentialGroup().addGap(28, 28, 28)
						.addComponent(successTitle, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(tokenTitle, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
								.addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
						.addGap(27, 27, 27)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(requestCodeLabel).addComponent(requestCodeValue))
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(segmentLabel).addComponent(segmentValue))
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(taxCodeLabel).addComponent(taxCodeValue))
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(serialLabel).addComponent(serialValue))
						.addGap(22, 22, 22)
						.addComponent(middleSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addGap(30, 30, 30)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(contentPanelLayout.createSequentialGroup()
										.addComponent(doneLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(hintLabel))
								.addComponent(successIcon, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 47, Short.MAX_VALUE)
						.addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(installButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
								.addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addGap(25, 25, 25)));

		// Zero-size gaps that can stretch sit after the panel on both axes, so any extra room goes
		// to the right and bottom edges while the panel stays pinned top-left at its preferred
		// size.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
						.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
						.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)));

		// pack has to come after both layouts are set, because it sizes the frame from the
		// preferred size they produce.
		pack();
	}// </editor-fold>

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/*
		 * Set the Nimbus look and feel
		 */
		/*
		 * If Nimbus is not available, stay with the default look and feel.
		 */
		try {
			// If Nimbus is not installed, the loop ends without a change. If setting it throws,
			// the matching catch logs the error. In both cases the default look and feel stays in
			// use and the form is still shown.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(CompleteGenerateKeyForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(CompleteGenerateKeyForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(CompleteGenerateKeyForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(CompleteGenerateKeyForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new CompleteGenerateKeyFormLauncher());
	}

	/**
	 * Window listener path: hide the form, then report it closed. This has the same effect as the
	 * close button in closeButtonActionPerformed.
	 */
	static void formWindowClosing(CompleteGenerateKeyForm form, WindowEvent event) {
		// The form is hidden before the main form is shown, so the two windows are never visible
		// together.
		form.setVisible(false);
		form.app.showMainForm();
	}

	/**
	 * Install path: the form is hidden first and app handles the install. Only then are app's
	 * values copied into the main form, so the copy reflects anything showMainFormInit
	 * changed.
	 */
	static void installButtonActionPerformed(CompleteGenerateKeyForm form, ActionEvent event) {
		form.setVisible(false);
		form.app.showMainFormInit();
		// Fill the main form with the data of the key request just completed
		MainForm mainForm = form.app.mainForm;
		// Every value copied below is read from mainForm.tool, not from this form's labels, so the
		// text shown on this form has no effect on the install fields.
		mainForm.installVersionLabel.setText(mainForm.tool.tokenVersion);
		// requestId must not be null here. toString() on null throws before the remaining fields
		// are filled and before the tab switch.
		mainForm.installRequestIdField.setText(mainForm.tool.requestId.toString());
		// This puts the request id input into its non-error look: the error label in
		// validTextColor, and a titled border with an empty title.
		mainForm.installRequestIdErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		mainForm.installRequestIdField.setBorder(BorderFactory.createTitledBorder(""));
		// Calling equals on the constant sends a null custType to the individual branch
		// instead of throwing.
		if (RequestConstants.CUST_TYPE_1.equals(mainForm.tool.custType)) {
			// When custType matches CUST_TYPE_1, the organisation radio is chosen and the field is
			// captioned as a tax code. Any other value, null included, chooses the personal radio
			// and the identity-card caption.
			mainForm.installOrgRadio.setSelected(true);
			mainForm.installTaxLabel.setText("Mã số thuế");
		} else {
			mainForm.installPersonalRadio.setSelected(true);
			mainForm.installTaxLabel.setText("Số chứng minh thư");
		}
		// customerCode is placed into the same field whichever radio was chosen. Only the caption
		// above it changes.
		mainForm.installTaxField.setText(mainForm.tool.customerCode);
		// The tax input is reset to its non-error look in the same way as the request id input
		// above.
		mainForm.installTaxErrorLabel.setForeground(ToolCapCtsBCCS.validTextColor);
		mainForm.installTaxField.setBorder(BorderFactory.createTitledBorder(""));
		// The tab switch comes last, so the second tab opens with its fields already filled. An
		// exception in any earlier step leaves the current tab in place.
		form.app.mainForm.tabbedPane.setSelectedIndex(1);
	}

	/**
	 * This does the same two steps as formWindowClosing: hide the form, then show the main form.
	 */
	static void closeButtonActionPerformed(CompleteGenerateKeyForm form, ActionEvent event) {
		form.setVisible(false);
		form.app.showMainForm();
	}

	/**
	 * No code in this class assigns this field. It must hold the running application before any
	 * handler runs, or each handler fails on its first use of form.app.
	 */
	ToolCapCtsBCCS app;
	private JButton closeButton;
	private JButton installButton;
	/**
	 * The value labels and versionLabel are package-private, unlike the captions, so other classes
	 * in the package can reach them directly.
	 */
	JLabel segmentValue;
	private JLabel successIcon;
	private JLabel segmentLabel;
	private JLabel hintLabel;
	private JLabel successTitle;
	private JLabel tokenTitle;
	private JLabel doneLabel;
	private JLabel serialLabel;
	private JLabel requestCodeLabel;
	private JPanel contentPanel;
	private JSeparator bottomSeparator;
	private JSeparator middleSeparator;
	JLabel requestCodeValue;
	JLabel serialValue;
	private JLabel taxCodeLabel;
	JLabel taxCodeValue;
	JLabel versionLabel;

}
