/*
 * These tests drive RingtoneOrderForm through the shared canvas. open starts a lookup or an order
 * on a song path under e/r/, keys go through canvas.keyPressed, and the resulting dialogs and
 * files are checked. The server's paid flag and SmsStandIn.sent decide how charged offers and text
 * messages end. Teardown resets both and cancels the form's tasks, so no timer or worker carries
 * into the next test. lookUp and confirm wait on dialogShown and the dialog text, so a test steps
 * through the offer, confirmation and result dialogs in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.SmsStandIn;

public class RingtoneTest
{
  private EditForm canvas;
  private RingtoneOrderForm form;

  @Before
  public void start() throws Exception
  {
    Phone.start();
    canvas = KuGouPlayer.canvas;
    form = canvas.ringtone;
    // Cleared so a dialog left by an earlier test cannot pass for a new one.
    canvas.dialog = null;
  }

  @After
  public void stop()
  {
    Phone.server.paid = false;
    SmsStandIn.sent = false;
    form.cancelTasks();
  }

  /** Ringtone download or order on a song, as the main menu starts it. */
  private void open(String song, boolean order)
  {
    form.init(new SongInfo("e/r/" + song + ".mp3", 1), SongListController.store(canvas.songs), order);
    canvas.view = EditForm.RINGTONE;
  }

  /** Looks up the song's offer and waits for the dialog. */
  private String lookUp(String song) throws Exception
  {
    // Cleared before every lookup, so the dialog that is checked belongs to this lookup.
    canvas.dialog = null;
    open(song, false);
    canvas.keyPressed(-5);
    Phone.waitFor(() -> form.dialogShown);
    return RingtoneOrderForm.getDialog(form).text;
  }

  /** Confirms the dialog and waits for the next one to hold the text. */
  private void confirm(String expected) throws Exception
  {
    canvas.keyPressed(-5);
    Phone.waitFor(() -> form.dialogShown && RingtoneOrderForm.getDialog(form).text.contains(expected));
  }

  @Test
  public void aLookUpShowsTheOfferTheServersMessageOrHandsOnTheLink() throws Exception
  {
    open("Sky Band - Road", false);
    canvas.keyPressed(-5);
    // Right after fire the query is still running, so the form is not loaded yet.
    assertFalse(form.isLoaded());
    Phone.waitFor(() -> form.dialogShown);
    assertEquals("Song Title: \nRoad\n Artist Name: \nSky Band\n Price (RMB): \n2", RingtoneOrderForm.getDialog(form).text);
    assertTrue(lookUp("Nobody - Nothing").contains("No ringtone found for Nothing"));
    lookUp("Night Crew - Star");
    // Star's answer is a link, handed on as OrderManager.lastLink.
    assertEquals("http://localhost:8090/wml/page2.wml", OrderManager.lastLink);
    // Two -7 presses leave the ringtone form for the song list.
    canvas.keyPressed(-7);
    canvas.keyPressed(-7);
    assertEquals(EditForm.SONGS, canvas.view);
  }

  @Test
  public void aQueryWithoutAnswerFailsAfterItsTimeout() throws Exception
  {
    String server = Globals.serverUrl;
    // This socket listens but never answers, so the query hangs until the timer task is run by
    // hand.
    try (ServerSocket silent = new ServerSocket(0))
    {
      Globals.serverUrl = "http://localhost:" + silent.getLocalPort() + "/";
      open("Sky Band - Road", false);
      canvas.keyPressed(-5);
      new TimeoutTask(form).run();
      // requestState is private, so it is read by reflection.
      java.lang.reflect.Field state = RingtoneOrderForm.class.getDeclaredField("requestState");
      state.setAccessible(true);
      assertEquals(-3, state.getInt(form));

      int closed;
      // Opening and closing a socket yields a port that is very likely free, so a connection to it
      // is refused at once.
      try (ServerSocket gone = new ServerSocket(0))
      {
        closed = gone.getLocalPort();
      }
      Globals.serverUrl = "http://localhost:" + closed + "/";
      canvas.dialog = null;
      open("Sky Band - Road", false);
      canvas.keyPressed(-5);
      // Joined, because the refused connection ends the worker without any timer firing.
      RingtoneOrderForm.getWorkerThread(form).join(10000);
      assertEquals(-3, state.getInt(form));
      try
      {
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException. The throw
        // therefore shows that the failed lookup cancelled its timer.
        RingtoneOrderForm.getTimeoutTimer(form).schedule(new java.util.TimerTask() { public void run() {} }, 0);
        fail("a failed lookup leaves its timer running");
      }
      catch (IllegalStateException ended)
      {
      }
    }
    finally
    {
      Globals.serverUrl = server;
    }
  }

  @Test
  public void theEditFormChangesWhatIsLookedUpAndTypedTextSplits() throws Exception
  {
    open("Sky Band - Road", false);
    canvas.keyPressed(-6);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof Form);
    Form edit = (Form) KuGouPlayer.display.getCurrent();
    ((TextField) edit.get(0)).setString("Rain");
    ((TextField) edit.get(1)).setString("Cloud Duo");
    // The complete command takes both fields: Rain as the song and Cloud Duo as the artist.
    Phone.listener(edit).commandAction(RingtoneOrderForm.getCompleteCommand(), edit);
    assertEquals("Cloud Duo", form.artistName);
    canvas.keyPressed(-5);
    Phone.waitFor(() -> form.dialogShown);
    assertTrue(RingtoneOrderForm.getDialog(form).text.contains("Rain\n Artist Name: \nCloud Duo"));
    // The text is split at " - ", the artist before it and the song after it.
    form.setSongInfo("Lake Trio - River");
    assertEquals("River", form.songName);
    assertEquals("Lake Trio", form.artistName);
  }

  @Test
  public void freeOffersAreQueuedAndSavedAndAFullQueueSaysSo() throws Exception
  {
    lookUp("Cloud Duo - Rain");
    confirm("has been added to the download list");
    Phone.waitFor(() -> Phone.card("KuGou/download/Rain.mp3").exists());
    canvas.dialog = null;
    open("Cloud Duo - Rain", false);
    // A / in the name becomes _ in the saved file, giving Up_Down.mp3.
    form.songName = "Up/Down";
    canvas.keyPressed(-5);
    Phone.waitFor(() -> form.dialogShown);
    confirm("has been added to the download list");
    Phone.waitFor(() -> Phone.card("KuGou/download/Up_Down.mp3").length() == 2630);
    lookUp("Cloud Duo - Sun");
    canvas.keyPressed(-5);
    Phone.waitFor(() -> Phone.card("KuGou/download/Sun.mp3").length() == 2630);
    // Filling the queue to CAPACITY makes the next free offer report a full list.
    for (int i = 0; i < DownloadManager.CAPACITY; i++)
    {
      Globals.downloadManager.queue.addElement(new DownloadRequest("x", "x", false));
    }
    lookUp("Cloud Duo - Sun");
    canvas.keyPressed(-5);
    // Emptied before the check, so a failing check cannot leave the queue full for later tests.
    Globals.downloadManager.queue.removeAllElements();
    assertEquals("The download list is full", canvas.dialog.text);
  }

  @Test
  public void chargedOffersFailUnpaidAndGoThroughConfirmSmsOrSaveWhenPaid() throws Exception
  {
    // Unpaid, Road ends as not paid and Hill as a failed download.
    lookUp("Sky Band - Road");
    confirm("The order was not paid");
    lookUp("Sky Band - Hill");
    confirm("Download failed");
    // Once paid, Road asks for confirmation and is ordered, Hill is saved to the card, and River
    // opens a message box holding RING 2 River.
    Phone.server.paid = true;
    lookUp("Sky Band - Road");
    confirm("Order Road for 2 RMB?");
    confirm("Road is ordered");
    lookUp("Sky Band - Hill");
    confirm("The ringtone is saved to e/KuGou/download/Hill.mp3");
    assertEquals(2630, Phone.card("KuGou/download/Hill.mp3").length());
    lookUp("Lake Trio - River");
    canvas.keyPressed(-5);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof TextBox);
    TextBox box = (TextBox) KuGouPlayer.display.getCurrent();
    assertEquals("RING 2 River", box.getString());
    // Marked as sent before completing, so the form reports the order as sent.
    SmsStandIn.sent = true;
    Phone.listener(box).commandAction(RingtoneOrderForm.getCompleteCommand(), box);
    assertEquals("Ringtone order sent", RingtoneOrderForm.getDialog(form).text);
    // Each outbox line holds the number, a tab and the text.
    assertTrue(new String(Files.readAllBytes(SmsStandIn.outbox().toPath())).contains("12345\tRING 2 River\n"));
    // A very long title goes into the message text whole.
    String title = "Slow Train Through The Valley Of Long Songs Whose Names Run On Well Past The Width Of Any Screen";
    lookUp("Lake Trio - " + title);
    canvas.keyPressed(-5);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof TextBox);
    assertEquals("RING 8 " + title, ((TextBox) KuGouPlayer.display.getCurrent()).getString());
  }

  @Test
  public void aRingtoneOrderTextsTheServiceNumberOrFailsAndAsksForTheConfig() throws Exception
  {
    Globals.crbtService = null;
    // true makes open start an order instead of a lookup.
    open("Sky Band - Road", true);
    canvas.keyPressed(-5);
    // Without crbtService the first attempt fails, and the wait that follows is for crbtService to
    // be set.
    assertEquals("Chargeback failed, please try again!", canvas.dialog.text);
    Phone.waitFor(() -> Globals.crbtService != null);
    canvas.dialog = null;
    open("Sky Band - Road", true);
    // With the service known, the message is written to the outbox, but the attempt still fails
    // while sent is false.
    canvas.keyPressed(-5);
    assertEquals("Chargeback failed, please try again!", canvas.dialog.text);
    assertTrue(new String(Files.readAllBytes(SmsStandIn.outbox().toPath())).contains("12345\tCRBT Road Sky Band\n"));
    canvas.dialog = null;
    // With sent true, the same order succeeds.
    SmsStandIn.sent = true;
    open("Sky Band - Road", true);
    canvas.keyPressed(-5);
    assertEquals("CRBT Order Success!", canvas.dialog.text);
  }
}
