package galvanix;

final class ShowImportingTask implements Runnable {
    ShowImportingTask(final ProcessImportCertForm processForm) {
        this.form = processForm;
    }

    public final void run() {
        // Status text only; no dialog and no change to dialogShowing.
        this.form.infoLabel.setText(
                "Bắt đầu thực hiện cài đặt chứng thư số...");
    }

    private ProcessImportCertForm form;
}
