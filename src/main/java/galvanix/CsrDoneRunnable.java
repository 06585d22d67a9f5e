package galvanix;

/**
 * Runnable that updates one status label; generateCsr has already set the progress to 80.
 */
final class CsrDoneRunnable implements Runnable
{
    private ProcessGenerateKeyForm form;

    CsrDoneRunnable(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        form.processingInfoLabel.setText("Hoàn thành sinh CSR...");
    }
}
