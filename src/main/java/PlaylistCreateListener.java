/*
 * Handles the commands on the new-playlist name field. On the command labelled messages[17], it
 * checks the typed name, refuses a duplicate, creates a .m3u playlist under the storage root
 * holding the checked songs and saves it on a new thread. On the one labelled messages[53], it
 * only returns to the canvas. Both commands put the display back on the full-screen canvas; any
 * other label does nothing.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class PlaylistCreateListener implements ItemCommandListener
{
  final SongListController controller;
  private final TextField nameField;

  PlaylistCreateListener(SongListController controller, TextField nameField)
  {
      this.controller = controller;
      this.nameField = nameField;
  }
  public final void commandAction(Command cmd, Item item) { if (cmd.getLabel().equals(AppConfig.messages[17]))
      {
        String playlistName = this.nameField.getString();
        boolean isValid = NetUtils.isValidName(playlistName);
        // Rejects names that fail NetUtils.isValidName, empty names and the two reserved labels,
        // showing an alert before returning to the canvas.
        if ((!isValid) || (playlistName.length() <= 0) || (playlistName.equals("New Playlist")) || (playlistName.equals("Create List")))
        {
          KuGouPlayer.canvas.showDialog(new AlertDialog(AppConfig.messages[54], new StringBuffer().append(playlistName).append("\n").append(AppConfig.messages[55]).toString(), AppConfig.messages[17], null, Res.iconIds[0]));
          KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
          KuGouPlayer.canvas.setFullScreenMode(true);
          return;
        }
        boolean exists = false;
        // A name clashes when it equals the file name NetUtils.getFileName takes from any existing
        // playlist key; keys that give null are skipped.
        Enumeration lists = SongListController.store(this.controller).playlists.keys();
        while (lists.hasMoreElements())
        {
          String path;
          if ((path = NetUtils.getFileName((String)lists.nextElement())) == null)
          {
            continue;
          }

          if (!path.equals(playlistName)) continue; exists = true;
          break;
        }

        KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
        KuGouPlayer.canvas.setFullScreenMode(true);

        if (exists)
        {
          // A duplicate only shows a tip and creates nothing.
          KuGouPlayer.canvas.showTip(3);
          return;
        }

        String filePath = new StringBuffer().append(Globals.storageRoot).append("KuGou/kugouplaylist/").append(playlistName).append(".m3u").toString();
        SongListController.store(this.controller).createPlaylist(filePath);

        // Checked rows are passed to addSong from the last row up to the first.
        for (int i = this.controller.songList.size() - 1; i >= 0; i--)
        {
          if (!this.controller.songList.itemAt(i).isChecked())
          {
            continue;
          }

          SongListController.store(this.controller).addSong(SongListController.songAt(this.controller, i), filePath);
        }
        // Saving runs on its own thread, so this handler returns at once.
        new Thread(new PlaylistSaveTask(this, filePath)).start();
      }
      else
      { if (cmd.getLabel().equals(AppConfig.messages[53]))
        {
          KuGouPlayer.display.setCurrent(KuGouPlayer.canvas);
          KuGouPlayer.canvas.setFullScreenMode(true);
          return;
        }
        return;
      }
  }
}
