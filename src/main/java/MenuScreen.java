/*
 * Start-menu canvas that lists Strings.pages as rounded buttons and shows a window of visibleCount
 * items around the selection. The constructor picks the largest font that fits, first vertically
 * and then horizontally, and truncates names that still overflow. It also precomputes the geometry
 * that paint uses. Up and down move the selection, and fire or the select command opens the item
 * through App.openPage with its index as the page id. Exit quits the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Screen containing content menu
*/
public final class MenuScreen extends Canvas implements CommandListener
{
	/**
	 * Select is added only when there is at least one page.
	 */
	private static final Command selectCommand = new Command( Strings.openLabel, Command.OK, 0 );
	private static final Command exitCommand = new Command( Strings.exitLabel, Command.EXIT, 1 );

	// selected item index
	private int selectedIndex = 0;

	private Font font;
	private Image moreAboveIcon, moreBelowIcon;
	// item proportions
	private int left, itemWidth, itemHeight, firstY, gap, visibleCount;

	/**
	* Initializes menu proportions and variables.
	*/
	public MenuScreen()
	{
		try
		{
			// A loading failure is swallowed and the menu is still built.
			this.moreBelowIcon = Image.createImage( "/d" );
			this.moreAboveIcon = Image.createImage( "/e" );
		}
		catch( final Exception e ) {}

		final int contentsCount = Strings.pages.length;
		if( contentsCount > 0 )
		{
			this.addCommand( MenuScreen.selectCommand );
		}
		this.addCommand( MenuScreen.exitCommand );
		this.setCommandListener( this );

		final int screenWidth = this.getWidth();
		final int screenHeight = this.getHeight();

		// Try font, starting with bold:
		final Font[] fonts = {
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL )
		};

		// The vertical pass tries only the two largest fonts and leaves fontIndex at 2 if neither
		// fits. The horizontal pass then stops at index 3 at most, so plain small is used only
		// when no earlier font fits horizontally.
		int fontIndex;
		// Check if with given font menu does not exceed boundaries vertically.
		for( fontIndex = 0; fontIndex < fonts.length - 2; fontIndex++ )
		{
			font = fonts[fontIndex];
			final int fontHeight = font.getHeight();
			// An item plus its gap takes about 1.9 font heights plus 2 pixels, e.g. font 16 on a
			// 200-high screen gives (200-8)/32 = 6 items.
			final int vertical = fontHeight * 19;
			int count = ( screenHeight - fontHeight / 2 ) / ( vertical / 10 + 2 );

			if( count >= contentsCount )
			{
				break; // fits.
			}
		}

		// Check if horizontally it fits:
		for( ; fontIndex < fonts.length - 1; fontIndex++ )
		{
			font = fonts[fontIndex];
			final int h = font.getHeight();
			// Three font heights plus 2 pixels are kept for the button margins.
			final int maxWidth = screenWidth - ( h * 3 ) - 2;

			boolean fits = true;

			for( int i = 0; i < contentsCount; i++ )
			{
				final int w = font.stringWidth( Strings.pages[i] );
				if( w > maxWidth )
				{
					fits = false;
					break;
				}
			}

			if( fits )
			{
				break; // fits.
			}
		}

		font = fonts[fontIndex];
		final int fontHeight = font.getHeight();
		final int maxItemWidth = screenWidth - fontHeight * 3 - 2;
		int w = 0;
		for( int i = 0; i < contentsCount; i++ )
		{
			String string = Strings.pages[i];
			int stringWidth = font.stringWidth( string );

			while( stringWidth > maxItemWidth )
			{ // it does not fit.

				// Each pass drops four characters and appends "...", a net cut of one character,
				// e.g. "Chapter" becomes "Cha...".
				string = string.substring( 0, string.length() - 4 ) + "...";

				stringWidth = font.stringWidth( string );
			}
			// Truncated names are written back into the shared Strings.pages, so later reads,
			// including paint, see them.
			Strings.pages[i] = string;

			if( w < stringWidth )
			{ // selects maximum width
				w = stringWidth;
			}
		}

		// Width is the widest name plus two font heights plus 2, at least 34, and the column is
		// centered horizontally.
		this.itemWidth = w + ( fontHeight << 1 ) + 2;
		if( this.itemWidth < 34 )
		{
			this.itemWidth = 34;
		}
		this.left = ( screenWidth - this.itemWidth ) / 2;

