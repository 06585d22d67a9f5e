/*
 * Runnable that reports a failed key generation in the form's status text.
 */
package galvanix;

final class KeyGenFailedTask implements Runnable
{
    private ProcessGenerateKeyForm form;

    KeyGenFailedTask(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        // Progress bar and percentage keep their last values.
        form.processingInfoLabel.setText("Sinh khóa không thành công...");
    }
}
