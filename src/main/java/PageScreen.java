import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A PageScreen is a screen to display a page of some book.
 */
public final class PageScreen extends Canvas implements CommandListener
{
  /**
   * Commands to process.
   */
  private final static Command exitCommand = 
    new Command(Strings.exitLabel, Command.BACK, 1);
  private final static Command openCommand = 
    new Command(Strings.openLabel, Command.OK, 2);          

  private final static Command restartCommand = 
    new Command(Strings.restartLabel, Command.ITEM, 3);
  private final static Command lastCommand = 
    new Command(Strings.lastLabel, Command.ITEM, 3);

  /**
   * The book the screen is dealt with.
   */
  private Book book;
  
  /**
   * A background color of the book.
   */  
  private int backgroundColor;
  
  /**
   * A scroll track color of the book.
   */  
  private int scrollTrackColor;
  
  /**
   * A scroll thumb color of the book.
   */  
  private int scrollThumbColor;
  
  /**
   * A list of Rows to display.
   * Composite blocks are represented with their successive Rows.
   * The initial Row is preceded with the <code>null</code> value.
   * The list is allocated with an initial and increment capacities
   * equal to 20.
   */
  private Vector items = new Vector(20, 20); 	
  
  /**
   * True if the page may be scrolled up; false, if not.
   */
  private boolean canScrollUp;
  
  /**
   * True if the page may be scrolled down; false, if not.
   */
  private boolean canScrollDown;
  
  /**
   * A buffer image used to hold the moving part of a book page content. 
   */
  private Image buffer;
  
  /**
   * An offset to paint the book page from, 
   * relatively to the buffer origin.
   */
  private int scrollOffset;
  
  /**
   * A scroll position: a number from 0 to 400. 
   */
  private int scrollPosition = 0;

  /**
   * The currently selected link if any; null if no link is selected. 
   */
  private Block selectedLink = null;
  
  /**
   * Creates and initializes a screen to display the specified page.
   * @param contentBlock  a content block of the page to display.
   */
  public PageScreen(Block contentBlock)
  {
    // Get the book the screen is going to be dealt with.
    book = contentBlock.getBook();

    // Get the book background and scrollbar colors.
    backgroundColor = book.backgroundColor;
    // These colors come from the book's first three header ints; drawItems also uses
    // backgroundColor as the page background.
    scrollTrackColor = book.scrollTrackColor;
    scrollThumbColor = book.scrollThumbColor;
    
    // Create the page buffer.
    buffer = Image.createImage(App.contentWidth, App.contentHeight + 
                               App.lineGap);

    // Add commands to process.
    addCommand(exitCommand);
    addCommand(restartCommand);
    addCommand(lastCommand);    
    setCommandListener(this);

    // Seed the Vector with the topmost block.
    items.addElement(null);
    // Element 0 is the row just above the screen; null means not yet known, and layoutItems fills
    // it in. Elements from 1 on are the rows from the top down.
    items.addElement(contentBlock.getChild(0));

    // Fix up the page layout.
    layoutItems();

    // Reset the book scroll offset.
    scrollOffset = 0;

    // Initialize the buffer.
    drawItems(1);
    // Layout must come first: selection scans the laid-out visible rows, and updateScrollbar calls
    // findBottomItem.
    selectFirstLink();
    updateScrollbar();
  }

  protected final void paint(Graphics g)
  {
    // Paint the book background.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, App.screenWidth, App.screenHeight);

    // Paint the book page.
    g.drawImage(buffer, App.contentLeft, -scrollOffset, 
                Graphics.LEFT | Graphics.TOP);
    
    // Paint the book scrollbar.
    g.setColor(scrollTrackColor);
    g.fillRect(App.screenWidth - 2, 0, 2, App.screenHeight);

    // Paint the scroll thumb.
    g.setColor(scrollThumbColor);
    int scrollThumbSize = 8;
    // scrollPosition 0 to 400 maps to a thumb top of 0 to screenHeight - 8: on a 320-pixel screen,
    // 200 gives 156.
    int top = (App.screenHeight - scrollThumbSize) * scrollPosition / 400;  
    g.fillRect(App.screenWidth - 2, top, 2, scrollThumbSize);
  }

