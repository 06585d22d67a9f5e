/*
 * Worker that calls installCertificate and queues either an info presenter or an error sequence
 * that hides the import form and reopens the main form.
 */
package galvanix;

import javax.swing.SwingUtilities;

final class ImportCertTask implements Runnable {
    ImportCertTask(final ToolCapCtsBCCS appl) {
        this.owner = appl;
    }

    public final void run() {
        // Both outcomes are posted to the Swing event thread.
        if (this.owner.importCertForm.installCertificate()) {
            SwingUtilities.invokeLater(new ImportCertInfoPresenter(this));
            // Keeps the error task from being queued on success.
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                owner.mainForm.showInstallError();
                owner.importCertForm.setVisible(false);
                owner.showMainForm();
            }
        });
    }

    final ToolCapCtsBCCS owner;
}
