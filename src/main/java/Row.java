import javax.microedition.lcdui.Graphics;

/**
 * A Row is a line of a block displayed on a page.
 */
public abstract class Row
{
  /**
   * An owner of the row.
   */
  protected Block owner;

  /**
   * An index of the row within its owner. 
   */
  protected int index;

  /**
   * The row height. 
   * Initially it equals to 0 and is increased while the row is initialized.
   */
  protected int height = 0;

  /**
   * Constructs a Row.
   * @param owner a block the row belongs to.
   * @param index an index of the row within the owner block. 
   */
  public Row(Block owner, int index)
  {
    // height starts at 0; subclasses grow it through addHeight while being built, and PageScreen
    // sums it as vertical pixels.
    this.owner = owner;
    // index must match the row's position among the owner's children, since previousItem and
    // nextItem step by it.
    this.index = index;
  }

  /**
   * Returns an owner of the row.
   * @return the parent block.
   */
  public final Block getOwner()
  {
    return owner;
  }

  /**
   * Returns an index of the row within the parent block.
   * @return an index of the row.
   */
  public final int getIndex()
  {
    return index;
  }

  /**
   * Paints a line of graphics in order to get the row content displayed
   * at the specified offset from the origin of the current screen coordinates.
   * @param g        a graphics context to paint the block into.
   * @param yOffset  an offset of the row from the parent's origin.
   */
  public abstract void paintLine(Graphics g, int yOffset);

  /**
   * Increments the row height with the given value.
   * It is supposed to be called during initialization of the row.
   * @param delta  an amount by which the value has to be increased.
   */
  public final void addHeight(int delta)
  {
    // Update height.
    height += delta;
  }

  /**
   * Returns the Row height.
   * @return a number of pixels the row occupies along Y axis.
   */
  public final int getHeight()
  {
    // Just return the current value.
    return height;
  }

  /**
   * Returns the Row preceding this row.
   * @return a previous Row of the row.
   */
  public final Row previousItem()
  {
    // Check if the row is not the first one of its owner.
    if (index != 0)
    {
      // Within one block, neighbours are found by index.
      return owner.getChild(index - 1);
    }

    // Previous Row may belong to the owner's previous block.
    Block previousOwner = owner.getPrevious();

    if (previousOwner == null)
    {
      // There is no more Rows before this block.
      return null;
    }

    // Across blocks the chain goes through getPrevious; this relies on every block having at least
    // one row.
    return previousOwner.getChild(previousOwner.childCount() - 1);
  }

  /**
   * Returns the Row following this row.
   * @return the next Row following the row.
   */
  public final Row nextItem()
  {
    // Check if the row is not the last one of its owner.
    if (index + 1 < owner.childCount())
    {
      return owner.getChild(index + 1);
    }

    // Next Row may belong to the owner's next block.
    Block nextOwner = owner.getNext();

    if (nextOwner == null)
    {
      // There is no more Rows after this block.
      return null;
    }

    // null is returned only at the ends of the block chain.
    return nextOwner.getChild(0);
  }
}
