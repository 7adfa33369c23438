import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts OwnMIDlet once a JVM in MicroEmulator's headless device, the way the host does, and
 * drives its screens. The host is wrapped to record what the MIDlet hands to the phone.
 */
final class Phone
{
  /** URIs handed to platformRequest. */
  static final Vector requests = new Vector();
  /** Set when the MIDlet asked to be destroyed. */
  static boolean quit;
  /** Makes platformRequest fail, as on a phone with no handler for the URI. */
  static boolean failRequests;
  /** Screens seen while the MIDlet started. */
  static final Vector started = new Vector();

  private static MicroEmulator host;
  private static MIDletContext context;

  static synchronized void start() throws Exception
  {
    if (host != null)
    {
      return;
    }
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "OwnMIDlet"});
    host = MIDletBridge.getMicroEmulator();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
        MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
        new InvocationHandler()
        {
          public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
          {
            if (m.getName().equals("platformRequest"))
            {
              if (failRequests)
              {
                throw new IllegalArgumentException("no handler");
              }
              requests.addElement(args[0]);
              return Boolean.FALSE;
            }
            if (m.getName().equals("notifyDestroyed"))
            {
              quit = true;
              context = (MIDletContext) args[0];
              return null;
            }
            if (m.getName().equals("destroyMIDletContext"))
            {
              return null;
            }
            return m.invoke(host, args);
          }
        }));
    long end = System.currentTimeMillis() + 15000;
    while (!(App.display != null && App.display.getCurrent() instanceof MenuScreen))
    {
      if (App.display != null && App.display.getCurrent() != null && !started.contains(App.display.getCurrent()))
      {
        started.addElement(App.display.getCurrent());
      }
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("no menu");
      }
      Thread.sleep(20);
    }
  }

  /** Waits for the host to show a screen of the given class. */
  static Displayable waitFor(Class screen) throws Exception
  {
    for (int i = 0; i < 250; i++)
    {
      Displayable current = App.display.getCurrent();
      if (screen.isInstance(current))
      {
        return current;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("not shown: " + screen + ", shown: " + App.display.getCurrent());
  }

  /** Goes back to the menu and opens book i as the menu does. */
  static PageScreen open(int book) throws Exception
  {
    App.showHome();
    waitFor(MenuScreen.class);
    App.openPage(book);
    return (PageScreen) waitFor(PageScreen.class);
  }

  /** Presses the device key of a game action on the current screen. */
  static void key(int action) throws Exception
  {
    Canvas canvas = (Canvas) App.display.getCurrent();
    Method pressed = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] {int.class});
    pressed.invoke(canvas, new Object[] {new Integer(canvas.getKeyCode(action))});
  }

  /** Gives the current screen its command held in the named static field. */
  static void command(String name) throws Exception
  {
    Displayable screen = App.display.getCurrent();
    ((CommandListener) screen).commandAction((Command) get(screen.getClass(), null, name), screen);
  }

  /** Tells whether the named command of the current screen quits; the MIDlet goes on. */
  static boolean quits(String name) throws Exception
  {
    quit = false;
    command(name);
    if (quit)
    {
      MIDletBridge.registerMIDletContext(context);
    }
    return quit;
  }

  /** Where a row stands in its book: page, block and row. */
  static String at(Object row)
  {
    Block block = ((Row) row).getOwner();
    return block.pageIndex + ":" + block.chunkIndex + ":" + ((Row) row).getIndex();
  }

  /** Reads a field of a screen or block, private ones included. */
  static Object get(Object owner, String name) throws Exception
  {
    for (Class c = owner.getClass(); ; c = c.getSuperclass())
    {
      try
      {
        return get(c, owner, name);
      }
      catch (NoSuchFieldException e)
      {
        if (c.getSuperclass() == Object.class)
        {
          throw e;
        }
      }
    }
  }

  static int getInt(Object owner, String name) throws Exception
  {
    return ((Integer) get(owner, name)).intValue();
  }

  private static Object get(Class c, Object owner, String name) throws Exception
  {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }
}
