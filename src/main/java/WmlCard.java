/**
 * A card's onevent: its type (ontimer, onenterforward, ...) and the action it runs.
 */
public final class WmlCard
{
  private final TextMetrics context;
  public String eventType;
  public String action;
  public GoTarget target;

  public WmlCard(TextMetrics context)
  {
    this.context = context;
  }

  /** The fire key (-5) runs the event's action. */
  public final void handleKey(int key)
  {
    if (key == -5)
    {
      this.context.act(this.action, this.target);
    }
  }
}
