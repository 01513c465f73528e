/*
 * Drives the song screen. Main menu entries arrive at runEntry, and folder and playlist entries
 * open an LCDUI chooser whose title is the entry's own string. The pick comes back through
 * commandAction to picked, which dispatches again on that title. Loading work runs on new threads
 * built from the task classes, while mode, busy and AppConfig.loadingState make paint show a
 * loading line in the meantime. Two panes share AppConfig's selected flags: showPane sets them and
 * repaintList reads them back to choose songList. A playlist is the store's Vector of SongInfo for
 * a name, and that Vector is edited in place.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * The song list and the playlists: the main menu's song entries, the folder and playlist choosers,
 * and the tasks they start. The pane on show is songPane (a folder's or a playlist's songs)
 * or addSongsPane (the songs to tick for adding).
 */
final class SongListController implements CommandListener
{
  private DataStore store = new DataStore();
  private String currentPath;
  private List currentMenu;
  /**
   * 0 while songs load, which makes paint show the loading line instead of the list; 1 otherwise.
   */
  private int mode = 1;
  public boolean busy;
  public ItemList songList = AppConfig.songPane;
  /**
   * The paths behind the chooser's entries, in the same order, so the chosen index picks the path.
   */
  private Vector choices = new Vector();

  SongListController()
  {
    AppConfig.songPane.setSelected(true);
    this.store.reload();
  }

  /**
   * Static accessors that expose the private fields to code outside the class.
   */
  static DataStore store(SongListController c) { return c.store; }
  static String currentPath(SongListController c) { return c.currentPath; }
  static ItemList listView(SongListController c) { return c.songList; }
  static List currentMenu(SongListController c) { return c.currentMenu; }
  static void setMode(SongListController c, int mode) { c.mode = mode; }
  static SongInfo songAt(SongListController c, int index) { return c.songList.itemAt(index); }
  static void resetSelection(SongListController c) { c.songList.setSelection(0); }

  static void showSongs(SongListController c, Vector songs, ItemList list)
  {
    // The old selection index is set again after the list is refilled. The songs are copied one by
    // one, so list.items is never the same Vector as songs, and a null Vector leaves the list
    // empty.
    int selection = list.getSelection();
    list.reset();
    for (int i = 0; songs != null && i < songs.size(); i++)
    {
      list.items.addElement(songs.elementAt(i));
    }
    list.setSelection(selection);
    Globals.needsRepaint = true;
  }

  private void showPane(ItemList pane)
  {
    // Exactly one pane ends up selected; repaintList relies on addSongsPane.selected to pick
    // songList again.
    AppConfig.addSongsPane.setSelected(pane == AppConfig.addSongsPane);
    AppConfig.songPane.setSelected(pane == AppConfig.songPane);
    this.songList = pane;
  }

  /** Shows a playlist's songs, or a folder's. */
  final void openPath(String path)
  {
    showPane(AppConfig.songPane);
    // A name known as a playlist wins over a folder path, so its songs come from the store and not
    // the card; a null path keeps currentPath and only redraws.
    if (path != null && this.store.playlists.containsKey(path))
    {
      this.currentPath = path;
    }
    else if (path != null)
    {
      this.currentPath = path;
      this.store.loadFolder(path, 1);
    }
    repaintList();
  }

  /** Draws again the pane on show; an open playlist is shown as the store now holds it. */
  final void repaintList()
  {
    this.songList = AppConfig.addSongsPane.selected ? AppConfig.addSongsPane : AppConfig.songPane;
    // Only a playlist is refilled here; a folder's list keeps what loadFolder put in it.
    if (this.songList == AppConfig.songPane && this.currentPath != null && this.store.playlists.containsKey(this.currentPath))
    {
      showSongs(this, (Vector) this.store.playlists.get(this.currentPath), this.songList);
    }
    Globals.needsRepaint = true;
  }

  final SongInfo selectedSong()
  {
    return this.songList.size() == 0 ? null : this.songList.itemAt(this.songList.getSelection());
  }

