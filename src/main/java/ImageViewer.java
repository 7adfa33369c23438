/*
 * Full-screen canvas that shows one resource picture, centered on any axis where it fits and
 * scrolled with the arrow keys where it does not. The constructor takes colors from the book,
 * decides which axes scroll, sets the start offsets and step size, and makes itself current. paint
 * draws the image shifted by the offsets, then 2-pixel scrollbars with a 1-pixel background gap.
 * The back command and the fire key both return through App.showCurrent.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Image viewer.
*/
public final class ImageViewer extends Canvas implements CommandListener
{
	private static final Command backCommand = new Command( Strings.exitLabel, Command.BACK, 1 );

	private Image image;
	/**
	 * An offset is the image pixel at the screen's top-left corner; it is negative when a smaller
	 * image is centered.
	 */
	private int offsetX = 0, offsetY = 0;
	private boolean scrollableX, scrollableY;
	private int background, scrollbarColor, thumbColor, scrollStep;

	public ImageViewer( final Book book, final int imageID )
	{
		try
		{
			this.image = Image.createImage( "/" + imageID );
		}
		catch( final Exception e )
		{
			// A picture that is missing or can't be decoded is left out; a blank pixel stands in.
			this.image = Image.createImage( 1, 1 );
		}

		this.background = book.backgroundColor;
		this.scrollbarColor = book.scrollTrackColor;
		this.thumbColor = book.scrollThumbColor;

		// An axis scrolls when the image plus a 3-pixel scrollbar strip exceeds the screen.
		this.scrollableX = this.image.getWidth() + 3 > App.screenWidth;
		this.scrollableY = this.image.getHeight() + 3 > App.screenHeight;

		if( !this.scrollableX )
		{
			// Example: a 128-wide screen with a 100-wide image and a vertical bar gives -(25)/2 =
			// -12, so the image is drawn at x 12.
			this.offsetX = -( App.screenWidth - this.image.getWidth() - ( this.scrollableY ? 3 : 0 ) ) / 2;
		}
		if( !this.scrollableY )
		{
			this.offsetY = -( App.screenHeight - this.image.getHeight() - ( this.scrollableX ? 3 : 0 ) ) / 2;
		}
		// The step is a tenth of the smaller screen side, e.g. 12 on a 128x160 screen.
		this.scrollStep = App.screenWidth / 10;
		final int step = App.screenHeight / 10;
		if( this.scrollStep > step )
		{
			this.scrollStep = step;
		}

		this.addCommand( ImageViewer.backCommand );
		this.setCommandListener( this );

		App.display.setCurrent( this );
	}

	protected final void paint( final Graphics g )
	{
		// clear background
		g.setColor( this.background );
		g.fillRect( 0, 0, App.screenWidth, App.screenHeight );

		// paint image
		g.drawImage( this.image, -this.offsetX, -this.offsetY, Graphics.TOP | Graphics.LEFT );

		// paint scrollbars
		if( this.scrollableX )
		{
			g.setColor( this.background );
			g.fillRect( 0, App.screenHeight - 3, App.screenWidth, 1 );
			g.setColor( this.scrollbarColor );
			g.fillRect( 0, App.screenHeight - 2, App.screenWidth, 2 );
			// Thumb ends are the visible span scaled by (screenWidth-3)/imageWidth, e.g. screen
			// 128, image 250, offset 0 and no vertical bar give 0 to 64.
			final int startX = ( App.screenWidth - 3 ) * this.offsetX / this.image.getWidth();
			final int endX = ( App.screenWidth - 3 ) * ( this.offsetX + App.screenWidth - ( this.scrollableY ? 3 : 0 ) ) / this.image.getWidth();
			g.setColor( this.thumbColor );
			g.fillRect( startX, App.screenHeight - 2, endX - startX, 2 );
		}
		if( this.scrollableY )
		{
			g.setColor( this.background );
			g.fillRect( App.screenWidth - 3, 0, 1, App.screenHeight );
			g.setColor( this.scrollbarColor );
			g.fillRect( App.screenWidth - 2, 0, 2, App.screenHeight );
			final int startY = ( App.screenHeight - 3 ) * this.offsetY / this.image.getHeight();
			final int endY = ( App.screenHeight - 3 ) * ( this.offsetY + App.screenHeight - ( this.scrollableX ? 3 : 0 ) ) / this.image.getHeight();
			g.setColor( this.thumbColor );
			g.fillRect( App.screenWidth - 2, startY, 2, endY - startY );
		}
		// Fills the corner square so the two bars meet cleanly.
		if( this.scrollableX || this.scrollableY )
		{
			g.setColor( this.background );
			g.fillRect( App.screenWidth - 3, App.screenHeight - 3, 3, 3 );
			g.setColor( this.scrollbarColor );
			g.fillRect( App.screenWidth - 2, App.screenHeight - 2, 2, 2 );
		}
	}

	public final void commandAction( final Command c, final Displayable d )
	{
		if( c == ImageViewer.backCommand )
		{
			App.showCurrent();
		}
	}

	protected final void keyPressed( final int keyCode )
	{
		final int action = this.getGameAction( keyCode );
		if( this.scrollableY )
		{
			// The largest offset keeps the bar strip clear, e.g. image 300 high, screen 160 and a
			// horizontal bar give 143.
			final int maxOffsetY = this.image.getHeight() - App.screenHeight + ( this.scrollableX ? 3 : 0 );
			if( action == Canvas.UP && this.offsetY > 0 )
			{
				// Each step is clamped at 0, so the top edge is never overshot.
				this.offsetY -= this.scrollStep;
				if( this.offsetY < 0 )
				{
					this.offsetY = 0;
				}
				this.repaint();
			}
			else if( action == Canvas.DOWN && this.offsetY < maxOffsetY )
			{
				this.offsetY += this.scrollStep;
				if( this.offsetY > maxOffsetY )
				{
					this.offsetY = maxOffsetY;
				}
				this.repaint();
			}
		}
		if( this.scrollableX )
		{
			final int maxOffsetX = this.image.getWidth() - App.screenWidth + ( this.scrollableY ? 3 : 0 );
			if( action == Canvas.LEFT && this.offsetX > 0 )
			{
				this.offsetX -= this.scrollStep;
				if( this.offsetX < 0 )
				{
					this.offsetX = 0;
				}
				this.repaint();
			}
			else if( action == Canvas.RIGHT && this.offsetX < maxOffsetX )
			{
				this.offsetX += this.scrollStep;
				if( this.offsetX > maxOffsetX )
				{
					this.offsetX = maxOffsetX;
				}
				this.repaint();
			}
		}
		// Fire closes the viewer whatever the scroll position.
		if( action == Canvas.FIRE )
		{
			App.showCurrent();
		}
	}

	/**
	 * Held keys keep scrolling by reusing the press handling.
	 */
	protected final void keyRepeated( final int keyCode )
	{
		this.keyPressed( keyCode );
	}

} // end ImageViewer
