/*
 * Shared by every test class: start runs once, guarded by server, and later calls return at once.
 * It points user.home at a new temporary folder, starts the server on port 0 so the system picks a
 * free port, and launches the program through the emulator's Headless entry. It waits for the
 * canvas and its song list, then points Globals.serverUrl at the server. The other helpers map
 * card paths, poll conditions and drive screens the way their commands would.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Starts the program once per test run as the emulator starts it (Headless's arguments, a
 * temporary user.home holding the memory card), with the stand-in server on a free port.
 */
final class Phone
{
  static File home;
  static StubServer server;

  /**
   * synchronized so that two test classes starting at once cannot launch the program twice.
   */
  static synchronized void start() throws Exception
  {
    if (server != null)
    {
      return;
    }
    home = Files.createTempDirectory("phone").toFile();
    // Set before Headless.main, so the emulator's .microemulator folder lands under home, where
    // card looks for it.
    System.setProperty("user.home", home.getPath());
    card("").mkdirs();
    server = new StubServer(0, new File("stubs/data"));
    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "--impl", "stubs.SmsStandIn", "--propertiesjad", "KuGouPlayer.jad", "KuGouPlayer" });
    waitFor(() -> KuGouPlayer.canvas != null && KuGouPlayer.canvas.songs != null);
    // Set after the wait, so requests made from here on go to this server's port.
    Globals.serverUrl = "http://localhost:" + server.port() + "/";
  }

  /** A file or folder on the card's root e/. */
  static File card(String path)
  {
    return new File(home, ".microemulator/filesystem/e/" + path);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    // Gives up after 10 s, checking every 20 ms.
    long end = System.currentTimeMillis() + 10000;
    while (!holds(condition))
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }

  private static boolean holds(Callable<Boolean> condition)
  {
    try
    {
      return condition.call();
    }
    catch (Exception e)
    {
      // An exception counts as not yet, for example lastElement on a history that is still empty.
      return false;
    }
  }

  /** Copies a stand-in music file onto the card. */
  static File putSong(String folder, String name, String source) throws Exception
  {
    File file = card(folder + name);
    file.getParentFile().mkdirs();
    Files.copy(new File("stubs/data/music/" + source).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    return file;
  }

  static javax.microedition.lcdui.CommandListener listener(javax.microedition.lcdui.Displayable screen) throws Exception
  {
    // getCommandListener is not reachable from outside Displayable, so it is called by reflection
    // with access forced.
    java.lang.reflect.Method get = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
    get.setAccessible(true);
    return (javax.microedition.lcdui.CommandListener) get.invoke(screen);
  }

  /** Runs the screen's own command of that label, as its soft key does. */
  static void press(javax.microedition.lcdui.Displayable screen, String label) throws Exception
  {
    java.lang.reflect.Method get = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
    get.setAccessible(true);
    // Runs the first command whose label matches, through the screen's own listener.
    for (Object command : (java.util.Vector) get.invoke(screen))
    {
      if (((javax.microedition.lcdui.Command) command).getLabel().equals(label))
      {
        listener(screen).commandAction((javax.microedition.lcdui.Command) command, screen);
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  /** Picks an entry of the main menu, then a path in the chooser it opens. */
  static void choose(String entry, String path)
  {
    SongListController songs = KuGouPlayer.canvas.songs;
    KuGouPlayer.canvas.runEntry(entry);
    // The chooser is the menu left current by runEntry. If several entries match, the last
    // selection stands.
    javax.microedition.lcdui.List chooser = SongListController.currentMenu(songs);
    for (int i = 0; i < chooser.size(); i++)
    {
      if (chooser.getString(i).equals(path))
      {
        chooser.setSelectedIndex(i, true);
      }
    }
    songs.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, chooser);
  }
}
