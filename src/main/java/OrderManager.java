/*
 * Static order helpers shared by the ringtone tasks: building the catalog query URL, handing links
 * to the phone through the MIDlet, and keeping the CRBT config in Globals. finish is how every
 * order task ends: it writes the dialog, step and load state onto the form, marks the dialog shown
 * and asks for a repaint.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The ringtone catalog's URLs, the CRBT service config, and links handed to the phone.
 */
final class OrderManager
{
  /** The last link handed to the phone. */
  static String lastLink;

  static String buildQueryUrl(String name, int length, int size)
  {
    return Globals.serverUrl + "ring/query?name=" + UrlCodec.encode(name, "UTF-8") + "&length=" + length + "&size=" + size;
  }

  static void openLink(String url, MIDlet midlet) throws ConnectionNotFoundException
  {
    System.out.println("[phone] open " + url);
    lastLink = url;
    // lastLink is set before the request, so it holds the link even when platformRequest throws.
    midlet.platformRequest(url);
  }

  /** A config that holds a service number becomes the CRBT service. */
  static void applyConfig(ServerResponse config)
  {
    // A null config, or one without a service number, leaves the current service in place.
    if (config != null && config.getServiceNumber() != null)
    {
      Globals.crbtService = config;
    }
  }

  /** Asks the server for the CRBT config again. */
  static void reloadCrbtService()
  {
    new Thread(new Runnable() {
      public void run()
      {
        // Uses its own downloader rather than a form's shared one; a failed request changes
        // nothing.
        HttpDownloader downloader = new HttpDownloader();
        downloader.download(Globals.serverUrl + "crbt/config", Globals.connectionMode);
        if (downloader.isSuccess())
        {
          applyConfig(new ServerResponse(downloader.getData()));
        }
      }
    }).start();
  }

  /** Ends an order task: its dialog on the ringtone panel, at the given step. */
  static void finish(RingtoneOrderForm form, String text, int step)
  {
    // A null text falls back to the generic failure message, and only step 1 gets the second Back
    // button.
    RingtoneOrderForm.setDialog(form, new AlertDialog("Tips", text == null ? "Order failed, please try again later" : text, "OK", step == 1 ? "Back" : null, 26));
    RingtoneOrderForm.setOrderStep(form, step);
    RingtoneOrderForm.resetLoadState(form, 0);
    form.dialogShown = true;
    Globals.needsRepaint = true;
    System.out.println("[ringtone] " + text);
  }
}
