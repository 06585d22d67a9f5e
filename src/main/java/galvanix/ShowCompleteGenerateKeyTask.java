package galvanix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import com.certtool.RequestConstants;

final class ShowCompleteGenerateKeyTask implements Runnable {

	private GenerateKeyTask owner;

	ShowCompleteGenerateKeyTask(final GenerateKeyTask owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.owner.generateKeyForm.setVisible(false);
        // The completion form is built once and reused. Later runs only reposition it and refill
        // its values.
        if (this.owner.owner.completeGenerateKeyForm == null) {
        	this.owner.owner.completeGenerateKeyForm = new CompleteGenerateKeyForm();
            this.owner.owner.completeGenerateKeyForm.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            this.owner.owner.completeGenerateKeyForm.app = this.owner.owner;
            Image img = new ImageIcon("images/ic_viettel_32.png").getImage();
            this.owner.owner.completeGenerateKeyForm.setIconImage(img);
            this.owner.owner.completeGenerateKeyForm.setTitle("ExampleCert Tool Version 1.0");
        }
        // Get the size of the screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = this.owner.owner.completeGenerateKeyForm.getWidth();
        int h = this.owner.owner.completeGenerateKeyForm.getHeight();
        // Centered with the same formula as the other windows, e.g. a 1920x1080 screen and a
        // 500x300 form give (710, 390).
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;

        // Move the window
        this.owner.owner.completeGenerateKeyForm.setLocation(x, y);

        CompleteGenerateKeyForm form = this.owner.owner.completeGenerateKeyForm;
        // requestId must be set before this runs; a null value throws here before the form is
        // shown.
        form.requestCodeValue.setText(form.app.requestId.toString());

        // Only an exact match with CUST_TYPE_1 selects the first label; null or any other value
        // selects the second.
        if (RequestConstants.CUST_TYPE_1.equals(form.app.custType)) {
        	form.segmentValue.setText("Tổ chức");
        } else {
        	form.segmentValue.setText("Cá nhân");
        }
        // The mapping is taxCodeValue from customerCode, versionLabel from tokenVersion and
        // serialValue from serialNumber; change both sides together.
        form.taxCodeValue.setText(form.app.customerCode);
        form.versionLabel.setText(form.app.tokenVersion);
        form.serialValue.setText(form.app.serialNumber);

        this.owner.owner.completeGenerateKeyForm.setVisible(true);
    }
}
