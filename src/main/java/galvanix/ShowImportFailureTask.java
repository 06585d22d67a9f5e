package galvanix;

import javax.swing.JOptionPane;

final class ShowImportFailureTask implements Runnable {
    ShowImportFailureTask(final ProcessImportCertForm processForm) {
            this.form = processForm;
    }

    /**
     * Specific failure: no key pair on the token matches the certificate. dialogShowing is held only while
     * the modal dialog is open.
     */
    public final void run() {
        this.form.infoLabel.setText(
            "Cài đặt chứng thư số không thành công: Không tìm thấy cặp khóa tương ứng với CTS");

        this.form.tool.dialogShowing = true;

        JOptionPane.showMessageDialog(null,
                "Cài đặt chứng thư số không thành công: Không tìm thấy cặp khóa tương ứng với CTS",
                "Thông báo", JOptionPane.INFORMATION_MESSAGE);

        this.form.tool.dialogShowing = false;
    }

    private ProcessImportCertForm form;
}
