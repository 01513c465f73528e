import java.util.Vector;

/**
 * Holder for a public Vector of items, empty at construction.
 */
public final class ItemList
{
  public Vector items = new Vector();
}
