import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class SongListTest
{
  private EditForm canvas;
  private SongListController songs;

  @Before
  public void start() throws Exception
  {
    Phone.start();
    canvas = KuGouPlayer.canvas;
    songs = canvas.songs;
    canvas.dialog = null;
  }

  private void choose(String entry, String path)
  {
    Phone.choose(entry, path);
  }

  private void folder(String name, int count) throws Exception
  {
    for (int i = 0; i < count; i++)
    {
      Phone.putSong(name + "/", "Artist - Song" + i + ".mp3", "road.mp3");
    }
  }

  private void openFolder(String name) throws Exception
  {
    choose("Open folder", "e/" + name + "/");
    Phone.waitFor(() -> songs.songList.size() > 0 && songs.songList.itemAt(0).getPath().startsWith("e/" + name + "/"));
  }

  private String newList(String name) throws Exception
  {
    canvas.runEntry("New list");
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof Form);
    Form form = (Form) KuGouPlayer.display.getCurrent();
    ((TextField) form.get(0)).setString(name);
    Phone.press(form, AppConfig.messages[17]);
    return "e/KuGou/kugouplaylist/" + name + ".m3u";
  }

  /** Waits until the new list's save task has written its file and ended, reopening the list. */
  private static void created(String name) throws Exception
  {
    Phone.waitFor(() -> Phone.card("KuGou/kugouplaylist/" + name + ".m3u").exists());
    Phone.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream).noneMatch(f -> f.getClassName().equals("PlaylistSaveTask")));
  }

  /** The list shows its rows, not "Loading...". */
  private boolean loaded() throws Exception
  {
    java.lang.reflect.Field mode = SongListController.class.getDeclaredField("mode");
    mode.setAccessible(true);
    return mode.getInt(songs) == 1;
  }

  private static String text(String cardPath) throws Exception
  {
    return new String(Files.readAllBytes(Phone.card(cardPath.substring(2)).toPath()));
  }

  @Test
  public void openFolderListsItsSongsAndAddSongsListsThemToTick() throws Exception
  {
    folder("open", 3);
    Phone.putSong("open/", "notes.txt", "road.mp3");
    openFolder("open");
    assertEquals(3, songs.songList.size());
    assertEquals("e/open/", SongListController.currentPath(songs));
    choose(AppConfig.messages[3], "e/open/");
    Phone.waitFor(() -> songs.songList == AppConfig.addSongsPane && songs.songList.size() == 3);
    canvas.keyPressed(-5);
    assertTrue(AppConfig.addSongsPane.itemAt(0).isChecked());
  }

  @Test
  public void newListWritesTheTickedSongsAndRefusesBadOrTakenNames() throws Exception
  {
    folder("road", 3);
    choose(AppConfig.messages[3], "e/road/");
    Phone.waitFor(() -> songs.songList == AppConfig.addSongsPane && songs.songList.size() == 3);
    AppConfig.addSongsPane.itemAt(0).setChecked(true);
    AppConfig.addSongsPane.itemAt(2).setChecked(true);
    String path = newList("Road");
    created("Road");
    Phone.waitFor(() -> text(path).split("\n").length == 2);
    assertTrue(text(path).contains(AppConfig.addSongsPane.itemAt(0).getPath()) && text(path).contains(AppConfig.addSongsPane.itemAt(2).getPath()));

    Phone.card("KuGou/kugouplaylist/Road.m3u").delete();
    newList("Road");
    assertEquals("Tips", canvas.dialog.title);
    Thread.sleep(200);
    assertFalse(Phone.card("KuGou/kugouplaylist/Road.m3u").exists());
    for (String bad : new String[] { "", "New Playlist", "Create List", "a/b" })
    {
      canvas.dialog = null;
      newList(bad);
      assertEquals(AppConfig.messages[54], canvas.dialog.title);
      assertFalse(SongListController.store(songs).playlists.containsKey("e/KuGou/kugouplaylist/" + bad + ".m3u"));
    }
    canvas.runEntry("New list");
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof Form);
    Phone.press(KuGouPlayer.display.getCurrent(), AppConfig.messages[53]);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() == canvas);
  }

  @Test
  public void addSongsAndAddToListSaveThePlaylistAndAFailedSaveSaysSo() throws Exception
  {
    folder("add", 3);
    String path = newList("Adds");
    created("Adds");
    choose(AppConfig.messages[3], "e/add/");
    Phone.waitFor(() -> songs.songList == AppConfig.addSongsPane && songs.songList.size() == 3);
    AppConfig.addSongsPane.itemAt(1).setChecked(true);
    String ticked = AppConfig.addSongsPane.itemAt(1).getPath();
    choose("Add to list", path);
    Phone.waitFor(() -> !songs.busy && text(path).contains(ticked));
    assertEquals("Add operation is successful", NetUtils.statusText());

    openFolder("add");
    songs.songList.setSelection(songs.songList.itemAt(0).getPath().equals(ticked) ? 1 : 0);
    String selected = songs.selectedSong().getPath();
    choose("Add to list", path);
    Phone.waitFor(() -> text(path).contains(selected));
    Phone.waitFor(() -> "Add operation is successful".equals(NetUtils.statusText()) && AppConfig.loadingState == 0);

    File file = Phone.card("KuGou/kugouplaylist/Adds.m3u");
    file.delete();
    file.mkdir();
    songs.songList.setSelection(0);
    choose("Add to list", path);
    Phone.waitFor(() -> "Add operation failed".equals(NetUtils.statusText()));
    file.delete();
  }

  @Test
  public void removeSongDeleteListAndRefreshFollowTheCard() throws Exception
  {
    folder("keep", 2);
    choose(AppConfig.messages[3], "e/keep/");
    Phone.waitFor(() -> songs.songList == AppConfig.addSongsPane && songs.songList.size() == 2);
    AppConfig.addSongsPane.itemAt(0).setChecked(true);
    AppConfig.addSongsPane.itemAt(1).setChecked(true);
    String path = newList("Keep");
    created("Keep");
    assertEquals(2, text(path).split("\n").length);

    choose("Playlists", path);
    assertEquals(2, songs.songList.size());
    songs.songList.setSelection(0);
    canvas.runEntry("Remove song");
    Phone.waitFor(() -> text(path).split("\n").length == 1);
    assertEquals(1, songs.songList.size());

    Files.write(Phone.card("KuGou/kugouplaylist/Keep.m3u").toPath(), "e/keep/Artist - Song0.mp3\ne/keep/Artist - Song1.mp3\ne/keep/x.mp3\n".getBytes());
    Files.write(Phone.card("KuGou/kugouplaylist/Other.m3u").toPath(), "e/keep/x.mp3\n".getBytes());
    canvas.runEntry("Refresh");
    Phone.waitFor(() -> songs.songList.size() == 3);
    assertTrue(SongListController.store(songs).playlists.containsKey("e/KuGou/kugouplaylist/Other.m3u"));

    choose("Delete list", path);
    Phone.waitFor(() -> !Phone.card("KuGou/kugouplaylist/Keep.m3u").exists() && AppConfig.loadingState == 0);
    assertFalse(SongListController.store(songs).playlists.containsKey(path));
  }

  @Test
  public void myBestListShowsAndWritesAFolderWithSongsAndTipsOnAnEmptyOne() throws Exception
  {
    Phone.card("empty").mkdirs();
    Phone.card("KuGou/mybestlist").mkdirs();
    choose("My best list", "e/empty/");
    Phone.waitFor(() -> canvas.dialog != null);
    assertEquals("Tips", canvas.dialog.title);
    assertFalse(Phone.card("KuGou/mybestlist/" + AppConfig.playlistName).exists());

    folder("best", 2);
    choose("My best list", "e/best/");
    Phone.waitFor(() -> text("e/KuGou/mybestlist/" + AppConfig.playlistName).contains("e/best/Artist - Song1.mp3"));
    assertEquals(2, songs.songList.size());
    Phone.waitFor(() -> loaded());
    choose("Playlists", "e/KuGou/mybestlist/" + AppConfig.playlistName);
    assertTrue(loaded());
  }

  @Test
  public void playHandsTheSelectedFileToThePlayer() throws Exception
  {
    folder("play", 1);
    openFolder("play");
    KuGouPlayer.instance.player.nowPlaying = null;
    canvas.runEntry("Play");
    Phone.waitFor(() -> "Artist - Song0".equals(KuGouPlayer.instance.player.nowPlaying));
    Phone.waitFor(() -> NetUtils.statusText().startsWith("Playing Artist - Song0"));
    assertNull(canvas.dialog);
  }
}
