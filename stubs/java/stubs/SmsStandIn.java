package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * STAND-IN for the phone's SMS sender (the emulator's own sends nothing). Registered with the
 * emulator's option "--impl stubs.SmsStandIn", it serves sms:// connections: each text message is
 * recorded as a line "number TAB text" in ~/.microemulator/sms-outbox.txt, and sending answers
 * failure (no operator, so no billing) unless a test sets {@link #sent}.
 */
public final class SmsStandIn implements ImplementationInitialization, ConnectorDelegate
{
  /** Only a test's own call sets this. */
  public static volatile boolean sent;

  public static File outbox()
  {
    return new File(System.getProperty("user.home"), ".microemulator/sms-outbox.txt");
  }

  public void registerImplementation(Map parameters)
  {
    ImplFactory.registerGCF("sms", this);
  }

  public void notifyMIDletStart()
  {
  }

  public void notifyMIDletDestroyed()
  {
  }

  public Connection open(String name) throws IOException
  {
    return new Sender(name.substring("sms://".length()));
  }

  public Connection open(String name, int mode) throws IOException
  {
    return open(name);
  }

  public Connection open(String name, int mode, boolean timeouts) throws IOException
  {
    return open(name);
  }

  public DataInputStream openDataInputStream(String name) throws IOException
  {
    throw new IOException("sms has no streams");
  }

  public DataOutputStream openDataOutputStream(String name) throws IOException
  {
    throw new IOException("sms has no streams");
  }

  public InputStream openInputStream(String name) throws IOException
  {
    throw new IOException("sms has no streams");
  }

  public OutputStream openOutputStream(String name) throws IOException
  {
    throw new IOException("sms has no streams");
  }

  private static final class Text implements TextMessage
  {
    private String address;
    private String text;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public Date getTimestamp() { return new Date(); }
    public String getPayloadText() { return text; }
    public void setPayloadText(String text) { this.text = text; }
  }

  private static final class Sender implements MessageConnection
  {
    private final String number;

    Sender(String number)
    {
      this.number = number;
    }

    public Message newMessage(String type)
    {
      Text message = new Text();
      message.setAddress("sms://" + number);
      return message;
    }

    public Message newMessage(String type, String address)
    {
      Message message = newMessage(type);
      message.setAddress(address);
      return message;
    }

    public int numberOfSegments(Message message)
    {
      return 1;
    }

    public Message receive() throws IOException
    {
      throw new IOException("the stand-in receives nothing");
    }

    public void send(Message message) throws IOException
    {
      outbox().getParentFile().mkdirs();
      try (FileWriter out = new FileWriter(outbox(), true))
      {
        out.write(number + "\t" + ((TextMessage) message).getPayloadText() + "\n");
      }
      if (!sent)
      {
        throw new IOException("not sent: no operator service");
      }
    }

    public void setMessageListener(MessageListener listener)
    {
    }

    public void close()
    {
    }
  }
}
