import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * An order sent as a text message to a service number.
 */
final class OrderRequest
{
  private String number;
  private String text;

  final void prepare(String number, String text)
  {
    this.number = number;
    this.text = text;
  }

  /** True when the phone sent the message. */
  final boolean send()
  {
    MessageConnection connection = null;
    try
    {
      connection = (MessageConnection) Connector.open("sms://" + this.number);
      TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setPayloadText(this.text);
      connection.send(message);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      // Errors on close are ignored, so they cannot change the result already returned.
      try
      {
        if (connection != null)
        {
          connection.close();
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
