import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest
{
  private static Book book;

  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
    book = new Book(0);
  }

  /** A block on the last page of the sample book, so that nothing follows it. */
  private static Block block(String text)
  {
    return Block.createBlock(book, 1, text, 0);
  }

  /** The first x at which a row paints anything, and whether it paints the colour given. */
  private static int[] paint(Row row, int color)
  {
    Image image = Image.createImage(App.contentWidth, row.getHeight());
    row.paintLine(image.getGraphics(), 0);
    int[] pixels = new int[App.contentWidth * row.getHeight()];
    image.getRGB(pixels, 0, App.contentWidth, 0, 0, App.contentWidth, row.getHeight());
    int left = App.contentWidth, found = 0;
    for (int i = 0; i < pixels.length; i++)
    {
      if ((pixels[i] & 0xffffff) != 0xffffff)
      {
        left = Math.min(left, i % App.contentWidth);
      }
      if ((pixels[i] & 0xffffff) == color)
      {
        found = 1;
      }
    }
    return new int[] {left, found};
  }

  private static int lineWidth(Row row) throws Exception
  {
    return Phone.getInt(row, "lineWidth");
  }

  @Test
  public void styledBlocksWrapAlignAndSwitchFontAndColour() throws Exception
  {
    String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
    Block wrapped = block("\u0002@@" + words + "\u0001");
    assertTrue(wrapped.childCount() > 1);
    assertEquals(3, wrapped.getType()); // more than one row
    for (int i = 0; i < wrapped.childCount(); i++)
    {
      assertTrue(lineWidth(wrapped.getChild(i)) <= App.contentWidth);
    }
    int second = Phone.getInt(wrapped.getChild(1), "startIndex");
    assertEquals(' ', wrapped.text.charAt(second - 1));
    assertTrue(lineWidth(wrapped.getChild(0)) + App.fontFor(0).stringWidth(" " + wrapped.text.substring(second,
        wrapped.text.indexOf(' ', second))) > App.contentWidth);

    // A word wider than the line takes a row of its own.
    Block wide = block("\u0002@@" + words.replace(' ', 'x') + " b\u0001");
    assertEquals(2, wide.childCount());
    assertTrue(lineWidth(wide.getChild(0)) > App.contentWidth);
    assertEquals('b', wide.text.charAt(Phone.getInt(wide.getChild(1), "startIndex")));

    // Bold, then red, then italic and blue.
    Row switched = block("\u0002@@ab\u001dBcd\u001epef\u001fDCgh\u0001").getChild(0);
    Font bold = App.fontFor(2);
    assertEquals(App.fontFor(0).stringWidth("ab") + bold.stringWidth("cdef") + App.fontFor(4).stringWidth("gh"),
        lineWidth(switched));
    assertEquals(1, paint(switched, 0xff0000)[1]);
    assertEquals(1, paint(switched, 0x0000ff)[1]);
    assertEquals(0, paint(block("\u0002@@abcdefgh\u0001").getChild(0), 0xff0000)[1]);

    Row left = block("\u0002@@Hi\u0001").getChild(0);
    Row right = block("\u0004@@Hi\u0001").getChild(0);
    Row centred = block("\u0006@@Hi\u0001").getChild(0);
    int width = lineWidth(left);
    assertTrue(paint(left, 0)[0] < 3);
    assertTrue(Math.abs(paint(right, 0)[0] - (App.contentWidth - width)) < 3);
    assertTrue(Math.abs(paint(centred, 0)[0] - (App.contentWidth - width) / 2) < 3);
  }

  @Test
  public void paragraphGapFollowsABlockUnlessTheNextContinuesIt() throws Exception
  {
    int gap = (App.lineHeight << 1) / 5;
    assertEquals(App.lineHeight + gap, block("\u0002@@a\u0002@@b\u0001").getChild(0).getHeight());
    assertEquals(App.lineHeight, block("\u0002@@a\u0003@@b\u0001").getChild(0).getHeight());
    assertEquals(App.lineHeight, block("\u0002@@a\u0001").getChild(0).getHeight());
    // At a page end the first block of the next page decides.
    assertEquals(App.lineHeight + gap, Block.createBlock(book, 0, "\u0002@@a\u0001", 0).getChild(0).getHeight());
  }

  /** Slices of an image block: their heights, summed, and whether they are all but the last equal. */
  private static int[] slices(Block image)
  {
    int sum = 0;
    boolean even = true;
    for (int i = 0; i < image.childCount(); i++)
    {
      sum += image.getChild(i).getHeight();
      even &= i == image.childCount() - 1 || image.getChild(i).getHeight() == image.getChild(0).getHeight();
    }
    return new int[] {sum, even ? 1 : 0};
  }

  @Test
  public void imageBlocksSliceThePictureAndShowAPreviewOfLargeOnes() throws Exception
  {
    // Id 12 is 40 by 30, id 13 is 400 by 300 with a 160 by 120 preview at 14.
    Block small = block("\b@@L@h@^\u0001");
    assertFalse(small.isLarge());
    assertEquals(30 + 4, slices(small)[0]);
    assertEquals(1, slices(small)[1]);
    assertTrue(small.childCount() > 1);
    assertEquals(8, small.getEnd());

    Block large = block("\bA@MFPDl\u0001");
    assertTrue(large.isLarge());
    assertEquals(120 + 4, slices(large)[0]);
    assertFalse(block("\bA@L@h@^\u0001").isLarge());
    Block notMarked = block("\b@@MFPDl\u0001");
    assertFalse(notMarked.isLarge());
    assertEquals(300 + 4, slices(notMarked)[0]);
    // No resource 99: the page is built without the picture.
    assertEquals(1, block("\b@Ac@h@^\u0001").childCount());
  }

  private static String uri(String link) throws Exception
  {
    Phone.requests.removeAllElements();
    assertTrue(block(link + "\u0001").openViewer(App.display.getCurrent()));
    return (String) Phone.requests.elementAt(0);
  }

  @Test
  public void linkUrisAddOnlyTheFieldsTheyHave() throws Exception
  {
    assertEquals("sms:123", uri("\u000bH@Text\u001b123\u001b\u001b"));
    assertEquals("mailto:a@b?body=x", uri("\fL@Text\u001ba@b\u001b\u001bx\u001b"));
    assertEquals("mailto:a@b?subject=s", uri("\fD@Text\u001ba@b\u001bs\u001b"));
    assertEquals("mailto:a@b?cc=c&subject=s", uri("\fD@Text\u001ba@b?cc=c\u001bs\u001b"));
    assertEquals("tel:5", uri("\nL@Text\u001b5\u001bsubject\u001bbody\u001b"));
  }

  @Test
  public void linksShowAnAlertWhereThePhoneCannotHandThemOn() throws Exception
  {
    PageScreen page = Phone.open(0);
    Block link = block("\t@@Text\u001bexample.com\u001b\u0001");
    String profiles = System.getProperty("microedition.profiles");
    System.setProperty("microedition.profiles", "MIDP-1.0");
    try
    {
      assertFalse(link.openViewer(page));
    }
    finally
    {
      System.setProperty("microedition.profiles", profiles);
    }
    assertEquals("The feature isn't supported on the device.", ((Alert) App.display.getCurrent()).getTitle());

    Phone.failRequests = true;
    try
    {
      assertFalse(link.openViewer(page));
    }
    finally
    {
      Phone.failRequests = false;
    }
    assertEquals("The operation failed.", ((Alert) App.display.getCurrent()).getTitle());
  }

  @Test
  public void menuShortensTitlesToTheLongestThatFits() throws Exception
  {
    MenuScreen menu = (MenuScreen) App.homeScreen;
    Font font = (Font) Phone.get(menu, "font");
    int max = menu.getWidth() - font.getHeight() * 3 - 2;
    String title = "A Very Long Title That Does Not Fit On A Small Screen";
    String shown = Strings.pages[4];
    int kept = shown.length() - 3;
    assertEquals(title.substring(0, kept) + "...", shown);
    assertTrue(font.stringWidth(shown) <= max);
    assertTrue(font.stringWidth(title.substring(0, kept + 1) + "...") > max);
  }

  @Test
  public void pageStopsAtBothEndsOfTheBook() throws Exception
  {
    PageScreen page = Phone.open(0);
    Vector items = (Vector) Phone.get(page, "items");
    String top = Phone.at(items.elementAt(1));
    Phone.key(Canvas.UP);
    Phone.key(Canvas.LEFT);
    assertEquals(top, Phone.at(items.elementAt(1)));

    Phone.command("lastCommand");
    String bottom = Phone.at(items.elementAt(1));
    for (int i = 0; i < 6; i++)
    {
      Phone.key(Canvas.DOWN);
      Phone.key(Canvas.RIGHT);
    }
    assertEquals(bottom, Phone.at(items.elementAt(1)));
    assertEquals(null, ((Row) items.lastElement()).nextItem());

    // Rows that end the book and fill the screen exactly leave nothing below them.
    int gaps = App.contentHeight % App.lineHeight / ((App.lineHeight << 1) / 5);
    String text = "";
    for (int i = 0; i < App.contentHeight / App.lineHeight; i++)
    {
      text += i <= gaps ? "\u0002@@a" : "\u0003@@a";
    }
    PageScreen exact = new PageScreen(block(text + "\u0001"));
    items = (Vector) Phone.get(exact, "items");
    top = Phone.at(items.elementAt(1));
    exact.keyPressed(exact.getKeyCode(Canvas.RIGHT));
    exact.keyPressed(exact.getKeyCode(Canvas.DOWN));
    assertEquals(top, Phone.at(items.elementAt(1)));
  }

  @Test
  public void viewerScrollsByStepsAndStopsAtItsEdges() throws Exception
  {
    Phone.open(0);
    ImageViewer viewer = new ImageViewer(book, 13);
    Phone.waitFor(ImageViewer.class);
    Phone.key(Canvas.UP);
    Phone.key(Canvas.LEFT);
    assertEquals(0, Phone.getInt(viewer, "offsetX"));
    assertEquals(0, Phone.getInt(viewer, "offsetY"));
    Phone.key(Canvas.RIGHT);
    Phone.key(Canvas.DOWN);
    assertEquals(176 / 10, Phone.getInt(viewer, "offsetX"));
    assertEquals(176 / 10, Phone.getInt(viewer, "offsetY"));
    // The edges are no multiple of the step, so the last steps stop short at them.
    for (int i = 0; i < 20; i++)
    {
      Phone.key(Canvas.RIGHT);
      Phone.key(Canvas.DOWN);
    }
    for (int i = 0; i < 20; i++)
    {
      Phone.key(Canvas.LEFT);
      Phone.key(Canvas.UP);
    }
    assertEquals(0, Phone.getInt(viewer, "offsetX"));
    assertEquals(0, Phone.getInt(viewer, "offsetY"));
    new ImageViewer(book, 99).paint(Image.createImage(1, 1).getGraphics());
  }

  @Test
  public void bookKnowsItsPageOffsetsAndLength() throws Exception
  {
    int first = book.readString(0).length() - 1;
    int second = book.readString(1).length() - 1;
    assertEquals(2, book.offsets.length);
    assertEquals(0, book.offsets[0]);
    assertEquals(first, book.offsets[1]);
    assertEquals(first + second, book.totalLength);
    assertEquals("", book.readString(100)); // no such resource
  }
}
