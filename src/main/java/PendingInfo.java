/*
 * Reads the message and url keys of a confirm reply; missing keys stay null, and url may be
 * relative, since OrderPollTask resolves it against the server URL.
 */
import java.util.Hashtable;

/**
 * A charged order waiting for the user's confirmation: what to confirm and where to ask for the
 * result.
 */
final class PendingInfo
{
  final String message;
  final String url;

  PendingInfo(byte[] data)
  {
    Hashtable values = NetUtils.parseReply(data);
    this.message = (String) values.get("message");
    this.url = (String) values.get("url");
  }
}
