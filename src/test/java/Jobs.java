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
			// The frame time is fixed at 100, so game timers move the same however fast the host
			// runs; one running frame adds 100 to m_nGameTimer.
			globals.g_nRealFrameTime = 100;
			globals.g_Game.MainLoop();
			globals.g_Main.paint(screen);
		}
	}

	/**
	 * Two frames per tap: one with the key down, one after its release.
	 */
	static void tap(int key)
	{
		globals.g_Main.keyPressed(key);
		step(1);
		globals.g_Main.keyReleased(key);
		step(1);
	}

	/** Holds a key down for one frame. */
	static void press(int key)
	{
		globals.g_Main.keyPressed(key);
		step(1);
		// The release comes with no frame after it, so the next step already sees the key up.
		globals.g_Main.keyReleased(key);
	}

	/** Back to the main menu, the way the game returns to it after a race. */
	static CGame mainMenu()
	{
		CGame game = globals.g_Game;
		game.SetupFE(1);
		game.ResetFE();
		settle();
		return game;
	}

	/** From the main menu: RACE, the mode, the stage (0 to 2), the name and the car, up to GO. */
	static CGame race(int mode, int stage)
	{
		CGame game = mainMenu();
		choose(0);
		choose(mode);
		choose(32 + stage);
		tap(FIRE);
		settle();
		tap(FIRE);
		go();
		return game;
	}

	static void go()
	{
		CGame game = globals.g_Game;
		check(globals.g_nGameState == 5, "the race starts");
		while (game.m_xGoTimer > 0)
			step(1);
	}

	/** For one frame, steers towards x across the road (0 to 256, 128 the middle). */
	static void drive(int x)
	{
		CGame game = globals.g_Game;
		// dir runs 0 to 6 with 3 straight ahead, one step for every 12 units off target, clamped
		// at 3 either way; with the car at 128, x = 200 gives 72 / 12 = 6, clamped to 3, so dir 6,
		// and x = 152 gives 2, so dir 5.
		int dir = 3 + Math.max(-3, Math.min(3, (x - game.m_nX_Car[0]) / 12));
		// A direction above 6 is outside what this steering picks from, so the frame only steps;
		// otherwise one held frame of LEFT or RIGHT turns towards dir, and repeated calls close in
		// on it.
		if (game.m_nCarDir > 6 || dir == game.m_nCarDir)
			step(1);
		else
			press(dir < game.m_nCarDir ? LEFT : RIGHT);
	}

	/** Drives on until the stage is over. */
	static void finish(int x)
	{
		CGame game = globals.g_Game;
		for (int i = 0; i < 3000 && !game.m_bGameOver; i++)
			drive(x);
		check(game.m_bGameOver, "the stage ends");
	}

	/** Steps until the car has stopped and the end of race question takes an answer. */
	static void results()
	{
		CGame game = globals.g_Game;
		// Waits, at most 300 frames, until m_xEndTimer is past 80 and the speed is 0, then one
		// frame more before the answer.
		for (int i = 0; i < 300 && (game.m_xEndTimer <= 80 || game.m_nMapSectionIndex_Speed != 0); i++)
			step(1);
		step(1);
	}

	/** YES or NO to the question in the box (race again, proceed, continue). */
	static void answer(boolean yes)
	{
		tap(yes ? UP : DOWN);
		tap(FIRE);
	}

	/** Steps until the front end has laid out the next menu. */
	static void settle()
	{
		CGame game = globals.g_Game;
		// Waits, at most 80 frames, for the next menu to become current and non-null, then always
		// 12 frames more before any key is sent.
		for (int i = 0; i < 80 && (game.m_CurrentMenu != game.m_NextMenu || game.m_CurrentMenu == null); i++)
			step(1);
		step(12);
	}

	/** Moves the highlight to the menu item showing CText.ms_pFEText[text] and selects it. */
	static void choose(int text)
	{
		CGame game = globals.g_Game;
		settle();
		// Menu entries hold CText.ms_pFEText indexes; an item more than 8 places down, or not
		// listed, fails the check.
		for (int i = 0; i < 8 && game.m_CurrentMenu[game.m_nActiveItem] != text; i++)
			tap(DOWN);
		check(game.m_CurrentMenu[game.m_nActiveItem] == text, "menu lists " + CText.ms_pFEText[text]);
		tap(FIRE);
		settle();
	}

	/** Job 1: the intro logos, the loading bar over every resource, then the main menu. */
	public static void start() throws Exception
	{
		CSprite lastLogo = null;
		int logos = 0;
		CGame game = globals.g_Game;
		// Polls every 50 ms, at most 400 times; g_Game may still be null early on. A logo counts
		// when sprite slot 0 turns into a new object with image data.
		for (int i = 0; i < 400 && (game == null || game.m_CurrentMenu != game.FE_MainMenu); i++, game = globals.g_Game)
		{
			CSprite logo = globals.g_GameSprites == null ? null : globals.g_GameSprites[0];
			if (logo != null && logo != lastLogo && logo.m_Data != null)
				logos++;
			// The last non-null logo is kept, so a slot cleared and refilled with the same sprite
			// is not counted twice.
			lastLogo = logo == null ? lastLogo : logo;
			Thread.sleep(50);
		}
		CCanvas.m_nState = 1;
		Thread.sleep(300);
		// Every paint in step draws into this off-screen image.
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

	/** Job 2: Time Attack on stage 2, twice, then the records table. */
	public static void timeAttack()
	{
		CGame game = mainMenu();
		choose(0);
		choose(3);
		choose(33);
		check(game.m_nStage == 1 && game.m_nFEState == 10, "stage 2 leads to the name");
		// Name letters are indexes 0 to 26 into CText.ms_pAlphabet; UP adds one and DOWN takes
		// one, both mod 27, so (second + 26) % 27 is one back, 0 giving 26.
		int first = game.m_pPlayerName[0];
		int second = game.m_pPlayerName[1];
		tap(UP);
		check(game.m_yPlayerName[0] == CText.ms_pAlphabet[(first + 1) % 27].charAt(0), "up changes the letter");
		tap(RIGHT);
		tap(DOWN);
		check(game.m_nHorizontalItem == 1 && game.m_pPlayerName[0] == (first + 1) % 27 && game.m_pPlayerName[1] == (second + 26) % 27,
				"right moves to the next letter, down changes it back through the alphabet");
		char[] name = { game.m_yPlayerName[0], game.m_yPlayerName[1], game.m_yPlayerName[2] };
		tap(FIRE);
		settle();
		check(game.m_nFEState == 2, "car choice");
		tap(RIGHT);
		step(10);
		check(game.m_nHorizontalItem == 1 && Math.abs(game.m_nCurrentSpeedVal - globals.m_ySpeed[1]) <= 1
				&& Math.abs(game.m_nCurrentGripVal - globals.m_yGrip[1]) <= 1, "the bars show the second car");
		tap(FIRE);
		check(globals.g_nGameState == 5 && game.m_nCar == 1 && game.m_Cars[0] == game.m_OriginalCars[1], "the race starts with car 2");
		tap(UP);
		step(30);
		// The UP tapped before GO must neither move the car nor start the clock.
		check(game.m_nTargetGear == 1 && game.m_nMapSectionIndex_Speed == 0 && game.m_nGameTimer == 0, "no start before GO");
		go();
		tap(UP);
		tap(UP);
		tap(DOWN);
		check(game.m_nTargetGear == 2, "gears up and down");
		step(30);
		check(game.m_nMapSectionIndex_Speed > 0 && game.m_nGear > 0 && game.m_nGameTimer > 0, "the car speeds up, the clock runs");
		press(LEFT);
		check(game.m_nCarDir == 2, "steering");
		// Hugs the roadside until damage shows, at most 400 frames.
		for (int i = 0; i < 400 && game.m_xBodyHealth + game.m_xTyreHealth == 0; i++)
			drive(236);
		check(game.m_xBodyHealth + game.m_xTyreHealth > 0, "scenery at the roadside damages the car");
		finish(128);
		check(game.m_nIconStack_FIFO_Head != 0 || game.m_nIconStack_FIFO_Tail != 0, "corner icons were queued");
		check(game.m_nCurrentSector == 5 && game.m_bFinishedRace && !game.m_bRetired, "the fifth split ends the stage");
		int time = game.m_nGameTimer;
		int sectors = 0;
		for (int i = 0; i < 5; i++)
			sectors += game.m_nPlayerSectorTimes[i];
		// The five splits must sum to the stage time.
		check(sectors == time, "the splits add up to the stage time");
		check(game.m_nBestLapTime[1] <= time, "best time kept");
		results();
		answer(true);
		check(globals.g_nGameState == 5 && !game.m_bGameOver && game.m_nCurrentSector == 0 && game.m_nGameTimer == 0, "race again");
		int best = game.m_nBestLapTime[1];
		go();
		tap(UP);
		tap(UP);
		tap(UP);
		finish(128);
		check(game.m_nPreviousBestLapTime == best, "the best time is shown against the current one");
		best = Math.min(best, game.m_nGameTimer);
		results();
		answer(false);
		settle();
		check(game.m_nFEState == 3 && game.m_CurrentMenu == game.FE_RecTable, "NO shows the records table");
		// A stage's table is g_nHSValues[stage][42] to [47], the first slot at 42; each slot's
		// name is three chars from g_HSNames[stage][slot * 3].
		check(game.m_nDisplayNumbers[1][0] == best && game.m_pDisplayNames[1][0].equals(game.createTimeString(best)), "the new best time stands first");
		for (int i = 0; i < 3; i++)
			check(globals.g_HSNames[1][42 * 3 + i] == name[i], "with the player's name");
		tap(RIGHT);
		check(game.m_nHorizontalItem2 == 1, "right turns to the next stage's table");
	}

	/** Job 3: Arcade against the four computer cars, then YOU RANKED and the results table. */
	public static void arcade()
	{
		CGame game = race(4, 0);
		// Order index 4 is last of the five cars, the player being car 0.
		check(globals.m_yGameMode == 1 && game.m_nOrder_Car[0] == 4, "arcade starts last of five");
		tap(UP);
		tap(UP);
		tap(UP);
		int best = 4;
		for (int i = 0; i < 3000 && !game.m_bGameOver; i++)
		{
			drive(200);
			best = Math.min(best, game.m_nOrder_Car[0]);
			check(game.m_nPlayerPosition == game.m_nOrder_Car[0], "the race position shows");
		}
		check(game.m_bGameOver && game.m_bFinishedRace, "the stage ends");
		check(game.m_nTrack_Car[1] < 10000000 && game.m_nTrack_Car[2] < 10000000, "computer cars take the road");
		check(best < 4, "passing computer cars moves the player up");
		results();
		int ranked = game.m_nPlayerPosition;
		answer(false);
		settle();
		check(game.m_nFEState == 4 && game.m_CurrentMenu == game.FE_TableMenu, "NO shows the results table");
		boolean[] listed = new boolean[5];
		for (int i = 0; i < 5; i++)
			listed[game.m_nCarPosition[i]] = true;
		check(listed[0] && listed[1] && listed[2] && listed[3] && listed[4], "the table names the player and the four drivers");
		check(game.m_nCarPosition[ranked] == 0, "the player stands at the place ranked");
	}

	/** Job 6: pause in a race; YES resumes, NO leaves for the menus. */
	public static void pause()
	{
		CGame game = race(3, 0);
		tap(UP);
		tap(UP);
		step(20);
		tap(SOFT_SELECT);
		check(game.m_bPaused, "the pause key pauses");
		int time = game.m_nGameTimer;
		int at = game.m_nMapIndex;
		step(20);
		check(game.m_nGameTimer == time && game.m_nMapIndex == at, "nothing moves while paused");
		answer(true);
		// Across the answer's frames the clock gains exactly one frame's 100.
		check(!game.m_bPaused && game.m_nGameTimer == time + 100 && game.m_nMapIndex > at, "YES resumes where it stopped");
		tap(SOFT_SELECT);
		answer(false);
		settle();
		check(globals.g_nGameState == 2 && game.m_CurrentMenu == game.FE_MainMenu, "NO returns to the menus");
	}

	/** Job 7: with every damage counter at 20 the car retires, no time is kept, RACE AGAIN? */
	public static void retire()
	{
		CGame game = race(3, 2);
		int best = game.m_nBestLapTime[2];
		tap(UP);
		tap(UP);
		tap(UP);
		// Three counters at 20 and the body one short must not retire the car; the body reaching
		// 20 does.
		game.m_xTyreHealth = game.m_xSuspensionHealth = game.m_xSteeringHealth = 20;
		game.m_xBodyHealth = 19;
		step(5);
		check(!game.m_bGameOver, "three worn parts do not retire the car");
		for (int i = 0; i < 1000 && !game.m_bGameOver; i++)
			drive(236);
		check(game.m_bRetired && game.m_bGameOver && game.m_xBodyHealth == 20, "a crash that wrecks the body retires the car");
		results();
		// Stage 3's first slot and best time stay as they were before the retired run.
		check(game.m_nBestLapTime[2] == best && globals.g_nHSValues[2][42] == best, "no time is recorded");
		answer(true);
		check(globals.g_nGameState == 5 && !game.m_bRetired && game.m_xBodyHealth == 0, "RACE AGAIN? starts the stage afresh");
	}

	/** Pages through a text screen with Next up to its end, then goes Back to the options. */
	static int pages(String text)
	{
		CGame game = globals.g_Game;
		check(game.m_nFEState == 13 && game.m_SpecialInstructions == text, "the text shows");
		int pages = 1;
		// At most 50 pages; each FIRE must start the next page where the last one ended.
		for (; pages < 50 && game.m_nEndCharIndex < text.length(); pages++)
		{
			int end = game.m_nEndCharIndex;
			tap(FIRE);
			check(game.m_nStartCharIndex == end && game.m_nEndCharIndex > end, "Next turns to the following page");
		}
		tap(FIRE);
		check(game.m_nEndCharIndex == text.length() && game.m_nFEState == 13, "the last page stays");
		tap(BACK);
		settle();
		check(game.m_nFEState == 1 && game.m_CurrentMenu == game.FE_Options, "Back returns to the options");
		return pages;
	}

	/** Job 8: OPTIONS > DISPLAY HELP and OPTIONS > CREDITS. */
	public static void helpAndCredits()
	{
		mainMenu();
		choose(1);
		choose(6);
		check(pages(CText.m_GameInstructions) > 10, "the instructions take many pages");
		choose(36);
		check(pages(CText.m_Credits) >= 1, "the credits show");
	}

	/** Job 9: OPTIONS > DEFINE KEYS, the new keys in a race, and Back keeping the old ones. */
	public static void defineKeys()
	{
		CGame game = mainMenu();
		choose(1);
		choose(20);
		check(game.m_nFEState == 11 && game.m_nKeyMarker == 0, "define keys");
		tap('5');
		tap('5');
		tap(LEFT);
		tap('1');
		tap('*');
		// The repeated '5' and LEFT are refused, so only '5', '1' and '*' move the marker, to 3.
		check(game.m_nKeyMarker == 3, "a key taken already or not a number key is refused");
		tap('#');
		settle();
		check(game.m_nFEState == 1 && game.m_CurrentMenu == game.FE_Options, "the fourth key returns to the options");
		check(game.m_nGameKeys[0] == '5' && game.m_nGameKeys[1] == '1' && game.m_nGameKeys[2] == '*' && game.m_nGameKeys[3] == '#'
				&& game.m_pStringKeys[0].equals("5") && game.m_pStringKeys[2].equals("*"), "the keys are set");
		choose(20);
		tap('7');
		tap(BACK);
		settle();
		check(game.m_CurrentMenu == game.FE_Options && game.m_nGameKeys[0] == '5' && game.m_pStringKeys[0].equals("5"), "Back keeps the old keys");
		race(3, 0);
		tap('5');
		tap('5');
		tap('1');
		tap('9');
		// Two UPs on '5', one DOWN on '1' and the old '9' ignored leave target gear 1.
		check(game.m_nTargetGear == 1, "speed and brake answer to the new keys only");
		press('*');
		check(game.m_nCarDir == 2, "left");
		press('#');
		press('#');
		check(game.m_nCarDir == 4, "right");
	}

	static void back(byte[] menu, int state, String screen)
	{
		CGame game = globals.g_Game;
		// Bit 4 of m_nFEDone marks that the screen shows Back.
		check((game.m_nFEDone & 4) != 0, screen + " shows Back");
		tap(BACK);
		settle();
		check(game.m_CurrentMenu == menu && game.m_nFEState == state, "Back from " + screen);
	}

	/** Back from each front-end screen that shows it, whatever item is highlighted. */
	public static void menusBack()
	{
		CGame game = mainMenu();
		choose(0);
		back(game.FE_MainMenu, 1, "RACE");
		choose(0);
		choose(3);
		back(game.FE_RaceMenu, 1, "the stages");
		choose(3);
		choose(32);
		back(game.FE_StageMenu, 17, "the name");
		choose(32);
		tap(FIRE);
		settle();
		// Moves the highlight, so Back is tried with another item active.
		tap(UP);
		back(game.FE_NameMenu, 10, "the cars");
		back(game.FE_StageMenu, 17, "the name");
		back(game.FE_RaceMenu, 1, "the stages");
		choose(5);
		back(game.FE_RaceMenu, 1, "CHAMPIONSHIP");
		back(game.FE_MainMenu, 1, "RACE");
		choose(1);
		back(game.FE_MainMenu, 1, "OPTIONS");
		choose(1);
		choose(8);
		back(game.FE_Options, 1, "VIEW RECORDS");
	}

	/** Drives one stage in third gear, then waits for the question at its end. */
	static void stage()
	{
		go();
		tap(UP);
		tap(UP);
		tap(UP);
		finish(128);
		results();
	}

	/** Types a code on the code screen, tries it with the select key and waits for the verdict. */
	static int enterCode(int code)
	{
		CGame game = globals.g_Game;
		String digits = Integer.toString(code);
		for (int i = 0; i < digits.length(); i++)
			tap(digits.charAt(i));
		tap(SOFT_SELECT);
		// The verdict is read right after the select key, before the code screen clears it; the
		// tests take 1 as accepted and 2 as invalid.
		int verdict = game.m_nTryingCode;
		// Then waits, at most 100 frames, until the verdict clears or the screen leaves state 15.
		for (int i = 0; i < 100 && game.m_nFEState == 15 && game.m_nTryingCode != 0; i++)
			step(1);
		settle();
		return verdict;
	}

	/** The code for a championship: the car, then each track's position (0 for not raced). */
	static int code(int car, int[] positions)
	{
		int code = car;
		for (int i = 0; i < 8; i++)
			code |= positions[i] << 3 + 3 * i;
		// enterCode types the decimal digits of this sum.
		return code + 0xDEAD;
	}

	/** RACE > CHAMPIONSHIP > ENTER CODE with a code for seven tracks, then the three stages. */
	static void lastTrack(int position)
	{
		CGame game = mainMenu();
		choose(0);
		choose(5);
		choose(35);
		// Seven tracks at the given place and the eighth unraced, so its three stages follow.
		check(enterCode(code(0, new int[] { position, position, position, position, position, position, position, 0 })) == 1, "code accepted");
		tap(FIRE);
		for (int i = 0; i < 3; i++)
		{
			stage();
			answer(true);
		}
		settle();
		check(game.m_nFEState == 6 && game.NumTracksRaced() == 8, "eight tracks raced");
		tap(FIRE);
		settle();
	}

	/** Job 4: a championship of three stages, its table, status and code, then the end of eight tracks. */
	public static void championship()
	{
		CGame game = mainMenu();
		choose(0);
		choose(5);
		check(game.m_CurrentMenu == game.FE_StartChampMenu, "no championship under way");
		choose(29);
		check(game.m_nFEState == 10 && globals.m_yGameMode == 2, "START CHAMP. asks the name");
		tap(FIRE);
		settle();
		tap(RIGHT);
		tap(FIRE);
		check(game.m_nCCar == 1 && game.m_nStage == 0 && game.m_nActiveCar == 5, "stage 1 with the chosen car");
		stage();
		int faster = 0;
		for (int i = 0; i < 4; i++)
			faster += game.m_nChampLapTimes[0][i] < game.m_nGameTimer ? 1 : 0;
		check(game.m_nCStage == 1 && game.m_nLapTimes[0][0] == game.m_nGameTimer, "stage 1 is counted");
		check(game.m_nOrder_Car[0] == faster, "stage position against the computer times");
		answer(true);
		check(globals.g_nGameState == 5 && game.m_nStage == 1, "PROCEED? goes on to stage 2");
		stage();
		answer(false);
		settle();
		check(game.m_CurrentMenu == game.FE_MainMenu, "NO leaves for the menus");
		choose(0);
		choose(5);
		check(game.m_CurrentMenu == game.FE_StartChampMenu2, "a championship under way");
		choose(31);
		check(globals.g_nGameState == 5 && game.m_nStage == 2 && game.m_nCar == 1, "CONTINUE CHAMP. resumes at stage 3");
		stage();
		answer(true);
		settle();
		int total = game.m_nLapTimes[0][0] + game.m_nLapTimes[1][0] + game.m_nLapTimes[2][0];
		faster = 0;
		for (int i = 0; i < 4; i++)
			faster += game.m_nChampLapTimes[0][i] + game.m_nChampLapTimes[1][i] + game.m_nChampLapTimes[2][i] < total ? 1 : 0;
		// Index 7 is the eighth track, placed one after the computer cars faster overall.
		check(game.m_nFEState == 6 && game.m_nCStatusPos[7] == faster + 1, "the championship table with the rally position");
		check(game.CalcPoints() == game.m_nAddPoints[faster], "the track's points");
		tap(FIRE);
		settle();
		check(game.m_nFEState == 5 && game.NumTracksRaced() == 1 && (game.m_nFEDone & 0x10) != 0, "the status page");
		tap(FIRE);
		settle();
		check(game.m_nFEState == 16, "then the points and the code");
		lastTrack(1);
		// Seven firsts make 60 points or more.
		check(game.m_nFEState == 8 && game.m_yUnlockedUberCar == 1, "60 points or more win and unlock the super car");
		mainMenu();
		choose(0);
		choose(3);
		choose(32);
		tap(FIRE);
		settle();
		tap(LEFT);
		tap(FIRE);
		check(game.m_nCar == 2 && game.m_bUsingUberCar && game.m_Cars[0] == game.m_OriginalCars[5], "the super car can be chosen");
		lastTrack(5);
		check(game.m_nCar == 0 && !game.m_bUsingUberCar, "the code's car races, not the super car chosen before");
		check(game.m_nFEState == 9 && game.CalcPoints() < 60, "fewer points lose");
	}

	/** Job 5: ENTER CODE: digits, the delete key, a bad code refused, a good one restoring the results. */
	public static void championshipCode()
	{
		CGame game = mainMenu();
		choose(0);
		choose(5);
		choose(35);
		check(game.m_nFEState == 15 && game.m_nCodeIndex == 0, "the code screen");
		tap('4');
		tap('2');
		// -8 is the delete key.
		tap(-8);
		check(game.m_nCodeIndex == 1 && game.m_nCode[0] == 4 && game.m_nCode[1] == -1, "the delete key takes the last digit off");
		tap(-8);
		int[] before = new int[8];
		System.arraycopy(game.m_nCStatusPos, 0, before, 0, 8);
		// A 6 in a track field is refused while 5 is taken elsewhere.
		check(enterCode(code(1, new int[] { 2, 6, 0, 0, 0, 0, 0, 0 })) == 2, "a track field out of range: INVALID CODE");
		check(game.m_nFEState == 15 && (game.m_nFEDone & 8) != 0 && game.m_nCodeIndex == 0, "the player may try again");
		for (int i = 0; i < 8; i++)
			check(game.m_nCStatusPos[i] == before[i], "a bad code changes nothing");
		int[] positions = { 2, 3, 0, 1, 5, 4, 1, 0 };
		int code = code(1, positions);
		check(enterCode(code) == 1, "CODE ACCEPTED");
		check(game.m_nFEState == 10 && game.m_nCStage == 0, "then the name, for the stages of the last track");
		for (int i = 0; i < 8; i++)
			check(game.m_nCStatusPos[i] == positions[i], "the track results come back");
		// The six raced tracks at places 2, 3, 1, 5, 4, 1 give 6, 4, 10, 1, 3, 10; places of 0
		// count nothing.
		check(game.CalcPoints() == 6 + 4 + 10 + 1 + 3 + 10 && game.GenerateCode() == code, "with their points and the same code");
		tap(FIRE);
		check(globals.g_nGameState == 5 && game.m_nCar == 1 && game.m_nStage == 0, "the race starts with the code's car");
		tap(SOFT_SELECT);
		answer(false);
		settle();
		choose(0);
		choose(5);
		choose(35);
		positions[7] = 3;
		// A code with the eighth track raced leads to state 12.
		check(enterCode(code(0, positions)) == 1 && game.m_nFEState == 12, "a code with the last track raced: STAGE ALREADY COMPLETED");
		back(game.FE_MainMenu, 1, "STAGE ALREADY COMPLETED");
	}

	/** Job 10: VIEW RECORDS: TIMES shows the three stage tables; CHAMP. STATUS the raced tracks, points and code. */
	public static void records()
	{
		CGame game = mainMenu();
		choose(1);
		choose(8);
		choose(9);
		check(game.m_nFEState == 3 && game.m_nHorizontalItem2 == 0, "TIMES shows stage 1's table");
		// 0x7FFFFF is an empty slot's time, as the defaults show.
		check(globals.g_nHSValues[1][42] < 0x7FFFFF && globals.g_nHSValues[0][47] == 0x7FFFFF, "stage 2 holds a time, stage 1 an empty slot");
		for (int stage = 0; stage < 3; stage++)
			for (int i = 0; i < 6; i++)
				check(game.m_nDisplayNumbers[stage][i] == globals.g_nHSValues[stage][42 + i]
						&& game.m_pDisplayNames[stage][i].equals(game.createTimeString(globals.g_nHSValues[stage][42 + i])), "each slot's time");
		tap(LEFT);
		check(game.m_nHorizontalItem2 == 2, "left wraps round to stage 3");
		tap(RIGHT);
		tap(RIGHT);
		tap(DOWN);
		check(game.m_nHorizontalItem2 == 1, "right turns to stage 2");
		back(game.FE_Records, 1, "TIMES");
		choose(10);
		check(game.m_nFEState == 5 && game.NumTracksRaced() == 7 && (game.m_nFEDone & 0x10) != 0, "CHAMP. STATUS lists the raced tracks");
		tap(FIRE);
		settle();
		check(game.m_nFEState == 16 && game.m_nChampionShipPoints[0] == game.CalcPoints(), "then the points and the code");
		back(game.FE_TableMenu, 5, "the points and code page");
		back(game.FE_Records, 1, "CHAMP. STATUS");
	}

	/** Job 11: ERASE CHAMP.: NO keeps the championship, YES clears it, in the record store too. */
	public static void eraseChampionship()
	{
		CGame game = mainMenu();
		choose(0);
		choose(5);
		int raced = game.NumTracksRaced();
		check(raced > 0 && game.m_CurrentMenu == game.FE_StartChampMenu2, "ERASE CHAMP. listed");
		choose(21);
		check(game.m_nFEState == 19 && game.m_CurrentMenu == game.FE_EraseChMenu, "ARE YOU SURE?");
		choose(27);
		check(game.m_CurrentMenu == game.FE_StartChampMenu2 && game.NumTracksRaced() == raced, "NO keeps the championship");
		choose(21);
		choose(26);
		check(game.m_CurrentMenu == game.FE_StartChampMenu && game.NumTracksRaced() == 0 && game.m_nCStage == 0 && game.m_nCCar == -1,
				"YES clears it and the menu offers START CHAMP.");
		// Reads the record store again, so the cleared championship must already be saved.
		game.LoadHSData();
		check(game.NumTracksRaced() == 0 && game.m_nCCar == -1, "the record store holds no championship either");
	}

	static void list(StringBuffer s, int[] values)
	{
		for (int i = 0; i < values.length; i++)
			s.append(values[i]).append(',');
		s.append('\n');
	}

	/** Everything SaveHSData writes, as text. */
	public static String savedState()
	{
		CGame game = globals.g_Game;
		StringBuffer s = new StringBuffer();
		for (int stage = 0; stage < 3; stage++)
		{
			list(s, globals.g_nHSValues[stage]);
			list(s, globals.m_nBestSectorTimesEver[stage]);
			list(s, game.m_nCTimes[stage]);
			s.append(globals.g_HSNames[stage]).append('\n');
		}
		list(s, game.m_nBestLapTime);
		list(s, game.m_nCStatusPos);
		list(s, game.m_nCStatusPoints);
		list(s, game.m_nChampionShipPoints);
		list(s, game.m_pPlayerName);
		list(s, game.m_pCPlayerName);
		list(s, game.m_nGameKeys);
		list(s, new int[] { game.m_nCCar, game.m_nCStage, globals.g_nSound, game.m_yUberCar, game.m_yUnlockedUberCar });
		for (int i = 0; i < 4; i++)
			s.append(game.m_pStringKeys[i]);
		return s.toString();
	}

	/** Job 12, before the MIDlet ends: a championship code is taken, which the game saves. */
	public static String saving()
	{
		CGame game = mainMenu();
		choose(0);
		choose(5);
		choose(31);
		// m_bSaveHS is false once the code is taken, which this check reads as the save having
		// run.
		check(enterCode(code(1, new int[] { 1, 2, 3, 4, 5, 1, 2, 0 })) == 1 && game.m_nFEState == 10 && !game.m_bSaveHS, "the code is saved");
		check(game.m_yUnlockedUberCar == 1 && game.m_nGameKeys[0] == '5' && globals.g_nHSValues[1][42] < 0x7FFFFF, "the earlier jobs' keys, records and car");
		return savedState();
	}

	/** Job 12, at a start with no record store: the defaults. */
	public static void defaultsKept()
	{
		CGame game = globals.g_Game;
		check(game.m_nGameKeys[0] == '9' && game.m_nGameKeys[3] == '#' && game.m_pStringKeys[2].equals("*"), "the default keys");
		check(game.m_pPlayerName[0] == 0 && game.m_pPlayerName[1] == 26 && game.m_yUnlockedUberCar == 0, "the default name, no super car");
		check(game.NumTracksRaced() == 0 && game.m_nCStage == 0 && game.m_nCCar == -1, "no championship");
		for (int stage = 0; stage < 3; stage++)
			check(globals.g_nHSValues[stage][42] == 0x7FFFFF && game.m_nBestLapTime[stage] == 0x7FFFFF, "no records");
	}

	public static void forget()
	{
		// The record store name that OpenMCData, LoadHSData and SaveHSData use.
		globals.g_Game.DeleteMCData("\\ifone_vrally");
	}

	/** Job 13: QUIT on the main menu ends the game thread, through destroyApp and notifyDestroyed. */
	public static void quit() throws InterruptedException
	{
		mainMenu();
		choose(2);
		globals.g_Main.runner.join(5000);
		check(!globals.g_Main.runner.isAlive(), "the game thread ends");
	}

	/** A records table: faster times go above, a tie below, a time slower than all six stays out. */
	public static void recordsTableRules()
	{
		CGame game = globals.g_Game;
		int[] times = globals.g_nHSValues[2];
		char[] names = globals.g_HSNames[2];
		// Stage 3's table is copied here and put back at the end, so later jobs see their own
		// records.
		int[] keptTimes = (int[]) times.clone();
		char[] keptNames = (char[]) names.clone();
		for (int i = 42; i < 48; i++)
			times[i] = 0x7FFFFF;
		game.m_nGameMode = 0;
		game.m_pPlayerName[0] = 1;
		// IsHiScore returns the slot taken, 0 first, or -1; in mode 0 the name comes from
		// m_pPlayerName.
		check(game.IsHiScore(50000, 7, 2) == 0 && names[42 * 3] == 'B', "the first time goes first with the name");
		game.m_pPlayerName[0] = 2;
		check(game.IsHiScore(40000, 7, 2) == 0 && times[43] == 50000 && names[43 * 3] == 'B' && names[42 * 3] == 'C',
				"a faster time goes above and the others move down with their names");
		game.m_nGameMode = 2;
		game.m_pCPlayerName[0] = 3;
		// Mode 2 takes the name from m_pCPlayerName; the tie at 50000 lands below the earlier
		// 50000.
		check(game.IsHiScore(50000, 7, 2) == 2 && names[44 * 3] == 'D', "a tie goes below; in the championship its name is used");
		for (int i = 0; i < 3; i++)
			game.IsHiScore(60000 + i, 7, 2);
		check(game.IsHiScore(70000, 7, 2) == -1 && times[47] == 60002, "slower than all six stays out");
		System.arraycopy(keptTimes, 0, times, 0, times.length);
		System.arraycopy(keptNames, 0, names, 0, names.length);
	}

	/** Off the road the car is held to 768 and, every two seconds, wears its tyres and suspension. */
	public static void offRoadRules()
	{
		CGame game = race(3, 0);
		for (int i = 0; i < 5; i++)
			tap(UP);
		// Drives far left until X falls below -100, at most 200 frames, then lets the speed
		// settle.
		for (int i = 0; i < 200 && game.m_nX_Car[0] > -100; i++)
			drive(-200);
		step(30);
		int tyres = game.m_xTyreHealth;
		int suspension = game.m_xSuspensionHealth;
		step(40);
		check(game.m_nMapSectionIndex_Speed == 768, "held to 768 off the road");
		// 40 frames make four seconds, two wear ticks: tyres 1 and suspension 2 per tick.
		check(game.m_xTyreHealth == tyres + 2 && game.m_xSuspensionHealth == suspension + 4, "worn every two seconds");
	}

	/** LoadHSData takes only a record of its own version: an empty store or another version changes nothing. */
	public static void savingRules() throws Exception
	{
		CGame game = globals.g_Game;
		String state = savedState();
		game.DeleteMCData("\\ifone_vrally");
		// Opens the store empty, so LoadHSData finds no record.
		javax.microedition.rms.RecordStore store = game.OpenMCData("\\ifone_vrally", true);
		game.LoadHSData();
		check(savedState().equals(state), "an empty store changes nothing");
		game.AddItem(store, new byte[1800]);
		game.CloseMCData(store);
		game.LoadHSData();
		check(savedState().equals(state), "another version changes nothing");
		// SaveHSData writes the game's own record, which must read back unchanged.
		game.SaveHSData();
		game.LoadHSData();
		check(savedState().equals(state), "the game's own record reads back");
	}
}
