/*
 * Wraps the key=value table of a lyrics or config reply behind getters. Text getters return null
 * for a missing key, and number getters read only the digits, giving 0 when there are none.
 */
import java.util.Hashtable;

/**
 * A parsed reply of the lyrics server (key=value lines); a reply that holds a service number is
 * also the CRBT config.
 */
final class ServerResponse
{
  private final Hashtable values;

  ServerResponse(byte[] data)
  {
    this.values = NetUtils.parseReply(data);
  }

  private String get(String key)
  {
    return (String) this.values.get(key);
  }

  final int getStatus()
  {
    return (int) NetUtils.toLong(get("status"));
  }

  final String getLyricsUrl()
  {
    return get("url");
  }

  final String getMessage()
  {
    return get("message");
  }

  final String getNotice()
  {
    return get("notice");
  }

  final int getNoticeType()
  {
    return (int) NetUtils.toLong(get("noticeType"));
  }

  /** This reply as a config when it holds one. */
  final ServerResponse getConfig()
  {
    // Returns this same object, not a copy, when serviceNumber is present.
    return get("serviceNumber") == null ? null : this;
  }

  final String getServiceNumber()
  {
    return get("serviceNumber");
  }

  final String getOrderPrefix()
  {
    return get("orderPrefix");
  }
}
