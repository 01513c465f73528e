/*
 * Tags arrive already parsed; this class keeps them and offers two static helpers for the text
 * between them. decode resolves the table's named entities and decimal or hex numeric ones.
 * normalize walks a mixed list of strings and tags and keeps edge spaces only where a string meets
 * an a tag.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed WML tag: its lower-case name, its type (1 open, 2 close, 3 empty) and its raw attribute
 * values.
 */
public final class WmlTag
{
  /**
   * Entities and their plain text in pairs: the entity at an even index, its replacement at the
   * next index.
   */
  private static final String[] ENTITIES = { "&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'", "&nbsp;", " " };
  private final String name;
  private final int type;
  /**
   * Keys are looked up exactly as given. Values come back without entity decoding; decode is
   * called separately.
   */
  private final Hashtable attributes;

  WmlTag(String name, int type, Hashtable attributes)
  {
    this.name = name;
    this.type = type;
    this.attributes = attributes;
  }

  public final String getName()
  {
    return this.name;
  }

  public final int getType()
  {
    return this.type;
  }

  public final String getAttribute(String key)
  {
    return (String) this.attributes.get(key);
  }

  /** Replaces the named and numeric character entities; null stays null. */
  public static String decode(String text)
  {
    if (text == null || text.indexOf('&') == -1)
    {
      return text;
    }
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < text.length())
    {
      // The ; is searched from i even when i is not at an &. Any & followed later by a ; is
      // therefore tried, as a whole, as one entity.
      int semi = text.indexOf(';', i);
      if (text.charAt(i) == '&' && semi != -1)
      {
        String entity = text.substring(i, semi + 1);
        String plain = null;
        for (int e = 0; e < ENTITIES.length; e += 2)
        {
          // There is no break, so the loop visits every pair. A match keeps its value because no
          // entity appears twice.
          plain = entity.equals(ENTITIES[e]) ? ENTITIES[e + 1] : plain;
        }
        try
        {
          if (plain == null && entity.startsWith("&#x"))
          {
            plain = String.valueOf((char) Integer.parseInt(entity.substring(3, entity.length() - 1), 16));
          }
          else if (plain == null && entity.startsWith("&#"))
          {
            plain = String.valueOf((char) Integer.parseInt(entity.substring(2, entity.length() - 1)));
          }
        }
        catch (NumberFormatException ex)
        {
        }
        // An unknown name or a bad number such as &#xZZ; leaves plain null. The & is then copied
        // alone and scanning resumes at the next character.
        if (plain != null)
        {
          sb.append(plain);
          i = semi + 1;
          continue;
        }
      }
      sb.append(text.charAt(i++));
    }
    return sb.toString();
  }

  /**
   * Drops blank text and trims text at its ends unless it borders a link, so that the words next
   * to a link keep their space. A missing list gives an empty one.
   */
  public static Vector normalize(Vector nodes)
  {
    Vector result = new Vector();
    for (int i = 0; nodes != null && i < nodes.size(); i++)
    {
      Object node = nodes.elementAt(i);
      if (node instanceof String)
      {
        String text = (String) node;
        // A space next to a link is kept. For example, "Short " before an a tag keeps its trailing
        // space.
        if (!isLink(nodes, i - 1))
        {
          while (text.startsWith(" "))
          {
            text = text.substring(1);
          }
        }
        if (!isLink(nodes, i + 1))
        {
          while (text.endsWith(" "))
          {
            text = text.substring(0, text.length() - 1);
          }
        }
        // The check runs after trimming, so a run of spaces between two links, which is never
        // trimmed, is still dropped.
        if (text.trim().length() == 0)
        {
          continue;
        }
        node = text;
      }
      result.addElement(node);
    }
    return result;
  }

  private static boolean isLink(Vector nodes, int index)
  {
    // Any tag named a counts, including a closing one, because the type is not checked.
    return index >= 0 && index < nodes.size() && nodes.elementAt(index) instanceof WmlTag && ((WmlTag) nodes.elementAt(index)).name.equals("a");
  }
}
