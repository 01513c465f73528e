/**
 * Reads a song file's ID3v1 tag and first MPEG frame header into a SongInfo, and writes the tag
 * back.
 */
final class SongInfoParser
{
  /**
   * Kilobit-per-second values indexed by the frame header's 4-bit bitrate field: V1 for MPEG-1
   * Layer III, V2 for MPEG-2 and 2.5 Layer III. Indexes 0 and 15 are never read because readHeader
   * skips them.
   */
  private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
  private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
  /**
   * MPEG-1 rates indexed by the 2-bit sample-rate field; readHeader halves them for MPEG-2 and
   * quarters them for MPEG-2.5, so index 0 gives 22050 or 11025.
   */
  private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };
  private static final String[] CHANNELS = { "Stereo", "Joint Stereo", "Dual Channel", "Mono" };

  /** The song at a card path; only its name and size when the file can't be read. */
  static SongInfo read(String path)
  {
    byte[] data = FileUtils.read(path);
    SongInfo info = new SongInfo(path, data == null ? -1 : data.length);
    if (data != null)
    {
      // readTag runs first because readHeader uses hasTag to keep the 128 tag bytes out of its
      // frame search; a size of -1 above marks an unreadable file.
      readTag(info, data);
      if (info.getFormat().equals("mp3"))
      {
        readHeader(info, data);
      }
    }
    return info;
  }

  private static boolean hasTag(byte[] data)
  {
    // An ID3v1 tag is the file's last 128 bytes starting with TAG; files shorter than that have
    // none.
    int at = data.length - 128;
    return at >= 0 && data[at] == 'T' && data[at + 1] == 'A' && data[at + 2] == 'G';
  }

  static void readTag(SongInfo info, byte[] data)
  {
    info.hasTag = hasTag(data);
    if (!info.hasTag)
    {
      return;
    }
    int at = data.length - 128;
    info.title = text(data, at + 3, 30);
    info.singer = text(data, at + 33, 30);
    info.album = text(data, at + 63, 30);
    info.year = text(data, at + 93, 4);
    info.comment = text(data, at + 97, 30);
    // The last tag byte is the genre number, masked to 0..255; numbers past the end of GenreList
    // give a null genre.
    int genre = data[at + 127] & 0xFF;
    info.genre = genre < GenreList.genres.length ? GenreList.genres[genre] : null;
  }

  private static String text(byte[] data, int offset, int length)
  {
    int end = offset;
    // Fields are zero-padded, so the text ends at the first zero byte or at the field length, then
    // surrounding spaces are trimmed; the bytes decode with the platform's default charset.
    while (end < offset + length && data[end] != 0)
    {
      end++;
    }
    return new String(data, offset, end - offset).trim();
  }

  /** The first MPEG audio frame header after an ID3v2 tag, if any. */
  static void readHeader(SongInfo info, byte[] data)
  {
    int start = 0;
    if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
    {
      // An ID3v2 header is 10 bytes, and its size is a syncsafe integer of four 7-bit bytes: sizes
      // 0, 0, 2, 1 give 2<<7|1 = 257, so the search starts at 267.
      start = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
    }
    int end = data.length - (info.hasTag ? 128 : 0);
    for (int i = start; i + 4 <= end; i++)
    {
      // A frame header begins with 11 set sync bits, so a 0xFF byte must be followed by a byte
      // with its top three bits set.
      if ((data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xE0) != 0xE0)
      {
        continue;
      }
      int version = (data[i + 1] >> 3) & 3;
      int layer = (data[i + 1] >> 1) & 3;
      int bitrateIndex = (data[i + 2] >> 4) & 0xF;
      int rateIndex = (data[i + 2] >> 2) & 3;
      // Version 1 is reserved and layer value 1 is Layer III; free or bad bitrates and the
      // reserved rate make the search go on at the next byte.
      if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
      {
        continue;
      }
      info.bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex];
      info.sampleRate = SAMPLE_RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
      info.channelMode = CHANNELS[(data[i + 3] >> 6) & 3];
      info.copyrighted = ((data[i + 3] >> 3) & 1) == 1;
      info.original = ((data[i + 3] >> 2) & 1) == 1;
      // Xing or VBRI within the first 200 bytes of the frame only sets the vbr flag; duration
      // still comes from the header's bitrate.
      String frame = new String(data, i, Math.min(200, end - i));
      info.vbr = frame.indexOf("Xing") != -1 || frame.indexOf("VBRI") != -1;
      // Duration in seconds assumes a constant bitrate over all bytes from the header to the tag:
      // 4,000,000 bytes at 128 kbps give 4,000,000 * 8 / 128,000 = 250.
      info.duration = (end - i) * 8L / (info.bitrate * 1000L);
      return;
    }
  }

  /**
   * Writes the song's ID3v1 tag into its file: the last 128 bytes are replaced when a tag is
   * there, else the tag is appended. ID3v2 is not written.
   */
  static boolean writeTags(SongInfo info, boolean id3v2, boolean id3v1)
  {
    byte[] data = FileUtils.read(info.getPath());
    if (data == null || !id3v1)
    {
      return false;
    }
    // An existing tag is cut off and written anew; the new array is zero-filled, so unset or short
    // fields stay zero-padded.
    int keep = hasTag(data) ? data.length - 128 : data.length;
    byte[] out = new byte[keep + 128];
    System.arraycopy(data, 0, out, 0, keep);
    out[keep] = 'T';
    out[keep + 1] = 'A';
    out[keep + 2] = 'G';
    put(out, keep + 3, info.getTitle(), 30);
    put(out, keep + 33, info.getSinger(), 30);
    put(out, keep + 63, info.getAlbum(), 30);
    put(out, keep + 93, info.getYear(), 4);
    put(out, keep + 97, info.comment, 30);
    // 255 stays when no genre name matches; the loop doesn't stop, so with repeated names the last
    // index wins.
    out[keep + 127] = (byte) 255;
    for (int i = 0; i < GenreList.genres.length; i++)
    {
      if (GenreList.genres[i].equals(info.getGenre()))
      {
        out[keep + 127] = (byte) i;
      }
    }
    if (!FileUtils.write(info.getPath(), out))
    {
      return false;
    }
    info.hasTag = true;
    info.setFileSize(out.length);
    return true;
  }

  private static void put(byte[] out, int offset, String value, int length)
  {
    if (value != null)
    {
      byte[] bytes = value.getBytes();
      // Values longer than the field are cut at the byte count; a null value leaves the field
      // zeroed.
      System.arraycopy(bytes, 0, out, offset, Math.min(length, bytes.length));
    }
  }

  /** {title, artist}: from the tag, else from a file name such as "Artist - Title". */
  static String[] split(SongInfo info, boolean trim)
  {
    String title = info.getTitle();
    String artist = info.getSinger();
    String name = info.getName();
    // Only the first dash splits the name: "A - B" gives title " B" and artist "A ", which trim
    // turns into "B" and "A". Without a dash the whole name is the title and the artist is empty.
    int dash = name.indexOf('-');
    if (title == null || title.length() == 0)
    {
      title = dash == -1 ? name : name.substring(dash + 1);
    }
    if (artist == null || artist.length() == 0)
    {
      artist = dash == -1 ? "" : name.substring(0, dash);
    }
    return trim ? new String[] { title.trim(), artist.trim() } : new String[] { title, artist };
  }
}
