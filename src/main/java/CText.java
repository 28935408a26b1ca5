/**
 * Holds every text string the game shows: menu labels, car and track names, result and prompt
 * captions, the help text and name-entry characters. The arrays carry no keys, so any code that
 * indexes them by position depends on their order. ms_pFETracks and ms_pFEAbbrevTracks list the
 * same eight countries in the same order. ms_pFEText holds 37 labels, with "ENTER CODE" appearing
 * twice, followed by a null entry. The instructions are pre-wrapped into short lines with \n.
 * ms_pAlphabet ends with a space after Z, and ms_pKeyStrings adds "*" and "#" to the ten digits in
 * ms_yKeyStrings.
 */
public class CText
{
	public static String [] ms_pFEText =
	{
		"RACE",
		"OPTIONS",
		"QUIT",
		"TIME ATTACK",
		"ARCADE",
		"CHAMPIONSHIP",
		"DISPLAY HELP",
		"AUDIO",
		"VIEW RECORDS",
		"TIMES",
		"CHAMP. STATUS",
		"CONTINUE",
		"QUIT GAME",
		"SPEED COUPE",
		"HOT HATCH",
		"SPORTS SALOON",
		"ROADSTER",
		"TURBO TOURER",
		"ON",
		"OFF",
		"DEFINE KEYS",
		"ERASE CHAMP.",
		"SPEED",
		"BRAKE",
		"LEFT",
		"RIGHT",
		"YES",
		"NO",
		"SUPER CAR",
		"START CHAMP.",
		"ENTER CODE",
		"CONTINUE CHAMP.",
		"STAGE 1",
		"STAGE 2",
		"STAGE 3",
		"ENTER CODE",
		"CREDITS",
		null,
	};

	public static String [] ms_pFETracks =
	{
		"FRANCE",
		"SWEDEN",
		"MONTE CARLO",
		"CYPRUS",
		"ARGENTINA",
		"KENYA",
		"FINLAND",
		"GREAT BRITAIN",
	};

	public static String [] ms_pFEAbbrevTracks =
	{
		"FRA.",
		"SWE.",
		"MON.",
		"CYP.",
		"ARG.",
		"KEN.",
		"FIN.",
		"GBR.",
	};

	public static String ms_pReady = "READY";
	public static String ms_pCongrat1 = "CHAMPIONSHIP WIN";
	public static String ms_pCongrat2 = "WELL DONE!";
	public static String ms_pCongrat3 = "CAR UNLOCKED!";
	public static String ms_pLose1 = "YOU LOSE";
	public static String ms_pLose2 = "YOU SCORED";

	public static String [] ms_pAttributes =
	{
		"SPEED:",
		"GRIP:",
		"ACCEL:",
	};

	public static String ms_pCode = "CODE";
	public static String ms_pPoints = "POINTS";
	public static String ms_pCodeGood = "CODE ACCEPTED";
	public static String ms_pCodeBad = "INVALID CODE";

	public static String ms_pLoading = "Loading...";
	public static String ms_pSaving = "Saving...";

	public static String ms_pFastestLap = "FASTEST LAP";
	public static String ms_pRetired = "RETIRED";
	public static String ms_pStageOver = "END OF STAGE";
	public static String ms_pTryAgain = "RACE AGAIN?";
	public static String ms_pContinue = "CONTINUE?";
	public static String ms_pYes = "YES";
	public static String ms_pNo = "NO";
	public static String ms_pBestTime = "BEST TIME";
	public static String ms_pCurrentTime = "CURRENT TIME";
	public static String ms_pDifference = "DIFFERENCE";
	public static String ms_pYouRanked = "YOU RANKED";
	public static String ms_pStagePos = "STAGE POS.";
	public static String ms_pRallyPos = "RALLY POS.";
	public static String ms_pGO = "GO";
	public static String ms_pRecords = " RECORDS";
	public static String ms_pResults = " RESULTS";
	public static String ms_pTrack = "TRACK";
	public static String ms_pPts = "PTS.";
	public static String ms_pPos = "POS.";
	public static String ms_pStageTime = "TIME    ";
	public static String ms_pChampStandings = "STANDINGS";
	public static String ms_pGameOver = "GAME OVER!";
	
	public static String ms_pEnterName = "ENTER NAME";
	
	public static String ms_pDefineKeys = "DEFINE KEYS";
	
	public static String ms_pStageAlready = "STAGE ALREADY";
	public static String ms_pCompleted = "COMPLETED!";
	public static String ms_pProceed = "PROCEED?";
	
	public static String ms_pEOR = "END OF RACE";
	public static String ms_pAreYouSure = "ARE YOU SURE?";

	public static String m_Credits = "V-RALLY (r)\n© 2003 Northgate Media Corp.\nAll rights reserved.\n\nProduced and published by Pocketworks.\n\nDesigned and developed by Larkspur Studios Co.\n\n© Pocketworks Co. 2003\nv2.4.9";

