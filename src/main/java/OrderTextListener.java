/*
 * Handles the SMS order box's commands. Either command first shows the canvas again. The complete
 * command then sends the stored message and finishes the order at step 2 with the outcome; any
 * other command cancels the form's tasks.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The SMS order text box: Order sends the message and shows the outcome, Cancel drops the order.
 */
final class OrderTextListener implements CommandListener
{
  private final RingtoneOrderForm form;
  private final OrderRequest request;

  OrderTextListener(RingtoneOrderForm form, OrderRequest request)
  {
    this.form = form;
    this.request = request;
  }

  public final void commandAction(Command c, Displayable d)
  {
    KuGouPlayer.canvas.showCanvas();
    if (c == RingtoneOrderForm.getCompleteCommand())
    {
      OrderManager.finish(this.form, this.request.send() ? "Ringtone order sent" : "Chargeback failed, please try again!", 2);
    }
    else
    {
      this.form.cancelTasks();
    }
  }
}
