package galvanix;

import javax.swing.JOptionPane;

final class ShowTokenErrorTask implements Runnable {
    ShowTokenErrorTask(final ProcessImportCertForm processForm) {
        this.form = processForm;
    }

    /**
     * Same failure text and dialog as the other import error tasks. dialogShowing is held only while the
     * modal dialog is open.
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
