/*
 * Runs the game loop on one thread and feeds it input and drawing through static fields in
 * globals. The constructor creates the game and device objects and starts a thread that runs
 * `run`. While m_nState is 2, `run` calls globals.g_Game.MainLoop and then a blocking repaint once
 * 100 ms or more have passed since the last step. It sleeps in states 1 and 3 and shuts the MIDlet
 * down in state 4. Key handlers set and clear bits of globals.g_nJoystick, and `paint` hands the
 * Graphics to `Render` through globals.g_Buffer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

class CCanvas extends Canvas implements Runnable
{
	/**
	 * Comes from the clamped gap since the last step, so a 250 ms gap gives 4.
	 */
	public int actualfps;

	/**
	 * The MIDlet shares this field. Values 1 and 3 idle, 2 runs the game and 4 ends the app; any
	 * other value makes the loop spin doing nothing.
	 */
	public static int m_nState;
	Thread runner;
	int dTime;
	int m_count;
	int FrameRate;

	public CCanvas()
	{
		// Masking with Integer.MAX_VALUE keeps the seed non-negative.
		globals.m_nSeed = System.currentTimeMillis() & Integer.MAX_VALUE;

		// Once a loop thread has counted itself in globals.g_Runner, a later canvas skips all
		// setup and starts no thread.
		if ( globals.g_Runner != 0 )
			return;

		globals.initGame( this );

		m_nState = 1;
		globals.g_nJoystick = 0;
		m_count = 0;
		globals.g_Game = new CGame();
		globals.g_bUseResource = true;

		globals.g_Device = new CDevice();

		runner = new Thread( this );
		runner.start();
	}

	public void run()
	{
		long prevtime, sw;

		// Only the thread that raises the counter to 1 runs the loop; any later thread returns at
		// once.
		globals.g_Runner++;
		if ( globals.g_Runner != 1 )
		{
			return;
		}

		m_nState = 2;
		prevtime = System.currentTimeMillis();
		while (true)
		{
			// This check comes before the state switch, so shutdown happens on the next pass. The
			// ignored exception still lets notifyDestroyed run.
			if ( m_nState == 4 )
			{
				try
				{
					globals.g_Core.destroyApp( false );
				}
				catch ( MIDletStateChangeException ex ){}
				globals.g_Core.notifyDestroyed();
				return;
			}

			sw = System.currentTimeMillis();
			globals.time = sw;

			switch ( m_nState )
			{
				default:
					break;

				case 1:
				case 3:
					// idle states: just wait
					try
					{
						Thread.sleep( 100 );
					}
					catch ( InterruptedException e )
					{
					}
					break;

				case 2:
					// prevtime moves only when a step runs, so dTime is the time since the last
					// game step, not since the last pass.
					dTime = (int) ( sw - prevtime );

					// The raw gap is stored before clamping. A 2500 ms stall stores 2500 here, but
					// dTime becomes 1000 and actualfps becomes 1.
					globals.g_nRealFrameTime = dTime;
					if ( dTime > 1000 )
						dTime = 1000;

 					if ( dTime != 0 )
						actualfps = 1000/dTime;
					else
						actualfps = 0;

					// only step the game once at least 100ms have passed
 					if ( dTime >= 100 )
					{
						prevtime = sw;

						globals.g_Game.MainLoop();

						// serviceRepaints blocks until paint, and so Render, has run, so each
						// MainLoop step is drawn before the next one.
						repaint();
						this.serviceRepaints();
					}

					break;
			}
		}
	}

	// joystick bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire; soft keys -20 and -21
	protected void keyReleased( int keyCode )
	{
		if ( keyCode == -20 ) globals.g_nJoystick &= ~0x20;
		else if ( keyCode == -21 ) globals.g_nJoystick &= ~0xc0;

		// In pause, game state 2 or game over, the platform game actions drive the bits. Otherwise
		// the raw codes -13, -10, -12 and -11 mean left, up, right and down.
		if ( globals.g_Game.m_bPaused || globals.g_nGameState == 2 || globals.g_Game.m_bGameOver )
		{
			switch ( getGameAction( keyCode ) )
			{
				case Canvas.LEFT: globals.g_nJoystick &= ~4; break;
				case Canvas.UP: globals.g_nJoystick &= ~1; globals.g_nKeyStates&=~1; break;
				case Canvas.RIGHT: globals.g_nJoystick &= ~8; break;
				case Canvas.DOWN: globals.g_nJoystick &= ~2; globals.g_nKeyStates&=~2; break;
				// Releasing FIRE clears only 0x10. The 0x40 bit set on press stays until a -21
				// release clears 0xc0.
				case Canvas.FIRE: globals.g_nJoystick &= ~0x10; break;
			}
		}
		else
			switch ( keyCode )
			{
				case -13: globals.g_nJoystick &= ~4; break;
				case -10: globals.g_nJoystick &= ~1; break;
				case -12: globals.g_nJoystick &= ~8; break;
				case -11: globals.g_nJoystick &= ~2; break;
			}

		// In game state 5, the four keys in m_nGameKeys clear up, down, left and right, on top of
		// any mapping above.
		if ( globals.g_nGameState == 5 )
		{
			if ( keyCode == globals.g_Game.m_nGameKeys[ 0 ] )
			globals.g_nJoystick &= ~1;
			if ( keyCode == globals.g_Game.m_nGameKeys[ 1 ] )
				globals.g_nJoystick &= ~2;
			if ( keyCode == globals.g_Game.m_nGameKeys[ 2 ] ) globals.g_nJoystick &= ~4;
			if ( keyCode == globals.g_Game.m_nGameKeys[ 3 ] ) globals.g_nJoystick &= ~8;
		}
	}

	protected void keyPressed( int nKeyNumber )
	{
		globals.g_nKeyNumber = nKeyNumber;

		if ( nKeyNumber == -20 ) globals.g_nJoystick |= 0x20;
		else if ( nKeyNumber == -21 ) globals.g_nJoystick |= 0xc0;

		// Unlike keyReleased, this also needs m_nFEState other than 15. In that state, presses
		// fall through to the raw-code switch.
		if ( ( globals.g_Game.m_bPaused || globals.g_nGameState == 2 || globals.g_Game.m_bGameOver ) && globals.g_Game.m_nFEState != 15 )
		{
			switch ( getGameAction( nKeyNumber ) )
			{
				case Canvas.LEFT: globals.g_nJoystick |= 4; break;
				case Canvas.UP: globals.g_nJoystick |= 1; globals.g_nKeyStates|=1; break;
				case Canvas.RIGHT: globals.g_nJoystick |= 8; break;
				case Canvas.DOWN: globals.g_nJoystick |= 2; globals.g_nKeyStates|=2; break;
				case Canvas.FIRE: globals.g_nJoystick |= 0x50; break;
			}
		}
		else
			switch ( nKeyNumber )
			{
				case -13: globals.g_nJoystick |= 4; break;
				case -10: globals.g_nJoystick |= 1; break;
				case -12: globals.g_nJoystick |= 8; break;
				case -11: globals.g_nJoystick |= 2; break;
			}

		if ( globals.g_nGameState == 5 )
		{
			if ( nKeyNumber == globals.g_Game.m_nGameKeys[ 0 ] )
				globals.g_nJoystick |= 1;
			if ( nKeyNumber == globals.g_Game.m_nGameKeys[ 1 ] )
				globals.g_nJoystick |= 2;
			if ( nKeyNumber == globals.g_Game.m_nGameKeys[ 2 ] )
				globals.g_nJoystick |= 4;
			if ( nKeyNumber == globals.g_Game.m_nGameKeys[ 3 ] )
				globals.g_nJoystick |= 8;
		}
	}


	public void ForceFlip()
	{
			repaint();
			this.serviceRepaints();
	}


	public void paint( Graphics g )
	{
		// The Graphics is exposed only for this call and set to null afterwards. Exceptions from
		// Render are swallowed, so a failed frame never escapes paint.
		globals.g_Buffer = g;

		try
		{
			globals.g_Game.Render();
		}
		catch ( Exception e )
		{
		}

		globals.g_Buffer = null;
	}
}
