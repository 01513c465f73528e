/*
 * Builds song lists from card folders and keeps playlists in memory as a Hashtable from playlist
 * file path to a Vector of SongInfo, mirroring .m3u files. songsIn lists one folder and keeps
 * files with a music extension, and loadFolder and scanFolder feed that into the on-screen lists
 * or the best list. createPlaylist and addSong change only memory until savePlaylist writes a
 * file. deletePlaylist removes both the entry and the file. reload replaces memory with what is on
 * the card, dropping unsaved edits.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The songs of card folders and the playlists, kept as .m3u files (one file path a line) under
 * KuGou/kugouplaylist/ and KuGou/mybestlist/.
 */
final class DataStore
{
  /**
   * Extensions are padded with spaces so indexOf matches whole words: " mp3 " is found, while " mp
   * " would not be.
   */
  private static final String MUSIC_TYPES = " mp3 wma wav mid amr aac m4a ";
  static final String[] PLAYLIST_FOLDERS = { "KuGou/kugouplaylist/", "KuGou/mybestlist/" };

  /** Playlist path to a Vector of SongInfo. */
  Hashtable playlists = new Hashtable();
  int songCount;
  private SongInfo currentSong;

  /** The music files directly in a folder. */
  static Vector songsIn(String folder)
  {
    Vector songs = new Vector();
    Vector names = FileUtils.list(folder);
    for (int i = 0; i < names.size(); i++)
    {
      String name = (String) names.elementAt(i);
      int dot = name.lastIndexOf('.');
      // Folder entries end in '/' and names without a dot are skipped. The extension is
      // lowercased, so "Song.MP3" matches " mp3 ".
      if (!name.endsWith("/") && dot != -1 && MUSIC_TYPES.indexOf(" " + name.substring(dot + 1).toLowerCase() + " ") != -1)
      {
        songs.addElement(new SongInfo(folder + name, FileUtils.size(folder + name)));
      }
    }
    return songs;
  }

  /** Mode 0 loads into addSongsPane, 1 into the pane on show. */
  final void loadFolder(String folder, int mode)
  {
    // While addSongsPane is selected, mode 1 also loads into it.
    ItemList pane = mode == 0 || AppConfig.addSongsPane.selected ? AppConfig.addSongsPane : AppConfig.songPane;
    Vector songs = songsIn(folder);
    pane.reset();
    for (int i = 0; i < songs.size(); i++)
    {
      pane.items.addElement(songs.elementAt(i));
    }
  }

  /** The folder's songs become the best list; the count found, which leaves it alone when 0. */
  final int scanFolder(String folder)
  {
    Vector songs = songsIn(folder);
    this.songCount = songs.size();
    if (this.songCount > 0)
    {
      // An empty folder leaves the current best list in place. Otherwise the scanned songs replace
      // that whole list.
      this.playlists.put(Globals.storageRoot + "KuGou/mybestlist/" + AppConfig.playlistName, songs);
    }
    return this.songCount;
  }

  final void createPlaylist(String path)
  {
    // An existing list is kept, so repeated calls never empty it.
    if (!this.playlists.containsKey(path))
    {
      this.playlists.put(path, new Vector());
    }
  }

  final void addSong(SongInfo song, String path)
  {
    createPlaylist(path);
    Vector songs = (Vector) this.playlists.get(path);
    // Duplicates are matched by file path, so each file appears at most once per list.
    for (int i = 0; i < songs.size(); i++)
    {
      if (((SongInfo) songs.elementAt(i)).getPath().equals(song.getPath()))
      {
        return;
      }
    }
    songs.addElement(song);
  }

  /** Writes one playlist's file, or every playlist's with null; throws when a write fails. */
  final void savePlaylist(String path)
  {
    if (path == null)
    {
      // Recurses with each non-null key. The first failing write throws, and the remaining
      // playlists are not written.
      for (Enumeration e = this.playlists.keys(); e.hasMoreElements();)
      {
        savePlaylist((String) e.nextElement());
      }
      return;
    }
    Vector songs = (Vector) this.playlists.get(path);
    StringBuffer text = new StringBuffer();
    // A path missing from the table gives songs null, and an empty file is written.
    for (int i = 0; songs != null && i < songs.size(); i++)
    {
      text.append(((SongInfo) songs.elementAt(i)).getPath()).append('\n');
    }
    if (!FileUtils.write(path, text.toString().getBytes()))
    {
      throw new IllegalStateException("Can not write " + path);
    }
  }

  final void deletePlaylist(String path)
  {
    this.playlists.remove(path);
    FileUtils.delete(path);
  }

  /** Reads the playlists back from their files on the card. */
  final void reload()
  {
    this.playlists.clear();
    for (int f = 0; f < PLAYLIST_FOLDERS.length; f++)
    {
      String folder = Globals.storageRoot + PLAYLIST_FOLDERS[f];
      Vector names = FileUtils.list(folder);
      for (int i = 0; i < names.size(); i++)
      {
        String name = (String) names.elementAt(i);
        // Only .m3u names are read, and unreadable files are skipped.
        byte[] data = name.endsWith(".m3u") ? FileUtils.read(folder + name) : null;
        if (data == null)
        {
          continue;
        }
        Vector songs = new Vector();
        Vector lines = TextUtil.lines(new String(data));
        for (int l = 0; l < lines.size(); l++)
        {
          String line = ((String) lines.elementAt(l)).trim();
          // Blank lines and lines starting with '#' are not songs.
          if (line.length() > 0 && !line.startsWith("#"))
          {
            songs.addElement(new SongInfo(line, FileUtils.size(line)));
          }
        }
        // The key is the same storageRoot-prefixed path that savePlaylist later writes to.
        this.playlists.put(folder + name, songs);
      }
    }
  }

  final SongInfo getCurrentSong()
  {
    return this.currentSong;
  }

  final void setCurrentSong(SongInfo song)
  {
    this.currentSong = song;
  }

  /** The current song's play time in seconds, as digits. */
  final String getLength()
  {
    // A negative duration from the parser is shown as 0.
    return this.currentSong == null ? "0" : String.valueOf(Math.max(0, SongInfoParser.read(this.currentSong.getPath()).getDuration()));
  }

  final String getSize()
  {
    return this.currentSong == null ? "0" : String.valueOf(this.currentSong.getFileSize());
  }
}
