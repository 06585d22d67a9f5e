package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event, unchanged, to closeButtonActionPerformed of the form given at
 * construction, nothing more.
 */
final class CompleteGenerateKeyCloseButtonListener implements ActionListener {
	/**
	 * Form sinh khoa va tao yeu cau chung thu so xu ly.
	 */
	private CompleteGenerateKeyForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	CompleteGenerateKeyCloseButtonListener(CompleteGenerateKeyForm generateKeyForm) {
		this.form = generateKeyForm;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		CompleteGenerateKeyForm.closeButtonActionPerformed(this.form, event);
	}
}
