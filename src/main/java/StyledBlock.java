import javax.microedition.lcdui.Font;

public final class StyledBlock extends Block
{
	public StyledBlock( final int type, final Book book, final int page, final String text, final int pos )
	{
		// The type is the block type character; bit 0 is later set to mark more than one row,
		// which TextRow reads for alignment.
		super( type, book, page, text, pos );

		// Layout: type, font code, color code, then text up to the next character at or below
		// '\f'.
		int currChunk = pos + 1;

		final int rowHeight = App.lineHeight;

		// font and color at the start of the current row
		char lineFontCode = text.charAt( currChunk++ );
		char lineColorCode = text.charAt( currChunk++ );
		int newStart = currChunk;
		int lineWidth = 0;
		int lineHeight = rowHeight;
		int lineBaseline = 0;
		// font and color at the current position
		char currFontCode = lineFontCode;
		Font currentFont = App.fontFor( lineFontCode );
		char currColorCode = lineColorCode;
		// spaces after the last segment of the row
		int lineSpaceWidth = 0;
		int lineSpaceHeight = rowHeight;
		int lineSpaceBaseline = 0;

		char ch = text.charAt( currChunk );
		while( ch > '\f' )
		{
			// collect segment data: a word and the spaces after it
			final int startIndex = currChunk;
			final char segFontCode = currFontCode;
			final char segColorCode = currColorCode;
			int segWidth = 0;
			// Heights start at rowHeight, so no row is shorter than App.lineHeight.
			int segHeight = rowHeight;
			int segBaseline = 0;

			// get word (non spaces)
			while( ch > '\f' && ch != ' ' )
			{
				// handled here are control characters inside word
				final int fragmentStart = currChunk;
				// Stops at a space, a control code or the terminator, since all are at or below '
				// '.
				for( ; ch > ' '; ch = text.charAt( currChunk ) )
				{
					currChunk++;
				}
				// add word segment width
				final int currHeight = currentFont.getHeight();
				final int currentBaseline = currentFont.getBaselinePosition();
				if( currHeight > segHeight )
				{
					segHeight = currHeight;
				}
				segWidth += currentFont.substringWidth( text, fragmentStart, currChunk - fragmentStart );
				if( currentBaseline > segBaseline )
				{
					segBaseline = currentBaseline;
				}
				// check if there are control characters
				if( ch == '\u001d' )
				{ // change font
					currChunk++;
					currentFont = App.fontFor( currFontCode = text.charAt( currChunk ) );
					currChunk++;
					ch = text.charAt( currChunk );
				}
				else if( ch == '\u001e' )
				{ // change color
					currChunk++;
					currColorCode = text.charAt( currChunk );
					currChunk++;
					ch = text.charAt( currChunk );
				}
				else if( ch == '\u001f' )
				{ // change both font and color
					currChunk++;
					// change font
					currentFont = App.fontFor( currFontCode = text.charAt( currChunk ) );
					currChunk++;
					// change color
					currColorCode = text.charAt( currChunk );
					currChunk++;
					ch = text.charAt( currChunk );
				}
			}

			// segment spaces data
			int segSpaceWidth = 0;
			int segSpaceHeight = rowHeight;
			int segSpaceBaseline = 0;

			while( ch == ' ' )
			{
				final int spaceStart = currChunk;
				for( ; ch == ' '; ch = text.charAt( currChunk ) )
				{
					currChunk++;
				}
				// add width of space on current segment
				final int currHeight = currentFont.getHeight();
				final int currentBaseline = currentFont.getBaselinePosition();
				if( currHeight > segSpaceHeight )
				{
					segSpaceHeight = currHeight;
				}
				segSpaceWidth += currentFont.substringWidth( text, spaceStart, currChunk - spaceStart );
				if( currentBaseline > segSpaceBaseline )
				{
					segSpaceBaseline = currentBaseline;
				}
				if( text.charAt( currChunk ) <= '\f' )
				{
					// End of text.
					break;
				}
				if( ch == '\u001d' )
				{ // change font
					currChunk++;
					currentFont = App.fontFor( currFontCode = text.charAt( currChunk ) );
					currChunk++;
					ch = text.charAt( currChunk );
				}
				else if( ch == '\u001e' )
				{ // change color
					currChunk++;
					currColorCode = text.charAt( currChunk );
					currChunk++;
					ch = text.charAt( currChunk );
				}
				else if( ch == '\u001f' )
				{ // change both font and color
					currChunk++;
					// change font
					currentFont = App.fontFor( currFontCode = text.charAt( currChunk ) );
					currChunk++;
					// change color
					currColorCode = text.charAt( currChunk );
					currChunk++;
					ch = text.charAt( currChunk );
				}
			}

			// Only the previous segment's trailing spaces count, so a line's own trailing spaces
			// never push it past contentWidth.
			final int newWidth = lineWidth + lineSpaceWidth + segWidth;
			if( newWidth <= App.contentWidth )
			{
				// Combine segments, because they fit on one line:
				lineWidth = newWidth;
				if( segHeight > lineHeight )
				{
					lineHeight = segHeight;
				}
				// Spaces between words raise the line height only once a word follows them on the
				// same line.
				if( lineSpaceHeight > lineHeight )
				{
					lineHeight = lineSpaceHeight;
				}
				lineSpaceWidth = segSpaceWidth;
				lineSpaceHeight = segSpaceHeight;
				if( segBaseline > lineBaseline )
				{
					lineBaseline = segBaseline;
				}
				if( lineSpaceBaseline > lineBaseline )
				{
					lineBaseline = lineSpaceBaseline;
				}
			}
			else if( newStart == startIndex )
			{
				// The segment alone is too wide,
				// add it to its own row anyway.
				this.children.addElement( new TextRow( this, this.children.size(), newStart, lineFontCode, lineColorCode,
						segWidth, segHeight, segBaseline ) );
				// The next row begins after this segment and its spaces, in the font and color
				// current there.
				newStart = currChunk;

				// mark that the block has more than one row
				this.type |= 1;

				lineFontCode = currFontCode;
				lineColorCode = currColorCode;
				lineWidth = 0;
				lineHeight = rowHeight;
				lineBaseline = 0;
				lineSpaceWidth = 0;
				lineSpaceHeight = rowHeight;
				lineSpaceBaseline = 0;
			}
			else
			{
				// Several segments on the line,
				// add them and start new line:
				this.children.addElement( new TextRow( this, this.children.size(), newStart, lineFontCode, lineColorCode,
						lineWidth, lineHeight, lineBaseline ) );

				// The moved segment keeps the font and color it started with, saved before its
				// codes were read.
				newStart = startIndex; // current segment starts new line

				// mark that the block has more than one row
				this.type |= 1;

				// after newline current segments become line segments.
				lineFontCode = segFontCode;
				lineColorCode = segColorCode;
				lineWidth = segWidth;
				lineHeight = segHeight;
				lineBaseline = segBaseline;
				lineSpaceWidth = segSpaceWidth;
				lineSpaceHeight = segSpaceHeight;
				lineSpaceBaseline = segSpaceBaseline;
			}
		}

		// Don't add last row if empty - unless there are no rows
		if( newStart != currChunk || this.children.size() == 0 )
		{
			// An empty block still gets one row, since Block.createBlock adjusts the last child.
			this.children.addElement( new TextRow( this, this.children.size(), newStart, lineFontCode, lineColorCode,
					lineWidth, lineHeight, lineBaseline ) );
		}

		// end points at the terminator, which Block.getNext reads to detect a page end.
		this.end = currChunk;

	}

} // end StyledBlock
