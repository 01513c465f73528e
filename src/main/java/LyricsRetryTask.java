/**
 * Sends a confirmed charged ringtone order to the offer's URL. The reply asks either to confirm
 * (then OrderPollTask) or to order by SMS (the order text box).
 */
final class LyricsRetryTask implements Runnable
{
  private final RingtoneOrderForm form;

  LyricsRetryTask(RingtoneOrderForm form)
  {
    this.form = form;
  }

  public final void run()
  {
    // Uses the form's shared downloader and order URL; a failed request ends the order at step 2
    // with a retry message.
    HttpDownloader downloader = RingtoneOrderForm.getDownloadTask(this.form);
    downloader.download(RingtoneOrderForm.getOrderUrl(this.form), Globals.connectionMode);
    if (!downloader.isSuccess())
    {
      OrderManager.finish(this.form, "Order failed, please try again later", 2);
      return;
    }
    OrderResponse reply = new OrderResponse(downloader.getData());
    // Code "0" with step "sms" stores the reply and opens the text box with its number and
    // content, leaving the order open. "confirm" stores the pending order and finishes at step 1,
    // whose dialog also has a Back button. Any other reply shows the server's message at step 2.
    if ("0".equals(reply.code) && "sms".equals(reply.step))
    {
      RingtoneOrderForm.setOrderInfo(this.form, reply);
      OrderRequest request = new OrderRequest();
      request.prepare(reply.number, reply.content);
      RingtoneOrderForm.resetLoadState(this.form, 0);
      this.form.showOrderTextBox(request);
    }
    else if ("0".equals(reply.code) && "confirm".equals(reply.step))
    {
      // The same reply bytes are parsed again for the confirm message and the URL that gives the
      // result.
      PendingInfo pending = new PendingInfo(downloader.getData());
      RingtoneOrderForm.setPendingInfo(this.form, pending);
      OrderManager.finish(this.form, pending.message, 1);
    }
    else
    {
      OrderManager.finish(this.form, reply.message, 2);
    }
  }
}
