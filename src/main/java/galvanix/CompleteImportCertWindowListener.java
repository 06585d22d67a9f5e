package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Only window closing is passed on, to formWindowClosing; the adapter ignores other window events.
 */
final class CompleteImportCertWindowListener extends WindowAdapter {
	/**
	 * Form nhap chung thu so xu ly.
	 */
	private CompleteImportCertForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	CompleteImportCertWindowListener(CompleteImportCertForm importCertForm) {
		super();
		this.form = importCertForm;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		CompleteImportCertForm.formWindowClosing(this.form, event);
	}
}
