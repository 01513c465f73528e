/*
 * Handles the ringtone edit form's commands. On Complete it copies the title and artist fields
 * into the form's songName and artistName. Every command then shows the canvas again in
 * full-screen mode. The check against getCompleteCommand is by identity, so it must be the same
 * Command object that was added to the form. Other commands leave the stored names unchanged.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The ringtone edit form's commands: Complete takes the typed title and artist; both return to the
 * canvas.
 */
final class EditFormListener implements CommandListener
{
  private final RingtoneOrderForm form;
  private final Display display;
  private final EditForm canvas;

  EditFormListener(RingtoneOrderForm form, Display display, EditForm canvas)
  {
    this.form = form;
    this.display = display;
    this.canvas = canvas;
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == RingtoneOrderForm.getCompleteCommand())
    {
      this.form.songName = RingtoneOrderForm.getTitleField(this.form).getString();
      this.form.artistName = RingtoneOrderForm.getArtistField(this.form).getString();
    }
    this.display.setCurrent(this.canvas);
    this.canvas.setFullScreenMode(true);
  }
}
