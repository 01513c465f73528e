/*
 * Keeps downloaded page bytes in one shared Hashtable keyed by URL, so a page can be read again
 * through open instead of being fetched. open turns the stored bytes into a reader through
 * TextUtil.toReader. The cache lives only in static state. An instance holds just one select
 * option's value and label.
 */
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * The page cache (static: URL to the page's bytes); an instance is one option of a select box.
 */
public final class CacheStore
{
  private static final Hashtable pages = new Hashtable();
  public final String value;
  public final String label;

  public CacheStore(String value, String label)
  {
    this.value = value;
    this.label = label;
  }

  static boolean contains(String url)
  {
    return pages.containsKey(url);
  }

  static void put(String url, byte[] data)
  {
    pages.put(url, data);
  }

  static InputStreamReader open(String url) throws UnsupportedEncodingException
  {
    return TextUtil.toReader((byte[]) pages.get(url), null);
  }

  static void remove(String url)
  {
    pages.remove(url);
  }
}
