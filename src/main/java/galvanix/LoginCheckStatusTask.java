/*
 * Runnable that keeps a ProcessGenerateKeyForm and, when run, only sets that form's
 * processingInfoLabel to a second fixed Vietnamese status message.
 */
package galvanix;

final class LoginCheckStatusTask implements Runnable
{
    private ProcessGenerateKeyForm form;

    LoginCheckStatusTask(ProcessGenerateKeyForm form)
    {
      this.form = form;
    }

    //>>>>>>>>>>>>>>>>>>>>> START run <<<<<<<<<<<<<<<<<<<<<<//
    @Override
    public final void run()
    {
        form.processingInfoLabel.setText("Kiểm tra trạng thái đăng nhập...");    
    }
}
