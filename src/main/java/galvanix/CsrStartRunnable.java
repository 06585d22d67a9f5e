/*
 * Runnable that only rewrites the form's status text when CSR generation begins.
 */
package galvanix;

final class CsrStartRunnable implements Runnable
{
    private ProcessGenerateKeyForm form;

    CsrStartRunnable(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        // Progress bar and percentage stay as they were.
        form.processingInfoLabel.setText("Bắt đầu thực hiện sinh CSR...");
    }
}