  /** Starts the job of a main menu entry. */
  final void runEntry(String entry)
  {
    // The entry string becomes the chooser's title, which picked later compares against these same
    // strings.
    if (entry.equals("Open folder") || entry.equals(AppConfig.messages[3]) || entry.equals("My best list"))
    {
      Vector folders = new Vector();
      // Depth 3 lists the root and up to three levels of subfolders under it.
      addFolders(Globals.storageRoot, folders, 3);
      choose(entry, folders);
    }
    else if (entry.equals("Playlists") || entry.equals("Add to list") || entry.equals("Delete list"))
    {
      Vector lists = new Vector();
      for (Enumeration e = this.store.playlists.keys(); e.hasMoreElements();)
      {
        lists.addElement(e.nextElement());
      }
      choose(entry, lists);
    }
    else if (entry.equals("New list"))
    {
      Form form = new Form("Create List");
      final TextField field = new TextField("Name:", "New Playlist", 32, TextField.ANY);
      final PlaylistCreateListener listener = new PlaylistCreateListener(this, field);
      // Screen commands, so that OK and Cancel are on the soft keys; the field's listener decides.
      form.addCommand(new Command(AppConfig.messages[17], Command.OK, 1));
      form.addCommand(new Command(AppConfig.messages[53], Command.CANCEL, 2));
      form.setCommandListener(new CommandListener() {
        public void commandAction(Command c, Displayable d)
        {
          // The listener is handed the text field rather than the form.
          listener.commandAction(c, field);
        }
      });
      form.append(field);
      KuGouPlayer.display.setCurrent(form);
    }
    else if (entry.equals("Remove song"))
    {
      SongInfo song = selectedSong();
      Vector songs = this.currentPath == null ? null : (Vector) this.store.playlists.get(this.currentPath);
      // Removing needs the song pane showing an open playlist and a selected song.
      if (song == null || songs == null || this.songList != AppConfig.songPane)
      {
        NetUtils.showMessage("Open a playlist first", 40);
        return;
      }
      // Both removals are needed, because showSongs copied the playlist into the pane's own
      // Vector; the selection is then set again with the same index on the shorter list.
      songs.removeElement(song);
      this.songList.items.removeElement(song);
      this.songList.setSelection(this.songList.getSelection());
      AppConfig.loadingState = 3;
      new Thread(new RemoveItemTask(this, this.currentPath)).start();
    }
    else if (entry.equals("Refresh"))
    {
      this.mode = 0;
      new Thread(new ResetTask(this)).start();
    }
    else if (entry.equals("Play"))
    {
      final SongInfo song = selectedSong();
      if (song != null)
      {
        // The song is recorded as current first; play runs on its own thread, so runEntry doesn't
        // wait for it.
        this.store.setCurrentSong(song);
        new Thread(new Runnable() {
          public void run()
          {
            KuGouPlayer.instance.player.play(song.getPath(), song.getName(), song.getFormat());
          }
        }).start();
      }
    }
  }

  private static void addFolders(String folder, Vector folders, int depth)
  {
    folders.addElement(folder);
    Vector names = FileUtils.list(folder);
    // Names ending in "/" are folders. At depth 0 a folder is still added and listed, but none of
    // its subfolders are followed.
    for (int i = 0; depth > 0 && i < names.size(); i++)
    {
      String name = (String) names.elementAt(i);
      if (name.endsWith("/"))
      {
        addFolders(folder + name, folders, depth - 1);
      }
    }
  }

  private void choose(String title, Vector paths)
  {
    this.choices = paths;
    String[] names = new String[paths.size()];
    // copyInto needs every path to be a String, since the List takes a String array.
    paths.copyInto(names);
    this.currentMenu = new List(title, List.IMPLICIT, names, null);
    this.currentMenu.addCommand(SongInfoForm.backCommand);
    this.currentMenu.setCommandListener(this);
    KuGouPlayer.display.setCurrent(this.currentMenu);
  }

  /** A folder or playlist picked in a chooser. */
  public final void commandAction(Command c, Displayable d)
  {
    // The canvas comes back for every command, including back; only a select with an entry chosen
    // goes on to picked.
    KuGouPlayer.canvas.showCanvas();
    if (c != List.SELECT_COMMAND || this.currentMenu.getSelectedIndex() < 0)
    {
      return;
    }
    picked(this.currentMenu.getTitle(), (String) this.choices.elementAt(this.currentMenu.getSelectedIndex()));
  }

