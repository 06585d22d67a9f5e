/*
 * Sets the shared look and feel before building the progress form, so its components pick it up,
 * then centres and shows the form.
 */
package galvanix;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

final class ProcessGenerateKeyFormLauncher implements Runnable
{
    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run() 
    {
        ToolCapCtsBCCS.setLookAndFeel();

        ProcessGenerateKeyForm dialog = new ProcessGenerateKeyForm();
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Halves the leftover space, rounding down: a 1920 px screen and a 600 px form give x =
        // 660.
        dialog.setLocation(
            (screenSize.width - dialog.getWidth()) / 2,
            (screenSize.height - dialog.getHeight()) / 2
        );
        
        dialog.setVisible(true);
           
        // The icon is read as a file relative to the working directory, not from the classpath.
        dialog.setIconImage(new ImageIcon("images/ic_viettel_32.png").getImage());
        dialog.setTitle("Acme-CA Tool Version 1.0");
    }
}
