/*
 * Reads an image block's header from the book text, loads the picture from a resource and cuts it
 * into ImageSlice rows of about one line height, so an image scrolls like text. An image counts as
 * large when it is flagged and exceeds the content area less 4 pixels; it then loads resource id+1
 * for the page and opens an ImageViewer on the plain id. The selection flag lives here because
 * rows query it through their owner.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ImageBlock extends Block
{
	private boolean selected = false;
	private int imageId;
	private boolean large;

	protected ImageBlock( final int type, final Book book, final int page, final String text, final int pos )
	{
		super( type, book, page, text, pos );

		// After the type character come seven characters, each carrying 6 bits in its low bits;
		// two-character values combine as high<<6|low, giving 0 to 4095.
		int i = pos + 1;

		// <image format options><image index:2><original width:2><original height:2>
		final int options = text.charAt( i++ ) & 0x3F;
		this.imageId = ( text.charAt( i++ ) & 0x3F );
		this.imageId = ( this.imageId << 6 ) | ( text.charAt( i++ ) & 0x3F );
		int width = ( text.charAt( i++ ) & 0x3F );
		width = ( width << 6 ) | ( text.charAt( i++ ) & 0x3F );
		int height = ( text.charAt( i++ ) & 0x3F );
		height = ( height << 6 ) | ( text.charAt( i++ ) & 0x3F );

		this.large = ( ( options & 1 ) != 0 ) && ( width > App.contentWidth - 4 || height > App.contentHeight - 4 );

		Image img;
		try
		{
			img = Image.createImage( "/" + ( this.imageId + ( this.large ? 1 : 0 ) ) );
		}
		catch( final Exception e )
		{
			// A picture that is missing or can't be decoded is left out; a blank pixel stands in.
			img = Image.createImage( 1, 1 );
		}

		// The header size only decides largeness; slicing uses the loaded picture plus 4 pixels of
		// padding.
		height = img.getHeight() + 4;

		// Image divided into rows of about one line height each.
		final int rowsCount = ( height + App.lineHeight - 1 ) / App.lineHeight;
		// Example: height 34, lineHeight 10 gives rowsCount 4, rowHeight 9 and minHeight 18, so
		// the slices are 9, 9 and 16; the last slice absorbs the remainder.
		final int rowHeight = ( height + rowsCount / 2 ) / rowsCount;
		final int minHeight = rowHeight << 1;
		int pixelRow = 0;
		while( height > minHeight )
		{
			this.children.addElement( new ImageSlice( this, this.children.size(), rowHeight, img, pixelRow ) );
			pixelRow += rowHeight;
			height -= rowHeight;
		}
		this.children.addElement( new ImageSlice( this, this.children.size(), height, img, pixelRow ) );

		// end points past the seven header characters, where getNext resumes.
		this.end = i;
	}

	public final boolean isLarge()
	{
		return this.large;
	}

	public final boolean isSelected()
	{
		return this.selected;
	}

	public final void setSelected( final boolean selected )
	{
		this.selected = selected;
	}

	public final boolean openViewer( final Displayable returnScreen )
	{
		// The viewer makes itself current in its constructor, and returning true tells
		// App.openPage not to show the page.
		new ImageViewer( this.book, this.imageId );
		return true;
	}

} // end ImageBlock
