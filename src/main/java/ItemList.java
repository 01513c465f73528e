import java.util.Vector;

/**
 * Holder for a public Vector of items, empty at construction.
 * A song list pane: its rows are SongInfo, one of them selected; selected is whether the pane is
 * on show.
 */
public final class ItemList
{
  public Vector items = new Vector();
  private int selection;
  boolean selected;

  public final int size()
  {
    return this.items.size();
  }

  public final SongInfo itemAt(int index)
  {
    return (SongInfo) this.items.elementAt(index);
  }

  public final int getSelection()
  {
    return this.selection;
  }

  /** Keeps the selection inside the rows. */
  public final void setSelection(int index)
  {
    this.selection = Math.max(0, Math.min(index, this.items.size() - 1));
  }

  public final void reset()
  {
    this.items.removeAllElements();
    this.selection = 0;
  }

  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }
}
