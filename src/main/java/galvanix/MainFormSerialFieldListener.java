package galvanix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Only key releases reach serialFieldKeyReleased of the main form; presses and typed keys are
 * ignored.
 */
final class MainFormSerialFieldListener extends KeyAdapter {
	/**
	 * Form trinh sinh khoa va yeu cau cap chung thu so.
	 */
	private MainForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form trinh sinh khoa va yeu cau cap
	 * chung thu so.
	 */
	MainFormSerialFieldListener(MainForm mainForm) {
		super();
		this.form = mainForm;
	}

	@Override
	public final void keyReleased(KeyEvent event) {
		this.form.serialFieldKeyReleased(event);
	}
}
