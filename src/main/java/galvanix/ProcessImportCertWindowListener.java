/*
 * Window listener for one ProcessImportCertForm that passes the form's closing event, together
 * with the form given to the constructor, to the static ProcessImportCertForm.formWindowClosing.
 */
package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProcessImportCertWindowListener extends WindowAdapter {
    ProcessImportCertWindowListener(final ProcessImportCertForm processForm) {
        super();
        this.form = processForm;
    }

    public final void windowClosing(final WindowEvent event) {
        // Passes every window-closing event to ProcessImportCertForm.formWindowClosing together
        // with the event.
        ProcessImportCertForm.formWindowClosing(this.form, event);
    }

    private ProcessImportCertForm form;
}
