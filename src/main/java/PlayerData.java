/*
 * Plays one song at a time. play gets the whole file into memory, from the card or over HTTP, and
 * with streaming off also saves a download to the card. It hands the bytes to a new media player
 * after closing the previous one. Status-line messages report each stage.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a song: a file on the card, or a URL streamed or first downloaded to the card, handed to
 * the phone's media Manager.
 */
public final class PlayerData
{
  public boolean streaming = true;
  private Player player;
  /** What was last handed to the player, for the user and the log. */
  String nowPlaying;

  public final void play(String url, String name, String format)
  {
    byte[] data;
    // Only http: URLs are fetched; anything else is read as a card path.
    if (url.startsWith("http:"))
    {
      NetUtils.showMessage((this.streaming ? "Streaming " : "Downloading ") + name, 40);
      HttpDownloader downloader = new HttpDownloader();
      downloader.download(url, Globals.connectionMode);
      data = downloader.isSuccess() ? downloader.getData() : null;
      downloader.close();
      // With streaming off the file must also be saved; a failed write stops playback as a failed
      // download would.
      if (data != null && !this.streaming)
      {
        // e.g. name "a/b" and format "mp3" save as "a_b.mp3" under the download folder, since
        // adjustPath with false replaces the slash too.
        String path = Globals.storageRoot + Globals.downloadDir + NetUtils.adjustPath(NetUtils.buildFileName(name, format), false);
        data = FileUtils.write(path, data) ? data : null;
      }
    }
    else
    {
      data = FileUtils.read(url);
    }
    if (data == null)
    {
      NetUtils.showMessage("Can not open " + name, 40);
      return;
    }
    this.nowPlaying = name;
    try
    {
      if (this.player != null)
      {
        this.player.close();
      }
      // wav and mid get their own content types; every other format is played as MPEG audio.
      this.player = Manager.createPlayer(new ByteArrayInputStream(data), format.equals("wav") ? "audio/x-wav" : format.equals("mid") ? "audio/midi" : "audio/mpeg");
      this.player.start();
      NetUtils.showMessage("Playing " + name, 40);
    }
    catch (Exception e)
    {
      // A player that cannot be created or started still leaves nowPlaying set and reports the
      // song without sound.
      NetUtils.showMessage("Playing " + name + " (no sound on this phone)", 40);
    }
  }
}
