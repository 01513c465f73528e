/**
 * Asks the catalog for a song's ringtone offer and puts the reply on the form, unless a newer
 * request or the timeout took its place.
 */
final class OrderRequestThread implements Runnable
{
  private final RingtoneOrderForm form;
  private final String url;

  OrderRequestThread(RingtoneOrderForm form, String url)
  {
    this.form = form;
    this.url = url;
  }

  public final void run()
  {
    HttpDownloader downloader = RingtoneOrderForm.getDownloadTask(this.form);
    downloader.download(this.url, Globals.connectionMode);
    // Only the form's current worker thread may change the form; a thread replaced by a newer
    // request still downloads but then only asks for a repaint.
    boolean current = Thread.currentThread() == RingtoneOrderForm.getWorkerThread(this.form);
    // Success or failure, the lookup ends its own timer.
    if (current && RingtoneOrderForm.getTimeoutTimer(this.form) != null)
    {
      RingtoneOrderForm.getTimeoutTimer(this.form).cancel();
    }
    if (current && downloader.isSuccess())
    {
      OrderResponse response = new OrderResponse(downloader.getData());
      RingtoneOrderForm.setOrderInfo(this.form, response);
      // On success the reply is kept on the form, the request state becomes -2 and the offer is
      // applied; on failure the state becomes -3. Either way the timer was cancelled first.
      RingtoneOrderForm.setRequestState(this.form, -2);
      RingtoneOrderForm.applyOrderResponse(this.form, response);
    }
    else if (current)
    {
      RingtoneOrderForm.setRequestState(this.form, -3);
    }
    Globals.needsRepaint = true;
  }
}
