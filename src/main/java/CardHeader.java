/**
 * A WML card's title and where it goes on its timer or on entering.
 */
public final class CardHeader
{
  public String title;
  /**
   * The URL used when the card's timer fires.
   */
  public String timerTarget;
  /**
   * The URL used on entering the card.
   */
  public String forwardUrl;
}