	public static String m_GameInstructions =
			"Instructions:\n" +
			"\n" +
			"Compete in 24 Rally\n" +
			"stages across 8\n" +
			"different countries!\n" +
			"There are 2 cars to\n" +
			"choose from with a\n" +
			"3rd high performance\n" +
			"car available if you\n" +
			"achieve a good\n" +
			"Championship result.\n" +
			"There are three race\n" +
			"modes to choose from:\n" +
			"\n" +
			"\n" +
			"Time Attack.  \n" +
			"\n" +
			"Choose from 3\n" +
			"different stages, then\n" +
			"race and re-race to\n" +
			"achieve a best time.\n" +
			"Also, increase your\n" +
			"skills ready for the\n" +
			"V-Rally Championship.\n" +
			"Check race times on\n" +
			"the Time Attack\n" +
			"records page.\n" +
			"\n" +
			"\n" +
			"\n" +
			"Arcade.\n" +
			"\n" +
			"Choose from 3 different\n" +
			"stages, then race\n" +
			"against four AI cars\n" +
			"for best position.\n" +
			"\n" +
			"\n" +
			"\n" +
			"\n" +
			"Championship.\n" +
			"\n" +
			"Download and race all\n" +
			"eight countries in any\n" +
			"order! Faster track\n" +
			"times will score more\n" +
			"Championship points.\n" +
			"Your cumulative points\n" +
			"will go towards a\n" +
			"Championship result. A\n" +
			"high score will unlock\n" +
			"a bonus car!\n" +
			"\n" +
			"Raced stages will be\n" +
			"saved on the handset -\n" +
			"a Championship will\n" +
			"continue from the last\n" +
			"stage raced.\n" +
			"\n" +
			"When you have raced\n" +
			"all stages of a\n" +
			"country, you will be\n" +
			"given a V-Rally\n" +
			"access code number.\n" +
			"Select and download\n" +
			"your next track,\n" +
			"choose 'Continue\n" +
			"Championship' then\n" +
			"enter the V-Rally\n" +
			"code to continue.\n" +
			"\n" +
			"Keep track of your\n" +
			"race times and points\n" +
			"on the Championship\n" +
			"status page.\n" +
			"\n" +
			"In Championship, if you\n" +
			"achieve a score of 60\n" +
			"points or more - a\n" +
			"bonus high-performance\n" +
			"car will be unlocked -\n" +
			"race again with this\n" +
			"new car and see if you\n" +
			"can beat your personal\n" +
			"best!\n" +
			"\n" +
			"\n" +
			"\n" +
			"On Screen Display\n" +
			"\n" +
			"Top left hand corner\n" +
			"display shows your\n" +
			"sector progression and\n" +
			"will colour green as\n" +
			"you pass a sector\n" +
			"marker. This gives you\n" +
			"feedback as to which\n" +
			"sector you are racing,\n" +
			"and your position on\n" +
			"the stage.\n" +
			"\n" +
			"Top right of screen\n" +
			"displays current race\n" +
			"time.  Sector time\n" +
			"appear centre screen\n" +
			"as you pass a marker\n" +
			"- this time will\n" +
			"indicate if you were\n" +
			"faster or slower than\n" +
			"previous recorded\n" +
			"times.\n" +
			"\n" +
			"Bottom right displays\n" +
			"the target gear and\n" +
			"controls the\n" +
			"acceleration of your\n" +
			"car. Speed is indicated\n" +
			"bottom left and will\n" +
			"increase up to the\n" +
			"value of current gear.\n" +
			"\n" +
			"Car damage is displayed\n" +
			"bottom centre, left to\n" +
			"right reads:\n" +
			"Tyre Damage\n" +
			"Suspension Damage\n" +
			"Steering Damage\n" +
			"Body damage.\n" +
			"As damage increases in\n" +
			"any of these areas the\n" +
			"icons will change from\n" +
			"green to orange to red.\n" +
			"If all icons turn red,\n" +
			"you will be retired\n" +
			"from the race. Body\n" +
			"and steering damage\n" +
			"occurs generally with\n" +
			"collisions - tyre and\n" +
			"suspension damage will\n" +
			"occur mostly when the\n" +
			"car is off road.\n" +
			"\n" +
			"Keys:\n" +
			"\n" +
			"Dpad up - faster\n" +
			"Dpad down - slower\n" +
			"Dpad left - left\n" +
			"Dpad right - right\n" +
			"\n" +
			"Define keyboard keys\n" +
			"from options menu:\n" +
			"Press desired control\n" +
			"keys. Selection will\n" +
			"be saved\n" +
			"automatically on\n" +
			"last entry.\n" +
			"";

public static String ms_pLargestChar = "W";
	public static String ms_pNext = "Next";
	public static String ms_pBack = "Back";
public static String ms_pSelect = "Select";


	public static String ms_pHiScore_Seperator = "........";
	public static String ms_pHiScore_DefaultEntry = "SIM";
	public static String ms_pHiScore_Positions [] =
	{
		"1ST ",
		"2ND ",
		"3RD ",
		"4TH ",
		"5TH ",
		"6TH  ",
		"7TH ",
		"8TH ",
	};


	public static String ms_pAlphabet [] =
	{
		"A",
		"B",
		"C",
		"D",
		"E",
		"F",
		"G",
		"H",
		"I",
		"J",
		"K",
		"L",
		"M",
		"N",
		"O",
		"P",
		"Q",
		"R",
		"S",
		"T",
		"U",
		"V",
		"W",
		"X",
		"Y",
		"Z",
		" ",
	};

	public static char [] ms_yKeyStrings =
	{
		'0',
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'8',
		'9',
	};

	public static String [] ms_pKeyStrings =
	{
		"0",
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
		"*",
		"#",
	};
}
