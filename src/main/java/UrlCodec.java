/*
 * encode gets the bytes of the text in the given charset, or in the platform default when that
 * name is unknown, and turns null into "". It writes letters, digits and -_.* as they are, a space
 * as + and every other byte as % followed by two upper-case hex digits. decode reverses this,
 * always reading the result as UTF-8 whatever charset encoded the text.
 */
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding of URL parts, both ways, in UTF-8.
 */
final class UrlCodec
{
  private static final String SAFE = "-_.*";

  static String encode(String text, String charset)
  {
    if (text == null)
    {
      return "";
    }
    byte[] bytes;
    try
    {
      bytes = text.getBytes(charset);
    }
    catch (UnsupportedEncodingException e)
    {
      bytes = text.getBytes();
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      // The mask makes the byte 0..255, so each hex lookup gets an index of 0..15. For example,
      // byte -61 becomes 195 and is written %C3.
      int b = bytes[i] & 0xFF;
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || SAFE.indexOf(b) != -1)
      {
        sb.append((char) b);
      }
      else if (b == ' ')
      {
        sb.append('+');
      }
      else
      {
        sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
      }
    }
    return sb.toString();
  }

  static String decode(String text)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      for (int i = 0; i < text.length(); i++)
      {
        char c = text.charAt(i);
        // A % needs two hex digits after it, at indexes i + 1 and i + 2. A stray % or one too
        // close to the end, such as a trailing "%4", is copied as itself.
        if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0)
        {
          out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
          i += 2;
        }
        else
        {
          byte[] bytes = String.valueOf(c == '+' ? ' ' : c).getBytes("UTF-8");
          out.write(bytes, 0, bytes.length);
        }
      }
      return new String(out.toByteArray(), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return text;
    }
  }
}
