/*
 * Runnable that marks progress as complete on the given ProcessGenerateKeyForm by setting
 * progressBar to 100 and percentLabel to "100%".
 */
package galvanix;

final class ProgressCompleteTask implements Runnable
{
    private ProcessGenerateKeyForm form;

    ProgressCompleteTask(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        form.progressBar.setValue(100);
        form.percentLabel.setText("100%");        
    }
}
