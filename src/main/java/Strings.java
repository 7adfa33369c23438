/**
* Application strings, loaded by Bootstrap from resource "/0".
*/
public final class Strings
{
	/**
	* Application title.
	*/
	public static String title;
	/**
	* Label of the exit and back commands.
	*/
	public static String exitLabel;
	/**
	* Label of the open and select commands.
	*/
	public static String openLabel;
	/**
	* Label of the command that jumps to the start of a book.
	*/
	public static String restartLabel;
	/**
	* Label of the command that jumps to the end of a book.
	*/
	public static String lastLabel;
	/**
	* Book titles, one per menu item.
	*/
	public static String[] pages;

} // end Strings
