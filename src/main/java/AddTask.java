/**
 * Saves the named playlist through the controller's store and shows a success or failure message.
 * It then reopens the current path and clears the controller's busy flag, whatever the outcome.
 */
final class AddTask implements Runnable
{
  private SongListController controller;
  private final String name;

  AddTask(SongListController controller, String name)
  {
      this.controller = controller;
      this.name = name;
  }
  public final void run() { try { SongListController.store(this.controller).savePlaylist(this.name);
        NetUtils.showMessage("Add operation is successful", 40);
      } catch (Exception e) {
        NetUtils.showMessage("Add operation failed", 40);
      }

      this.controller.openPath(SongListController.currentPath(this.controller));
      this.controller.busy = false;
  }
}
