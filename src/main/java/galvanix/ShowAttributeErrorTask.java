package galvanix;

import javax.swing.JOptionPane;

final class ShowAttributeErrorTask implements Runnable {
    ShowAttributeErrorTask(final ProcessImportCertForm processForm) {
        this.form = processForm;
    }

    /**
     * dialogShowing is true only while the modal failure dialog is open. The label is set first so it shows
     * the failure behind the dialog.
     */
    public final void run() {
        this.form.infoLabel.setText(
                "Cài đặt chứng thư số không thành công...");

        this.form.tool.dialogShowing = true;
        JOptionPane.showMessageDialog(null,
                "Cài đặt chứng thư số không thành công",
                "Thông báo", JOptionPane.INFORMATION_MESSAGE);

        this.form.tool.dialogShowing = false;
    }

    private ProcessImportCertForm form;
}
