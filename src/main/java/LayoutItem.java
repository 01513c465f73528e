/*
 * Base of page items: it holds a position and size in page coordinates, and subclasses override
 * focusable and paint. paint receives dy, the vertical shift from page to screen, which the
 * drawing helpers add to y. paintText and paintBox are the shared drawing used by the text, image,
 * input and select items.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A placed piece of a browser page. linkType 1 with an href makes it a link.
 */
public class LayoutItem
{
  public int x;
  public int y;
  public int width;
  public int height;
  public int linkType;
  public String href;

  public final void setBounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /** Whether the focus stops on it. */
  boolean focusable()
  {
    // Plain items are a focus stop only as links; the input and select subclasses override this to
    // always be one.
    return this.linkType == 1 && this.href != null;
  }

  /** Draws it at its place moved down by dy. */
  void paint(Graphics g, int dy, boolean focused)
  {
  }

  /** Draws a text at its place, as a link when it is one, framed when focused. */
  final void paintText(Graphics g, int dy, String text, boolean link, boolean focused)
  {
    // The highlight fills the whole item before the text is drawn, so the text stays on top.
    if (focused)
    {
      g.setColor(0xCCDDFF);
      g.fillRect(this.x, this.y + dy, this.width, this.height);
    }
    g.setColor(link ? 0x0000CC : 0);
    g.drawString(text, this.x, this.y + dy + 1, Graphics.TOP | Graphics.LEFT);
    if (link)
    {
      // The underline sits fontHeight below the item's top and spans the text's measured width,
      // not the item width.
      int base = this.y + dy + TextMetrics.fontHeight;
      g.drawLine(this.x, base, this.x + TextMetrics.stringWidth(text), base);
    }
  }

  /** Draws a box holding a text, as inputs and selects show. */
  final void paintBox(Graphics g, int dy, boolean focused, String text)
  {
    g.setColor(focused ? 0x0000CC : 0x808080);
    g.drawRect(this.x, this.y + dy, this.width - 1, this.height - 1);
    g.setColor(0);
    // Clipping one pixel short of the right edge keeps long text off the frame; the clip is then
    // reset to the whole screen from Globals, dropping any clip the caller had set.
    g.setClip(this.x, this.y + dy, this.width - 1, this.height);
    g.drawString(text, this.x + 2, this.y + dy + 1, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
  }
}
