/**
 * Downloads one URL at a time through HttpConnection2; cancel stops a running download.
 */
final class HttpDownloader
{
  private HttpConnection2 connection;
  private byte[] data;
  private boolean success;
  private volatile boolean cancelled;

  /** A download that a newer one on this downloader replaced leaves the newer one's result alone. */
  final void download(String url, int mode)
  {
    // Each call makes a fresh connection and records it under the lock, so close and cancel act on
    // the newest one.
    HttpConnection2 connection = new HttpConnection2(null);
    synchronized (this)
    {
      this.connection = connection;
      this.success = false;
      this.cancelled = false;
      this.data = null;
    }
    byte[] result = null;
    try
    {
      if (connection.open(url, mode, true, null) == 0)
      {
        // An unknown length (-1) is read to the end of the stream, and a known length is read
        // exactly.
        result = connection.getLength() < 0 ? NetUtils.readAll(connection.openInputStream()) : connection.readData();
      }
    }
    catch (Exception e)
    {
      result = null;
    }
    finally
    {
      connection.close();
    }
    synchronized (this)
    {
      // Only the download that still owns this downloader stores its result. A cancel during the
      // read leaves success false even when data arrived.
      if (this.connection == connection)
      {
        this.data = result;
        this.success = result != null && !this.cancelled;
      }
    }
  }

  final boolean isSuccess()
  {
    return this.success;
  }

  final byte[] getData()
  {
    return this.data;
  }

  final void close()
  {
    if (this.connection != null)
    {
      this.connection.close();
    }
  }

  final void cancel()
  {
    this.cancelled = true;
    // success is cleared here, and the running download cannot set it again because it checks
    // cancelled. A later download resets both.
    this.success = false;
    close();
  }
}
