package galvanix;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

import com.certtool.RequestConstants;

/**
 * Hien thi form nhap chung thu so, chay duoi dang <code>Runnable</code>.
 */
final class ImportCertInfoPresenter implements Runnable {
	/**
	 * Tac vu cai dat chua doi tuong cong cu chinh.
	 */
	private ImportCertTask task;

	/**
	 * Ham khoi tao du lieu ban dau cho doi tuong.
	 */
	ImportCertInfoPresenter(ImportCertTask importCertTask) {
		// The presenter keeps this task and reads its tool on every run.
		this.task = importCertTask;
	}

	@Override
	public final void run() {
		ToolCapCtsBCCS tool;
		Toolkit toolkit;
		Dimension screenSize;
		int formPosX, formPosY;
		// Dong man hinh tien trinh cai dat chung thu so.
		this.task.owner.importCertForm.setVisible(false);
		// Khoi tao form
		tool = this.task.owner;
		// The form is built once and then reused, so icon, title and close behaviour are set only
		// on the first run.
		if (tool.completeImportCertForm == null) {
			tool.completeImportCertForm = new CompleteImportCertForm();
			// The close button neither hides nor disposes the form by itself.
			tool.completeImportCertForm
					.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			tool.completeImportCertForm.tool = tool;
			tool.completeImportCertForm.setIconImage(new ImageIcon(
					"images/ic_viettel_32.png").getImage());
			tool.completeImportCertForm
					.setTitle("Example PKI Tool Version 1.0");
		}
		// Giua form
		toolkit = Toolkit.getDefaultToolkit();
		screenSize = toolkit.getScreenSize();
		// Centres on screen, e.g. (1920 - 800) / 2 = 560; a form wider than the screen gets a
		// negative position.
		formPosX = (screenSize.width - tool.completeImportCertForm.getWidth()) / 2;
		formPosY = (screenSize.height - tool.completeImportCertForm.getHeight()) / 2;
		tool.completeImportCertForm.setLocation(formPosX, formPosY);
		// Hien thi thong tin yeu cau tu cong cu gan voi form
		tool.completeImportCertForm.requestCodeValue.setText(tool.completeImportCertForm.tool.installRequestId
				.toString());
		// Only CUST_TYPE_1 gets the first label; any other value, null included, gets the second.
		if (RequestConstants.CUST_TYPE_1.equals(tool.completeImportCertForm.tool.installCustType)) {
			tool.completeImportCertForm.customerSegmentValue.setText("T\u1ed5 ch\u1ee9c");
		} else {
			tool.completeImportCertForm.customerSegmentValue.setText("C\u00e1 nh\u00e2n");
		}
		tool.completeImportCertForm.taxCodeValue.setText(tool.completeImportCertForm.tool.installCustomerCode);
		tool.completeImportCertForm.versionLabel.setText(tool.completeImportCertForm.tool.tokenVersion);
		tool.completeImportCertForm.setVisible(true);
	}

}
