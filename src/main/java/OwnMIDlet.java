import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
* Main MIDlet of the application. Initializes application and calls Bootstrap.
*/
public final class OwnMIDlet extends MIDlet
{
	public OwnMIDlet()
	{
		App.midlet = this;
		App.display = Display.getDisplay( this );
		// App.midlet and App.display are assigned first, so both are already set while Bootstrap
		// is constructed.
		new Bootstrap();
	}

	protected final void startApp() {}

	protected final void pauseApp() {}

	protected final void destroyApp( boolean isUnconditional ) {}

	public final void quit()
	{
		this.notifyDestroyed();
	}

} // end OwnMIDlet
