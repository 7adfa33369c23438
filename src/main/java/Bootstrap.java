import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The application boot splash screen.
 */
public final class Bootstrap extends Canvas implements Runnable
{
  /**
   * A background tile.
   */
  private int tileXOffset;
  private int tileYOffset;

  /**
   * A logo image. 
   */
  private int logoXOffset;
  private int logoYOffset;
  private Image logoImage;
  
  /**
   * A progress bar. 
   */
  private int barYOffset;
  private int barWidth;
  private int barHeight;
  
  /**
   * Start-up preparation percentage.
   */
  private int progress = 0;

  /**
   * Inits the screen.
   */
  public Bootstrap()
  {
    // Determine the screen size.
    App.screenWidth = getWidth();
    // Screen size must be stored first; the logo choice here and the content sizes in run() read
    // it.
    App.screenHeight = getHeight();

    try
    {
      // Load a background tile.
      App.tileImage = Image.createImage("/f");

      // Logo and bar size depend only on width: up to 200, up to 300, or wider.
      if (App.screenWidth <= 200)
      {
        // Load a logo for the 200-pix-wide-or-less screen.
        logoImage = Image.createImage("/a");

        // Initialize custom-drawn progress bar parameters.
        barWidth = 70;
        barHeight = 5;
      }
      else if (App.screenWidth <= 300)
      {
        // Load a 300-pix-wide-or-less screen version of the logo.
        logoImage = Image.createImage("/b");

        // Initialize custom-drawn progress bar parameters.
        barWidth = 140;
        barHeight = 7;
      }
      else
      {
        // Load the logo.
        logoImage = Image.createImage("/c");

        // Initialize custom-drawn progress bar parameters.
        barWidth = 220;
        barHeight = 8;
      }
    }
    catch (Exception e)
    {
    }
      
    // Center the logo.
    logoXOffset = (App.screenWidth - logoImage.getWidth()) / 2;
    // The logo gets a box 4/3 of its height with the bar at the bottom of that box: a 60-pixel
    // logo gets an 80-pixel box.
    final int logoHeight = 4 * logoImage.getHeight() / 3;
    logoYOffset = (App.screenHeight - logoHeight) / 2;

    // Initialize the progress bar position relatively to the logo image.
    barYOffset = logoYOffset + logoHeight - barHeight;

    // Tiles start left of and above the screen edge, aligned so a tile corner meets the logo
    // corner: logoXOffset 70 gives 70 % 48 - 48 = -26, so tiles at -26, 22, 70. This holds only
    // for a 48 by 28 tile, since paint steps by the real tile size.
    tileXOffset = logoXOffset % 48 - 48;
    tileYOffset = logoYOffset % 28 - 28;

    // Display the splash.
    App.display.setCurrent(this);

    // Start a thread to prepare the application for further use.
    new Thread(this).start();
  }

  protected final void paint(Graphics g)
  {
    // Paint the background.
    for (int y = tileYOffset; 
         y < App.screenHeight; 
         y += App.tileImage.getHeight())
    {
      for (int x = tileXOffset; 
           x < App.screenWidth; 
           x += App.tileImage.getWidth())
      {
        g.drawImage(App.tileImage, x, y, Graphics.LEFT | Graphics.TOP);
      }
    }

    // Paint the logo.
    g.drawImage(logoImage, 
                logoXOffset, logoYOffset, Graphics.LEFT | Graphics.TOP);

    // Horizontal position to draw the progress bar.
    int xOffset = (App.screenWidth - barWidth) / 2;

    // Compute the filled part of the progress bar.
    int filledWidth = barWidth * progress / 100;

    // Paint the progress bar background.
    g.setColor(0xfb991d);
    // The filled part is barWidth * progress / 100: a 140-pixel bar at 35 percent fills 49.
    g.fillRect(xOffset, barYOffset, barWidth, barHeight);

    // Paint the progress bar.
    g.setColor(0x008800);
    g.fillRect(xOffset, barYOffset, filledWidth, barHeight);

    // Outline the bar.
    g.setColor(0x880000);
    // drawRect spans one pixel more than fillRect in each direction, so the outline encloses the
    // fill.
    g.drawRect(xOffset, barYOffset, barWidth, barHeight);
  }

  /**
   * Prepares the application.
   */
  public final void run()
  {
    try
    {
      // Load application strings.
      // Resource "/0" holds five UTF strings, an unsigned byte page count (0 to 255), then one UTF
      // title per page.
      InputStream input = getClass().getResourceAsStream("/0");
      DataInputStream data = new DataInputStream(input);
      Strings.title = data.readUTF();
      Strings.exitLabel = data.readUTF();
      Strings.openLabel = data.readUTF(); 
      Strings.restartLabel = data.readUTF();
      Strings.lastLabel = data.readUTF();
      int pageCount = data.readUnsignedByte();
      Strings.pages = new String[pageCount];

      for (int i = 0; i < pageCount; i++)
      {
        Strings.pages[i] = data.readUTF();
      }

      data.close();
      input.close();
    }
    catch (Exception e)
    {
    }

    // Compute the width of the content area.
    App.contentLeft = 1;
    App.contentTop = 0;
    // Content is 4 pixels narrower than the screen; PageScreen draws it contentLeft pixels from the
    // left and keeps the rightmost 2 for the scrollbar. A 240-pixel screen gives 236.
    App.contentWidth = App.screenWidth - 4;

    // Compute the height of the content area.
    App.contentHeight = App.screenHeight;

    // Compute the height of a line to flow block content.
    App.lineHeight = App.fontFor(0).getHeight();

    // Allocate three lines of spare space below a page screen.
    App.lineGap = App.fontFor(1).getHeight() * 3;

    try
    {
      // This progress is only timed: 21 steps of 100 ms, about 2.1 s, after the loading above is
      // done.
      for (int step = 0; step <= 100; step += 5)
      {
        progress = step;
        Thread.sleep(100);
        repaint();
      }
    }
    catch (Exception e)
    {
    }

    // Do not create the menu if the title contains only one document.
    if (Strings.pages.length != 1)
    {
      // With exactly one page the menu is never built and the page opens directly at the end of
      // run().
      // Built after the progress: the host finds the menu icons only once the MIDlet is current.
      App.homeScreen = new MenuScreen();
    }

    // This runs on the worker thread, not the UI thread.
    if (Strings.pages.length == 1)
    {
      App.openPage(0);
    }
    else
    {
      App.showHome();
    }
  }
}
