/*
 * Shows an image on a browser page. setSource downloads the picture from a link resolved against
 * the page's current URL and decodes it. setAlt sizes the item for its alt text only while no
 * picture is held, and paint draws whichever of the two is present. Order matters: calling setAlt
 * first gives the text size, which setSource then keeps for the picture's box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page image: its picture when the server gives one, else its alt text.
 */
public final class ImageItem extends LayoutItem
{
  private final TextMetrics context;
  public int align;
  public Image picture;
  private String alt;

  public ImageItem(TextMetrics context)
  {
    this.context = context;
  }

  public final void setAlt(String alt)
  {
    this.alt = alt;
    if (this.picture == null)
    {
      // Max keeps a size already set larger; e.g. alt text 40 px wide on a width of 30 gives 42,
      // the +2 adding two pixels around the text.
      this.width = Math.max(this.width, TextMetrics.stringWidth(alt) + 2);
      this.height = Math.max(this.height, TextMetrics.fontHeight + 2);
    }
  }

  /** Fetches the picture; without one the alt text shows. */
  public final void setSource(String src)
  {
    HttpDownloader downloader = new HttpDownloader();
    downloader.download(NetUtils.resolveUrl(this.context.currentUrl, src), Globals.connectionMode);
    try
    {
      if (downloader.isSuccess())
      {
        this.picture = Image.createImage(downloader.getData(), 0, downloader.getData().length);
        // A size already set (above 0) wins over the picture's own, and the focus frame follows
        // width and height rather than the picture.
        this.width = this.width > 0 ? this.width : this.picture.getWidth();
        this.height = this.height > 0 ? this.height : this.picture.getHeight();
      }
    }
    catch (IllegalArgumentException e)
    {
      // Bytes that do not decode to an image leave no picture, so paint falls back to the alt
      // text.
      this.picture = null;
    }
    // Reached after success, a failed download or undecodable data alike.
    downloader.close();
  }

  final void paint(Graphics g, int dy, boolean focused)
  {
    if (this.picture != null)
    {
      g.drawImage(this.picture, this.x, this.y + dy, Graphics.TOP | Graphics.LEFT);
      if (focused)
      {
        g.setColor(0x0000CC);
        g.drawRect(this.x, this.y + dy, this.width - 1, this.height - 1);
      }
    }
    else if (this.alt != null)
    {
      // focusable() makes the alt text draw as a link when this item has linkType 1 and an href.
      paintText(g, dy, this.alt, focusable(), focused);
    }
  }
}
