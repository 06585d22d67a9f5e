package galvanix;

final class ShowProcessingTask implements Runnable {
    ShowProcessingTask(final ProcessImportCertForm processForm) {
        this.form = processForm;
    }

    public final void run() {
        // Status text only; no dialog and no change to dialogShowing.
        this.form.infoLabel.setText("Kiểm tra trạng thái đăng nhập...");
    }

    private ProcessImportCertForm form;
}
