package galvanix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Only key releases go to pinFieldKeyReleased; key presses and typed keys are ignored.
 */
final class LoginFormKeyListener extends KeyAdapter {
	/**
	 * Form dang nhap token xu ly.
	 */
	private LoginForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	LoginFormKeyListener(LoginForm loginForm) {
		super();
		this.form = loginForm;
	}

	@Override
	public final void keyReleased(KeyEvent event) {
		this.form.pinFieldKeyReleased(event);
	}
}
