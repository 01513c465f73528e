/**
 * One file for the download queue: where from, where to, and whether to tell when it is saved.
 */
final class DownloadRequest
{
  final String url;
  final String path;
  /**
   * When true, the worker shows a message whether the save succeeded or failed.
   */
  final boolean notify;

  DownloadRequest(String url, String path, boolean notify)
  {
    this.url = url;
    this.path = path;
    this.notify = notify;
  }
}
