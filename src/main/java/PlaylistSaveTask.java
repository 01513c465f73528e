/**
 * Saves a playlist just created and shows it, like AddTask.
 */
final class PlaylistSaveTask implements Runnable
{
  private final PlaylistCreateListener listener;
  private final String path;

  PlaylistSaveTask(PlaylistCreateListener listener, String path)
  {
    this.listener = listener;
    this.path = path;
  }

  public final void run()
  {
    try
    {
      // Any exception while saving shows the failure message instead of ending the thread.
      SongListController.store(this.listener.controller).savePlaylist(this.path);
      NetUtils.showMessage("Playlist created", 40);
    }
    catch (Exception e)
    {
      NetUtils.showMessage("Playlist could not be created", 40);
    }
    // The current folder is reopened whether or not the save worked, so the list matches what is
    // on the card.
    this.listener.controller.openPath(SongListController.currentPath(this.listener.controller));
  }
}