		// Example with font 16: itemHeight 24 and gap 8, and a 200-high screen gives visibleCount
		// 192/32 = 6.
		this.itemHeight = fontHeight * 14 / 10 + 2;
		this.gap = fontHeight / 2;
		this.visibleCount = ( screenHeight - this.gap ) / ( this.itemHeight + this.gap );
		if( this.visibleCount > contentsCount )
		{
			this.visibleCount = contentsCount;
		}

		// Centers the visible stack, e.g. 6 items filling 192 of 200 pixels give firstY
		// (200-192-8)/2+8 = 8.
		this.firstY = ( screenHeight - ( ( this.visibleCount * ( this.itemHeight + this.gap ) ) ) - this.gap ) / 2 + this.gap;
	}

	public final void commandAction( final Command command, final Displayable displayable )
	{
		if( command == MenuScreen.exitCommand )
		{
			App.midlet.quit();
		}
		else if( command == MenuScreen.selectCommand )
		{
			App.openPage( this.selectedIndex );
		}
	}

	/**
	* Repaints the screen.
	*/
	protected final void paint( final Graphics g )
	{
		final int screenWidth = this.getWidth();
		final int screenHeight = this.getHeight();
		final int count = Strings.pages.length;

		// Tiles the background over the whole screen, so App.tileImage must be set before the
		// first paint.
		for( int y = 0; y < screenHeight; y += App.tileImage.getHeight() )
		{
			for( int x = 0; x < screenWidth; x += App.tileImage.getWidth() )
			{
				g.drawImage( App.tileImage, x, y, Graphics.TOP | Graphics.LEFT );
			}
		}

		g.setFont( this.font );

		final int centerX = screenWidth / 2;
		final int textOffset = this.font.getHeight() / 5 + 1;
		int y = this.firstY;
		// The window starts half a window above the selection and is clamped to the list. For
		// example, 10 items, 6 visible and selection 9 give 6, clamped to 4, showing items 4 to 9.
		int index = this.selectedIndex - this.visibleCount / 2;
		if( index < 0 )
		{
			index = 0;
		}
		if( index > count - this.visibleCount )
		{
			index = count - this.visibleCount;
		}

		for( int row = 0; row < this.visibleCount; row++, index++ )
		{
			if( index == this.selectedIndex ) // current item
			{
				g.setColor( 0x8800 );
				g.fillRoundRect( this.left, y, this.itemWidth, this.itemHeight, 6, 6 );
				g.setColor( 0xffffff );
				g.drawRoundRect( this.left, y, this.itemWidth - 1, this.itemHeight - 1, 6, 6 );
				g.drawString( Strings.pages[index], centerX, y + textOffset, Graphics.TOP | Graphics.HCENTER );
			}
			else // non-current item
			{
				g.setColor( 0xfb991d );
				g.fillRoundRect( this.left, y, this.itemWidth, this.itemHeight, 6, 6 );
				g.setColor( 0x880000 );
				g.drawRoundRect( this.left, y, this.itemWidth - 1, this.itemHeight - 1, 6, 6 );
				// A hidden item below replaces the last row's name with an arrow icon, and a
				// hidden item above does the same for the first row. The selected row always shows
				// its name.
				if( row == this.visibleCount - 1 && index != count - 1 )
				{
					// draw "more below" icon
					g.drawImage( this.moreBelowIcon, centerX, y + this.itemHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
				}
				else if( row == 0 && index != 0 )
				{
					// draw "more above" icon
					g.drawImage( this.moreAboveIcon, centerX, y + this.itemHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
				}
				else
				{
					g.drawString( Strings.pages[index], centerX, y + textOffset, Graphics.TOP | Graphics.HCENTER );
				}
			}

			y += this.itemHeight + this.gap;
		}
	} // end paint

	/**
	* Called when key is pressed
	*
	* @param keyCode
	*/
	protected final void keyPressed( final int keyCode )
	{
		final int key = this.getGameAction( keyCode );
		// The selection stays within 0 and the last page index.
		if( key == Canvas.DOWN && this.selectedIndex < Strings.pages.length - 1 )
		{
			this.selectedIndex++;
			this.repaint();
		}
		else if( key == Canvas.UP && this.selectedIndex != 0 )
		{
			this.selectedIndex--;
			this.repaint();
		}
		else if( key == Canvas.FIRE && Strings.pages.length > 0 )
		{
			App.openPage( this.selectedIndex );
		}
	}

	protected final void keyRepeated( final int keyCode )
	{
		this.keyPressed( keyCode );
	}

} // end MenuScreen
