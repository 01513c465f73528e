/**
 * A card's timer: its value in tenths of a second and the URL it loads, empty until the card's
 * ontimer names one.
 */
public final class TimerElement
{
  /**
   * Kept as text, in tenths of a second.
   */
  public String value;
  /**
   * Empty, not null, until set.
   */
  public String target = "";
}
