package galvanix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Only window closing reaches formWindowClosing of the login form; other window events do nothing.
 */
final class LoginFormWindowListener extends WindowAdapter {

	/**
	 * Form dang nhap token xu ly.
	 */
	private LoginForm form;

	/**
	 * Ham khoi tao du lieu ban dau voi form cha.
	 */
	LoginFormWindowListener(LoginForm loginForm) {
		super();
		this.form = loginForm;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		this.form.formWindowClosing(event);
	}
	
}
