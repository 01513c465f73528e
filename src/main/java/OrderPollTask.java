/**
 * Asks for the result of a confirmed order and shows it.
 */
final class OrderPollTask implements Runnable
{
  private final RingtoneOrderForm form;

  OrderPollTask(RingtoneOrderForm form)
  {
    this.form = form;
  }

  public final void run()
  {
    HttpDownloader downloader = RingtoneOrderForm.getDownloadTask(this.form);
    // The pending URL may be relative and is resolved against the server URL.
    downloader.download(NetUtils.resolveUrl(Globals.serverUrl, RingtoneOrderForm.getPendingInfo(this.form).url), Globals.connectionMode);
    // A failed request stores a null result, and finish then shows the generic failure message;
    // the task always ends at step 2.
    ResultInfo result = downloader.isSuccess() ? new ResultInfo(downloader.getData()) : null;
    RingtoneOrderForm.setResultInfo(this.form, result);
    OrderManager.finish(this.form, result == null ? null : result.message, 2);
  }
}
