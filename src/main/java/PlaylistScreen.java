/*
 * A select box on a page: it keeps its options and the chosen value and label, always takes focus,
 * and draws the label with a " v" marker inside a box.
 */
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
    // At least 100 pixels wide, else the label plus 12; e.g. a 120-pixel label gives 132. Call it
    // after changing selectedText.
    this.width = Math.max(100, TextMetrics.stringWidth(this.selectedText) + 12);
  }

  final boolean focusable()
  {
    return true;
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    paintBox(g, dy, focused, this.selectedText + " v");
  }
}
