/*
 * Runnable that applies the look and feel, builds a fresh ProcessImportCertForm, centres and shows
 * it, then sets its icon and title.
 */
package galvanix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class ProcessImportCertFormLauncher implements Runnable {
    public final void run() {

        ToolCapCtsBCCS.setLookAndFeel();
        final ProcessImportCertForm form = new ProcessImportCertForm();

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = form.getWidth();
        int h = form.getHeight();
        // For a 1920-wide screen and an 800-wide form, x = (1920-800)/2 = 560. A form wider than
        // the screen gives a negative offset.
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;

        // Move the window
        form.setLocation(x, y);

        form.setVisible(true);

        Image img = new ImageIcon("images/ic_viettel_32.png").getImage();
        form.setIconImage(img);
        form.setTitle("ExampleCert Tool Version 1.0");
    }
}
