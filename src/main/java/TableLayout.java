/*
 * Plain data holder: rows starts empty, and both offset arrays stay null until assigned.
 */
import java.util.Vector;

/**
 * A page table while it is laid out: its rows of cells and the offsets of its rows and columns.
 */
public final class TableLayout extends LayoutItem
{
  public Vector rows = new Vector();
  public int[] rowOffsets;
  public int[] columnOffsets;
}
