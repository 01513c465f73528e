/*
 * Parses a catalog reply's key=value lines into fields in one pass. Keys the reply lacks leave
 * their field null, and type becomes 0 when it is missing or holds no digits. The "link" key is
 * stored in linkUrl. Callers test code and step, such as "0" with "sms" or "confirm".
 */
import java.util.Hashtable;

/**
 * A parsed reply of the ringtone catalog: an offer (code "0" with its type, URL, song, artist and
 * price), a link, a message, or the text and number of an SMS order.
 */
final class OrderResponse
{
  String code;
  int type;
  String url;
  String notice;
  String songName;
  String artistName;
  String price;
  String linkUrl;
  String message;
  String content;
  String number;
  String step;

  OrderResponse(byte[] data)
  {
    Hashtable values = NetUtils.parseReply(data);
    this.code = (String) values.get("code");
    this.type = (int) NetUtils.toLong((String) values.get("type"));
    this.url = (String) values.get("url");
    this.notice = (String) values.get("notice");
    this.songName = (String) values.get("songName");
    this.artistName = (String) values.get("artistName");
    this.price = (String) values.get("price");
    this.linkUrl = (String) values.get("link");
    this.message = (String) values.get("message");
    this.content = (String) values.get("content");
    this.number = (String) values.get("number");
    this.step = (String) values.get("step");
  }
}
