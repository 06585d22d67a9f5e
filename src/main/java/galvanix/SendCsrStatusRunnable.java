/*
 * Runnable that sets the generate-key form's processing line to the CSR-sending status; it is
 * meant to run on the event dispatch thread.
 */
package galvanix;

final class SendCsrStatusRunnable implements Runnable
{
    private ProcessGenerateKeyForm form;

    SendCsrStatusRunnable(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        form.processingInfoLabel.setText("Gửi CSR tới BCCS...");
    }
}
