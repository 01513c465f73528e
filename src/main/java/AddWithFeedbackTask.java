/**
 * Saves the named playlist while AppConfig.loadingState is set to 3, then sets it back to 0,
 * reopens the current path and shows the result. On an Exception it prints the stack trace and
 * does the same reset before reporting failure.
 */
final class AddWithFeedbackTask
  implements Runnable
{
  private SongListController controller;
  private final String name;

  AddWithFeedbackTask(SongListController controller, String name)
  {
      this.controller = controller;
      this.name = name;
  }
  public final void run() { try {
        AppConfig.loadingState = 3;
        SongListController.store(this.controller).savePlaylist(this.name);
        AppConfig.loadingState = 0;
        this.controller.openPath(SongListController.currentPath(this.controller));
        NetUtils.showMessage("Add operation is successful", 40);
      } catch (Exception e) {
        e.printStackTrace();
        AppConfig.loadingState = 0;
        this.controller.openPath(SongListController.currentPath(this.controller));
        NetUtils.showMessage("Add operation failed", 40);
      }
  }
}
