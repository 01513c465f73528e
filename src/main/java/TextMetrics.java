/*
 * Browses WML pages. load cancels any running PageLoadThread by its flag and starts a new one,
 * while pageItems holds the laid-out items that paint draws inside a scroll window below a title
 * bar. focus is an index into pageItems, and linkOf lets the wrapped lines of one link share one
 * index for focus moves and highlighting. keyPressed moves the focus or fires the focused item;
 * inputs and selects open an LCDUI screen whose commands come back to commandAction, which writes
 * the result into the item. poll, called on each tick, hands pending links and channel plays to
 * their own threads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The WML browser view: the page's laid-out items under the card's title, the focus among its
 * links, anchors, inputs and selects, the history, and the loads that PageLoadThread runs.
 */
public final class TextMetrics implements CommandListener
{
  static final Font font = Res.fonts[26];
  static final int fontHeight = font.getHeight();

  /**
   * paint walks pageItems while holding this lock.
   */
  final Object lock = new Object();
  Vector pageItems = new Vector();
  Vector history = new Vector();
  boolean wasEmpty = true;
  /**
   * 2 makes the title bar show progress instead of the card title.
   */
  int loadState;
  /**
   * Counted in tens of percent: 7 shows as 70%.
   */
  int progress;
  String currentUrl;
  String pendingUrl;
  String channelId;
  String channelType;
  boolean channelRequested;
  boolean externalPending;
  int externalAction;
  int downloadType;
  CardHeader cardHeader;
  TimerElement timer;
  WmlCard currentEvent;
  int pageWidth = Globals.screenWidth;
  int margin = 2;
  /**
   * The height below the title bar, which paint draws fontHeight + 4 high.
   */
  int viewHeight = Globals.screenHeight - fontHeight - 4;
  int scrollStep;
  boolean scrollable;
  private int contentHeight;
  private int scrollY;
  /**
   * Index into pageItems, or -1 when nothing has focus.
   */
  private int focus = -1;
  private PageLoadThread loader;
  private LayoutItem editing;
  private List optionList;

  static int stringWidth(String text)
  {
    return font.stringWidth(text);
  }

  /** The URL as the cache knows it. */
  static String normalizeUrl(String url)
  {
    // For example " a?x=1&amp;y=2 b" becomes "a?x=1&y=2%20b"; load and refresh use the result to
    // find the cache entry.
    return TextUtil.replace(TextUtil.replace(url.trim(), "&amp;", "&"), " ", "%20");
  }

  /** Plays a song of the server by its id. */
  static void playSong(String id, String name)
  {
    KuGouPlayer.instance.player.streaming = true;
    // The id is URL-encoded as UTF-8 before it goes into the query.
    KuGouPlayer.instance.player.play(Globals.serverUrl + "music/id?id=" + UrlCodec.encode(id, "UTF-8"), name, "mp3");
  }

  static void setContentHeight(TextMetrics browser, int height)
  {
    browser.contentHeight = height;
  }

  static int getContentHeight(TextMetrics browser)
  {
    return browser.contentHeight;
  }

  static int getPageHeight(TextMetrics browser)
  {
    return browser.viewHeight;
  }

  final void load(String url)
  {
    load(url, null, "GET");
  }

  /** Starts loading a page in place of any load still running; a post always asks the server. */
  final void load(String url, byte[] postData, String method)
  {
    // A running load is only flagged as cancelled, not stopped; the old card header, timer and
    // event are dropped before the new thread starts.
    if (this.loader != null)
    {
      this.loader.cancelled = true;
    }
    if (method.equals("POST"))
    {
      // Removing the cached copy keeps a POST from being answered from the cache.
      CacheStore.remove(normalizeUrl(url));
    }
    this.cardHeader = null;
    this.timer = null;
    this.currentEvent = null;
    this.loader = new PageLoadThread(this, url, postData, method);
    this.loader.start();
    repaint();
  }

  final void addHistory(String url)
  {
    // A URL equal to the last entry isn't added again, so reloading a page doesn't grow the
    // history.
    if (this.history.size() == 0 || !this.history.lastElement().equals(url))
    {
      this.history.addElement(url);
    }
  }

  final void clearPage()
  {
    this.pageItems.removeAllElements();
  }

  final void resetPage()
  {
    this.scrollY = 0;
    this.scrollStep = 0;
    this.scrollable = false;
    this.focus = -1;
    this.contentHeight = 0;
  }

  final void addItem(LayoutItem item)
  {
    this.pageItems.addElement(item);
  }

  final void repaint()
  {
    Globals.needsRepaint = true;
  }

  final void onPageLoaded(String url)
  {
    this.currentUrl = url;
    // The first focusable item whose top lies within the first screen gets the focus. The loop
    // ends once focus is set, and a focus kept from before stays.
    for (int i = 0; this.focus == -1 && i < this.pageItems.size(); i++)
    {
      LayoutItem item = (LayoutItem) this.pageItems.elementAt(i);
      this.focus = item.focusable() && item.y < this.viewHeight ? i : -1;
    }
  }

