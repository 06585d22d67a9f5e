package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Only window closing is passed on, to formWindowClosing of the progress form.
 */
final class ProcessGenerateKeyWindowAdapter extends WindowAdapter {
	private ProcessGenerateKeyForm form;

	ProcessGenerateKeyWindowAdapter(ProcessGenerateKeyForm processForm) {
		super();
		this.form = processForm;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		this.form.formWindowClosing(event);
	}
}
