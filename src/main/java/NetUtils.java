/*
 * Static helpers shared by the app: file name checks and edits, URL resolution, number and time
 * formatting, and parsing of the servers' key=value replies. They also hold the status line:
 * showMessage sets its text and an expiry time, and statusExpired clears it once that time has
 * passed. progress records the current network step for the loading text. Setting
 * Globals.needsRepaint is how these helpers ask for a redraw.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers for names, paths, URLs, replies and the status line.
 */
final class NetUtils
{
  /**
   * Characters a card file name may not hold; isValidName rejects them and adjustPath swaps them
   * for '_'.
   */
  private static final String BAD_NAME_CHARS = "\\/:*?\"<>|";
  private static String status;
  private static long statusUntil;
  static int progress;

  static boolean isValidName(String name)
  {
    if (name == null)
    {
      return false;
    }
    for (int i = 0; i < name.length(); i++)
    {
      if (BAD_NAME_CHARS.indexOf(name.charAt(i)) != -1)
      {
        return false;
      }
    }
    return true;
  }

  /** "e/KuGou/kugouplaylist/Road.m3u" gives "Road"; null when there is no name. */
  static String getFileName(String path)
  {
    if (path == null)
    {
      return null;
    }
    // lastIndexOf gives -1 when there is no slash, so the whole path is used.
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (name.lastIndexOf('.') != -1)
    {
      name = name.substring(0, name.lastIndexOf('.'));
    }
    // e.g. ".m3u" and "dir/" both give null.
    return name.length() == 0 ? null : name;
  }

  /** Shows text on the status line for a number of 100 ms ticks. */
  static void showMessage(String text, int ticks)
  {
    System.out.println("[status] " + text);
    status = text;
    // A tick is 100 ms, so 40 ticks keep the text for four seconds; the long multiply avoids int
    // overflow on large counts.
    statusUntil = System.currentTimeMillis() + ticks * 100L;
    Globals.needsRepaint = true;
  }

  static String statusText()
  {
    return status;
  }

  static boolean statusExpired()
  {
    // Returns true once per message, on the first check after its time has passed.
    if (status != null && System.currentTimeMillis() > statusUntil)
    {
      status = null;
      return true;
    }
    return false;
  }

  static void setProgress(int step)
  {
    progress = step;
    Globals.needsRepaint = true;
  }

  static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    // Reads to end of stream in 4 KB chunks; the stream is not closed here.
    while ((n = in.read(buffer)) != -1)
    {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /** Resolves a link against the page it is on. */
  static String resolveUrl(String base, String link)
  {
    // Absolute links and null inputs come back unchanged.
    if (link == null || base == null || link.indexOf("://") != -1)
    {
      return link;
    }
    int query = base.indexOf('?');
    String path = query == -1 ? base : base.substring(0, query);
    if (link.startsWith("?"))
    {
      return path + link;
    }
    if (link.startsWith("/"))
    {
      int host = path.indexOf('/', path.indexOf("://") + 3);
      return (host == -1 ? path : path.substring(0, host)) + link;
    }
    // Relative links replace everything after the base's last slash.
    return path.substring(0, path.lastIndexOf('/') + 1) + link;
  }

  /** Seconds as m:ss; an unknown time (below 0) as --:--. */
  static String formatTime(long seconds, int style)
  {
    if (seconds < 0)
    {
      return "--:--";
    }
    long s = seconds % 60;
    // e.g. 125 gives "2:05" and 600 gives "10:00"; minutes are not folded into hours.
    return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
  }

  static String formatId(long id)
  {
    // Lowercase hexadecimal; e.g. 255 gives "ff".
    return Long.toString(id, 16);
  }

  static String buildFileName(String name, String extension)
  {
    return name + "." + extension;
  }

  static String resolvePath(String fileName, String folder)
  {
    return folder + fileName;
  }

  /** Replaces the characters a file name may not hold in the path's last part, or in all of a name ("/" too). */
  static String adjustPath(String path, boolean nameOnly)
  {
    // e.g. "a/b:c" with nameOnly gives "a/b_c", keeping the folders; without it, "a/b" becomes
    // "a_b".
    int start = nameOnly ? path.lastIndexOf('/') + 1 : 0;
    StringBuffer sb = new StringBuffer(path.substring(0, start));
    for (int i = start; i < path.length(); i++)
    {
      char c = path.charAt(i);
      sb.append(BAD_NAME_CHARS.indexOf(c) != -1 ? '_' : c);
    }
    return sb.toString();
  }

  /** The digits of a text as a number; 0 when there are none. */
  static long toLong(String text)
  {
    // Every digit anywhere counts and other characters are skipped: "1a2" gives 12 and "-5" gives
    // 5.
    long value = 0;
    for (int i = 0; text != null && i < text.length(); i++)
    {
      if (Character.isDigit(text.charAt(i)))
      {
        value = value * 10 + (text.charAt(i) - '0');
      }
    }
    return value;
  }

  static void drawBackground(Image image, int x, int y, Graphics g)
  {
    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  static boolean addDownload(DownloadManager manager, DownloadRequest request)
  {
    return manager.add(request);
  }

  /** A server reply: key=value lines in UTF-8. */
  static Hashtable parseReply(byte[] data)
  {
    Hashtable values = new Hashtable();
    Vector lines = TextUtil.lines(TextUtil.utf8(data));
    for (int i = 0; i < lines.size(); i++)
    {
      String line = ((String) lines.elementAt(i)).trim();
      int eq = line.indexOf('=');
      // eq > 0 skips lines without '=' and lines with an empty key; a later duplicate key replaces
      // an earlier one, and a value may itself hold '='.
      if (eq > 0)
      {
        values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
      }
    }
    return values;
  }
}
