import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The jobs of the game, driven as a player would: keys in through CCanvas, one frame at a time
 * through CGame.MainLoop and CCanvas.paint. Loaded by the MIDlet's class loader.
 */
public class Jobs
{
	static final int UP = -10, DOWN = -11, RIGHT = -12, LEFT = -13, BACK = -20, SOFT_SELECT = -21, FIRE = -5;

	static Graphics screen;

	static void check(boolean ok, String what)
	{
		if (!ok)
			throw new AssertionError(what);
	}

	/** One step of the game loop and one paint, as CCanvas.run does every 100 ms. */
	static void step(int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			globals.g_nRealFrameTime = 100;
			globals.g_Game.MainLoop();
			globals.g_Main.paint(screen);
		}
	}

	static void tap(int key)
	{
		globals.g_Main.keyPressed(key);
		step(1);
		globals.g_Main.keyReleased(key);
		step(1);
	}

	/** Job 1: the intro logos, the loading bar over every resource, then the main menu. */
	public static void start() throws Exception
	{
		CSprite lastLogo = null;
		int logos = 0;
		CGame game = globals.g_Game;
		for (int i = 0; i < 400 && (game == null || game.m_CurrentMenu != game.FE_MainMenu); i++, game = globals.g_Game)
		{
			CSprite logo = globals.g_GameSprites == null ? null : globals.g_GameSprites[0];
			if (logo != null && logo != lastLogo && logo.m_Data != null)
				logos++;
			lastLogo = logo == null ? lastLogo : logo;
			Thread.sleep(50);
		}
		CCanvas.m_nState = 1;
		Thread.sleep(300);
		screen = Image.createImage(120, 162).getGraphics();
		check(logos == 2, "both intro logos show: " + logos);
		check(CGame.ms_nAmount == game.m_nLoadAmount, "every resource loads: " + CGame.ms_nAmount);
		CSprite[] sprites = { game.m_OSD1, game.m_OSD2_0, game.m_OSD2_1, game.m_OSD2_2, game.m_Arrows,
				game.m_BackGround, CGame.m_pLights, globals.m_TPage, game.m_Cars[0], game.m_Cars[1], game.m_Cars[5] };
		for (int i = 0; i < sprites.length; i++)
			check(sprites[i].m_Data != null, "sprite " + i + " has an image");
		step(20);
		check(game.m_CurrentMenu == game.FE_MainMenu && game.m_nFEState == 1 && game.m_nActiveItem == 0, "main menu");
		tap(DOWN);
		check(game.m_nActiveItem == 1, "down moves the highlight");
		tap(UP);
		tap(UP);
		check(game.m_nActiveItem == 2, "up wraps round the menu");
	}
}
