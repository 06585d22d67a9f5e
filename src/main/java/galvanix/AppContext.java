package galvanix;

import javax.swing.SwingUtilities;

final class AppContext implements Runnable {
    AppContext(final ToolCapCtsBCCS appl) {
        this.owner = appl;
    }

    public final void run() {
        // Only success is posted to the Swing event thread.
        if (this.owner.importCertForm.installCertificate()) {
            SwingUtilities.invokeLater(new ImportCertInfoPresenter(this));
            return;
        }
        // Any failure returns the user to the main form, which is cleared by showMainForm.
        this.owner.mainForm.showInstallError();
        this.owner.importCertForm.setVisible(false);
        this.owner.showMainForm();
    }

    final ToolCapCtsBCCS owner;
}
