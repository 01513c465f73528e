/*
 * Keeps the lyrics view's state. fetch clears the lines and starts a LyricsFetchTask on a new
 * thread, and requestInfo and getDownloader give that task the one shared HttpDownloader.
 * showLyrics reads a saved lyrics file and keeps only the text of its timed lines. keyPressed
 * scrolls through them, and paint draws a title bar, then either a status message or the lines
 * from the current offset.
 */
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lyrics: starts a fetch on its own thread, asks the server about a song, and shows a lyrics file's
 * [mm:ss.xx] lines on the lyrics view.
 */
final class LyricStore
{
  Thread fetchThread;
  /** The task that fetchThread runs. */
  LyricsFetchTask fetchTask;
  Timer timeoutTimer;
  private final HttpDownloader downloader = new HttpDownloader();
  private Vector lines = new Vector();
  private int top;
  private int offset;

  /** Fetches a song's lyrics; a newer fetch takes the place of one still running. */
  final void fetch(SongInfo song, int mode, int requestSource)
  {
    // Clearing the message and lines first keeps no old lyrics or message on screen during the new
    // fetch.
    Globals.pendingLyricsMessage = null;
    this.lines.removeAllElements();
    this.fetchTask = new LyricsFetchTask(this, song, mode, requestSource, song.getFileSize());
    this.fetchThread = new Thread(this.fetchTask);
    this.fetchThread.start();
  }

  static HttpDownloader getDownloader(LyricStore owner)
  {
    return owner.downloader;
  }

  /** Asks the server about a song; null when there is no reply. */
  static ServerResponse requestInfo(LyricStore owner, SongInfo song)
  {
    // The song name is encoded with UrlCodec as UTF-8 so it fits in the query.
    String url = Globals.serverUrl + "lyrics/info?name=" + UrlCodec.encode(song.getName(), "UTF-8");
    // Holding the downloader's lock across download and getData keeps another request from
    // replacing its data in between.
    synchronized (owner.downloader)
    {
      owner.downloader.download(url, Globals.connectionMode);
      return owner.downloader.isSuccess() ? new ServerResponse(owner.downloader.getData()) : null;
    }
  }

  static boolean isKrc(byte[] data)
  {
    // True only for data of at least three bytes starting with the ASCII letters k, r, c; null or
    // shorter data gives false.
    return data != null && data.length >= 3 && data[0] == 'k' && data[1] == 'r' && data[2] == 'c';
  }

  static byte[] encodeLrc(String text)
  {
    try
    {
      return text.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // A platform without UTF-8 falls back to its default encoding instead of failing.
      return text.getBytes();
    }
  }

  /** Reads a lyrics file and shows its timed lines from y down. */
  final void showLyrics(String path, int y, int anchor)
  {
    byte[] data = FileUtils.read(path);
    if (data == null)
    {
      return;
    }
    Vector shown = new Vector();
    Vector all = TextUtil.lines(TextUtil.utf8(data));
    for (int i = 0; i < all.size(); i++)
    {
      String line = ((String) all.elementAt(i)).trim();
      // Each pass strips one leading tag whose second character is a digit; e.g.
      // "[00:12.30][01:05.10]Hello" drops the first tag, sees another, then adds "Hello" once.
      // Lines like "[ar:x]" fail the digit test and are skipped, and a bare "[00:10]" adds an
      // empty line.
      while (line.startsWith("[") && line.indexOf(']') > 0 && Character.isDigit(line.charAt(1)))
      {
        line = line.substring(line.indexOf(']') + 1).trim();
        if (!line.startsWith("["))
        {
          shown.addElement(line);
        }
      }
    }
    // The new list replaces the old one whole, and scrolling starts again at the first line.
    this.lines = shown;
    this.top = y;
    this.offset = 0;
    Globals.needsRepaint = true;
  }

  final Vector lines()
  {
    return this.lines;
  }

  /** Up and down scroll; false on -7, which leaves the view. */
  final boolean keyPressed(int key)
  {
    if (key == -7)
    {
      return false;
    }
    // offset stays within 0..size-1; with no lines, -2 cannot move it.
    if (key == -1 && this.offset > 0)
    {
      this.offset--;
    }
    else if (key == -2 && this.offset < this.lines.size() - 1)
    {
      this.offset++;
    }
    return true;
  }

  final void paint(Graphics g, int w, int h)
  {
    g.setFont(Res.fonts[0]);
    g.setColor(0x204060);
    g.fillRect(0, 0, w, Res.fontHeights[0] + 4);
    g.setColor(0xFFFFFF);
    g.drawString("Lyrics", 2, 2, Graphics.TOP | Graphics.LEFT);
    g.setFont(Res.fonts[26]);
    g.setColor(0);
    String message = Globals.pendingLyricsMessage;
    // While loading, the progress step chooses the text and overrides any pending message: 0 shows
    // the search text, any other value the download text.
    if (Globals.lyricsLoading)
    {
      message = NetUtils.progress == 0 ? "Searching lyrics..." : "Downloading lyrics...";
    }
    // A message or an empty list draws one centred line, one line height below top, and skips the
    // lyrics.
    if (message != null || this.lines.size() == 0)
    {
      g.drawString(message == null ? "" : message, w / 2, this.top + Res.lyricsLayout[3], Graphics.TOP | Graphics.HCENTER);
      return;
    }
    for (int i = this.offset; i < this.lines.size(); i++)
    {
      // Lines are drawn from offset down, one lyricsLayout[3] apart; h is not checked, so lines
      // past the bottom are drawn off screen.
      g.drawString((String) this.lines.elementAt(i), w / 2, this.top + (i - this.offset) * Res.lyricsLayout[3], Graphics.TOP | Graphics.HCENTER);
    }
  }
}
