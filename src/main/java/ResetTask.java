/**
 * Reloads the store, puts the controller in mode 1, repaints the list and marks the list as
 * loaded.
 */
final class ResetTask implements Runnable
{
  private SongListController controller;

  ResetTask(SongListController controller)
  {
      this.controller = controller;
  }
  public final void run() { SongListController.store(this.controller).reload();
      SongListController.setMode(this.controller, 1);
      this.controller.repaintList();
      AppConfig.listLoaded = true;
  }
}