  public final void commandAction(Command command, Displayable item)
  {
    Row bottomRow;

    if (command == exitCommand)
    {
      App.showHome();
    }
    else if (command == openCommand)
    {
      // The open command exists only while a link is selected, so selectedLink is not null here.
      selectedLink.openViewer(this);
    }
    else if (command == restartCommand)
    {
      // Read the first page.
      String data = book.readString(0);

      // Draw the page starting from the topmost block.
      Block topBlock = Block.createBlock(book, 0, data, 0);
      Row topRow = topBlock.getChild(0);

      // Seed the Vector with the topmost block.
      items.removeAllElements();
      items.addElement(null);
      items.addElement(topRow);

      // Fix up the page layout.
      layoutItems();

      // Reset initial book scroll offset.
      scrollOffset = 0;
      
      // Initialize the buffer.
      drawItems(1);
      selectFirstLink();
      updateScrollbar();
    }
    else if (command == lastCommand)
    {
      items.removeAllElements();

      Block bottomBlock;
      int pageCount = book.offsets.length;
      String stored = book.readString(pageCount - 1);
      
      // Create the bottom Composite Block.
      bottomBlock =
        Block.createBlock(book, pageCount - 1,
                          stored, stored.length() - 2);
      bottomRow = bottomBlock.getChild(bottomBlock.childCount() - 1);

      // Seed the vector with the bottom blocks.           
      int currentCapacity = 0;

      // Rows are collected upward from the last one until they cover contentHeight; the topmost
      // collected row ends at index 0 and is treated as the hidden row above the screen.
      while (bottomRow != null)
      {
        if (currentCapacity < App.contentHeight) {
          items.insertElementAt(bottomRow, 0);
          currentCapacity += bottomRow.getHeight();
          bottomRow = bottomRow.previousItem();
        }
        else
        {
          break;
        }          
      }

      // Fix up the page layout.
      layoutItems();

      // Reset initial Book offset.
      scrollOffset = 0;
      
      // Initialize the buffer.
      drawItems(1);
      selectLastLink();
      updateScrollbar();
    }
  }

