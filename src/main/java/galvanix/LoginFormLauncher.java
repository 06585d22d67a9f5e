/*
 * Applies the application look and feel, builds a LoginForm, centres it on the screen and shows
 * it, then sets its window icon and title.
 */
package galvanix;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class LoginFormLauncher implements Runnable {
	@Override
	public final void run() {
		// setLookAndFeel runs before the form is built.
		ToolCapCtsBCCS.setLookAndFeel();
		// Khoi tao form
		LoginForm form = new LoginForm();
		// Giua form
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centring example: a 1920x1080 screen and a 600x500 form give the position (660, 290).
		int formPosX = (screenSize.width - form.getWidth()) / 2;
		int formPosY = (screenSize.height - form.getHeight()) / 2;
		form.setLocation(formPosX, formPosY);
		form.setVisible(true);
		// Icon, title
		form.setIconImage(new ImageIcon("images/ic_viettel_32.png")
				.getImage());
		form.setTitle("Example PKI Tool Version 1.0");
	}
}
