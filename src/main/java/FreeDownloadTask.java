/**
 * Asks the offer's URL for a free ringtone's file URL and queues its download.
 */
final class FreeDownloadTask implements Runnable
{
  private final RingtoneOrderForm form;

  FreeDownloadTask(RingtoneOrderForm form)
  {
    this.form = form;
  }

  public final void run()
  {
    HttpDownloader downloader = RingtoneOrderForm.getDownloadTask(this.form);
    downloader.download(RingtoneOrderForm.getOrderUrl(this.form), Globals.connectionMode);
    OrderResponse reply = downloader.isSuccess() ? new OrderResponse(downloader.getData()) : null;
    String title = RingtoneOrderForm.getOrderInfo(this.form).songName;
    // A failed request, a missing url, or a url shorter than 4 characters counts as failure,
    // because the last 4 characters become the extension.
    if (reply == null || reply.url == null || reply.url.length() < 4)
    {
      OrderManager.finish(this.form, "Download failed, please try again later", 2);
      return;
    }
    // For example, ".../a.mp3" gives ".mp3".
    String extension = reply.url.substring(reply.url.length() - 4);
    String folder = Globals.storageRoot + Globals.downloadDir;
    // The adjusted title becomes a name not yet taken in the download folder. The folder is given
    // as a file URL for the existence check, while the saved path stays a card path.
    String name = FileUtils.uniqueFileName("file:///" + folder, NetUtils.adjustPath(title, false), extension);
    boolean queued = NetUtils.addDownload(Globals.downloadManager, new DownloadRequest(reply.url, folder + name + extension, true));
    // The queue saves the file later, and the form is finished with a message whether the request
    // was queued or refused.
    OrderManager.finish(this.form, queued ? "Free music \"" + title + "\" has been added to the download list" : "The download list is full", 2);
  }
}
