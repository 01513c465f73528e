/*
 * These tests exercise LyricStore against the test server. Each fetch starts a lookup for a song
 * path under e/lyrics/ and joins its fetchThread. The tests then check the .krc or .lrc files
 * saved on the card, the shown lines and the Globals message fields. Setup clears the notice and
 * message globals and marks the lyrics screen active. Teardown resets the server's notice, delay
 * and lyrics URL and switches downloads back on, because the program and the server are shared by
 * every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LyricsTest
{
  private LyricStore lyrics;

  @Before
  public void start() throws Exception
  {
    Phone.start();
    lyrics = KuGouPlayer.canvas.lyrics;
    Globals.noticeShown = false;
    Globals.noticeBlocking = false;
    Globals.lyricsScreenActive = true;
    Globals.pendingLyricsMessage = null;
  }

  @After
  public void stop()
  {
    Phone.server.notice = null;
    Phone.server.delay = 0;
    Phone.server.lyricsUrl = null;
    Globals.lyricsDownloadEnabled = true;
  }

  private static File saved(String name)
  {
    return Phone.card("KuGou/lyrics/" + name);
  }

  private void fetch(String name, int mode, int source) throws Exception
  {
    // Saved lyrics take the song's file name. For example, Lake Trio - River gives Lake Trio -
    // River.lrc.
    lyrics.fetch(new SongInfo("e/lyrics/" + name + ".mp3", 2630), mode, source);
    // The join has a 10 s limit, so a stuck fetch fails the checks instead of hanging the run.
    lyrics.fetchThread.join(10000);
  }

  @Test
  public void lyricsOfTheSelectedSongAreSavedAsKrcAndShown() throws Exception
  {
    Phone.putSong("lyrics/", "Sky Band - Road.mp3", "road.mp3");
    Phone.choose("Open folder", "e/lyrics/");
    Phone.waitFor(() -> KuGouPlayer.canvas.songs.songList.size() > 0 && KuGouPlayer.canvas.songs.songList.itemAt(0).getPath().startsWith("e/lyrics/"));
    KuGouPlayer.canvas.runEntry("Lyrics");
    Phone.waitFor(() -> lyrics.lines().size() == 2);
    assertEquals(EditForm.LYRICS, KuGouPlayer.canvas.view);
    assertEquals("Down the long road", lyrics.lines().elementAt(0));
    assertTrue(new String(java.nio.file.Files.readAllBytes(saved("Sky Band - Road.krc").toPath())).startsWith("krc1"));
    lyrics.fetchThread.join(10000);
    Phone.waitFor(() -> !Globals.lyricsChanged);
  }

  @Test
  public void anLrcIsTakenWhenTheKrcFailsAndTheOtherFormatIsSavedNotShown() throws Exception
  {
    // With mode 2, River's lyrics come as an lrc that is both saved and shown. With mode 1, Rain's
    // krc is saved, nothing is shown and no lrc is written.
    fetch("Lake Trio - River", 2, 1);
    assertTrue(saved("Lake Trio - River.lrc").exists());
    assertEquals("[The river runs, Into the lake]", lyrics.lines().toString());
    // A finished fetch leaves no timeout timer behind.
    assertNull(lyrics.timeoutTimer);
    fetch("Cloud Duo - Rain", 1, 1);
    assertTrue(saved("Cloud Duo - Rain.krc").exists());
    assertFalse(saved("Cloud Duo - Rain.lrc").exists());
    assertEquals(0, lyrics.lines().size());
  }

  @Test
  public void unknownSongsErrorsAndSwitchedOffDownloadsShowTheirMessages() throws Exception
  {
    fetch("Nobody - Nothing", 0, 1);
    assertEquals(AppConfig.messages[25], Globals.pendingLyricsMessage);
    // An empty song name gives its own text instead of messages[25].
    fetch("", 0, 1);
    assertEquals("The song name is missing", Globals.pendingLyricsMessage);
    // With downloads off and no saved krc, source 0 ends with messages[9] and writes nothing.
    Globals.lyricsDownloadEnabled = false;
    saved("Sky Band - Road.krc").delete();
    fetch("Sky Band - Road", 0, 0);
    assertEquals(AppConfig.messages[9], Globals.pendingLyricsMessage);
    assertFalse(saved("Sky Band - Road.krc").exists());
    // With the server's lyricsUrl set, the fetch ends with messages[8] and lyricsLoading back to
    // false.
    Phone.server.lyricsUrl = Globals.serverUrl + "lyrics/get?id=1";
    fetch("Sky Band - Road", 0, 1);
    assertEquals(AppConfig.messages[8], Globals.pendingLyricsMessage);
    assertFalse(Globals.lyricsLoading);
    // Off the lyrics screen, the message goes to the status text instead of pendingLyricsMessage.
    Globals.lyricsScreenActive = false;
    fetch("Nobody - Nothing", 0, 1);
    assertEquals(AppConfig.messages[25], NetUtils.statusText());
  }

  @Test
  public void aNoticeOfType1GoesOnAndOfType2Stops() throws Exception
  {
    Phone.server.notice = "Maintenance tonight";
    // A type 1 notice is shown in the dialog and the download still saves the krc. A type 2 notice
    // sets noticeBlocking and nothing is saved.
    Phone.server.noticeType = 1;
    saved("Sky Band - Road.krc").delete();
    fetch("Sky Band - Road", 0, 1);
    assertEquals("Maintenance tonight", KuGouPlayer.canvas.dialog.text);
    assertTrue(saved("Sky Band - Road.krc").exists());
    // Reset so that the second fetch handles its notice again.
    Globals.noticeShown = false;
    Phone.server.noticeType = 2;
    saved("Sky Band - Road.krc").delete();
    fetch("Sky Band - Road", 0, 1);
    assertTrue(Globals.noticeBlocking);
    assertFalse(saved("Sky Band - Road.krc").exists());
  }

  @Test
  public void aFetchThatWasReplacedStopsQuietly() throws Exception
  {
    Globals.lyricsChanged = false;
    saved("Lake Trio - River.lrc").delete();
    // A new, unstarted Thread replaces fetchThread, so the task run directly here no longer
    // matches the store's thread. It must leave the file, the flag and the message untouched.
    lyrics.fetchThread = new Thread();
    new LyricsFetchTask(lyrics, new SongInfo("e/lyrics/Lake Trio - River.mp3", 1), 2, 1, 1).run();
    assertFalse(Globals.lyricsChanged);
    assertFalse(saved("Lake Trio - River.lrc").exists());
    assertNull(Globals.pendingLyricsMessage);
  }

  private static int lyricsGets()
  {
    // Sums the hits on every /lyrics/get URL, whatever the query.
    return Phone.server.hits.entrySet().stream().filter(e -> e.getKey().startsWith("/lyrics/get")).mapToInt(e -> e.getValue()).sum();
  }

  /** Starts a fetch on a slow server and runs the timer task while its download waits. */
  private void timeOutDuringAFetch(LyricsFetchTask timedOut) throws Exception
  {
    int gets = lyricsGets();
    // The server delay keeps the download waiting, so the timer task runs while the download is
    // still in progress.
    Phone.server.delay = 300;
    lyrics.fetch(new SongInfo("e/lyrics/Sky Band - Road.mp3", 2630), 2, 1);
    // Waits until the server has seen the new request, so the download is already under way.
    Phone.waitFor(() -> lyricsGets() > gets);
    // null stands for the fetch just started; otherwise the given earlier task is the one timed
    // out.
    new TimeoutTaskInner(timedOut == null ? lyrics.fetchTask : timedOut).run();
    lyrics.fetchThread.join(10000);
  }

  @Test
  public void anEarlierFetchsTimerLeavesALaterFetchAloneAndStopsOnlyItsOwn() throws Exception
  {
    fetch("Lake Trio - River", 2, 1);
    // The earlier task no longer matches fetchTask, so the new fetch finishes with its two lines.
    // The current task's own timer then cancels its download and no lines are left.
    timeOutDuringAFetch(lyrics.fetchTask);
    assertEquals(2, lyrics.lines().size());
    timeOutDuringAFetch(null);
    assertEquals(0, lyrics.lines().size());
  }

  @Test
  public void aReplyWithAServiceNumberBecomesTheCrbtService() throws Exception
  {
    // Cleared so that only this fetch's reply can set it.
    Globals.crbtService = null;
    fetch("Nobody - Nothing", 0, 1);
    assertEquals("12345", Globals.crbtService.getServiceNumber());
    assertEquals("CRBT", Globals.crbtService.getOrderPrefix());
  }
}
