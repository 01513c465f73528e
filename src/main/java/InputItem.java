/*
 * Holds a form field's name, type, length limit and current value and draws it as a box; a
 * password type shows one asterisk per character, capped at eight.
 */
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
    // Null becomes empty so paint can always call value.length().
    this.value = value == null ? "" : value;
  }

  final boolean focusable()
  {
    return true;
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    paintBox(g, dy, focused, "password".equals(this.type) ? "********".substring(0, Math.min(8, this.value.length())) : this.value);
  }
}