  /** Hands what a load left pending to the phone or the player; the canvas calls it on each tick. */
  final void poll()
  {
    if (this.externalPending)
    {
      this.externalPending = false;
      // A pending URL is used once and cleared; without one the current page's URL is opened.
      final String url = this.pendingUrl != null ? this.pendingUrl : this.currentUrl;
      this.pendingUrl = null;
      new Thread(new Runnable() {
        public void run()
        {
          try
          {
            // The open runs on its own thread, and any failure becomes a message.
            OrderManager.openLink(url, KuGouPlayer.instance);
          }
          catch (Exception e)
          {
            NetUtils.showMessage("The phone can not open " + url, 40);
          }
        }
      }).start();
    }
    if (this.channelRequested)
    {
      this.channelRequested = false;
      this.pendingUrl = null;
      new Thread(new Runnable() {
        public void run()
        {
          // The channel plays under "Channel" plus its id, with its type in brackets when known.
          playSong(channelId, "Channel " + channelId + (channelType == null ? "" : " (" + channelType + ")"));
        }
      }).start();
    }
  }

  /** Runs a go, prev or refresh. */
  final void act(String action, GoTarget target)
  {
    if ("go".equals(action) && target != null)
    {
      target.run();
    }
    else if ("prev".equals(action))
    {
      back();
    }
    else if ("refresh".equals(action) && this.currentUrl != null)
    {
      CacheStore.remove(normalizeUrl(this.currentUrl));
      load(this.currentUrl);
    }
  }

  /** Loads the page before this one; false when there is none. */
  final boolean back()
  {
    if (this.history.size() < 2)
    {
      return false;
    }
    // Both the current and the previous URL are popped: with A, B, C the history becomes A alone,
    // and B is loaded.
    this.history.removeElementAt(this.history.size() - 1);
    String url = (String) this.history.lastElement();
    this.history.removeElementAt(this.history.size() - 1);
    load(url);
    return true;
  }

  /** Fills $(name) and $name with the values of the page's inputs and selects. */
  final String substitute(String text)
  {
    if (text == null)
    {
      return null;
    }
    for (int i = 0; i < this.pageItems.size(); i++)
    {
      Object item = this.pageItems.elementAt(i);
      String name = item instanceof InputItem ? ((InputItem) item).name : item instanceof PlaylistScreen ? ((PlaylistScreen) item).name : null;
      if (name != null)
      {
        String value = item instanceof InputItem ? ((InputItem) item).value : ((PlaylistScreen) item).selectedValue;
        // $(name) and $name both take the value: name q with value rock turns "k=$(q)&t=$q" into
        // "k=rock&t=rock".
        text = TextUtil.replace(TextUtil.replace(text, "$(" + name + ")", value), "$" + name, value);
      }
    }
    return text;
  }

  private int linkOf(int index)
  {
    Object item = this.pageItems.elementAt(index);
    // The lines of a wrapped link map to their first line's index, so the link acts as one focus
    // target.
    return item instanceof LayoutText && ((LayoutText) item).wrapped && ((LayoutText) item).firstIndex >= 0 ? ((LayoutText) item).firstIndex : index;
  }

  /** Moves the focus to the next focusable item in a direction, scrolling to it; else scrolls. */
  private void moveFocus(int direction)
  {
    int from = this.focus == -1 ? -1 : linkOf(this.focus);
    // Without focus, moving back starts at the last item and moving forward at the first; other
    // lines of the focused link are skipped.
    for (int i = (this.focus == -1 && direction < 0) ? this.pageItems.size() - 1 : this.focus + direction; i >= 0 && i < this.pageItems.size(); i += direction)
    {
      LayoutItem item = (LayoutItem) this.pageItems.elementAt(i);
      if (item.focusable() && linkOf(i) != from)
      {
        // An item more than half a screen beyond the view isn't focused yet; the view scrolls by a
        // step instead.
        if (item.y + item.height > this.scrollY + this.viewHeight + this.viewHeight / 2 || item.y + this.viewHeight / 2 < this.scrollY)
        {
          break;
        }
        this.focus = i;
        // Scrolls just enough to show the item: viewHeight 200, scrollY 0, item y 250 and height
        // 20 give max(min(0, 250), 270 - 200) = 70.
        this.scrollY = Math.max(Math.min(this.scrollY, item.y), item.y + item.height - this.viewHeight);
        return;
      }
    }
    int step = Math.max(this.scrollStep, fontHeight);
    // The step is at least one text line, and scrollY stays between 0 and contentHeight -
    // viewHeight; a page shorter than the view stays at 0.
    this.scrollY = Math.max(0, Math.min(this.scrollY + direction * step, this.contentHeight - this.viewHeight));
  }

