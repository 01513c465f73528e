import java.util.TimerTask;

/**
 * Stops a lyrics download that has run for 30 s.
 */
final class TimeoutTaskInner extends TimerTask
{
  private final LyricsFetchTask task;

  TimeoutTaskInner(LyricsFetchTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    LyricStore.getDownloader(this.task.owner).cancel();
  }
}
