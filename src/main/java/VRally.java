/*
 * Application entry point that creates the canvas and shows it on start. pauseApp flags a running
 * game as paused, while destroyApp simply reports the app destroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class VRally extends MIDlet implements CommandListener
{
	public Display display;
	public CCanvas myCanvas;

	public VRally()
	{
		globals.init(this);
		// The counter must be 0 before the canvas is built, or the canvas skips setup and its
		// thread exits.
		globals.g_Runner = 0;

		display = Display.getDisplay( this );

		myCanvas = new CCanvas();

		CCanvas.m_nState = 2;
	}

	public void startApp()
	{
		display.setCurrent(myCanvas);
		globals.g_nResetCount = 2;
	}

	public void pauseApp()
	{
		if ( ( globals.g_Game != null )&& ( !globals.g_Game.m_bGameOver ) )
			globals.g_Game.m_bPaused = true;
	}

	public void destroyApp( boolean unconditional ) throws MIDletStateChangeException
	{
		notifyDestroyed();
	}

	public void commandAction( Command command, Displayable displayable )
	{
	}
}
