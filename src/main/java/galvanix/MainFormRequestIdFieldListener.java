/*
 * Relays each key-release event it receives to MainForm.requestIdFieldKeyReleased on the form
 * given at construction.
 */
package galvanix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MainFormRequestIdFieldListener extends KeyAdapter {

	private MainForm mainForm;

	MainFormRequestIdFieldListener(MainForm mainForm) {
		this.mainForm = mainForm;
	}

	public final void keyReleased(KeyEvent keyevent) {
		mainForm.requestIdFieldKeyReleased(keyevent);
	}
}