  protected final void keyPressed(int keycode)
  {
    int action = getGameAction(keycode);

    // Down first moves the selection to the next fully visible link; only if there is none does
    // the page scroll.
    if (action == DOWN) // Down-scroll.
    {
      boolean changed = false;

      if (selectedLink != null) 
      // There is the selected object on the screen.
      {
        // Try to go to the next link.
        int currentHeight = 0;
        int count = items.size();
        Row row;
        
        // Get to the currently selected Composite block.
        int i = 1;
        
        // Relies on the selected link always owning a row in items, which the selection methods
        // keep true.
        while (true)
        {
          row = (Row) items.elementAt(i);

          if (row.getOwner() == selectedLink)
          {
            // Selected item found.
            break;
          }

          currentHeight += row.getHeight();
          i++;
        }
        
        Block lastLink = null;
        
        while (true)
        {
          row = (Row) items.elementAt(i);
          int height = row.getHeight();
          
          // A link whose row would cross the bottom edge is not taken.
          if (currentHeight + height > App.contentHeight)
          {
            // Reached 'out of visibility' zone.
            break;
          }
          else
          {
            Block link = row.getOwner();
            
            // Rows of the selected link itself are skipped, so a multi-row link is passed over as
            // a whole.
            if (link != selectedLink && link.isLarge())
            {
              // Take current link.
              lastLink = link;
              break;
            }
          }
              
          currentHeight += height;

          if (++i == count)
          {
            // Reached the end of the Vector.
            break;
          }
        }
        
        if (lastLink != null)
        {
          changed = true;
          setSelectedLink(lastLink);
        }
      }

      if (!changed && canScrollDown)
      // Scroll down on one row.
      {
        // Release top item.
        items.removeElementAt(0);

        // Draw the rows starting from the new top item.
        Row row = (Row) items.firstElement();
        scrollOffset = 0;
        drawItems(0);

        // Scroll further to the next row and repaint the book page.
        scrollBy(1, row.getHeight());
      
        // Update layout.
        layoutItems();

        // The selection is kept only while still visible; otherwise the first visible link is
        // taken.
        if (!isSelectedVisible())
        {
          selectFirstLink();
        }

        // Update the book scrollbar.
        updateScrollbar();
      }
    }
    else if (action == UP)  // Up-scroll.
    {
      boolean changed = false;

      if (selectedLink != null) 
      // There is the selected object on the screen.
      {
        // Try to go to the previous link.
        int currentHeight = 0;
        int count = items.size();
        Row row;
        
        // Get to the top link.
        int i = 1;
        
        Block lastLink = null;
        
        // Walks visible rows top down, remembering the last link met before the selected one.
        while (true)
        {
          row = (Row) items.elementAt(i++);
          int height = row.getHeight();
          
          if (currentHeight + height > App.contentHeight)
          {
            // Reached 'out of visibility' zone.
            break;
          }
          else
          {
            Block link = row.getOwner();
            
            if (link == selectedLink)
            {
              // Got to the current selected link.
              break;
            }
            else if (link.isLarge())
            {
              // Take current link.
              lastLink = link;
            }
          }
              
          currentHeight += height;

          if (i == count)
          {
            // Reached the end of the Vector.
            break;
          }
        }
        
        // Now take the Composite Block.
        if (lastLink != null)
        {
          changed = true;
          setSelectedLink(lastLink);
        }
      }

      if (!changed && canScrollUp)
      {
        // Scroll top row out.
        Row row = (Row) items.firstElement();
        // Inserting null makes the former hidden row the first visible one. The buffer is drawn
        // from it with scrollOffset at its height, so the view starts unchanged and slides up to
        // 0.
        items.insertElementAt(null, 0);
        scrollOffset = row.getHeight();
        drawItems(1);
      
        // Scroll further to the previous Row and repaint the book page.
        scrollBy(-1, scrollOffset);

        // Update the layout.
        layoutItems();

        // The selection is kept only while still visible; otherwise the last visible link is
        // taken.
        if (!isSelectedVisible())
        {
          selectLastLink();
        }

        // Update the book scrollbar.
        updateScrollbar();
      }
    }
    else if (action == LEFT) // Page up.
    {
      if (canScrollUp)
      {
        int currentHeight = 0;
        Row row = (Row) items.elementAt(0);

        while (true)
        {
          // Rows above are added while they fit; the one that does not fit, or null at the start
          // of the book, stays at index 0 as the hidden row.
          if (row == null ||
              currentHeight + row.getHeight() > App.contentHeight)
          {
            break;
          }

          currentHeight += row.getHeight();
          row = row.previousItem();
          items.insertElementAt(row, 0);
        }

        // Fix up the new layout.
        layoutItems();

        // Reset initial book scroll offset.
        scrollOffset = 0;

        // Initialize the buffer.
        drawItems(1);
        selectLastLink();

        // Update the book scrollbar.
        updateScrollbar();
      }
    }
    else if (action == RIGHT) // Page down.
    {
      if (canScrollDown)
      {
        // The last fully visible row becomes the hidden row, so the next page starts right after
        // it.
        Row row = findBottomItem();

        // Scroll just the bottom-visible Row.
        items.removeAllElements();

        // Fix up the new layout.
        items.addElement(row);
        items.addElement(row.nextItem());
        layoutItems();

        // Reset initial book scroll offset.
        scrollOffset = 0;
      
        // Initialize the buffer.
        drawItems(1);
        selectFirstLink();

        // Update the book scrollbar.
        updateScrollbar();
      }
    }

    else if (action == FIRE)
    {
      if (selectedLink != null)
      {
        selectedLink.openViewer(this);
      }
    }
  }

  protected final void keyRepeated(int keycode)
  {
    // Held keys repeat the press, so scrolling continues.
    keyPressed(keycode);
  }

