/*
 * Holds the fetch it guards. run compares that fetch with the owner's current fetchTask and checks
 * that the owner's fetchThread is alive, and cancels the owner's downloader only when both hold.
 */
import java.util.TimerTask;

/**
 * Stops a lyrics download that has run for 30 s, while its own fetch is the current one and still
 * running: a later fetch on the shared downloader is left alone.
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
    if (this.task == this.task.owner.fetchTask && this.task.owner.fetchThread.isAlive())
    {
      LyricStore.getDownloader(this.task.owner).cancel();
    }
  }
}
