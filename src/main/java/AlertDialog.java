/*
 * Draws a modal message box and keeps only its scroll position between paints. paint fills the
 * panel background at (x, y) and frames it. It centres the title, re-wraps the text to the box
 * width less 8 on every call, and draws the lines from offset downward inside the band between the
 * title and the key-label row. It then puts the two labels in the bottom corners. The owning
 * canvas calls scrollUp and scrollDown on key presses, and they move offset by one wrapped line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box with a title, a text wrapped to its width from a scroll offset, and two key labels.
 */
public final class AlertDialog
{
  final String title;
  final String text;
  private final String leftLabel;
  private final String rightLabel;
  private final int fontIndex;
  private int offset;

  public AlertDialog(String title, String text, String leftLabel, String rightLabel, int fontIndex)
  {
    this.title = title;
    // A null text becomes empty, so paint and scrollDown can wrap it without a null check.
    this.text = text == null ? "" : text;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.fontIndex = fontIndex;
  }

  public final void paint(Graphics g, int x, int y, int w, int h)
  {
    Font font = Res.fonts[this.fontIndex];
    int lineHeight = font.getHeight();
    g.setClip(x, y, w + 1, h + 1);
    NetUtils.drawBackground(Res.panelBackground, x, y, g);
    g.setColor(0xFFFFFF);
    g.drawRect(x, y, w, h);
    g.setFont(Res.fonts[Res.dialogLayout[0]]);
    g.drawString(this.title == null ? "" : this.title, x + w / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    g.setFont(font);
    int top = y + Res.fontHeights[Res.dialogLayout[0]] + 4;
    int bottom = y + h - lineHeight - 2;
    Vector lines = TextUtil.wrap(this.text, w - 8);
    // Lines past bottom are clipped off, not drawn over the labels, and the full-box clip is
    // restored before the labels are drawn.
    g.setClip(x, top, w, bottom - top);
    for (int i = this.offset; i < lines.size(); i++)
    {
      g.drawString(lines.elementAt(i).toString(), x + 4, top + (i - this.offset) * lineHeight, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(x, y, w + 1, h + 1);
    if (this.leftLabel != null)
    {
      g.drawString(this.leftLabel, x + 4, y + h - 1, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (this.rightLabel != null)
    {
      g.drawString(this.rightLabel, x + w - 4, y + h - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  public final void scrollUp()
  {
    if (this.offset > 0)
    {
      this.offset--;
    }
  }

  public final void scrollDown()
  {
    // This stops at the last wrapped line, so one line always stays visible: with 5 wrapped lines,
    // offset ranges from 0 to 4.
    if (this.offset < TextUtil.wrap(this.text, Res.panelBackground.getWidth() - 8).size() - 1)
    {
      this.offset++;
    }
  }
}
