/*
 * Wraps one HttpConnection per instance. setMethod and setHeader must be called before open. open
 * connects, sets the headers, sends any POST body, then checks the status and content type.
 * openInputStream or readData then read the body, and close releases the stream and the
 * connection. The input stream is opened once and reused, so both reading methods share one stream
 * position.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The one wrapper over the phone's HttpConnection. open returns 0 on success, 9 when a page was
 * asked for and the reply is not one, the HTTP status when it is not 200, 1 when the server can't
 * be reached.
 */
final class HttpConnection2
{
  private final TextMetrics browser;
  private HttpConnection connection;
  private InputStream input;
  private String method = HttpConnection.GET;
  private Hashtable headers = new Hashtable();

  HttpConnection2(TextMetrics browser)
  {
    this.browser = browser;
  }

  final void setMethod(String method)
  {
    this.method = method;
  }

  final void setHeader(String key, String value)
  {
    this.headers.put(key, value);
  }

  /** anyContent takes a reply of any type, as downloads do; pages want WML or text. */
  final int open(String url, int mode, boolean anyContent, byte[] postData)
  {
    try
    {
      this.connection = (HttpConnection) Connector.open(url);
      // Any method other than exactly "POST" is sent as GET.
      this.connection.setRequestMethod(this.method.equals("POST") ? HttpConnection.POST : HttpConnection.GET);
      for (Enumeration e = this.headers.keys(); e.hasMoreElements();)
      {
        String key = (String) e.nextElement();
        this.connection.setRequestProperty(key, (String) this.headers.get(key));
      }
      // A body is written only for POST, and postData given with GET is ignored.
      if (postData != null && this.method.equals("POST"))
      {
        OutputStream out = this.connection.openOutputStream();
        out.write(postData);
        out.close();
      }
      int status = this.connection.getResponseCode();
      if (status != HttpConnection.HTTP_OK)
      {
        // A non-200 status is returned as is, for example 404.
        return status;
      }
      String type = this.connection.getType();
      // A missing type counts as not a page. "text/vnd.wap.wml" and "text/html" pass because they
      // contain "text".
      if (!anyContent && (type == null || (type.indexOf("wml") == -1 && type.indexOf("text") == -1 && type.indexOf("xml") == -1)))
      {
        return 9;
      }
      return 0;
    }
    catch (Exception e)
    {
      // Any exception gives 1. A connection that was already opened stays set, so close is still
      // needed.
      return 1;
    }
  }

  final long getLength()
  {
    return this.connection.getLength();
  }

  final InputStream openInputStream() throws IOException
  {
    if (this.input == null)
    {
      this.input = this.connection.openInputStream();
    }
    return this.input;
  }

  /** The reply's body when its length is known. */
  final byte[] readData() throws IOException
  {
    // This is only for a known length. getLength returns -1 when the length is unknown, and that
    // size would fail here, so HttpDownloader reads the stream to its end instead.
    byte[] data = new byte[(int) getLength()];
    new DataInputStream(openInputStream()).readFully(data);
    return data;
  }

  final void close()
  {
    try
    {
      if (this.input != null)
      {
        this.input.close();
      }
      if (this.connection != null)
      {
        this.connection.close();
      }
    }
    catch (IOException e)
    {
    }
  }
}
