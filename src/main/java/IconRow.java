/*
 * Paints one row of an icon followed by a one-line label, and underlines the label in the book's
 * selection color whenever the owning block reports itself selected.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconRow extends Row
{
	private String label;
	private Image icon;
	private int color;
	private int fontStyle;
	/**
	 * Field initializers run after super() and before the constructor body, so addHeight below
	 * already sees this value, e.g. lineHeight 10 gives 12.
	 */
	private int rowHeight = Math.max( App.lineHeight, 12 );

	public IconRow( final Block parent, final int index, final Image icon, final int fontStyle, final int color, final String label )
	{
		super( parent, index );
		this.addHeight( this.rowHeight );
		this.icon = icon;
		this.fontStyle = fontStyle;
		this.color = color;
		this.label = label;
	}

	/**
	 * The icon is vertically centered on the row, and the label starts at x 19 and moves down by
	 * half of rowHeight minus lineHeight, e.g. 1 pixel for 12 and 10.
	 */
	public final void paintLine( final Graphics g, final int y )
	{
		// paint icon
		g.drawImage( this.icon, 1, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT );

		if( this.owner.isSelected() )
		{
			// selected: underlined font
			g.setFont( App.fontFor( this.fontStyle | 8 ) );
			g.setColor( this.owner.getBook().selectionColor );
		}
		else
		{
			g.setFont( App.fontFor( this.fontStyle ) );
			g.setColor( this.color );
		}

		// paint label
		g.drawString( this.label, 19, y + ( this.rowHeight - App.lineHeight ) / 2, Graphics.TOP | Graphics.LEFT );
	}
} // end IconRow
