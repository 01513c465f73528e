/*
 * Drives the main screen. start creates the song list, browser, lyrics and ringtone parts, the
 * menu List, and a timer that calls tick every 100 ms, so it must run before the canvas is used.
 * stop cancels that timer. paint clears the screen, draws the part that view selects, then draws
 * the status bar and any dialog. A key goes first to an open dialog, then to the ringtone panel,
 * then to the menu key, and otherwise to the active view, which falls back to the song list when
 * it declines the key.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The main canvas (the screen RingtoneOrderForm's edit form returns to). It draws the active view,
 * the status line and a shown dialog on top; the left soft key opens the main menu.
 */
public final class EditForm extends Canvas implements CommandListener
{
  static final int SONGS = 0;
  static final int BROWSER = 1;
  static final int LYRICS = 2;
  static final int RINGTONE = 3;
  /**
   * runEntry matches entries by their text and passes unhandled ones to songs.runEntry by the same
   * text. Slot 3 of the messages must already be set when this class initialises.
   */
  static final String[] MENU = { "Open folder", "Playlists", AppConfig.messages[3], "Add to list", "New list", "My best list", "Remove song", "Delete list", "Refresh", "Play", "Song info", "Online music", "Lyrics", "Ringtone download", "Ringtone order", "Exit" };

  /**
   * Holds one of the four view constants. Any value other than BROWSER or LYRICS paints the song
   * list.
   */
  int view = SONGS;
  /**
   * While non-null, the dialog takes every key and is drawn over the rest.
   */
  AlertDialog dialog;
  SongListController songs;
  TextMetrics browser;
  LyricStore lyrics;
  RingtoneOrderForm ringtone;
  List menu;
  private SongInfoForm infoForm;
  private SongInfo infoSong;
  private Timer ticker;

  final void start()
  {
    songs = new SongListController();
    browser = new TextMetrics();
    lyrics = new LyricStore();
    ringtone = new RingtoneOrderForm();
    menu = new List("Menu", List.IMPLICIT, MENU, null);
    menu.addCommand(SongInfoForm.backCommand);
    menu.setCommandListener(this);
    ticker = new Timer();
    ticker.schedule(new TimerTask() {
      public void run()
      {
        tick();
      }
    }, 100L, 100L);
  }

  final void stop()
  {
    if (ticker != null)
    {
      ticker.cancel();
    }
  }

  /** Runs every 100 ms: acts on what the browser left pending and repaints when asked to or a lyrics fetch ended. */
  final void tick()
  {
    browser.poll();
    // An expired status message asks for a repaint so the status bar is redrawn.
    if (NetUtils.statusExpired())
    {
      Globals.needsRepaint = true;
    }
    if (Globals.needsRepaint || Globals.lyricsChanged)
    {
      // Both flags are cleared before repaint, so a change flagged afterwards is picked up by a
      // later tick.
      Globals.needsRepaint = false;
      Globals.lyricsChanged = false;
      repaint();
    }
  }

  public final void showDialog(AlertDialog dialog)
  {
    System.out.println("[dialog] " + dialog.title + ": " + dialog.text);
    this.dialog = dialog;
    repaint();
  }

  public final void showTip(int id)
  {
    // Any id other than 3 shows nothing.
    if (id == 3)
    {
      showDialog(new AlertDialog("Tips", "A playlist with this name already exists", "OK", null, 26));
    }
  }

  public final void showScreen(int id)
  {
    // Ids other than 17 and 25 show nothing. Id 17 shows Globals.noticeText.
    if (id == 17)
    {
      showDialog(new AlertDialog("Notice", Globals.noticeText, "OK", null, 26));
    }
    else if (id == 25)
    {
      showDialog(new AlertDialog("Tips", "The download list is full", "OK", null, 26));
    }
  }

