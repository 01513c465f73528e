/**
 * Loads AppConfig.currentFolder in the background; with no folder chosen it only sets listLoaded.
 */
final class LoadSongsTask implements Runnable
{
  private SongListController controller;

  LoadSongsTask(SongListController controller)
  {
      this.controller = controller;
  }
  public final void run() { if (AppConfig.currentFolder != null) {
        AppConfig.eventX = AppConfig.eventHeight;
        AppConfig.eventY = AppConfig.eventCode;
        // Mode 0 is passed only when the current menu's title matches messages[3], after
        // moving the selection to addSongsPane.
        if (SongListController.currentMenu(this.controller).getTitle().equals(AppConfig.messages[3]))
        {
          AppConfig.songPane.reset();
          AppConfig.addSongsPane.reset();
          AppConfig.songPane.setSelected(false);
          AppConfig.addSongsPane.setSelected(true);

          SongListController.store(this.controller).loadFolder(AppConfig.currentFolder, 0);

        } else {
          SongListController.store(this.controller).loadFolder(AppConfig.currentFolder, 1);
        }
        SongListController.setMode(this.controller, 1);
        this.controller.repaintList();
      }
      AppConfig.listLoaded = true;
  }
}
