/*
 * These tests drive the browser through the running program's canvas, loading pages from the local
 * test server and reading the laid-out pageItems. Each test starts a load and waits until the
 * browser's loadState is 3 and its history ends with the expected URL. It then checks titles, item
 * types and positions. Keys go through canvas.keyPressed. Input screens are answered by calling
 * browser.commandAction directly, as their commands would be.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class BrowserTest
{
  /**
   * The program starts once for the whole run, so this canvas and its browser keep the state an
   * earlier test left.
   */
  private EditForm canvas;
  private TextMetrics browser;

  @Before
  public void start() throws Exception
  {
    Phone.start();
    canvas = KuGouPlayer.canvas;
    browser = canvas.browser;
  }

  private String url(String page)
  {
    return Globals.serverUrl + "wml/" + page;
  }

  private void waitForPage(String page) throws Exception
  {
    // The last history entry is checked too, so a page that finished earlier cannot satisfy the
    // wait.
    Phone.waitFor(() -> browser.loadState == 3 && browser.history.size() > 0 && browser.history.lastElement().equals(url(page)));
  }

  private String texts()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < browser.pageItems.size(); i++)
    {
      Object item = browser.pageItems.elementAt(i);
      // Each item adds its text, an anchor's label, or nothing, and is always followed by |. A
      // check such as "|Top songs|" therefore matches one whole item that is not the first.
      sb.append(item instanceof LayoutText ? ((LayoutText) item).text : item instanceof AnchorItem ? ((AnchorItem) item).label : "").append('|');
    }
    return sb.toString();
  }

  /**
   * Returns the first item of that type in page order, or null when there is none.
   */
  private Object find(Class type)
  {
    for (int i = 0; i < browser.pageItems.size(); i++)
    {
      if (type.isInstance(browser.pageItems.elementAt(i)))
      {
        return browser.pageItems.elementAt(i);
      }
    }
    return null;
  }

  @Test
  public void onlineMusicShowsTheHomePageAndItsLinkAndBackWork() throws Exception
  {
    browser.pageItems.removeAllElements();
    canvas.runEntry("Online music");
    waitForPage("home.wml");
    assertEquals("Music portal", browser.cardHeader.title);
    LayoutText welcome = (LayoutText) browser.pageItems.elementAt(0);
    assertEquals("Welcome", welcome.text);
    // A centred item sits at the margin of 5 plus half the free width. For example, pageWidth 230
    // and width 50 give x 95.
    assertEquals(5 + (browser.pageWidth - welcome.width) / 2, welcome.x);
    assertTrue(texts().contains("|Top songs|"));
    assertNull(((ImageItem) find(ImageItem.class)).picture);
    assertTrue(texts().contains("|Song|Artist|Road|Sky Band|"));
    assertEquals("keyword", ((InputItem) find(InputItem.class)).name);
    PlaylistScreen select = (PlaylistScreen) find(PlaylistScreen.class);
    assertEquals(2, select.options.size());
    assertEquals("all", select.selectedValue);
    int inputs = 0;
    // Every InputItem is counted, not just the first one that find returns.
    for (int i = 0; i < browser.pageItems.size(); i++)
    {
      inputs += browser.pageItems.elementAt(i) instanceof InputItem ? 1 : 0;
    }
    assertEquals(1, inputs);
    // Fire follows the focused link to page2.wml. Key -7 then returns to home.wml and leaves the
    // canvas on the browser view.
    canvas.keyPressed(-5);
    waitForPage("page2.wml");
    assertEquals("Top songs", browser.cardHeader.title);
    canvas.keyPressed(-7);
    waitForPage("home.wml");
    assertEquals(EditForm.BROWSER, canvas.view);
  }

  @Test
  public void thePostAnchorSendsTheTypedWordAndChosenOptionAndTheSearchAnswers() throws Exception
  {
    browser.load(url("home.wml"));
    waitForPage("home.wml");
    canvas.view = EditForm.BROWSER;
    // Each -2 followed by fire reaches the next control in turn: the text field, then the option
    // list, then the post anchor.
    canvas.keyPressed(-2);
    canvas.keyPressed(-5);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof TextBox);
    TextBox box = (TextBox) KuGouPlayer.display.getCurrent();
    box.setString("sky");
    browser.commandAction(SongInfoForm.completeCommand, box);
    canvas.keyPressed(-2);
    canvas.keyPressed(-5);
    Phone.waitFor(() -> KuGouPlayer.display.getCurrent() instanceof List);
    List options = (List) KuGouPlayer.display.getCurrent();
    options.setSelectedIndex(1, true);
    browser.commandAction(List.SELECT_COMMAND, options);
    // Choosing the list's second entry sets the select's value to title.
    assertEquals("title", ((PlaylistScreen) find(PlaylistScreen.class)).selectedValue);
    canvas.keyPressed(-2);
    canvas.keyPressed(-5);
    waitForPage("search");
    assertEquals("Search: sky", browser.cardHeader.title);
    assertTrue(texts().contains("Sky Band - Road|") && texts().contains("Sky Band - Hill|") && texts().contains("2 songs found"));
  }

  @Test
  public void aPageSeenBeforeComesFromTheCache() throws Exception
  {
    browser.load(url("page2.wml"));
    waitForPage("page2.wml");
    browser.load(url("home.wml"));
    waitForPage("home.wml");
    // Counted after page2 has been fetched once. Loading it again must leave the count unchanged,
    // because the bytes come from CacheStore.
    int asked = Phone.server.hits.get("/wml/page2.wml");
    browser.load(url("page2.wml"));
    waitForPage("page2.wml");
    assertEquals(asked, (int) Phone.server.hits.get("/wml/page2.wml"));
  }

  @Test
  public void timersForwardsAndOnTimerEventsMoveOn() throws Exception
  {
    // Each page must move on to page2.wml by itself, through its timer, its onenterforward or its
    // ontimer event.
    for (String page : new String[] { "timer.wml", "forward.wml", "event.wml" })
    {
      // Loading home first makes the history end elsewhere, so the wait for page2 cannot pass on
      // the previous round.
      browser.load(url("home.wml"));
      waitForPage("home.wml");
      browser.load(url(page));
      waitForPage("page2.wml");
    }
  }

  @Test
  public void listenwayLinksStreamDownloadPlayByIdAndPlayAChannelAndFilesGoToThePhone() throws Exception
  {
    PlayerData player = KuGouPlayer.instance.player;
    // listenway=1 streams the file. listenway=2 saves it to the card and plays it, using the song
    // name as the file name.
    browser.load(Globals.serverUrl + "music/road.mp3?listenway=1&song=Road&songformat=mp3");
    Phone.waitFor(() -> "Road".equals(player.nowPlaying));
    assertTrue(player.streaming);
    browser.load(Globals.serverUrl + "music/river.mp3?listenway=2&song=River&songformat=mp3");
    Phone.waitFor(() -> "River".equals(player.nowPlaying));
    assertFalse(player.streaming);
    assertTrue(Phone.card("KuGou/download/River.mp3").length() > 0);
    // The song name is percent-decoded, and its / and : become _ in the file name.
    browser.load(Globals.serverUrl + "music/river.mp3?listenway=2&song=AC%2FDC%3ALive&songformat=mp3");
    Phone.waitFor(() -> "AC/DC:Live".equals(player.nowPlaying));
    assertTrue(Phone.card("KuGou/download/AC_DC_Live.mp3").length() > 0);
    // listenway=20 plays by id, asking /music/id?id=3 exactly once. listenway=101 plays a channel
    // named from its id and channeltype.
    browser.load(url("play?listenway=20&id=3&song=Hill"));
    Phone.waitFor(() -> "Hill".equals(player.nowPlaying));
    assertEquals(1, (int) Phone.server.hits.get("/music/id?id=3"));
    browser.load(url("radio?listenway=101&id=4&channeltype=pop"));
    Phone.waitFor(() -> "Channel 4 (pop)".equals(player.nowPlaying));
    // A link without listenway ends as OrderManager.lastLink.
    browser.load(Globals.serverUrl + "music/sun.mp3");
    Phone.waitFor(() -> (Globals.serverUrl + "music/sun.mp3").equals(OrderManager.lastLink));
  }

  @Test
  public void withTheServerDownTheLoadEndsWithoutAPage() throws Exception
  {
    browser.load(url("page2.wml"));
    waitForPage("page2.wml");
    // Copied, because pageItems is the browser's own Vector.
    Vector before = (Vector) browser.pageItems.clone();
    // A connection to port 1 on localhost is expected to be refused. The load still reaches state
    // 3 and the earlier page's items stay as they were.
    browser.load("http://localhost:1/wml/none.wml");
    Phone.waitFor(() -> browser.loadState == 3);
    assertEquals(before, browser.pageItems);
  }

  /** Lays out a page given as text, through the cache, as a load does. */
  private void layout(String wml) throws Exception
  {
    // nanoTime makes each URL new, so no earlier cache entry or history entry can match it.
    String url = Globals.serverUrl + "wml/rules" + System.nanoTime() + ".wml";
    // The page is put in the cache first, so the load reads these bytes instead of asking the
    // server.
    CacheStore.put(url, ("<wml><card title=\"Rules\">" + wml + "</card></wml>").getBytes("UTF-8"));
    browser.load(url);
    Phone.waitFor(() -> browser.loadState == 3 && url.equals(browser.history.lastElement()));
  }

  @Test
  public void layoutRulesWrapCentreOffsetTablesCollectOptionsAndDropBareImages() throws Exception
  {
    layout("<p>Short <a href=\"x.wml\">a link that is much too long to fit on the one line left of the screen</a></p>");
    LayoutText first = (LayoutText) browser.pageItems.elementAt(1);
    LayoutText second = (LayoutText) browser.pageItems.elementAt(2);
    // Both parts of the wrapped link carry firstIndex 1, the index of the link's first part.
    assertTrue(first.wrapped && second.wrapped && second.firstIndex == 1 && first.firstIndex == 1);
    // The first part ends inside the right margin, and the second starts on a lower line at the
    // left margin of 5.
    assertTrue(first.x + first.width <= browser.pageWidth - 10 && second.x == 5 && second.y > first.y);

    layout("<p align=\"center\">ab</p><p>cd</p>");
    assertEquals(5 + (browser.pageWidth - TextMetrics.stringWidth("ab")) / 2, ((LayoutItem) browser.pageItems.elementAt(0)).x);
    // Only the centred paragraph is offset; the next one starts at the margin again.
    assertEquals(5, ((LayoutItem) browser.pageItems.elementAt(1)).x);

    layout("<table><tr><td>aaaa</td><td>b</td></tr><tr><td>c</td><td>d</td></tr></table>");
    LayoutItem a = (LayoutItem) browser.pageItems.elementAt(0);
    LayoutItem b = (LayoutItem) browser.pageItems.elementAt(1);
    LayoutItem d = (LayoutItem) browser.pageItems.elementAt(3);
    // Column two starts 4 past the width of aaaa, the widest text in column one, counted from a.x
    // - 1. Row two starts a.height below a.y - 1.
    assertEquals(a.x - 1 + TextMetrics.stringWidth("aaaa") + 4, b.x);
    assertEquals(a.y - 1 + a.height + 1, d.y);

    layout("<p><select name=\"s\"><option value=\"1\">One</option><option value=\"2\">Two</option></select><img src=\"none.png\"/>x</p>");
    PlaylistScreen select = (PlaylistScreen) browser.pageItems.elementAt(0);
    assertEquals("Two", ((CacheStore) select.options.elementAt(1)).label);
    assertEquals("One", select.selectedText);
    // The image whose file is missing leaves no item, so only the select and x remain.
    assertEquals(2, browser.pageItems.size());
    assertNull(find(ImageItem.class));
  }
}
