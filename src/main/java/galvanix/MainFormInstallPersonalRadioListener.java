package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event, unchanged, to installPersonalRadioActionPerformed of the main form
 * given at construction.
 */
final class MainFormInstallPersonalRadioListener implements
		ActionListener {
	/**
	 * Form trinh sinh khoa va yeu cau cap chung thu so.
	 */
	private MainForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form trinh sinh khoa va yeu cau cap
	 * chung thu so.
	 */
	MainFormInstallPersonalRadioListener(MainForm mainForm) {
		this.form = mainForm;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.form.installPersonalRadioActionPerformed(event);
	}
}
