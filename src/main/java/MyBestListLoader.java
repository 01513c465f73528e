/*
 * With a folder chosen, resets the store's song count and scans the folder; if the scan returns
 * zero or less, it shows a tip and stops. Otherwise it shows the playlist stored under the storage
 * root plus KuGou/mybestlist/ and the playlist name in the list view, resets the selection and
 * saves that same playlist.
 */
import java.util.Vector;

final class MyBestListLoader implements Runnable
{
  private SongListController controller;

  MyBestListLoader(SongListController controller)
  {
      this.controller = controller;
  }
  public final void run() {
    if (AppConfig.currentFolder != null)
    {
      SongListController.store(this.controller).songCount = 0;

      if (SongListController.store(this.controller).scanFolder(AppConfig.currentFolder) <= 0)
      {
        KuGouPlayer.canvas.showDialog(new AlertDialog("Tips", "The directory can not find the song, try to add other directories", "OK", null, 26));
        return;
      }

      Vector foundItems;

      foundItems = (Vector)SongListController.store(this.controller).playlists.get(new StringBuffer().append(Globals.storageRoot).append("KuGou/mybestlist/").append(AppConfig.playlistName).toString());
      SongListController.showSongs(this.controller, foundItems, SongListController.listView(this.controller));
      SongListController.resetSelection(this.controller);
      SongListController.store(this.controller).savePlaylist(new StringBuffer().append(Globals.storageRoot).append("KuGou/mybestlist/").append(AppConfig.playlistName).toString());
    }
  }
}
