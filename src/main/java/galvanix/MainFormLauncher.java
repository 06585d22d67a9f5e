/*
 * Builds the main window on the thread that runs it, centres it on screen, shows it, then sets its
 * icon and title.
 */
package galvanix;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class MainFormLauncher implements Runnable {
	@Override
	public final void run()
	{
		ToolCapCtsBCCS.setLookAndFeel();
		MainForm mainform = new MainForm();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer halving of the free space centres the window; for example, a 1920 px wide screen
		// and an 800 px wide form give x = 560.
		mainform.setLocation((screenSize.width - mainform.getWidth()) / 2,
				(screenSize.height - mainform.getHeight()) / 2);
		mainform.setVisible(true);
		mainform.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
		mainform.setTitle("ExampleSign Tool Version 1.0");
	}
}
