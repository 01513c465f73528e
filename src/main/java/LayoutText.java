/*
 * A text run on a page: setText stores the text, turning null into empty, and sets the width to
 * its measured size, while the height is fixed at one font line plus two. It draws through
 * paintText, as a link when focusable.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A run of page text, a link when it has an href. The fragments of one wrapped link share the
 * index of the first.
 */
public final class LayoutText extends LayoutItem
{
  private final TextMetrics context;
  String text = "";
  boolean wrapped;
  int firstIndex = -1;

  public LayoutText(TextMetrics context)
  {
    this.context = context;
    this.height = TextMetrics.fontHeight + 2;
  }

  public final void setText(String text)
  {
    this.text = text == null ? "" : text;
    this.width = TextMetrics.stringWidth(this.text);
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    paintText(g, dy, this.text, focusable(), focused);
  }
}
