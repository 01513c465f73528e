/*
 * Holds only the form it ends. run cancels that form's download task, then sets the form's request
 * state and raises the shared repaint flag so the screen is drawn again.
 */
import java.util.TimerTask;

/**
 * Ends a ringtone query that has run for 30 s: the download stops and the failure panel shows.
 */
final class TimeoutTask extends TimerTask
{
  private final RingtoneOrderForm form;

  TimeoutTask(RingtoneOrderForm form)
  {
    this.form = form;
  }

  public final void run()
  {
    RingtoneOrderForm.getDownloadTask(this.form).cancel();
    RingtoneOrderForm.setRequestState(this.form, -3);
    Globals.needsRepaint = true;
  }
}
