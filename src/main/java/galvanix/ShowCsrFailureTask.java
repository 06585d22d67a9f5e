/*
 * Runnable that replaces the processing label with a CSR-failure message and shows no dialog.
 */
package galvanix;

final class ShowCsrFailureTask implements Runnable {
    ShowCsrFailureTask(final ProcessGenerateKeyForm processForm) {
        this.form = processForm;
    }

    public final void run() {
        form.processingInfoLabel.setText("Sinh CSR không thành công...");
    }

    private ProcessGenerateKeyForm form;
}
