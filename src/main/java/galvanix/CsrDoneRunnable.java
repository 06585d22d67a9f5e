package galvanix;

/**
 * Marks the end of the CSR step: progress at 80 and status text.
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
        // Bar value and percent text are set as a pair. Keep them equal, for example 80 and "80%".
        form.progressBar.setValue(80);
        form.percentLabel.setText("80%");
        form.processingInfoLabel.setText("Hoàn thành sinh CSR...");
    }
}
