/**
 * Saves a bought ringtone's mp3 from the offer's URL to the card.
 */
final class Mp3DownloadTask implements Runnable
{
  private final RingtoneOrderForm form;
  private final String path;

  Mp3DownloadTask(RingtoneOrderForm form, String path)
  {
    this.form = form;
    this.path = path;
  }

  public final void run()
  {
    HttpDownloader downloader = RingtoneOrderForm.getDownloadTask(this.form);
    downloader.download(RingtoneOrderForm.getOrderUrl(this.form), Globals.connectionMode);
    // saved is true only when both the download and the card write succeed; either failure gives
    // the same message, and the task always ends at step 2.
    boolean saved = downloader.isSuccess() && FileUtils.write(this.path, downloader.getData());
    OrderManager.finish(this.form, saved ? "The ringtone is saved to " + this.path : "Download failed, please try again later", 2);
  }
}
