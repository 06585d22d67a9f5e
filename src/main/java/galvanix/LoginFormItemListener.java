package galvanix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Every item state change, selected or deselected, goes to usbComboBoxItemStateChanged of the login
 * form.
 */
final class LoginFormItemListener implements ItemListener {
	/**
	 * Form dang nhap token xu ly.
	 */
	private LoginForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	LoginFormItemListener(LoginForm loginForm) {
		this.form = loginForm;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		this.form.usbComboBoxItemStateChanged(event);
	}
}
