package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CompleteGenerateKeyWindowListener extends WindowAdapter {
    CompleteGenerateKeyWindowListener(final CompleteGenerateKeyForm cgkForm) {
        super();
        this.form = cgkForm;
    }

    /**
     * Passes every window-closing event to CompleteGenerateKeyForm.access$000 together with the
     * event.
     */
    public final void windowClosing(final WindowEvent event) {
        CompleteGenerateKeyForm.access$000(this.form, event);
    }

    private CompleteGenerateKeyForm form;
}
