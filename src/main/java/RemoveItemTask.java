/**
 * Saves the named playlist through the controller's store, then sets AppConfig.loadingState to 0.
 */
final class RemoveItemTask implements Runnable
{
  private SongListController controller;
  private final String name;

  RemoveItemTask(SongListController controller, String name)
  {
      this.controller = controller;
      this.name = name;
  }
  public final void run() { SongListController.store(this.controller).savePlaylist(this.name);
      AppConfig.loadingState = 0;
  }
}
