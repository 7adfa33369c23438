import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
* Includes global application variables and methods.
*/
public final class App
{
	/**
	* MIDlet storing application in MIDlet suite.
	*/
	public static OwnMIDlet midlet;
	/**
	* Display associated with midlet.
	*/
	public static Display display;
	/**
	* Current home screen.
	*/
	public static Displayable homeScreen = null;
	private static Displayable currentScreen = null;

	// Media proportions.
	/**
	* Screen width.
	*/
	public static int screenWidth;
	/**
	* Screen height.
	*/
	public static int screenHeight;
	public static int contentLeft;
	public static int contentTop;
	/**
	* Width of the content area.
	*/
	public static int contentWidth;
	/**
	* Height of the content area.
	*/
	public static int contentHeight;
	/**
	* Average line height of content.
	*/
	public static int lineHeight;
	public static int lineGap;

	/**
	* Tile image used as a background.
	*/
	public static Image tileImage;

	private static final int[] colorLevels = { 0, 85, 170, 255 };

	/**
	* Displays home screen.
	*/
	public static final void showHome()
	{
		currentScreen = null;
		if( homeScreen != null )
		{
			App.display.setCurrent( homeScreen );
		}
		else
		{
			App.midlet.quit();
		}
	}

	/**
	* Shows current screen.
	*/
	public static final void showCurrent()
	{
		if( currentScreen != null )
		{
			App.display.setCurrent( currentScreen );
		}
		else
		{
			App.showHome();
		}
	}

	/**
	* Opens content page.
	*
	* @param pageId
	*/
	public static final void openPage( final int pageId )
	{
		final Book book = new Book( pageId );

		// load first page
		final String bookText = book.readString( 0 );

		// create first block
		final Block block = Block.createBlock( book, 0, bookText, 0 );

		final PageScreen page = new PageScreen( block );

		if( book.offsets.length == 1 && block.isLarge() && bookText.charAt( block.getEnd() ) == '\u0001' )
		{
			// The book contains only a large image with no more text.
			if( block.openViewer( page ) )
			{
				// the viewer is already shown
			}
			else
			{
				currentScreen = page;
			}
		}
		else
		{
			currentScreen = page;
			App.display.setCurrent( page );
		}
	}

	/**
	* Converts font code to font object.
	* Bit 0 selects medium size, bits 1, 2 and 3 bold, italic and underlined.
	*
	* @param fontType
	*   Font code.
	* @return font for the code
	*/
	public static final Font fontFor( final int fontType )
	{
		int style = 0;
		if( ( fontType & 2 ) != 0 )
		{
			style = Font.STYLE_BOLD;
		}
		if( ( fontType & 4 ) != 0 )
		{
			style |= Font.STYLE_ITALIC;
		}
		if( ( fontType & 8 ) != 0 )
		{
			style |= Font.STYLE_UNDERLINED;
		}
		return Font.getFont( Font.FACE_PROPORTIONAL, style,
				( fontType & 1 ) != 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL );
	}

	/**
	* Converts color index to RGB color.
	*
	* @param color
	*          - color index.
	*
	* @return RGB color value
	*/
	public static final int colorFor( final int color )
	{
		return
			( colorLevels[( color >> 4 ) & 3] << 16 )
			| ( colorLevels[( color >> 2 ) & 3] << 8 )
			| colorLevels[color & 3];
	}

} // end App
