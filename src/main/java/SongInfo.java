/**
 * One song on the card: its file, its ID3v1 tag and its first MPEG frame header, read by
 * SongInfoParser. -1 or null stands for what the file does not give. As a list row it has a tick.
 */
public final class SongInfo
{
  private final String path;
  private final String name;
  private final String format;
  /**
   * Given by the caller, not read from the file here; LyricStore.fetch passes it on to the fetch
   * task.
   */
  private long fileSize;
  String title;
  String singer;
  String album;
  String year;
  String genre;
  String comment;
  boolean hasTag;
  /**
   * -1 until a frame header gives the value.
   */
  int bitrate = -1;
  int sampleRate = -1;
  String channelMode;
  boolean original;
  boolean copyrighted;
  boolean vbr;
  /**
   * -1 means unknown; NetUtils.formatTime shows it as --:--.
   */
  long duration = -1;
  /**
   * Starts false; only setChecked changes it.
   */
  private boolean checked;

  public SongInfo(String path, long fileSize)
  {
    this.path = path;
    this.fileSize = fileSize;
    // e.g. "e/Music/Song.MP3" gives name "Song" and format "mp3"; only the part after the last
    // slash is split, so a dot in a folder name is ignored, and a file without a dot gets format
    // "".
    String file = path.substring(path.lastIndexOf('/') + 1);
    int dot = file.lastIndexOf('.');
    this.name = dot == -1 ? file : file.substring(0, dot);
    this.format = dot == -1 ? "" : file.substring(dot + 1).toLowerCase();
  }

  public final String getPath() { return this.path; }
  public final String getName() { return this.name; }
  public final String getFormat() { return this.format; }
  public final long getFileSize() { return this.fileSize; }
  final void setFileSize(long fileSize) { this.fileSize = fileSize; }
  public final String getTitle() { return this.title; }
  public final void setTitle(String title) { this.title = title; }
  public final String getSinger() { return this.singer; }
  public final void setSinger(String singer) { this.singer = singer; }
  public final String getAlbum() { return this.album; }
  public final void setAlbum(String album) { this.album = album; }
  public final String getYear() { return this.year; }
  public final void setYear(String year) { this.year = year; }
  public final String getGenre() { return this.genre; }
  public final void setGenre(String genre) { this.genre = genre; }
  public final int getBitrate() { return this.bitrate; }
  public final boolean isVbr() { return this.vbr; }
  public final int getSampleRate() { return this.sampleRate; }
  public final String getChannelMode() { return this.channelMode; }
  public final boolean isOriginal() { return this.original; }
  public final boolean isCopyrighted() { return this.copyrighted; }
  /** WMA files are not parsed. */
  public final String getWmVersion() { return null; }
  public final long getDuration() { return this.duration; }
  public final boolean isChecked() { return this.checked; }
  public final void setChecked(boolean checked) { this.checked = checked; }
}
