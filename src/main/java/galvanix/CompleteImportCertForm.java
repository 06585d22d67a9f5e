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

/**
 * Summary window shown once the certificate is installed on the token. Its value labels and
 * versionLabel are package-private, so ImportCertInfoPresenter can overwrite the texts set in
 * initComponents. Both handlers below dereference tool.
 */
public class CompleteImportCertForm extends JFrame {
	private static Logger logger = Logger.getLogger(CompleteImportCertForm.class);

	/**
	 * Creates new form CompleteImportCertForm
	 */
	public CompleteImportCertForm() {
		// The constructor leaves tool null. The caller has to set it before the window is closed
		// or the close button is pressed.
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
		contentPanel = new JPanel();
		successTitle = new JLabel();
		tokenTitle = new JLabel();
		versionLabel = new JLabel();
		requestCodeLabel = new JLabel();
		segmentLabel = new JLabel();
		taxCodeLabel = new JLabel();
		customerSegmentValue = new JLabel();
		requestCodeValue = new JLabel();
		taxCodeValue = new JLabel();
		bottomSeparator = new JSeparator();
		doneLabel = new JLabel();
		hintLabel = new JLabel();
		middleSeparator = new JSeparator();
		successIcon = new JLabel();
		closeButton = new JButton();

		// Closing the frame from the title bar ends the whole JVM, not only this form. Callers
		// that reuse the form switch this to DO_NOTHING_ON_CLOSE.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBackground(new Color(255, 255, 255));
		setResizable(false);
		addWindowListener(new CompleteImportCertWindowListener(this));

		contentPanel.setBackground(new Color(255, 255, 255));
		contentPanel.setFont(new Font("Times New Roman", Font.PLAIN, 14));
		// The panel is held at 600x500. The outer layout keeps it at its preferred size, and
		// pack() sizes the frame around it.
		contentPanel.setPreferredSize(new Dimension(600, 500));

		successTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		successTitle.setForeground(new Color(33, 33, 33));
		successTitle.setText("Cài đặt chứng thư số thành công!");

		tokenTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		tokenTitle.setForeground(new Color(33, 33, 33));
		tokenTitle.setText("Cài đặt chứng thư số cho USB Token:");

		versionLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		versionLabel.setForeground(new Color(51, 153, 255));
		versionLabel.setText("V1");

		requestCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		requestCodeLabel.setText("Mã yêu cầu:");

		segmentLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		segmentLabel.setText("Phân khúc khách hàng:");

		taxCodeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		taxCodeLabel.setText("Mã số thuế:");

		customerSegmentValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		customerSegmentValue.setForeground(new Color(33, 33, 33));
		customerSegmentValue.setText("Tổ chức");

		requestCodeValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		requestCodeValue.setForeground(new Color(33, 33, 33));
		requestCodeValue.setText("653213");

		taxCodeValue.setFont(new Font("Tahoma", Font.BOLD, 14));
		taxCodeValue.setForeground(new Color(33, 33, 33));
		taxCodeValue.setText("123456789");

		doneLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		doneLabel.setForeground(new Color(33, 33, 33));
		doneLabel.setText("Đã hoàn thành việc cài đặt chứng thư số");

		hintLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
		hintLabel.setText("Chứng thư số đã được lưu vào USB Token");

		// getResource returns null when the image is not on the classpath, and ImageIcon then
		// throws. A missing image therefore stops the form from being built, and the same holds
		// for the close icon below.
		successIcon.setIcon(new ImageIcon(
				getClass().getResource("/images/thanhcong.png")));

		closeButton.setBackground(new Color(255, 255, 255));
		closeButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
		closeButton.setIcon(new ImageIcon(
				getClass().getResource("/images/close.png")));
		closeButton.setText(
				"  ĐÓNG");
		closeButton.setBorder(BorderFactory.createEtchedBorder());
		// With the content area unfilled, the opaque flag makes Swing paint the plain background
		// color instead of the look-and-feel button fill.
		closeButton.setContentAreaFilled(false);
		closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		closeButton.setOpaque(true);
		closeButton.addActionListener(new CompleteImportCertCloseButtonListener(this));

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// In the button row the leading container gap stretches. This keeps the close button
		// right-aligned, 32 px from the edge like the texts from the left, held at 100 px wide.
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
																				.addComponent(taxCodeLabel))
																		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
																				.addComponent(taxCodeValue)
																				.addComponent(customerSegmentValue)
																				.addComponent(requestCodeValue)))))
										.addGroup(contentPanelLayout.createSequentialGroup().addGap(100, 100, 100)
												.addComponent(successIcon)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(hintLabel)
														.addComponent(doneLabel)))).addContainerGap(32, Short.MAX_VALUE))
						.addGroup(contentPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addGap(32, 32, 32)));
		// Further down, the related gap of at least 47 px stretches. It pushes the bottom
		// separator and the button to the lower edge when the panel is taller than the content.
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
								.addComponent(segmentLabel).addComponent(customerSegmentValue))
						.addGap(18, 18, 18)
						.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(taxCodeLabel).addComponent(taxCodeValue))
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
						.addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addGap(25, 25, 25)));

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

		// Must follow both setLayout calls so the frame is sized from the finished layout.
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
			// The first installed look and feel named Nimbus is used. If none matches, the default
			// stays.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			// A failure here is only logged. The form is still launched below with whatever look
			// and feel is active.
			java.util.logging.Logger.getLogger(CompleteImportCertForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(CompleteImportCertForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(CompleteImportCertForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(CompleteImportCertForm.class.getName()).log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new CompleteImportCertFormLauncher());
	}

	/**
	 * Window listener path: hide the form, then return to a fresh main form. This has the same
	 * effect as the close button in closeButtonActionPerformed.
	 */
	static void formWindowClosing(CompleteImportCertForm form, WindowEvent event) {
		form.setVisible(false);
		form.tool.showMainForm();
	}

	/**
	 * Close button path: same hide-then-return order as closing the window.
	 */
	static void closeButtonActionPerformed(CompleteImportCertForm form, ActionEvent event) {
		form.setVisible(false);
		form.tool.showMainForm();
	}

	/**
	 * Null until assigned from outside. Both static handlers dereference it without a check.
	 */
	ToolCapCtsBCCS tool;
	private JButton closeButton;
	JLabel customerSegmentValue;
	private JLabel successIcon;
	private JLabel segmentLabel;
	private JLabel hintLabel;
	private JLabel successTitle;
	private JLabel tokenTitle;
	private JLabel doneLabel;
	private JLabel requestCodeLabel;
	private JPanel contentPanel;
	private JSeparator bottomSeparator;
	private JSeparator middleSeparator;
	JLabel requestCodeValue;
	private JLabel taxCodeLabel;
	JLabel taxCodeValue;
	JLabel versionLabel;

}
