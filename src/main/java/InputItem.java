import javax.microedition.lcdui.Graphics;

/**
 * A page's text input: a box that the fire key edits.
 */
public final class InputItem extends LayoutItem
{
  public String name;
  public String type;
  public String maxLength;
  String value = "";

  public final void setValue(String value)
  {
    this.value = value == null ? "" : value;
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
    String shown = this.value;
    if ("password".equals(this.type))
    {
      shown = "********".substring(0, Math.min(8, shown.length()));
    }
    g.setClip(this.x, this.y + dy, this.width - 1, this.height);
    g.drawString(shown, this.x + 2, this.y + dy + 1, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
  }
}
