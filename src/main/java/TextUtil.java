/*
 * Turns WML bytes into a flat Vector of tags and text runs, and shapes text for drawing. parse
 * reads the whole Reader into one string and cuts it at each '<'. It joins spaces and decodes
 * entities in the runs between, skips comments and <? or <! declarations, and hands tag bodies to
 * parseTag. fitToWidth and wrap measure with TextMetrics' font, so lines break at the width the
 * browser draws with.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Text helpers of the browser: the WML parser, replacing, and fitting text to a width.
 */
final class TextUtil
{
  static InputStreamReader toReader(byte[] data, String encoding) throws UnsupportedEncodingException
  {
    // A null encoding means UTF-8; an unknown name throws UnsupportedEncodingException.
    return new InputStreamReader(new ByteArrayInputStream(data), encoding == null ? "UTF-8" : encoding);
  }

  /** WML text as a Vector of WmlTag and String; text has its entities decoded and its spaces joined. */
  static Vector parse(Reader reader) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    char[] buffer = new char[2048];
    int n;
    while ((n = reader.read(buffer)) != -1)
    {
      sb.append(buffer, 0, n);
    }
    String text = sb.toString();
    Vector nodes = new Vector();
    int i = 0;
    while (i < text.length())
    {
      int open = text.indexOf('<', i);
      if (open == -1)
      {
        open = text.length();
      }
      if (open > i)
      {
        nodes.addElement(WmlTag.decode(joinSpaces(text.substring(i, open))));
      }
      if (open >= text.length())
      {
        break;
      }
      if (text.startsWith("<!--", open))
      {
        int end = text.indexOf("-->", open);
        // An unclosed comment swallows the rest of the text.
        i = end == -1 ? text.length() : end + 3;
        continue;
      }
      int close = tagEnd(text, open);
      if (text.charAt(open + 1) != '?' && text.charAt(open + 1) != '!')
      {
        nodes.addElement(parseTag(text.substring(open + 1, close)));
      }
      i = close + 1;
    }
    return nodes;
  }

  private static int tagEnd(String text, int from)
  {
    char quote = 0;
    // A '>' inside single or double quotes doesn't end the tag, so <a href='x>y'> closes at its
    // last '>'; an unclosed tag runs to the end of the text.
    for (int i = from + 1; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (quote != 0)
      {
        quote = c == quote ? 0 : quote;
      }
      else if (c == '"' || c == '\'')
      {
        quote = c;
      }
      else if (c == '>')
      {
        return i;
      }
    }
    return text.length() - 1;
  }

  private static WmlTag parseTag(String body)
  {
    // Type 1 is an opening tag, 2 a closing one with a leading slash, and 3 a self-closing one
    // whose trailing slash is removed before parsing.
    int type = 1;
    body = body.trim();
    if (body.startsWith("/"))
    {
      type = 2;
      body = body.substring(1);
    }
    else if (body.endsWith("/"))
    {
      type = 3;
      body = body.substring(0, body.length() - 1);
    }
    int i = 0;
    while (i < body.length() && body.charAt(i) > ' ')
    {
      i++;
    }
    String name = body.substring(0, i).toLowerCase();
    Hashtable attributes = new Hashtable();
    while (i < body.length())
    {
      while (i < body.length() && body.charAt(i) <= ' ')
      {
        i++;
      }
      int start = i;
      while (i < body.length() && body.charAt(i) != '=' && body.charAt(i) > ' ')
      {
        i++;
      }
      // Names and keys are lower-cased. A quoted value can hold spaces, an unquoted one ends at
      // white space, a bare key gets an empty value, and a repeated key keeps its last value:
      // input Name="a b" type=text/ gives tag input of type 3 with name "a b" and type "text".
      String key = body.substring(start, i).toLowerCase();
      String value = "";
      if (i < body.length() && body.charAt(i) == '=')
      {
        i++;
        char quote = i < body.length() ? body.charAt(i) : ' ';
        if (quote == '"' || quote == '\'')
        {
          int end = body.indexOf(quote, i + 1);
          end = end == -1 ? body.length() : end;
          value = body.substring(i + 1, end);
          i = end + 1;
        }
        else
        {
          start = i;
          while (i < body.length() && body.charAt(i) > ' ')
          {
            i++;
          }
          value = body.substring(start, i);
        }
      }
      if (key.length() > 0)
      {
        attributes.put(key, value);
      }
    }
    return new WmlTag(name, type, attributes);
  }

  private static String joinSpaces(String text)
  {
    StringBuffer sb = new StringBuffer();
    boolean space = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Every run of control characters and spaces becomes one space, at the edges too: "  a\n\n b
      // " gives " a b ".
      if (c <= ' ')
      {
        space = true;
        continue;
      }
      if (space)
      {
        sb.append(' ');
        space = false;
      }
      sb.append(c);
    }
    if (space)
    {
      sb.append(' ');
    }
    return sb.toString();
  }

  static String replace(String text, String from, String to)
  {
    if (text == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    int i = 0;
    int at;
    // Matches are replaced left to right without overlap: "&amp;" in "a&amp;&amp;b" replaced with
    // "&" gives "a&&b".
    while ((at = text.indexOf(from, i)) != -1)
    {
      sb.append(text.substring(i, at)).append(to);
      i = at + from.length();
    }
    return sb.append(text.substring(i)).toString();
  }

  static String unescape(String text)
  {
    return WmlTag.decode(text);
  }

  /** The longest start of the text that fits the width, ending at a space when one is there. */
  static String fitToWidth(String text, int width)
  {
    int n = 0;
    while (n < text.length() && TextMetrics.stringWidth(text.substring(0, n + 1)) <= width)
    {
      n++;
    }
    // A cut inside the text backs up to just after the last space at or before it: if "hello wo"
    // of "hello world" fits, "hello " is returned. A space only at index 0 doesn't count, and the
    // result is empty when even one character doesn't fit.
    if (n < text.length() && text.lastIndexOf(' ', n) > 0)
    {
      n = text.lastIndexOf(' ', n) + 1;
    }
    return text.substring(0, n);
  }

  /** UTF-8 bytes as text. */
  static String utf8(byte[] data)
  {
    try
    {
      return new String(data, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Without UTF-8 the platform's default charset is used.
      return new String(data);
    }
  }

  /** The text's lines, split at each line end; the part after the last one is a line too. */
  static Vector lines(String text)
  {
    Vector lines = new Vector();
    int start = 0;
    // start may equal the length, so text ending in a line end gets an empty last line: "a\nb\n"
    // gives "a", "b" and "".
    while (start <= text.length())
    {
      int end = text.indexOf('\n', start);
      end = end == -1 ? text.length() : end;
      lines.addElement(text.substring(start, end));
      start = end + 1;
    }
    return lines;
  }

  /** The text's lines, broken at its line ends and where it passes the width. */
  static Vector wrap(String text, int width)
  {
    if (text == null)
    {
      return null;
    }
    Vector lines = new Vector();
    Vector parts = lines(text);
    for (int i = 0; i < parts.size(); i++)
    {
      String rest = (String) parts.elementAt(i);
      while (TextMetrics.stringWidth(rest) > width)
      {
        String piece = fitToWidth(rest, width);
        // At least one character is taken each time, so a character wider than the width can't
        // stall the loop.
        piece = piece.length() == 0 ? rest.substring(0, 1) : piece;
        lines.addElement(piece);
        rest = rest.substring(piece.length());
      }
      lines.addElement(rest);
    }
    return lines;
  }
}
