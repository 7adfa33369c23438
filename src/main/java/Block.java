import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
* Block of page content. Created by its type character as
* StyledBlock, ImageBlock or ControlBlock.
*/
public class Block
{
	protected int type, end;
	protected Book book;
	int chunkIndex;
	int pageIndex;
	String text;
	protected Vector children = new Vector( 20, 80 );

	protected Block( final int type, final Book book, final int page, final String text, final int pos )
	{
		this.type = type;
		this.book = book;
		this.pageIndex = page;
		this.text = text;
		this.chunkIndex = pos;
		this.end = pos;
	}

	public final int getType()
	{
		return this.type;
	}

	public final Book getBook()
	{
		return this.book;
	}

	public final int getEnd()
	{
		return this.end;
	}

	public final int childCount()
	{
		return this.children.size();
	}

	public final Row getChild( final int index )
	{
		return ( Row ) this.children.elementAt( index );
	}

	public final Block getPrevious()
	{
		if( this.chunkIndex > 0 )
		{
			return Block.createBlock( this.book, this.pageIndex, this.text, this.chunkIndex - 1 );
		}
		if( this.pageIndex == 0 )
		{
			return null;
		}
		final int page = this.pageIndex - 1;
		final String s = this.book.readString( page );
		return Block.createBlock( this.book, page, s, s.length() - 2 );
	}

	public final Block getNext()
	{
		if( this.text.charAt( this.end ) == '\u0001' )
		{
			final int page = this.pageIndex + 1;
			if( page >= this.book.offsets.length )
			{
				return null;
			}
			final String s = this.book.readString( page );
			return Block.createBlock( this.book, page, s, 0 );
		}
		return Block.createBlock( this.book, this.pageIndex, this.text, this.end );
	}

	public boolean isLarge()
	{
		return false;
	}

	public boolean isSelected()
	{
		return false;
	}

	public void setSelected( final boolean selected ) {}

	public boolean openViewer( final Displayable returnScreen )
	{
		return true;
	}

	public static final Block createBlock( final Book book, final int page, final String text, final int pos )
	{
		int i = pos;

		// find last block type marker
		while( i > 0 && text.charAt( i ) > '\f' )
		{
			i--;
		}

		final char blockType = text.charAt( i );
		Block block;
		if( blockType >= '\u0002' && blockType <= '\u0007' )
		{
			block = new StyledBlock( blockType, book, page, text, i );
		}
		else if( blockType == '\b' )
		{
			block = new ImageBlock( blockType, book, page, text, i );
		}
		else
		{
			block = new ControlBlock( blockType, book, page, text, i );
		}

		// Character after this block, continuing on the next page at a page end.
		char nextChar = text.charAt( block.end );
		if( nextChar == '\u0001' )
		{
			if( page + 1 < book.offsets.length )
			{
				final String s = book.readString( page + 1 );
				nextChar = s.charAt( 0 );
			}
		}

		if( nextChar != '\u0001'
				&& nextChar != '\u0003'
				&& nextChar != '\u0007'
				&& nextChar != '\u0005' )
		{
			block.getChild( block.children.size() - 1 ).addHeight( ( App.lineHeight << 1 ) / 5 );
		}
		return block;

	}

} // end Block