  final void picked(String title, String path)
  {
    if (title.equals("Playlists"))
    {
      openPath(path);
    }
    else if (title.equals("Delete list"))
    {
      // Deleting the open playlist first clears currentPath and the pane, so nothing on show
      // points at the list being removed.
      if (path.equals(this.currentPath))
      {
        this.currentPath = null;
        AppConfig.songPane.reset();
      }
      AppConfig.loadingState = 3;
      new Thread(new ClearAndSelectTask(this, path)).start();
    }
    else if (title.equals("Add to list"))
    {
      if (this.songList == AppConfig.addSongsPane)
      {
        // With the tick pane showing, every checked song is unchecked and added to the chosen
        // playlist; otherwise only the selected song is added.
        for (int i = 0; i < this.songList.size(); i++)
        {
          if (this.songList.itemAt(i).isChecked())
          {
            this.songList.itemAt(i).setChecked(false);
            this.store.addSong(this.songList.itemAt(i), path);
          }
        }
        // busy keeps paint on the loading line.
        this.busy = true;
        new Thread(new AddTask(this, path)).start();
      }
      else if (selectedSong() != null)
      {
        this.store.addSong(selectedSong(), path);
        new Thread(new AddWithFeedbackTask(this, path)).start();
      }
    }
    else
    {
      AppConfig.currentFolder = path;
      // The title from AppConfig.messages[3] keeps the pane on show; other titles switch to the
      // song pane.
      if (!title.equals(AppConfig.messages[3]))
      {
        showPane(AppConfig.songPane);
      }
      if (title.equals("Open folder"))
      {
        // Only Open folder makes the folder the current path, so the other loads keep the old
        // header title.
        this.currentPath = path;
      }
      // mode 0 holds the loading line until the loader's thread is done.
      this.mode = 0;
      // The cast lets the conditional choose between the anonymous Runnable and LoadSongsTask.
      new Thread(title.equals("My best list") ? new Runnable() {
        public void run()
        {
          // LoadSongsTask sets mode 1 itself; the best list loader does not.
          new MyBestListLoader(SongListController.this).run();
          mode = 1;
          Globals.needsRepaint = true;
        }
      } : (Runnable) new LoadSongsTask(this)).start();
    }
  }

  final void keyPressed(int key)
  {
    // Key -1 moves the selection back one and -2 forward one; key -5 flips the tick of the
    // selected song.
    if (key == -1 || key == -2)
    {
      this.songList.setSelection(this.songList.getSelection() + (key == -1 ? -1 : 1));
    }
    else if (key == -5 && selectedSong() != null)
    {
      selectedSong().setChecked(!selectedSong().isChecked());
    }
  }

  final void paint(Graphics g, int w, int h)
  {
    int lineHeight = Res.fontHeights[26] + 2;
    g.setFont(Res.fonts[0]);
    g.setColor(0x204060);
    g.fillRect(0, 0, w, Res.fontHeights[0] + 4);
    g.setColor(0xFFFFFF);
    String title = this.songList == AppConfig.addSongsPane ? AppConfig.messages[3] : this.currentPath == null ? "Songs" : this.currentPath;
    g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);
    g.setFont(Res.fonts[26]);
    int top = Res.fontHeights[0] + 6;
    if (this.mode == 0 || this.busy || AppConfig.loadingState != 0)
    {
      g.setColor(0);
      g.drawString("Loading...", 2, top, Graphics.TOP | Graphics.LEFT);
      return;
    }
    // One line's height is held back from the rows. With h 320, top 20 and lineHeight 18, (320 -
    // 20 - 18) / 18 gives 15 rows, and never fewer than 1.
    int rows = Math.max(1, (h - top - lineHeight) / lineHeight);
    // The window scrolls so the selection is the last row: selection 20 with 15 rows starts at 6
    // and shows rows 6 to 20.
    int first = Math.max(0, this.songList.getSelection() - rows + 1);
    for (int i = first; i < this.songList.size() && i < first + rows; i++)
    {
      int y = top + (i - first) * lineHeight;
      if (i == this.songList.getSelection())
      {
        g.setColor(0xCCDDFF);
        g.fillRect(0, y, w, lineHeight);
      }
      g.setColor(0);
      // A checkbox of side lineHeight - 6 is drawn and filled inside when the song is ticked; the
      // name starts after it.
      g.drawRect(2, y + 2, lineHeight - 6, lineHeight - 6);
      if (this.songList.itemAt(i).isChecked())
      {
        g.fillRect(4, y + 4, lineHeight - 9, lineHeight - 9);
      }
      g.drawString(this.songList.itemAt(i).getName(), lineHeight + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    if (this.songList.size() == 0)
    {
      g.setColor(0x808080);
      g.drawString("No songs: Menu > Open folder", 2, top, Graphics.TOP | Graphics.LEFT);
    }
  }
}
