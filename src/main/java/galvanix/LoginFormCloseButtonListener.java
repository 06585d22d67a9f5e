package galvanix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event unchanged to closeButtonActionPerformed of the login form given here.
 */
final class LoginFormCloseButtonListener implements
		ActionListener {
	/**
	 * Form dang nhap token xu ly.
	 */
	private LoginForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	LoginFormCloseButtonListener(LoginForm loginForm) {
		this.form = loginForm;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.form.closeButtonActionPerformed(event);
	}
}
