package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event, unchanged, to installButtonActionPerformed of the form given at
 * construction.
 */
final class CompleteGenerateKeyInstallButtonListener implements ActionListener {
	/**
	 * Form sinh khoa va tao yeu cau chung thu so xu ly.
	 */
	private CompleteGenerateKeyForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	CompleteGenerateKeyInstallButtonListener(CompleteGenerateKeyForm generateKeyForm) {
		this.form = generateKeyForm;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		CompleteGenerateKeyForm.installButtonActionPerformed(this.form, event);
	}
}
