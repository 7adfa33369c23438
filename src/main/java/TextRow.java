/*
 * Draws one wrapped row of a styled text block. StyledBlock computes the row's start offset in the
 * owner text, its opening font and color codes, its width and its baseline. Painting walks from
 * the start to the next row's start or the block end, draws each run between control characters
 * and applies font and color changes where they occur.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRow extends Row
{
	private int startIndex;
	private int fontCode;
	private int colorCode;
	private int lineWidth;
	private int baseline;

	public TextRow
	(
		final Block parent, final int index, final int contentIndex,
		final int fontCode, final int colorCode,
		final int lineWidth, final int height, final int baseline
	)
	{
		super( parent, index );
		this.addHeight( height );
		this.startIndex = contentIndex;
		this.fontCode = fontCode;
		this.colorCode = colorCode;
		this.lineWidth = lineWidth;
		this.baseline = baseline;
	}

	public final void paintLine( final Graphics g, final int y )
	{
		// block types 4 and 5 are right aligned, 6 and 7 centered
		final int align = this.owner.getType();
		int x = 0;
		// Example: contentWidth 120 and lineWidth 80 give x 40 when right aligned and 20 when
		// centered; type 4 and type 5 differ only by the multi-row bit StyledBlock sets.
		if( align == 4 || align == 5 )
		{
			x = App.contentWidth - this.lineWidth;
		}
		else if( align == 6 || align == 7 )
		{
			x = ( App.contentWidth - this.lineWidth ) / 2;
		}

		// The row's baseline, matching the BASELINE anchor used below.
		int baselineY = y + this.baseline;

		int currChunk = this.startIndex;
		int nextRowIndex = this.index + 1;
		// The cast relies on every child of the owner being a TextRow, which StyledBlock ensures.
		int endIndex = ( nextRowIndex < this.owner.childCount() ) ? (( TextRow )this.owner.getChild( nextRowIndex )).startIndex : this.owner.getEnd();

		// start paint
		Font currentFont = App.fontFor( this.fontCode );
		g.setFont( currentFont );

		g.setColor( App.colorFor( this.colorCode ) );

		final String text = this.owner.text;
		char ch = text.charAt( currChunk );
		while( currChunk < endIndex )
		{
			// A run stops at the row end or at any character below space, such as the style codes
			// handled below.
			int fragmentStart = currChunk; // characters
			// break strings at special characters
			for( ; currChunk < endIndex && ch >= ' '; currChunk++, ch = text.charAt( currChunk ) ) {}

			// paint string
			g.drawSubstring( text, fragmentStart, currChunk - fragmentStart, x, baselineY, Graphics.BASELINE | Graphics.LEFT );
			// x advances by the run's width in the current font, so the next run continues right
			// after it.
			x += currentFont.substringWidth( text, fragmentStart, currChunk - fragmentStart );

			if( currChunk >= endIndex )
			{
				break;
			}

			if( ch == '\u001d' )
			{ // change font
				currChunk++;
				currentFont = App.fontFor( text.charAt( currChunk ) );
				g.setFont( currentFont );
				currChunk++;
				ch = text.charAt( currChunk );
			}
			else if( ch == '\u001e' )
			{ // change color
				currChunk++;
				g.setColor( App.colorFor( text.charAt( currChunk ) ) );
				currChunk++;
				ch = text.charAt( currChunk );
			}
			else if( ch == '\u001f' )
			{ // change both font and color
				// change font
				currChunk++;
				currentFont = App.fontFor( text.charAt( currChunk ) );
				g.setFont( currentFont );
				// change color
				currChunk++;
				g.setColor( App.colorFor( text.charAt( currChunk ) ) );
				currChunk++;
				ch = text.charAt( currChunk );
			}
		}
	} // end paint

} // end TextRow
