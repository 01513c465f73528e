/*
 * Runs downloads one after another on a single worker thread. add appends a request, refuses it
 * once CAPACITY requests are queued, and starts a worker if none is running. The worker takes the
 * first request, downloads it, writes it to its card path, and only then removes it. The request
 * in progress therefore still counts toward the capacity.
 */
import java.util.Vector;

/**
 * The download queue: one thread saves each queued file to the card in turn.
 */
final class DownloadManager implements Runnable
{
  static final int CAPACITY = 5;
  /** Waiting requests; the one being saved stays first until it is done. */
  final Vector queue = new Vector();
  private Thread worker;

  final boolean isFull()
  {
    return this.queue.size() >= CAPACITY;
  }

  final synchronized boolean add(DownloadRequest request)
  {
    if (isFull())
    {
      return false;
    }
    this.queue.addElement(request);
    if (this.worker == null)
    {
      this.worker = new Thread(this);
      this.worker.start();
    }
    return true;
  }

  public final void run()
  {
    while (true)
    {
      DownloadRequest request;
      synchronized (this)
      {
        if (this.queue.isEmpty())
        {
          // worker is cleared inside the lock, so an add that comes after this starts a fresh
          // thread.
          this.worker = null;
          return;
        }
        request = (DownloadRequest) this.queue.firstElement();
      }
      HttpDownloader downloader = new HttpDownloader();
      downloader.download(request.url, Globals.connectionMode);
      boolean saved = downloader.isSuccess() && FileUtils.write(request.path, downloader.getData());
      if (request.notify)
      {
        NetUtils.showMessage(saved ? "Downloaded " + request.path : "Download failed: " + request.url, 40);
      }
      synchronized (this)
      {
        this.queue.removeElement(request);
      }
    }
  }
}