  /** The browser's keys; false when -7 has no page to go back to. */
  final boolean keyPressed(int key)
  {
    // Key -7 goes back, keys -1 and -2 move the focus back and forward, and key -5 fires the
    // focused item.
    if (key == -7)
    {
      return back();
    }
    if (key == -1 || key == -2)
    {
      moveFocus(key == -1 ? -1 : 1);
    }
    else if (key == -5 && this.focus >= 0 && this.focus < this.pageItems.size())
    {
      fire((LayoutItem) this.pageItems.elementAt(this.focus));
    }
    repaint();
    return true;
  }

  private void fire(LayoutItem item)
  {
    if (item instanceof AnchorItem)
    {
      act(((AnchorItem) item).action, ((AnchorItem) item).target);
    }
    else if (item instanceof InputItem)
    {
      InputItem input = (InputItem) item;
      // maxLength is read as a number of at least 1, or 100 when absent. A value longer than that
      // opens empty, since a TextBox rejects text over its maximum.
      int max = input.maxLength == null ? 100 : (int) Math.max(1, NetUtils.toLong(input.maxLength));
      TextBox box = new TextBox(input.name == null ? "Input" : input.name, input.value.length() > max ? "" : input.value, max, "password".equals(input.type) ? TextField.PASSWORD : TextField.ANY);
      edit(item, box);
    }
    else if (item instanceof PlaylistScreen)
    {
      PlaylistScreen select = (PlaylistScreen) item;
      this.optionList = new List(select.name == null ? "Select" : select.name, List.IMPLICIT);
      for (int i = 0; i < select.options.size(); i++)
      {
        // The select's options are CacheStore objects whose label is shown and whose value is
        // stored when chosen.
        this.optionList.append(((CacheStore) select.options.elementAt(i)).label, null);
      }
      edit(item, this.optionList);
    }
    else if (item.href != null)
    {
      // Any other item with an href loads it, resolved against the current URL.
      load(NetUtils.resolveUrl(this.currentUrl, item.href));
    }
  }

  private void edit(LayoutItem item, Displayable screen)
  {
    this.editing = item;
    screen.addCommand(SongInfoForm.completeCommand);
    screen.addCommand(SongInfoForm.backCommand);
    screen.setCommandListener(this);
    KuGouPlayer.display.setCurrent(screen);
  }

  /** The end of editing an input or choosing an option. */
  public final void commandAction(Command c, Displayable d)
  {
    // Every command but back commits; an implicit List's select arrives here too and stores the
    // option's value and label.
    if (c != SongInfoForm.backCommand)
    {
      if (d instanceof TextBox)
      {
        ((InputItem) this.editing).setValue(((TextBox) d).getString());
      }
      else if (((List) d).getSelectedIndex() >= 0)
      {
        PlaylistScreen select = (PlaylistScreen) this.editing;
        CacheStore option = (CacheStore) select.options.elementAt(((List) d).getSelectedIndex());
        select.selectedValue = option.value;
        select.selectedText = option.label;
        select.update();
      }
    }
    // The canvas comes back whether the edit was kept or not.
    KuGouPlayer.canvas.showCanvas();
  }

  final void paint(Graphics g)
  {
    int w = Globals.screenWidth;
    int top = fontHeight + 4;
    g.setFont(font);
    synchronized (this.lock)
    {
      for (int i = 0; i < this.pageItems.size(); i++)
      {
        LayoutItem item = (LayoutItem) this.pageItems.elementAt(i);
        if (item.y + item.height >= this.scrollY && item.y <= this.scrollY + this.viewHeight)
        {
          // Each item overlapping the view is clipped to the area under the title bar and drawn
          // shifted up by scrollY; all lines of the focused link are highlighted.
          g.setClip(0, top, w, this.viewHeight);
          item.paint(g, top - this.scrollY, this.focus >= 0 && linkOf(i) == linkOf(this.focus));
        }
      }
    }
    g.setClip(0, 0, w, Globals.screenHeight);
    g.setColor(0x204060);
    g.fillRect(0, 0, w, top);
    g.setColor(0xFFFFFF);
    String title = this.cardHeader != null && this.cardHeader.title != null ? this.cardHeader.title : "Online music";
    g.drawString(this.loadState == 2 ? "Loading... " + this.progress * 10 + "%" : title, 2, 2, Graphics.TOP | Graphics.LEFT);
    if (this.scrollable)
    {
      g.setColor(0x808080);
      // The bar's length is the visible share, at least 8 pixels. viewHeight 200 and contentHeight
      // 800 give 50, and at scrollY 300 the bar is drawn 150 * 300 / 600 = 75 below the top of the
      // view.
      int barHeight = Math.max(8, this.viewHeight * this.viewHeight / Math.max(1, this.contentHeight));
      g.fillRect(w - 3, top + (this.viewHeight - barHeight) * this.scrollY / Math.max(1, this.contentHeight - this.viewHeight), 3, barHeight);
    }
  }
}