  protected final void paint(Graphics g)
  {
    int w = getWidth();
    int h = getHeight();
    // The full-screen clip is set first, because the dialog and the view parts narrow the clip and
    // leave it changed.
    g.setClip(0, 0, w, h);
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, w, h);
    if (view == BROWSER)
    {
      browser.paint(g);
    }
    else if (view == LYRICS)
    {
      lyrics.paint(g, w, h);
    }
    else
    {
      songs.paint(g, w, h);
      if (view == RINGTONE)
      {
        // The ringtone panel is drawn over the song list, below a band as tall as font 0 plus 4.
        ringtone.paintPanel(g, 0, Res.fontHeights[0] + 4, w, h);
      }
    }
    // The clip is reset because the view may have left a narrower one.
    g.setClip(0, 0, w, h);
    String status = NetUtils.statusText();
    if (status != null)
    {
      g.setFont(Res.fonts[26]);
      g.setColor(0x333333);
      // The status bar is a dark strip along the bottom, as tall as font 26 plus 2.
      g.fillRect(0, h - Res.fontHeights[26] - 2, w, Res.fontHeights[26] + 2);
      g.setColor(0xFFFFFF);
      g.drawString(status, 2, h - 1, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (dialog != null)
    {
      // The dialog takes the panel image's size at the position held in dialogLayout 3 and 4.
      dialog.paint(g, Res.dialogLayout[3], Res.dialogLayout[4], Res.panelBackground.getWidth(), Res.panelBackground.getHeight());
    }
  }

  protected final void keyPressed(int key)
  {
    if (dialog != null)
    {
      // Any of these three keys closes the dialog, -1 and -2 scroll it, and other keys do nothing
      // while it is open.
      if (key == -6 || key == -5 || key == -7)
      {
        dialog = null;
      }
      else if (key == -1)
      {
        dialog.scrollUp();
      }
      else if (key == -2)
      {
        dialog.scrollDown();
      }
    }
    else if (view == RINGTONE)
    {
      // While the ringtone part shows its own dialog, that dialog receives every key.
      if (ringtone.dialogShown)
      {
        ringtone.handleCommand(key);
      }
      else if (key == -5 && ringtone.isLoaded())
      {
        if (ringtone.downloadPromptShown)
        {
          ringtone.startFetch();
        }
        else if (ringtone.orderPromptShown)
        {
          ringtone.submitOrder();
        }
      }
      else if (key == -6)
      {
        ringtone.showEditForm(KuGouPlayer.display, this);
      }
      else if (key == -7)
      {
        // cancelTasks runs before the view goes back to the song list.
        ringtone.cancelTasks();
        view = SONGS;
      }
    }
    else if (key == -6)
    {
      // Outside the ringtone view, -6 opens the menu from any view, before that view sees the key.
      KuGouPlayer.display.setCurrent(menu);
    }
    else if (view == BROWSER)
    {
      // A view's keyPressed returns false for a key that leaves it, which brings back the song
      // list.
      if (!browser.keyPressed(key))
      {
        view = SONGS;
      }
    }
    else if (view == LYRICS)
    {
      if (!lyrics.keyPressed(key))
      {
        // lyricsScreenActive is cleared here and set again by runEntry when lyrics open.
        Globals.lyricsScreenActive = false;
        view = SONGS;
      }
    }
    else
    {
      songs.keyPressed(key);
    }
    // Every key press repaints, whether or not anything changed.
    repaint();
  }

  protected final void keyRepeated(int key)
  {
    // Only -1 and -2 repeat while held, which keeps a list or dialog scrolling.
    if (key == -1 || key == -2)
    {
      keyPressed(key);
    }
  }

  /** The main menu's entries and the song info form's commands. */
  public final void commandAction(Command c, Displayable d)
  {
    if (d == menu && c == List.SELECT_COMMAND)
    {
      // The canvas is shown before the entry runs, so an entry that opens its own screen, such as
      // the song info form, replaces it.
      showCanvas();
      runEntry(menu.getString(menu.getSelectedIndex()));
    }
    else if (c == SongInfoForm.completeCommand)
    {
      // save writes back the tag data read when the form opened, and the dialog reports the
      // result.
      boolean saved = infoForm.save(infoSong);
      showCanvas();
      showDialog(new AlertDialog("Song info", saved ? "The song information is saved" : "The song information could not be saved", "OK", null, 26));
    }
    else
    {
      // Back and any other command just return to the canvas.
      showCanvas();
    }
  }

  final void showCanvas()
  {
    KuGouPlayer.display.setCurrent(this);
    setFullScreenMode(true);
    Globals.needsRepaint = true;
  }

  /** Starts the job named by a main menu entry. */
  final void runEntry(String entry)
  {
    // This is null when no song is selected, and the song-based entries below refuse in that case.
    SongInfo song = songs.selectedSong();
    if (entry.equals("Exit"))
    {
      KuGouPlayer.instance.notifyDestroyed();
    }
    else if (entry.equals("Online music"))
    {
      view = BROWSER;
      // The home page loads only on the first visit. Later visits keep the page already shown.
      if (browser.pageItems.size() == 0)
      {
        browser.load(NetUtils.resolveUrl(Globals.serverUrl, Globals.homePage));
      }
    }
    else if (entry.equals("Song info") || entry.equals("Lyrics") || entry.startsWith("Ringtone"))
    {
      if (song == null)
      {
        NetUtils.showMessage("Select a song first", 40);
      }
      else if (entry.equals("Song info"))
      {
        infoSong = SongInfoParser.read(song.getPath());
        infoForm = new SongInfoForm(song.getName(), this);
        infoForm.populate(infoSong);
        infoForm.show(KuGouPlayer.display);
      }
      else if (entry.equals("Lyrics"))
      {
        view = LYRICS;
        Globals.lyricsScreenActive = true;
        lyrics.fetch(song, 2, 1);
      }
      else
      {
        // The last argument is true only for "Ringtone order", so "Ringtone download" passes
        // false.
        ringtone.init(song, SongListController.store(songs), entry.equals("Ringtone order"));
        view = RINGTONE;
      }
    }
    else
    {
      // Every other entry is song-list work and is passed on by its text.
      view = SONGS;
      songs.runEntry(entry);
    }
    repaint();
  }
}