  /**
   * Fills the list of rows so that it covers the screen height plus the
   * first visible row, drops surplus rows below the screen and updates
   * the scroll availability flags.
   */
  private final void layoutItems()
  {
    Row currentRow = (Row) items.elementAt(1);
    Row previous;
    Row next;

    // Check for previous availability.
    canScrollUp = true;

    // Only a null first element is resolved; a non-null one is kept and canScrollUp stays true.
    if (items.elementAt(0) == null)
    {
      previous = currentRow.previousItem();
      items.setElementAt(previous, 0);
      canScrollUp = previous != null;
    }

    // Rows must cover the screen plus the first visible row, so a one-row scroll down has a row to
    // reveal: 300-pixel content and a 20-pixel first row need 320.
    int initialHeight = App.contentHeight + currentRow.getHeight();
    int currentHeight = 0;
    int size = items.size();

    for (int i = 1; i < size; i++)
    {
      currentHeight += ((Row) items.elementAt(i)).getHeight();
    }

    // Drop out the useless items below the screen.
    int tempHeight;

    // Surplus rows are dropped from the end while the rest still reach the target; at least one
    // visible row always stays.
    while (size > 2 &&
           (tempHeight = currentHeight - ((Row) items.lastElement()).
            getHeight()) >= initialHeight)
    {
      currentHeight = tempHeight;
      items.setSize(--size);
    }

    // Create the rest of the page.
    while (currentHeight < initialHeight)
    {
      next = ((Row) items.lastElement()).nextItem();

      // At the end of the book the layout may stop short of the target.
      if (next == null)
      {
        // This completes the layout.
        break;
      }
      
      currentHeight += next.getHeight();
      items.addElement(next);
      size++;
    }

    // Check for next availability.
    canScrollDown = currentHeight > App.contentHeight && size > 2;
  }

  /**
   * Paints visible lines of a book page into the book page buffer.
   * @param begin  the first key into the vector of rows to paint visible ones from.
   */
  private final void drawItems(int begin)
  {
    Graphics g = buffer.getGraphics();

    // Paint the book page background.
    g.setColor(book.backgroundColor);
    // The whole buffer is cleared each time; rows are painted from begin at y 0.
    g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

    Row row;
    int yOffset = 0;
    int size = items.size();

    for (int i = begin; i < size; i++)
    {
      row = (Row) items.elementAt(i);
      row.paintLine(g, yOffset);
      yOffset += row.getHeight();      
    }
  }

  /**
   * Animates scrolling by the specified number of steps.
   * @param scrollChange   an amount by which the scroll offset changes on each step.
   * @param scrollRows     a number of steps to scroll.
   */
  private final void scrollBy(int scrollChange, int scrollRows)
  {
    // One repaint per pixel, forced through serviceRepaints, animates the scroll; steps equal
    // pixels.
    while (scrollRows-- != 0)
    {
      scrollOffset += scrollChange;
      repaint();
      serviceRepaints();
    }
  }

  /**
   * Make the specified link an item to be selected.
   * @param selectedBlock a block to be selected.
   */
  private final void setSelectedLink(Block selectedBlock)
  {
    if (selectedBlock == selectedLink)
    {
      // The specified link is the current selected link.
      return;
    }

    // The open command is present exactly while a link is selected.
    if (selectedLink == null && selectedBlock != null)
    {
      // Add an 'open' command to the display list.
      addCommand(openCommand);
    }
    else if (selectedLink != null && selectedBlock == null)
    {
      // Remove the 'open' command from the display list.
      removeCommand(openCommand);
    }

    // Reset the current selection flag.
    if (selectedLink != null)
    {
      selectedLink.setSelected(false);
    }

    // Set the new selected link.
    selectedLink = selectedBlock;

    if (selectedLink != null)
    {
      // Update the new selection flag state.
      selectedLink.setSelected(true);
    }
    
    // Redraw book page with the new selection.
    scrollOffset = 0;
    // This resets scrollOffset to 0, so it must not run in the middle of a scroll animation.
    drawItems(1);
    repaint();
  }

  /**
   * Selects the top fully visible link if there is one.
   */
  private final void selectFirstLink()
  {
    int currentHeight = 0;
    int count = items.size();
    Row row;
    Block firstLink = null;

    // Picks the first large owner among fully visible rows; a null result deselects and removes
    // the open command.
    for (int i = 1; true; i++)
    {
      row = (Row) items.elementAt(i);
      int newHeight = currentHeight + row.getHeight();

      if (newHeight > App.contentHeight)
      {
        // Done with the top block.
        break;
      }

      Block link = row.getOwner();

      if (link.isLarge())      
      {
        // Take current link.
        firstLink = link;
        break;
      }

      currentHeight = newHeight;

      if (i + 1 == count)
      {
        break;
      }
    }

    setSelectedLink(firstLink);
  }

