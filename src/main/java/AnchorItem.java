/*
 * Holds one anchor for the page layout. focusable always answers true so the anchor can take
 * focus, and paint draws the label as text through LayoutItem's paintText, passing the focus flag
 * on.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A WML anchor: a label whose action is a go (with its target), prev or refresh.
 */
public final class AnchorItem extends LayoutItem
{
  private final TextMetrics context;
  public String label = "";
  public String action;
  public GoTarget target;

  public AnchorItem(TextMetrics context)
  {
    this.context = context;
  }

  final boolean focusable()
  {
    return true;
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    paintText(g, dy, this.label, true, focused);
  }
}
