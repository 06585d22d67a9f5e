package galvanix;

/**
 * Marks the end of the key generation step: status text and progress at 50.
 */
final class GenerateKeyDoneRunnable implements Runnable
{
    private ProcessGenerateKeyForm form;

    GenerateKeyDoneRunnable(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        form.progressBar.setValue(50);
        form.percentLabel.setText("50%");
        form.processingInfoLabel.setText("Hoàn thành sinh khóa...");
    }
}
