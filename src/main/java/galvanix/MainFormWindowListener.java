package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Only window closing is passed on, to formWindowClosed of the main form; other window events do
 * nothing.
 */
final class MainFormWindowListener extends WindowAdapter {
	/**
	 * Form trinh sinh khoa va yeu cau cap chung thu so.
	 */
	private MainForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form trinh sinh khoa va yeu cau cap
	 * chung thu so.
	 */
	MainFormWindowListener(MainForm mainForm) {
		super();
		this.form = mainForm;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		this.form.formWindowClosed(event);
	}
}
