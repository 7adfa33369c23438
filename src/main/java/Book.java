import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A Book represents an ordered set of pages that may be viewed one after the other.
 */
public final class Book
{
  /**
   * A background color.
   */
  int backgroundColor;
  
  /**
   * A scroll track color.
   */
  int scrollTrackColor;
  
  /**
   * A scroll thumb color.
   */
  int scrollThumbColor;
  
  /**
   * A selection frame color.
   */
  int selectionColor;
  
  /**
   * A resource number of the first page of the book. 
   */
  private int resourceBase;

  /**
   * A page offsets array.
   */
   int[] offsets;
   
  /**
   * A total book length.
   */
   int totalLength;

  /**
   * Constructs a book.
   * @param bookIndex  an index of the book within the content source.
   */
  public Book(int bookIndex)
  {
    try
    {
      // Book resources are numbered from 1 because "/0" holds the string table.
      InputStream input = getClass().
        getResourceAsStream("/" + (bookIndex + 1));
      
      DataInputStream data = new DataInputStream(input);
      
      //  Read internal Book parameters.
      backgroundColor = data.readInt();
      scrollTrackColor = data.readInt();
      scrollThumbColor = data.readInt();
      selectionColor = data.readInt();
      // Page i of the book is read from resource resourceBase + i.
      resourceBase = data.readUnsignedShort();
      int size = data.readUnsignedShort();
      offsets = new int[size];
      totalLength = 0;

      for (int i = 0; i < size; i++)
      {
        // offsets holds running sums of page lengths: lengths 100, 50, 70 give offsets 0, 100, 150
        // and totalLength 220.
        offsets[i] = totalLength;
        totalLength += data.readUnsignedShort();
      }

      data.close();
      input.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns a book resource string.
   * @param page   an index of the page resource within the book.
   * @return       a string value.
   */
  public final String readString(int page)
  {
    // Any read failure yields an empty string.
    String str = "";

    try
    {
      InputStream input =
          getClass().getResourceAsStream("/" + (resourceBase + page));
      DataInputStream data = new DataInputStream(input);

      str = data.readUTF();

      data.close();
      input.close();
    }
    catch (Exception e)
    {
    }

    return str;
  }
}
