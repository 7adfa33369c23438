import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ImageSlice represents a fragment of a page that displays a part of an image-icon.
 */
public final class ImageSlice extends Row
{
  /**
   * An object of the image to display the slice of.
   */
  private Image image;

  /**
   * An offset from the image slice to the whole image.
   */
  private int imageOffset;

  public ImageSlice(Block owner, int index, int height,
                        Image image, int imageOffset)
  {
    super(owner, index);

    // Set the slice height.
    addHeight(height);
    
    this.image = image;
    this.imageOffset = imageOffset;
  }

  public final void paintLine(Graphics g, int yOffset)
  {
    // Compute position for drawing the image.
    int x = (App.contentWidth - image.getWidth()) / 2;
    // The image is shifted up by imageOffset so this slice shows its own part; the 2 pixels leave
    // room for the selection frame.
    int y = yOffset - imageOffset + 2;

    // Save the current clip rectangle.
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();

    // Clip the drawing inside the bounds of the composite row.
    g.setClip(0, yOffset, App.contentWidth, height);

    // Paint the image.
    g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);

    // The selection frame is two nested rectangles, clamped to the content width, in the book's
    // selectionColor.
    if (owner.isSelected())
    {
      g.setColor(owner.getBook().selectionColor);
      int left = x - 2;

      if (left < 0)
      {
        left = 0;
      }

      int right = x + image.getWidth() + 2;

      if (right > App.contentWidth)
      {
        right = App.contentWidth;
      }

      g.drawRect(left, y - 2, right - left - 1, image.getHeight() + 3);
      g.drawRect(left + 1, y - 1, right - left - 3, image.getHeight() + 1);
    }

    // Only the old clip size was saved, so the restore assumes the previous clip started at the
    // origin.
    g.setClip(0, 0, oldClipWidth, oldClipHeight);
  }
}
