/*
 * Adapts MainForm's install captcha refresh handler to the ActionListener interface.
 */
package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to MainForm.installCaptchaRefreshButtonActionPerformed with the held
 * form.
 */
final class MainFormInstallCaptchaRefreshButtonListener
    implements ActionListener
{

    private MainForm mainForm;

    /**
     * mainForm must not be null, because actionPerformed dereferences it on every event.
     */
    MainFormInstallCaptchaRefreshButtonListener(MainForm mainForm)
    {
        this.mainForm = mainForm;
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        mainForm.installCaptchaRefreshButtonActionPerformed(actionevent);
    }
}
