/*
 * Shows a song's tags and technical details on an LCDUI Form and writes edited tags back. populate
 * rebuilds the form from a SongInfo and keeps the title, singer, album, year and genre controls in
 * fields. save later reads those same controls into a SongInfo, so populate must first have run
 * with a non-null song. The form's commands go to the listener given at construction.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongInfoForm
{
  private Form form;
  /**
   * Static, so the same Complete and Back commands are added to every form.
   */
  public static Command completeCommand = new Command("Complete", Command.OK, 0);

  public static Command backCommand = new Command("Back", Command.BACK, 0);
  private TextField titleField;
  private TextField singerField;
  private TextField albumField;
  private TextField yearField;
  private ChoiceGroup genreGroup;

  public SongInfoForm(String title, CommandListener listener)
  {
    this.form = new Form(title);
    this.form.setCommandListener(listener);
  }

  public final void populate(SongInfo info)
  {
    // A null song leaves the form as it was.
    if (info == null) return;

    // Clearing first keeps repeated calls from stacking duplicate items.
    this.form.deleteAll();
    // Each editable field has its own try. If a constructor throws, for instance when the text is
    // longer than the 50-character limit, that field is left off while the rest are still built.
    try
    {
      this.titleField = new TextField("Title:", info.getTitle(), 50, TextField.ANY);

      this.form.append(this.titleField);
    }
    catch (Exception e) {
    }
    try { this.singerField = new TextField("Singer:", info.getSinger(), 50, TextField.ANY);
      this.form.append(this.singerField);
    }
    catch (Exception e) {
    }
    try { this.albumField = new TextField("Album:", info.getAlbum(), 50, TextField.ANY);
      this.form.append(this.albumField);
    }
    catch (Exception e) {
    }
    try { this.yearField = new TextField("Age:", info.getYear(), 15, TextField.ANY);
      this.form.append(this.yearField);
    }
    catch (Exception e) {
    }
    try {
      this.genreGroup = new ChoiceGroup("Genre:", Choice.POPUP, GenreList.genres, null);

      // Searches from the last genre down and selects the first exact match; an unmatched genre
      // leaves the group's default selection.
      for (int j = GenreList.genres.length - 1; j >= 0; j--)
      {
        if (!GenreList.genres[j].equals(info.getGenre())) continue; this.genreGroup.setSelectedIndex(j, true); break;
      }

      this.form.append(this.genreGroup);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Bitrate, sample rate and channel rows appear only for mp3, wma and wav; a -1 or null value
    // skips its row.
    if ((info.getFormat().equals("mp3")) || (info.getFormat().equals("wma")) || (info.getFormat().equals("wav")))
    {
      if (info.getBitrate() != -1)
      {
        // For example, a bitrate of 128 with VBR set reads "128kbps(VBR)".
        this.form.append(new TextField("Bitrate:", new StringBuffer().append(info.getBitrate()).append("kbps").append(info.isVbr() ? "(VBR)" : "").toString(), 15, TextField.UNEDITABLE));
      }

      if (info.getSampleRate() != -1)
      {
        this.form.append(new TextField("Sample Rate:", new StringBuffer().append(info.getSampleRate()).append("Hz").toString(), 15, TextField.UNEDITABLE));
      }

      if (info.getChannelMode() != null)
      {
        this.form.append(new TextField("Channel:", info.getChannelMode(), 15, TextField.UNEDITABLE));
      }

    }
    if (info.getFormat().equals("mp3"))
    {
      this.form.append(new TextField("Original:", info.isOriginal() ? "Is" : "No", 15, TextField.UNEDITABLE));
      this.form.append(new TextField("CopyRight:", info.isCopyrighted() ? "There" : "No", 15, TextField.UNEDITABLE));
    }
    else if ((info.getFormat().equals("wma")) && (info.getWmVersion() != null))
    {
      this.form.append(new TextField("WM version:", new StringBuffer().append(info.getWmVersion()).toString(), 15, TextField.UNEDITABLE));
    }

    this.form.append(new TextField("Play time:", new StringBuffer().append(NetUtils.formatTime(info.getDuration(), 1)).toString(), 15, TextField.UNEDITABLE));

    this.form.append(new TextField("File Size (bytes):", new StringBuffer().append(info.getFileSize()).toString(), 30, TextField.UNEDITABLE));

    if (info.getPath() != null)
    {
      // The limit is the path's own length, so the whole path fits.
      this.form.append(new TextField("Path:", info.getPath(), info.getPath().length(), TextField.UNEDITABLE));
    }

    // Both commands are added on every call; LCDUI ignores adding a command that is already on the
    // displayable.
    this.form.addCommand(completeCommand);
    this.form.addCommand(backCommand);
  }

  public final void show(Display display)
  {
    display.setCurrent(this.form);
  }

  /**
   * Copies the edited controls into the song and returns what SongInfoParser.writeTags reports.
   */
  public final boolean save(SongInfo info)
  {
    info.setTitle(this.titleField.getString());
    info.setSinger(this.singerField.getString());
    info.setAlbum(this.albumField.getString());
    info.setYear(this.yearField.getString());
    // The saved genre is the name at the selected index of the same GenreList the group was built
    // from.
    info.setGenre(GenreList.genres[this.genreGroup.getSelectedIndex()]);

    return SongInfoParser.writeTags(info, false, true);
  }
}
