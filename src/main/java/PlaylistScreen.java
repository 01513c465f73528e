import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page's select box: options of CacheStore(value, label), one of them chosen.
 */
public final class PlaylistScreen extends LayoutItem
{
  public String name;
  public boolean multiple;
  public Vector options = new Vector();
  public String selectedValue;
  public String selectedText = "";

  /** Widens the box to the chosen option's label. */
  public final void update()
  {
    this.width = Math.max(100, TextMetrics.stringWidth(this.selectedText) + 12);
  }

  final boolean focusable()
  {
    return true;
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    g.setColor(focused ? 0x0000CC : 0x808080);
    g.drawRect(this.x, this.y + dy, this.width - 1, this.height - 1);
    g.setColor(0);
    g.drawString(this.selectedText + " v", this.x + 2, this.y + dy + 1, Graphics.TOP | Graphics.LEFT);
  }
}
