/*
 * Tests that drive the one running MIDlet through Phone: key presses, commands and reflective
 * reads of private fields, with some checks made on pixels painted into an offscreen image. The
 * MIDlet and its current screen are shared across tests. So most tests first call App.showHome or
 * Phone.open to reach a known screen rather than rely on where the last test stopped. Phone.start
 * runs once before any test here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test for each job of the reader, driven through the screens the running MIDlet shows.
 */
public class JobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Phone.start returns at once when the host already exists, so this and RulesTest can both
    // call it; the first call waits for the menu and records earlier screens in Phone.started.
    Phone.start();
  }

  @Test
  public void startShowsSplashThenMenuOfTitles() throws Exception
  {
    // The first screen recorded before the menu appeared; its progress must have reached 100.
    Bootstrap splash = (Bootstrap) Phone.started.elementAt(0);
    assertEquals(100, Phone.getInt(splash, "progress"));
    // 176 pixels wide: the logo for screens up to 200.
    assertEquals(100, ((Image) Phone.get(splash, "logoImage")).getWidth());
    assertEquals(48, App.tileImage.getWidth());
    assertEquals("Open", Strings.openLabel);
    assertEquals(8, Strings.pages.length);
    assertEquals("Garden Notes", Strings.pages[2]);
    assertTrue(App.homeScreen instanceof MenuScreen);
  }

  /** The colour of menu row i at x, as painted. */
  private static int menuRow(MenuScreen menu, int row, int x) throws Exception
  {
    Image image = Image.createImage(menu.getWidth(), menu.getHeight());
    menu.paint(image.getGraphics());
    // Samples the vertical centre of a menu row: firstY + row * (itemHeight + gap) + itemHeight /
    // 2; e.g. firstY 10, itemHeight 20, gap 2 and row 3 give 10 + 66 + 10 = 86.
    int y = Phone.getInt(menu, "firstY") + row * (Phone.getInt(menu, "itemHeight") + Phone.getInt(menu, "gap"))
        + Phone.getInt(menu, "itemHeight") / 2;
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    // Masking drops the alpha byte, so the result compares against plain RGB colours.
    return pixel[0] & 0xffffff;
  }

  @Test
  public void menuMovesItsWindowWithTheHighlightAndOpensTheBook() throws Exception
  {
    App.showHome();
    MenuScreen menu = (MenuScreen) Phone.waitFor(MenuScreen.class);
    // Index of the last row in the visible window, where the scroll marks and highlight are
    // sampled.
    int last = Phone.getInt(menu, "visibleCount") - 1;
    int middle = menu.getWidth() / 2;
    // Ten presses are more than the eight titles, so the selection ends pinned at 0 whatever it
    // was before.
    for (int i = 0; i < 10; i++)
    {
      Phone.key(Canvas.UP);
    }
    assertEquals(0, Phone.getInt(menu, "selectedIndex"));
    assertEquals(0x0000c8, menuRow(menu, last, middle)); // more below
    // Ten presses from 0 stop at index 7, the last of eight titles, with the window moved so the
    // highlight sits in the last visible row.
    for (int i = 0; i < 10; i++)
    {
      Phone.key(Canvas.DOWN);
    }
    assertEquals(7, Phone.getInt(menu, "selectedIndex"));
    assertEquals(0x009600, menuRow(menu, 0, middle)); // more above
    assertEquals(0x008800, menuRow(menu, last, Phone.getInt(menu, "left") + 3)); // the highlight

    // FIRE and selectCommand are two routes to the same book; each is checked to reach a
    // PageScreen.
    Phone.key(Canvas.FIRE);
    Phone.waitFor(PageScreen.class);
    App.showHome();
    Phone.waitFor(MenuScreen.class);
    Phone.command("selectCommand");
    Phone.waitFor(PageScreen.class);

    App.showHome();
    Phone.waitFor(MenuScreen.class);
    // Phone.quits re-registers the context when the command quits, so later tests keep the same
    // MIDlet.
    assertTrue(Phone.quits("exitCommand"));
  }

  @Test
  public void readingFlowsStyledTextImagesAndLinksAcrossPages() throws Exception
  {
    PageScreen page = Phone.open(0);
    // Index 1 of items is the top row shown; index 0 holds the row before it.
    Row row = (Row) ((Vector) Phone.get(page, "items")).elementAt(1);
    assertEquals(6, row.getOwner().getType()); // centred heading
    boolean text = false, image = false, link = false, second = false;
    // Follows nextItem to the end of the book, crossing from page 0 into page 1.
    for (; row != null; row = row.nextItem())
    {
      text |= row instanceof TextRow;
      image |= row instanceof ImageSlice;
      link |= row instanceof IconRow;
      second |= row.getOwner().pageIndex == 1;
    }
    assertTrue(text && image && link && second);
    assertEquals(0, Phone.getInt(page, "scrollPosition"));
    Phone.key(Canvas.RIGHT);
    int position = Phone.getInt(page, "scrollPosition");
    assertTrue(position > 0 && position < 400);
  }

  @Test
  public void arrowsScrollRowsAndPagesWithinTheBook() throws Exception
  {
    PageScreen page = Phone.open(0);
    Vector items = (Vector) Phone.get(page, "items");
    Row top = (Row) items.elementAt(1);
    Phone.key(Canvas.DOWN);
    // Rows are compared by their page:block:row position from Phone.at.
    assertEquals(Phone.at(top.nextItem()), Phone.at(items.elementAt(1)));
    Phone.key(Canvas.UP);
    assertEquals(Phone.at(top), Phone.at(items.elementAt(1)));

    Phone.key(Canvas.RIGHT);
    Row second = (Row) items.elementAt(1);
    // After a page step, index 0 still holds the row just before the new top.
    assertEquals(Phone.at(((Row) items.elementAt(0)).nextItem()), Phone.at(second));
    assertFalse(Phone.at(top).equals(Phone.at(second)));
    Phone.key(Canvas.LEFT);
    assertEquals(Phone.at(top), Phone.at(items.elementAt(1)));
  }

  @Test
  public void restartAndLastJumpToTheEnds() throws Exception
  {
    PageScreen page = Phone.open(0);
    Phone.command("lastCommand");
    Vector items = (Vector) Phone.get(page, "items");
    assertNull(((Row) items.lastElement()).nextItem());
    assertEquals(1, ((Row) items.lastElement()).getOwner().pageIndex);
    // 400 is the scroll position at the end of this book; one RIGHT step stops strictly between 0
    // and it.
    assertEquals(400, Phone.getInt(page, "scrollPosition"));
    Phone.command("restartCommand");
    assertNull(((Row) items.elementAt(1)).previousItem());
    assertEquals(0, Phone.getInt(page, "scrollPosition"));
  }

  @Test
  public void backReturnsToTheMenuOrQuitsWithoutOne() throws Exception
  {
    Phone.open(0);
    Phone.command("exitCommand");
    Phone.waitFor(MenuScreen.class);

    Displayable menu = App.homeScreen;
    Phone.open(0);
    // With no home screen, exit must quit; the finally restores the menu for the tests that
    // follow.
    App.homeScreen = null;
    try
    {
      assertTrue(Phone.quits("exitCommand"));
    }
    finally
    {
      App.homeScreen = menu;
    }
  }

  @Test
  public void viewerShowsLargeImagesAndReturns() throws Exception
  {
    PageScreen page = Phone.open(0);
    // Capped at 50 presses so the loop ends even if no image block is ever selected.
    for (int i = 0; !(Phone.get(page, "selectedLink") instanceof ImageBlock) && i < 50; i++)
    {
      Phone.key(Canvas.DOWN);
    }
    Phone.key(Canvas.FIRE);
    ImageViewer viewer = (ImageViewer) Phone.waitFor(ImageViewer.class);
    assertTrue(((Boolean) Phone.get(viewer, "scrollableX")).booleanValue());
    for (int i = 0; i < 30; i++)
    {
      Phone.key(Canvas.RIGHT);
      Phone.key(Canvas.DOWN);
    }
    // 400 by 300 on a 176 by 176 screen with both bars.
    assertEquals(400 - 176 + 3, Phone.getInt(viewer, "offsetX"));
    assertEquals(300 - 176 + 3, Phone.getInt(viewer, "offsetY"));
    Phone.command("backCommand");
    // Back returns to the same PageScreen instance, not a new one.
    assertSame(page, Phone.waitFor(PageScreen.class));

    // The book of one large image opens in the viewer, centred, and goes back to the menu.
    App.showHome();
    Phone.waitFor(MenuScreen.class);
    App.openPage(1);
    viewer = (ImageViewer) Phone.waitFor(ImageViewer.class);
    Phone.key(Canvas.LEFT);
    // The 170 by 100 image is smaller than the screen, so offsets are negative and centre it:
    // -(176 - 170) / 2 = -3 and -(176 - 100) / 2 = -38; LEFT leaves them unchanged.
    assertEquals(-(176 - 170) / 2, Phone.getInt(viewer, "offsetX"));
    assertEquals(-(176 - 100) / 2, Phone.getInt(viewer, "offsetY"));
    // In a book opened straight into the viewer, FIRE goes back to the menu.
    Phone.key(Canvas.FIRE);
    Phone.waitFor(MenuScreen.class);
  }

  @Test
  public void linksHandThePhoneTheirUris() throws Exception
  {
    PageScreen page = Phone.open(0);
    Phone.command("lastCommand");
    // Up to five UP presses from the book's end to select the link block of type 9.
    for (int i = 0; ((Block) Phone.get(page, "selectedLink")).getType() != 9 && i < 5; i++)
    {
      Phone.key(Canvas.UP);
    }
    Phone.requests.removeAllElements();
    // openCommand hands on the selected link's URI; each of the three DOWN and FIRE pairs then
    // hands on one more, giving four requests in order.
    Phone.command("openCommand");
    for (int i = 0; i < 3; i++)
    {
      Phone.key(Canvas.DOWN);
      Phone.key(Canvas.FIRE);
    }
    assertEquals("http://example.com/books", Phone.requests.elementAt(0));
    assertEquals("tel:+15550100", Phone.requests.elementAt(1));
    assertEquals("sms:+15550101?body=Hi%20there", Phone.requests.elementAt(2));
    // Spaces, commas, newlines and non-ASCII characters are expected as percent-encoded UTF-8
    // bytes.
    assertEquals("mailto:books@example.com?subject=Book%20order&body=Dear%20team%2C%0AOne%20caf%C3%A9%20for%205%20%E2%82%AC.",
        Phone.requests.elementAt(3));
    // Handing URIs to the phone leaves the page on screen.
    assertSame(page, App.display.getCurrent());
  }
}
