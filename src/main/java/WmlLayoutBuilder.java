/*
 * Turns a stream of parsed WML nodes into positioned layout items for display. parseInline,
 * parseOnEvent and parseSelect read further nodes from the Enumeration they are given until their
 * closing tag, so the stream is consumed in document order. Placement uses a cursor: marginLeft is
 * the x of the next item, lineTop the y of the current line and lineHeight the tallest item on it.
 * Placed items go to items in order. lineItems holds those on the current line so centerLine can
 * shift them before the list is emptied at each break.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class WmlLayoutBuilder
{
  /**
   * Starts at 5 and is reset to 5 by newLine, giving each line a left inset.
   */
  public int marginLeft = 5;
  public int lineTop = 0;
  /**
   * The default line height is 18. It rises to the tallest item placed on the line and is reset by
   * newLine.
   */
  public int lineHeight = 18;
  public Vector items = new Vector();
  /**
   * Layout width: addText leaves 10 out of it, and centerLine centers within it.
   */
  public int width;
  /**
   * 0 for left, 1 for right and 2 for center, as set by parseParagraph from the align attribute.
   */
  public int alignment;
  /**
   * Items on the current line; callers center them if needed and then empty the list at each line
   * break or paragraph end.
   */
  public Vector lineItems = new Vector();

  public TextMetrics context;
  boolean hasContent = false;

  public WmlLayoutBuilder(TextMetrics context)
  {
    this.context = context;
  }

  public final LayoutItem itemAt(int index)
  {
    return (LayoutItem)this.items.elementAt(index);
  }

  /**
   * Appends the item and returns its index, which addText records as firstIndex for the pieces of
   * a wrapped link.
   */
  public final int addItem(LayoutItem item)
  {
    this.items.addElement(item);
    return this.items.size() - 1;
  }

  /**
   * Moves the cursor to the start of the next line: x goes back to 5 and lineTop moves down by the
   * finished line's height plus one, e.g. 18 + 1 = 19 for a line of default height. It leaves
   * lineItems alone, so callers clear it.
   */
  public final void newLine(int breakCount)
  {
    this.marginLeft = 5;

    this.lineTop += this.lineHeight + 1;
    this.lineHeight = 18;
  }

  /**
   * Consumes nodes up to the closing a tag, which must be present or nextElement throws. Images
   * and text take the anchor's href without single quotes. With a non-null row, pieces go
   * there and the cursor does not move.
   */
  public final void parseInline(Enumeration enumeration, Object value, Vector row) {
    WmlTag tag = (WmlTag)value;
    // Read once from the opening tag, so every image and text piece inside the anchor shares it.
    String href = tag.getAttribute("href");
    while (true)
    {
      Object node = enumeration.nextElement();
      WmlTag subTag;
      if ((node instanceof WmlTag))
      {
        subTag = (WmlTag)node;
        if ((subTag.getName().equals("a")) && (subTag.getType() == 2))
           return;
        if (subTag.getName().equals("br"))
        {
          // A br ends the line: it is centered if needed, and the line list starts empty for the
          // next one.
          newLine(0);
          if (this.alignment == 2) centerLine();
          this.lineItems.removeAllElements();
        }
        else if (subTag.getName().equals("img"))
        {
          String alt = subTag.getAttribute("alt");
          String src = subTag.getAttribute("src");
          String width = subTag.getAttribute("width");
          String height = subTag.getAttribute("height");
          ImageItem imgItem = new ImageItem(this.context);
          imgItem.linkType = 1;
          // Width and height must be plain integers or Integer.parseInt throws
          // NumberFormatException; an absent attribute keeps ImageItem's own value.
          if (width != null) imgItem.width = Integer.parseInt(width);
          if (height != null) imgItem.height = Integer.parseInt(height);
          imgItem.setBounds(this.marginLeft, this.lineTop, imgItem.width, imgItem.height);
          if (href != null)
          {
            String target = WmlTag.decode(href);
            target = TextUtil.replace(target, "'", "");
            imgItem.href = target;
          }

          if (alt != null) imgItem.setAlt(alt);
          if (src != null)
          {
            src = WmlTag.decode(src);
            src = TextUtil.replace(src, "'", "");
            imgItem.setSource(src);
          }

          // An image with a blank or missing alt whose picture is still null after setSource is
          // dropped without taking any space.
          if (((alt == null) || (alt.trim().equals(""))) && (imgItem.picture == null)) continue; if (row != null)
          {
            row.addElement(imgItem);
          }
          else {
            // In the flow, the image joins items and the current line, the cursor moves right by
            // its width and the line grows to its height if it is taller.
            addItem(imgItem);
            this.lineItems.addElement(itemAt(this.items.size() - 1));
            this.marginLeft += itemAt(this.items.size() - 1).width;
            if (itemAt(this.items.size() - 1).height > this.lineHeight)
              this.lineHeight = itemAt(this.items.size() - 1).height;
          }
        }
      }
      else {
        if (row != null)
        {
          LayoutText text = new LayoutText(this.context);
          text.linkType = 1;
          if (href != null)
          {
            String target = WmlTag.decode(href);
            target = TextUtil.replace(target, "'", "");
            text.href = target;
          }
          text.setText(node.toString());
          row.addElement(text);
        }
        else
        {
          // Loose text in the flow goes through addText, which does the wrapping.
          String target = WmlTag.decode(href);
          target = TextUtil.replace(target, "'", "");
          addText(node, target);
        }
      }
    }
  }

  /**
   * Places a text node at the cursor as one or more LayoutText items, wrapping it when it is wider
   * than the room left on the line. The room is width - 10 - marginLeft. For example, with width
   * 240 and marginLeft 105 the room is 125, so a 300-wide string has its first part fitted into
   * 125 and the rest wrapped to lines of 230.
   */
  public final void addText(Object value, String href)
  {
    // Index of the first fitted piece, or -1 when none was placed; the pieces of a wrapped link
    // record it as firstIndex.
    int index = -1;

    int lineWidth = this.width - 10 - this.marginLeft;
    if (TextMetrics.stringWidth(value.toString()) > lineWidth)
    {
      String str = TextUtil.fitToWidth(value.toString(), lineWidth);
      // When nothing fits the remaining room, no first piece is made and all the text goes to the
      // wrapped lines.
      if ((str != null) && (str.length() > 0))
      {
        LayoutText item = new LayoutText(this.context);
        if (href != null)
        {
          item.linkType = 1;
          item.href = href;
        }
        item.x = this.marginLeft;
        item.y = this.lineTop;

        item.height = (TextMetrics.fontHeight + 2);
        item.setText(str);
        index = addItem(item);
        this.lineItems.addElement(item);
        this.marginLeft += item.width;
        if (item.height > this.lineHeight)
          this.lineHeight = item.height;

        // The first piece ends its line, so the line is centered if needed and its list emptied;
        // the cursor itself moves down at the first wrapped line.
        if (this.alignment == 2) centerLine();
        this.lineItems.removeAllElements();
      }
      // The remainder starts after the first occurrence of the fitted prefix and is wrapped to the
      // full line width.
      String extra = value.toString().substring(value.toString().indexOf(str) + str.length());
      Vector lines = TextUtil.wrap(extra, this.width - 10);

      for (int c = 0; c < lines.size(); c++)
      {
        // Each wrapped line starts a fresh line while marginLeft is above zero, which holds once
        // newLine has reset it to 5.
        if (this.marginLeft > 0)
        {
          newLine(0);
          if (this.alignment == 2) centerLine();
          this.lineItems.removeAllElements();
        }

        LayoutText item = new LayoutText(this.context);
        if (href != null)
        {
          item.linkType = 1;
          item.href = href;
          // Every piece of a wrapped link, the first included, is flagged wrapped and points to
          // the first piece's index, so each piece records where the link began. Without a first
          // piece they carry -1.
          if (index >= 0)
          {
            ((LayoutText)itemAt(index)).wrapped = true;
            ((LayoutText)itemAt(index)).firstIndex = index;
          }
          item.wrapped = true;
          item.firstIndex = index;
        }
        item.x = this.marginLeft;
        item.y = this.lineTop;

        item.height = (TextMetrics.fontHeight + 2);
        item.setText(lines.elementAt(c).toString());

        // The last wrapped line stays open in lineItems, so the content that follows continues on
        // it.
        addItem(item);
        this.lineItems.addElement(itemAt(this.items.size() - 1));
        this.marginLeft += item.width;
        if (item.height > this.lineHeight) {
          this.lineHeight = item.height;
        }
      }
    }
    else
    {
      // The text fits on the current line: one item goes at the cursor, which then moves right by
      // its width.
      LayoutText item = new LayoutText(this.context);
      if (href != null)
      {
        item.linkType = 1;
        item.href = href;
      }
      item.x = this.marginLeft;
      item.y = this.lineTop;

      item.height = (TextMetrics.fontHeight + 2);
      item.setText(value.toString());
      addItem(item);
      this.lineItems.addElement(item);
      this.marginLeft += item.width;
      if (item.height > this.lineHeight)
        this.lineHeight = item.height;
    }
  }

  /**
   * Consumes nodes up to the closing onevent tag and installs the resulting WmlCard as the
   * context's currentEvent. The last of go, prev or refresh sets the action.
   */
  public final void parseOnEvent(Enumeration enumeration, Object value)
  {
    WmlTag tag = (WmlTag)value;
    WmlCard card = new WmlCard(this.context);

    String eventType = tag.getAttribute("type");
    // Without a type attribute the card keeps WmlCard's own eventType.
    if (eventType != null) card.eventType = eventType;

    while (true)
    {
      Object node = enumeration.nextElement();
      if ((node instanceof WmlTag))
      {
        WmlTag subTag = (WmlTag)node;
        if ((subTag.getName().equals("onevent")) && (subTag.getType() == 2))
        {
          this.context.currentEvent = card;
          return;
        }
        // go, prev and refresh count only as tags of type 1 or 3. go also replaces the target, so
        // postfields read before a later go are lost with the old target.
        if ((subTag.getName().equals("go")) && ((subTag.getType() == 1) || (subTag.getType() == 3)))
        {
          String href = subTag.getAttribute("href");
          String method = subTag.getAttribute("method");
          GoTarget target = new GoTarget(this.context);
          // The href is decoded but, unlike anchor and card links, keeps its single quotes.
          if (href != null) target.href = WmlTag.decode(href);
          if (method != null) target.method = method;
          card.action = "go";
          card.target = target;
        }
        if ((subTag.getName().equals("prev")) && ((subTag.getType() == 1) || (subTag.getType() == 3)))
        {
          card.action = "prev";
        }
        if ((subTag.getName().equals("refresh")) && ((subTag.getType() == 1) || (subTag.getType() == 3)))
        {
          card.action = "refresh";
        }
        if (subTag.getName().equals("postfield"))
        {
          String name = subTag.getAttribute("name");
          String fieldValue = subTag.getAttribute("value");
          // A postfield counts only after a go has set a target. Its name and value lose single
          // quotes and are unescaped before being added.
          if (card.target != null)
          {
            name = TextUtil.replace(name, "'", "");
            name = TextUtil.unescape(name);
            fieldValue = TextUtil.replace(fieldValue, "'", "");
            fieldValue = TextUtil.unescape(fieldValue);

            card.target.addField(name, fieldValue);
          }
        }
        // The card is also installed after every other tag, so currentEvent holds the partly built
        // card while parsing continues; text nodes are skipped.
        this.context.currentEvent = card;
      }
    }
  }

  /**
   * Handles p tags. A closing tag finishes the last line, centering it if the alignment is center,
   * and resets the alignment to left. An opening tag starts a new line and reads its align
   * attribute in any letter case; a missing or unknown value keeps the previous alignment. Other
   * tag types change nothing.
   */
  public final void parseParagraph(Object value)
  {
    WmlTag tag = (WmlTag)value;
    if (tag.getType() == 2)
    {
      if (this.alignment == 2) centerLine();
      this.lineItems.removeAllElements();

      this.alignment = 0;
    } else if (tag.getType() == 1)
    {
      newLine(0);

      String alignMode = tag.getAttribute("align");
      if (alignMode != null)
      {
        if (alignMode.toUpperCase().equals("LEFT"))
        {
          this.alignment = 0;
        }
        else if (alignMode.toUpperCase().equals("RIGHT"))
        {
          this.alignment = 1;
        }
        else if (alignMode.toUpperCase().equals("CENTER"))
        {
          this.alignment = 2;
        }
      }
    }
  }

  /**
   * On an opening card tag, builds a CardHeader and installs it as the context's cardHeader;
   * closing tags are ignored. A missing title becomes the empty string, and the ontimer and
   * onenterforward links are decoded and stripped of single quotes.
   */
  public final void parseCard(Object value)
  {
    WmlTag tag = (WmlTag)value;

    if (tag.getType() == 1)
    {
      CardHeader cardHeader = new CardHeader();

      tag.getAttribute("id");
      String title = tag.getAttribute("title");
      String enterTimer = tag.getAttribute("ontimer");
      String enterForward = tag.getAttribute("onenterforward");
      String enterBackward = tag.getAttribute("onenterbackward");

      if (title != null)
        cardHeader.title = title;
      else {
        cardHeader.title = "";
      }

      if (enterTimer != null)
      {
        enterTimer = WmlTag.decode(enterTimer);
        enterTimer = TextUtil.replace(enterTimer, "'", "");
        cardHeader.timerTarget = enterTimer;
      }
      if (enterForward != null)
      {
        enterForward = WmlTag.decode(enterForward);
        enterForward = TextUtil.replace(enterForward, "'", "");
        cardHeader.forwardUrl = enterForward;
      }
      if (enterBackward != null)
      {
        enterBackward = WmlTag.decode(enterBackward);
        enterBackward = TextUtil.replace(enterBackward, "'", "");
      }
      this.context.cardHeader = cardHeader;
    }
  }

  /**
   * Reads a select element up to its closing tag and places it at the cursor as one PlaylistScreen
   * control, 100 wide and one text line high.
   */
  public final void parseSelect(Enumeration enumeration, Object value)
  {
    WmlTag tag = (WmlTag)value;
    PlaylistScreen select = new PlaylistScreen();
    String name = tag.getAttribute("name");
    if (name != null) select.name = name;
    String multiple = tag.getAttribute("multiple");
    if ((multiple != null) && (multiple.equals("true")))
    {
      select.multiple = true;
    }

    select.setBounds(this.marginLeft, this.lineTop, 100, TextMetrics.fontHeight + 2);

    addItem(select);
    this.lineItems.addElement(itemAt(this.items.size() - 1));

    // The value is reread at each opening option tag. The label is the last text node seen, or "1"
    // before any, so an option with no text reuses the label of the one before it.
    String optionValue = "1";
    String text = "1";

    while (true)
    {
      Object node = enumeration.nextElement();
      if ((node instanceof WmlTag))
      {
        WmlTag subTag = (WmlTag)node;
        if ((subTag.getName().equals("option")) && (subTag.getType() == 1))
        {
          optionValue = subTag.getAttribute("value");
        } else {

          if ((subTag.getName().equals("option")) && (subTag.getType() == 2))
          {
            // Each closed option is appended and the selection is reset to the first option, so
            // once parsing ends the first option is selected.
            select.options.addElement(new CacheStore(optionValue, text));
            select.selectedValue = ((CacheStore)select.options.firstElement()).value;
            select.selectedText = ((CacheStore)select.options.firstElement()).label;
            select.update();
          }
          else if ((subTag.getName().equals("select")) && (subTag.getType() == 2)) {
            // Nothing else is added while options are read, so the last item is still the select;
            // the cursor moves past it and the line grows to its height.
            this.marginLeft += itemAt(this.items.size() - 1).width;
            if (itemAt(this.items.size() - 1).height > this.lineHeight)
              this.lineHeight = itemAt(this.items.size() - 1).height;
            return;
          }
        }
      }
      else { text = node.toString(); }

    }
  }

  // Shifts the items of the current line so that the line is centered.
  public final void centerLine()
  {
    if (this.lineItems.isEmpty()) return;
    // The span of the line is a single item's width, or the distance from the first item's x to
    // the last item's right edge. For example, items at x 5 and 150, the last 40 wide, span 150 +
    // 40 - 5 = 185.
    int width;
    if (this.lineItems.size() == 1) {
      width = ((LayoutItem)this.lineItems.elementAt(0)).width;
    }
    else
    {
      width = ((LayoutItem)this.lineItems.elementAt(this.lineItems.size() - 1)).x + ((LayoutItem)this.lineItems.elementAt(this.lineItems.size() - 1)).width - ((LayoutItem)this.lineItems.elementAt(0)).x;
    }

    for (int c = 0; c < this.lineItems.size(); c++)
    {
      // Each item shifts right by half the spare width, e.g. (240 - 185) / 2 = 27 in integer
      // division; a line wider than the layout is left in place.
      if (this.width - width < 0)
        continue;
      ((LayoutItem)this.lineItems.elementAt(c)).x += (this.width - width) / 2;
    }
  }
}
