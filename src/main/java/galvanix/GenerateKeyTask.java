/*
 * Worker that runs key generation off the event thread: generate a key, build a CSR for the stored
 * key id with a fixed subject, then deactivate the transaction. Only if all three succeed does it
 * queue the completion screen; otherwise it queues an error, hides the generation form and reopens
 * the main form.
 */
package galvanix;

import javax.swing.SwingUtilities;

final class GenerateKeyTask implements Runnable {
    GenerateKeyTask(final ToolCapCtsBCCS appl) {
        this.owner = appl;
    }

    public final void run() {
        if (this.owner.generateKeyForm.generateKey()) {
            final String keyId = this.owner.generatedKeyId;
            // The subject DN is fixed, whatever the request.
            final String subjectDn = "CN=ABC,L=HN,C=VN";
            // && short-circuits, so deactivation runs only after the CSR step succeeds.
            if (this.owner.generateKeyForm.generateCsr(keyId, subjectDn)
                    && this.owner.generateKeyForm.deactivateTransaction()
                    	) {
                // Both outcomes are posted to the Swing event thread.
                SwingUtilities.invokeLater(new ShowCompleteGenerateKeyTask(this));
                // Returning here stops the error task below from also being queued.
                return;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                owner.mainForm.showKeyGenError();
                owner.generateKeyForm.setVisible(false);
                owner.showMainForm();
            }
        });
    }

    final ToolCapCtsBCCS owner;
}
