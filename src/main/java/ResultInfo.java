/*
 * Reads the code and message keys of an order result reply; missing keys stay null.
 */
import java.util.Hashtable;

/**
 * The result of a confirmed order.
 */
final class ResultInfo
{
  final String code;
  final String message;

  ResultInfo(byte[] data)
  {
    Hashtable values = NetUtils.parseReply(data);
    this.code = (String) values.get("code");
    this.message = (String) values.get("message");
  }
}
