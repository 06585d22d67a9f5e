/*
 * Runnable that marks the import form as half done and shows a completion message.
 */
package galvanix;

final class ShowImportSuccessTask implements Runnable {
    ShowImportSuccessTask(final ProcessImportCertForm processForm) {
        this.form = processForm;
    }

    public final void run() {
        this.form.progressBar.setValue(50);
        // This text is not derived from the bar, so it must be kept in step with the value set
        // above.
        this.form.percentLabel.setText("50%");
        this.form.infoLabel.setText(
            "Hoàn thành cài đặt chứng thư số...");
    }

    private ProcessImportCertForm form;
}
