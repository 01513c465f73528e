/*
 * run substitutes variables in href and resolves the result against the browser's current URL. It
 * encodes each postfield name and substituted value as UTF-8 name=value pairs joined by '&', and
 * hands the result to the context's load. Postfields keep the order they were added, duplicates
 * included.
 */
import java.util.Vector;

/**
 * A WML go: its href, its method and its postfields. Running it fills $(name) from the page's
 * inputs and selects and loads the URL, by GET or by a POST of the postfields.
 */
public final class GoTarget
{
  private final TextMetrics context;
  public String href;
  public String method = "get";
  private Vector fields = new Vector();

  public GoTarget(TextMetrics context)
  {
    this.context = context;
  }

  public final void addField(String name, String value)
  {
    this.fields.addElement(new String[] { name, value });
  }

  public final void run()
  {
    String url = NetUtils.resolveUrl(this.context.currentUrl, this.context.substitute(this.href));
    StringBuffer body = new StringBuffer();
    for (int i = 0; i < this.fields.size(); i++)
    {
      String[] field = (String[]) this.fields.elementAt(i);
      if (i > 0)
      {
        body.append('&');
      }
      body.append(UrlCodec.encode(field[0], "UTF-8")).append('=').append(UrlCodec.encode(this.context.substitute(field[1]), "UTF-8"));
    }
    // The method is compared without regard to case, and any method other than post is sent as
    // GET.
    if (this.method.equalsIgnoreCase("post"))
    {
      this.context.load(url, body.toString().getBytes(), "POST");
    }
    else
    {
      // For GET the fields become the query string, joined with '&' when the URL already has '?'.
      // For example, "a.wml?x=1" with "y=2" gives "a.wml?x=1&y=2".
      this.context.load(body.length() == 0 ? url : url + (url.indexOf('?') == -1 ? "?" : "&") + body);
    }
  }
}
