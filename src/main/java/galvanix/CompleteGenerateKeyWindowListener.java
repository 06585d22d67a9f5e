/*
 * Window adapter that forwards close requests on one CompleteGenerateKeyForm to that form's static
 * handler, passing the form it was built with.
 */
package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CompleteGenerateKeyWindowListener extends WindowAdapter {
    CompleteGenerateKeyWindowListener(final CompleteGenerateKeyForm cgkForm) {
        super();
        this.form = cgkForm;
    }

    /**
     * Passes every window-closing event to CompleteGenerateKeyForm.formWindowClosing together with
     * the event.
     */
    public final void windowClosing(final WindowEvent event) {
        CompleteGenerateKeyForm.formWindowClosing(this.form, event);
    }

    /**
     * Set once in the constructor, so each listener serves only one form.
     */
    private CompleteGenerateKeyForm form;
}
