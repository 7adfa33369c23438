import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A Control block represents one of four clickable URL-like specifiers: a Web
 * URL, an e-mail address, a phone number, or a phone number to be sent an SMS.
 */
public final class ControlBlock extends Block
{

  /**
   * True if the link is selected; false, if not.
   */
  private boolean selected = false;
  
  /**
   * A link underlying string.
   */
  private String url = "";
  
  /**
   * A phone number to call or to send an SMS to.
   */
  private String phone = "";
  
  /**
   * An e-mail address.
   */
  private String email = "";

  /**
   * An e-mail subject.
   */
  private String subject = "";
  
  /**
   * An e-mail message body. 
   * Also used to specify an SMS message.
   */
  private String body = "";

  /**
   * A URL composition buffer.
   */
  private static StringBuffer urlBuffer = new StringBuffer();
  
  /**
   * Hex digits to concatenate to an URL buffer.
   */
  private static final char[] hexDigits =
  {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  /**
   * Constructs and initializes a Control block.
   * @param type       a STX Id. Identifies a link type.
   * @param book       a book the block is going to belong to.
   * @param pageNum    a page number the block belongs to.
   * @param str        a string the block gets its properties from.
   * @param begin      a delimiter position that specifies the block's start.
   */  
  protected ControlBlock(int type, Book book, int pageNum, 
                         String str, int begin)
  {
    super(type, book, pageNum, str, begin);
    
    // Fields start one character past the delimiter at begin: a flag character, a color character,
    // then ESC-terminated strings in a fixed order (text, address, optional subject, optional
    // body).
    int index = begin + 1;

    // Link parameter flags. 
    int flags = str.charAt(index++) & 0x3f;

    // Text style bits of the link.
    int fontStyle = 0;

    // Style bit set by the first flag bit.
    if ((flags & 1) != 0)
    {
      // Only the low six bits of the flag character count; flag bits 1 and 2 become style bits 2
      // and 4 of the row text.
      fontStyle |= 2;
    }

    // Style bit set by the second flag bit.
    if ((flags & 2) != 0)
    {
      fontStyle |= 4;
    }
  
    // Get the color value.
    int color = App.colorFor(str.charAt(index++) & 0x3f);

    // Get a link text; the fields are terminated with ESC characters.
    int ind = str.indexOf(27, index);
    // Every field must end with ESC (27); without one, indexOf returns -1 and substring throws.
    String text = str.substring(index, ind);

    // Set the index to the ending delimiter position of the link text.
    index = ind + 1;
    
    // Phone and SMS links.
    if (type == 10 || 
        type == 11)
    {
      // Get a phone number and set the end position of it.
      ind = str.indexOf(27, index);
      // Types 10 and 11 share the phone field; only openViewer tells them apart, by scheme.
      phone = str.substring(index, ind);
      index = ind + 1;
    }
    
    // Web links.
    if (type == 9)
    {
      // Get a link and set the end position of it.
      ind = str.indexOf(27, index);
      url = str.substring(index, ind);
      index = ind + 1;
    }

    // E-mail links.
    if (type == 12)
    {
      // Get an e-mail and set the end position of it.
      ind = str.indexOf(27, index);
      email = str.substring(index, ind);
      index = ind + 1;
    }

    // Subject (flag 4) and body (flag 8) are read for any link type, so they must keep this order
    // after the address even where the type ignores them.
    if ( (flags & 4) != 0)
    {
      // Get a subject and set the end position of it.
      ind = str.indexOf(27, index);
      subject = str.substring(index, ind);
      index = ind + 1;
    }

    if ( (flags & 8) != 0)
    {
      // Get a body and set the end position of it.
      // Line breaks are stored as FS characters.
      ind = str.indexOf(27, index);
      // Line breaks are stored as FS (0x1c) so they cannot clash with the ESC terminators.
      body = str.substring(index, ind).replace('\u001c', '\n');
      index = ind + 1;
    }

    // Link icon resource name.
    String iconRes = "";

    // Any other type leaves the name empty; the load below then fails and the row gets a null
    // image.
    switch (type)
    {
      case 9:
      {
        iconRes = "/g";
        break;
      }
      case 10:
      {
        iconRes = "/h";
        break;
      }
      case 11:
      {
        iconRes = "/i";
        break;
      }
      case 12:
      {
        iconRes = "/j";
      }
    }
    
    // Try to load the link icon.
    Image image = null;
    
    // A missing icon is not an error; the failure is swallowed.
    try
    {
      // Load the icon.
      image = Image.createImage(iconRes);
    }
    catch (Exception e) 
    {
    }

    // Create a Row as a child of this one.
    children.addElement(new IconRow(this, children.size(), image, fontStyle, color, text));
    
    // The block ends after its last parsed field.
    end = index;
  }

  /**
   * Every control block reports large, which is what makes PageScreen treat it as a selectable
   * link.
   */
  public final boolean isLarge()
  {
    return true;
  }

  public final boolean isSelected()
  {
    return selected;
  }

  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public final boolean openViewer(Displayable alertParent)
  {
    // The buffer is static and shared by all blocks, so it is cleared first and one composition
    // must finish before another starts.
    urlBuffer.setLength(0);

    switch (type)
    {
      case 9:
      {
        urlBuffer.append("http://" + url);
        break;
      }
      case 10:
      {
        urlBuffer.append("tel:" + phone);
        break;
      }
      case 11:
      {
        urlBuffer.append("sms:" + phone);

        // An empty subject or body adds no parameter at all.
        if (body.length() != 0)
        {
          // The separator choice scans the whole buffer, so an address that already contains '?'
          // gets "&" instead.
          appendQuerySeparator();
          urlBuffer.append("body=");
          // urlEncode appends into urlBuffer itself; its return value is not needed here.
          urlEncode(body);
        }
        break;
      }
      case 12:
      {
        urlBuffer.append("mailto:" + email);

        if (subject.length() != 0)
        {
          appendQuerySeparator();
          urlBuffer.append("subject=");
          urlEncode(subject);
        }

        if (body.length() != 0)
        {
          appendQuerySeparator();
          urlBuffer.append("body=");
          urlEncode(body);
        }

        break;
      }
    }
    
    return launch(alertParent, urlBuffer.toString());
  }
  
  private static boolean launch(Displayable alertParent, String url)
  {
    String profiles =
        System.getProperty("microedition.profiles").toUpperCase();

    // platformRequest needs MIDP 2; both "MIDP2" and "MIDP-2" prefixes are accepted, compared in
    // upper case. Other profiles get an alert and no request.
    if (!profiles.startsWith("MIDP2") &&
        !profiles.startsWith("MIDP-2"))
    {
      Alert alert =
        new Alert("The feature isn't supported on the device.");
      // The alert returns to alertParent when dismissed.
      App.display.setCurrent(alert, alertParent);
      return false;
    }

    try
    {
      // Any exception from the request, such as an unsupported scheme, becomes a failure alert and
      // a false result.
      App.midlet.platformRequest(url);
    }
    catch (Exception e)
    {
      Alert alert =
          new Alert("The operation failed.");
      App.display.setCurrent(alert, alertParent);
      return false;
    }

    App.showCurrent();
    return true;
  }

  /**
   * Appends a percent-encoded byte to the URL buffer.
   */
  private final static void appendHex(int b)
  {
    // Only the low eight bits of b are used: 0xC3 becomes "%C3".
    urlBuffer.append("%");
    urlBuffer.append(hexDigits[(b >> 4) & 0xf]);
    urlBuffer.append(hexDigits[b & 0xf]);
  }

  /**
   * URL-encodes an input string.
   * @param str a string to encode.
   * @return    an encoded URL string.
   */
  private final static String urlEncode(String str)
  {
    int length = str.length();
    char ch;

    for (int i = 0; i < length; i++)
    {
      // Letters, digits, '-', '_', '.' and '~' pass through unchanged; everything else is
      // percent-encoded as UTF-8.
      if ( (ch = str.charAt(i)) >= 0x41 && ch <= 0x5a || 
           ch >= 0x61 && ch <= 0x7a || ch >= 0x30 && ch <= 0x39 ||
           ch == 0x2d || ch == 0x5f || ch == 0x2e || ch == 0x7e)
      {
        // This is a safe character.
        urlBuffer.append(ch);
      }
      else
      {
        // Chars from 0x800 up take three bytes: U+20AC gives "%E2%82%AC".
        if ( (ch & 0xf800) != 0)
        {
          appendHex(0xe0 | ( (ch >> 12) & 0xf));
          appendHex(0x80 | ( (ch >> 6) & 0x3f));
          appendHex(0x80 | (ch & 0x3f));
        }
        else if ( (ch & 0xff80) != 0)
        {
          // Chars 0x80 to 0x7FF take two bytes: U+00E9 gives "%C3%A9".
          appendHex(0xc0 | ( (ch >> 6) & 0x1f));
          appendHex(0x80 | (ch & 0x3f));
        }
        else
        {
          // Other ASCII takes one byte: a space gives "%20", a newline "%0A".
          appendHex(ch);      
        }        
      }
    }
    
    // Returns the whole buffer, scheme and address included, not just the encoded part.
    return urlBuffer.toString();
  }
  
  /**
   * Checks whether the URL buffer contains a symbol inducing a
   * query string and appends an appropriate URL component separator.
   */
  private final static void appendQuerySeparator()
  {
    // The first parameter gets '?', every later one '&'.
    int length = urlBuffer.length();

    for (int i = 0; i < length; i++)
    {
      if (urlBuffer.charAt(i) == '?')
      {
        urlBuffer.append('&');
        return;
      }
    }

    urlBuffer.append('?');
  }
}
