/*
 * Starts the app. The first startApp reads JAD properties into Globals, creates the player,
 * download manager and full-screen canvas, sizes Res from the canvas and starts it. Later startApp
 * calls only show the existing canvas again. Res.init comes after setFullScreenMode so that
 * getWidth and getHeight report the full-screen size.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the JAD settings, builds the shared state and shows the main canvas.
 */
public final class KuGouPlayer extends MIDlet
{
  static KuGouPlayer instance;
  static Display display;
  static EditForm canvas;
  PlayerData player;

  protected final void startApp()
  {
    // A resume after pauseApp finds the canvas already built and keeps its state.
    if (canvas != null && instance == this)
    {
      display.setCurrent(canvas);
      return;
    }
    instance = this;
    display = Display.getDisplay(this);
    Globals.serverUrl = setting("Server-URL", "http://localhost:8090/");
    Globals.homePage = setting("Home-Page", "wml/home.wml");
    Globals.storageRoot = setting("Card-Root", "e/");
    Globals.lyricsRoot = Globals.storageRoot;
    player = new PlayerData();
    Globals.downloadManager = new DownloadManager();
    canvas = new EditForm();
    canvas.setFullScreenMode(true);
    Res.init(canvas.getWidth(), canvas.getHeight());
    // The lyrics are stored only where the program's data folder exists.
    FileUtils.makeDirs(Globals.storageRoot + "KuGou/data/");
    canvas.start();
    display.setCurrent(canvas);
  }

  private String setting(String key, String fallback)
  {
    String value = getAppProperty(key);
    // A missing or blank property takes the fallback; e.g. "  " gives the fallback, " e/ " gives
    // "e/".
    return value == null || value.trim().length() == 0 ? fallback : value.trim();
  }

  protected final void pauseApp()
  {
  }

  protected final void destroyApp(boolean unconditional)
  {
    if (canvas != null)
    {
      // Guarded because destroyApp can come before startApp has built the canvas.
      canvas.stop();
    }
  }
}
