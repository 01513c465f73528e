/**
 * Downloads one URL at a time through HttpConnection2; cancel stops a running download.
 */
final class HttpDownloader
{
  private HttpConnection2 connection;
  private byte[] data;
  private boolean success;
  private volatile boolean cancelled;

  final void download(String url, int mode)
  {
    this.success = false;
    this.cancelled = false;
    this.data = null;
    this.connection = new HttpConnection2(null);
    try
    {
      if (this.connection.open(url, mode, true, null) == 0)
      {
        this.data = this.connection.getLength() < 0 ? NetUtils.readAll(this.connection.openInputStream()) : this.connection.readData();
        this.success = !this.cancelled;
      }
    }
    catch (Exception e)
    {
      this.success = false;
    }
    finally
    {
      this.connection.close();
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
    this.success = false;
    close();
  }
}
