package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event unchanged to closeButtonActionPerformed of the form given at
 * construction.
 */
final class CompleteImportCertCloseButtonListener implements ActionListener {
	/**
	 * Form nhap chung thu so xu ly.
	 */
	private CompleteImportCertForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	CompleteImportCertCloseButtonListener(CompleteImportCertForm importCertForm) {
		this.form = importCertForm;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		CompleteImportCertForm.closeButtonActionPerformed(this.form, event);
	}
}
