/**
 * Deletes the named playlist and sets the list view's selection to its own current value. It then
 * calls savePlaylist with null and finally sets AppConfig.loadingState back to 0.
 */
final class ClearAndSelectTask implements Runnable
{
  private SongListController controller;
  private final String name;

  ClearAndSelectTask(SongListController controller, String name)
  {
      this.controller = controller;
      this.name = name;
  }
  public final void run() { SongListController.store(this.controller).deletePlaylist(this.name);
      SongListController.listView(this.controller).setSelection(SongListController.listView(this.controller).getSelection());
      SongListController.store(this.controller).savePlaylist(null);
      AppConfig.loadingState = 0;
  }
}