  /**
   * Selects the bottom fully visible link if there is one.
   */
  private final void selectLastLink()
  {
    int currentHeight = 0;
    int count = items.size();
    Row row;
    Block lastLink = null;
    
    // Get to the last link.
    for (int i = 1; true; i++)
    {
      // Keeps the last large owner among fully visible rows.
      row = (Row) items.elementAt(i);
      int newHeight = currentHeight + row.getHeight();

      if (newHeight > App.contentHeight)
      {
        // Done with the bottom block.
        break;
      }

      Block link = row.getOwner();

      if (link.isLarge())      
      {
        // Take current link.
        lastLink = link;
      }

      currentHeight = newHeight;

      if (i + 1 == count)
      {
        break;
      }
    }

    setSelectedLink(lastLink);
  }

  /**
   * Checks whether the selected Composite block if there is one is completely displayed.
   * @return <code>true</code> if the selected block is fully visible; <code>false</code>, otherwise.
   */
  private final boolean isSelectedVisible()
  {
    if (selectedLink == null)
    {
      // Either a deselection was intended, or it never was selected.
      return false;
    }

    int currentHeight = 0;
    int count = items.size();
    Row currentRow;

    for (int i = 1; true; i++)
    {
      currentRow = (Row) items.elementAt(i);
      int newHeight = currentHeight + currentRow.getHeight();

      if (newHeight > App.contentHeight)
      {
        // Selected block is not on screen.
        break;
      }

      // One fully visible row suffices, so a link cut off at the bottom still counts as visible.
      if (selectedLink == currentRow.getOwner())
      {
        // The selected link is visible.
        return true;
      }

      currentHeight = newHeight;

      if (i + 1 == count)
      {
        // Reached the end of the rows to be tested.
        break;
      }
    }

    return false;
  }

  /**
   * Determines the bottom visible row of the book page.
   */
  private final Row findBottomItem()
  {
    Row previousRow;
    int currentHeight = 0;
    int count = items.size();
    Row currentRow = (Row) items.firstElement();

    for (int i = 1; true; i++)
    {
      previousRow = currentRow;
      currentRow = (Row) items.elementAt(i);
      int newHeight = currentHeight + currentRow.getHeight();

      // If even the first visible row does not fit, element 0, the hidden row above, is returned.
      if (newHeight > App.contentHeight)
      {
        // The row is not fully visible.
        return previousRow;
      }

      currentHeight = newHeight;

      if (i + 1 == count)
      {
        break;
      }
    }

    return currentRow;
  }

  private final void updateScrollbar()
  {
    Row r = (Row) items.elementAt(1);
    Block b = r.getOwner();

    // The row's text offset is estimated by spreading the block's range chunkIndex to getEnd()
    // evenly over its rows: chunkIndex 100, end 400, 3 rows, row 1 gives 200. The page offset is
    // added below.
    int startOffset = b.chunkIndex +
                   (b.getEnd() - b.chunkIndex) *
                   r.getIndex() / b.childCount();

    startOffset += book.offsets[b.pageIndex];

    // Obtain the visible block offset.
    r = findBottomItem();
    b = r.getOwner();

    // The end uses index + 1, the boundary after the bottom row.
    int endOffset = b.chunkIndex + (b.getEnd() - b.chunkIndex) *
                (r.getIndex() + 1) / b.childCount();

    endOffset += book.offsets[b.pageIndex];

    // remaining is the total minus the visible span, so the thumb reaches 400 when the start
    // reaches it: total 1000, visible 200 to 500 gives 700, and 200 * 400 / 700 = 114.
    int remaining = book.totalLength - endOffset + startOffset;

    scrollPosition = 0;
    // When everything fits, remaining is 0 or less and the thumb stays at the top.
    if (remaining > 0)
    {
        scrollPosition = startOffset * 400 / remaining;
    }

    repaint();
  }
}
