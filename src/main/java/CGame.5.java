import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CGame extends globals
{
	int						m_nStage;
	int						m_nCStage;
	String					m_pStages[] = new String[3];

	short					m_xSuspensionHealth, m_xTyreHealth, m_xBodyHealth, m_xSteeringHealth, m_xOffRoadTime, m_xGoTimer, m_xEndTimer;
	int						m_nFrameCounter;
	int						m_nLogoState = -1, m_nGameTimer, m_nCrashType;
	int						m_nWorldHeight, m_nOldWorldHeight;

	int			m_nActiveCar;
	int			m_nCarSplitFlags;
	int						m_nCurrentSector;
	boolean					m_bRender, m_bFinishedRace, m_bGameOver, m_bRetired, m_bPaused;

	int						m_nSteer, m_nSteerTarget, m_nCorner;

	CSprite					m_BackGround, m_Arrows, m_OSD2_0, m_OSD2_1, m_OSD2_2;

	/**
	 * 0x7FFFFF stands for no time yet, so any real time compares lower.
	 */
	int						m_nBestLapTime[] = { 0x7FFFFF, 0x7FFFFF, 0x7FFFFF };
	int						m_nPreviousBestLapTime;
	boolean					m_bGotBestLapTime;
	int						m_nLastSplitTime;
	int				m_nPlayerPosition;

	int						m_nRaceBestSectorTimes[] = new int[5];
	int				m_nPlayerSectorTimes[] = new int[5];

	short[]		m_CarSpriteOffsets = new short[ 256*2 ];
	short[]		m_OSDOffsets2 = new short[ 128*2 ];
	short[]		m_MiscOffsets = new short[ 256*2 ];

	byte[]		m_PImage = new byte[ 22*1024 ];
	byte[]		m_OSDImage = new byte[ 3*1024 ];

	byte[]		m_OSDPal = new byte[ 386*2 ];
	byte[][]	m_Pal = new byte[ 6 ][ 392*2 ];

	int						m_nSplitDisplayTimer;
	int				m_nGear, m_nTargetGear, m_nTargetSpeed;
	short[]			m_Gears;
	short[]					m_GearPositions_5 = { 0, 0, 1, 51, 52, 103, 104, 155, 156, 204, 205, 255 };
	int				m_nCarDir;
	int						m_nCurrentIconTimer;

	int						m_nIconStack_FIFO_Head, m_nIconStack_FIFO_Tail;

	public int				m_nDrawFlags;

	int[]			m_nYTarget = new int[ 17 ];

	boolean	m_bSaveHS;

	int						m_nFEDone, m_nActiveItem, m_nNextFEState;

	byte[]						m_NextMenu;

	protected static CSprite	m_pLights;
	protected static short[]		m_LightOffsets = new short[ 128 ];

	int[]					m_nStats_Car = new int[5];

	CSprite[]				m_Cars = new CSprite[6];
	CSprite[]				m_OriginalCars = new CSprite[6];
	String				m_SpecialInstructions;
	int m_nStartCharIndex;

	int m_nEndCharIndex;

	char[][] m_Buffer = new char[32][64];
	byte[] m_nDetails = new byte[32];
	boolean m_bRedraw;

	public void RenderInstructions()
	{
		if(m_SpecialInstructions == null)
			return;

		Font m_ProportionalBoldFont = this.m_ProportionalBoldFont;

		g_Buffer.setFont(m_ProportionalBoldFont);
		g_Buffer.setColor(0xFFFFFF);

		int m_FontHeight = m_ProportionalBoldFont.getHeight();
		int yVal = 0, inc = 0;

		// Text area is the 162-pixel-high screen less 16 pixels kept for the Next and Back labels
		// along the bottom.
		int screenHeight = 162;
		screenHeight -= 16; 

		int m_nSize = m_SpecialInstructions.length();

		// Wrapping runs only on redraw frames; other frames redraw the lines cached in m_Buffer
		// and m_nDetails, so m_nEndCharIndex keeps pointing past the last wrapped character.
		if(m_bRedraw)
			m_nEndCharIndex = m_nStartCharIndex;

		boolean nJump = false;

		while(yVal+m_FontHeight < screenHeight)
		{
			if(m_nEndCharIndex >= m_nSize && m_bRedraw)
				break;

			if(nJump)
				break;

			// Word-wrap the next line of text into m_Buffer[inc]
			if(m_bRedraw)
			{
				int inc2 = 0;
				int m_nWidth;

				int m_nTempEndCharIndex = m_nEndCharIndex;

				m_nWidth = 0;
				int m_nFinalCharCount = 0;
				int temp = 0;
				boolean result = true;

				int listX;

				do
				{
					m_Buffer[inc][inc2] = m_SpecialInstructions.charAt(m_nEndCharIndex+inc2);

					// A newline ends the line at once; the newline itself is skipped by starting
					// the next line one past it, and it is not counted among the drawn characters.
					if ( m_Buffer[inc][inc2] == '\n' ){
						m_nTempEndCharIndex = inc2 + m_nEndCharIndex + 1;
						m_nFinalCharCount = inc2;
						result = false;
					}

					if(result){
						m_nWidth = m_ProportionalBoldFont.charsWidth(m_Buffer[inc], 0, inc2+1);

						// Remembers the last space that still fits within 120 pixels, so the line
						// breaks there and the space begins the next line.
						if(m_nWidth < 120 && m_Buffer[inc][inc2] == ' '){
							m_nTempEndCharIndex = inc2 + m_nEndCharIndex;
							m_nFinalCharCount = m_nTempEndCharIndex - m_nEndCharIndex;
						}else if(m_nWidth >= 120 && m_nTempEndCharIndex == m_nEndCharIndex){
							// No space found on this line: break the word with a hyphen
							inc2 -= 4;
							// Steps back four characters to leave room for the hyphen, which is
							// drawn as the last character of the line; the next line resumes at
							// the character the hyphen replaced.
							m_Buffer[inc][inc2] = '-';
							m_nTempEndCharIndex = inc2 + m_nEndCharIndex;
							m_nFinalCharCount = m_nTempEndCharIndex - m_nEndCharIndex + 1;
							listX = 1;
						}
					}
				}
				while((inc2+=1)+m_nEndCharIndex < m_nSize && m_nWidth < 120 && result );

				if(m_nWidth < 120 && result){
					m_nFinalCharCount = inc2;
					m_nTempEndCharIndex = m_nSize;
					// The whole rest of the text fits on this line, so the next slot is marked -1
					// to stop drawing there; m_nDetails must hold one more entry than the number
					// of lines shown.
					m_nDetails[inc+1] = -1;
				}

				m_nEndCharIndex = m_nTempEndCharIndex;
				m_nDetails[inc] = (byte)m_nFinalCharCount;
			}

			// A count of 0 leaves a blank line, as from two newlines in a row; -1 ends the page.
			if(m_nDetails[inc] == 0)
			{
			}
			else if(m_nDetails[inc] == -1)
				nJump = true;
			else
			{
				CenterText(yVal, m_Buffer[inc], m_nDetails[inc]);
			}

			yVal+=m_FontHeight;
			inc++;
		}

		m_FontHeight = m_ProportionalBoldFont.getHeight();
		int m_nWidth = m_ProportionalBoldFont.stringWidth(CText.ms_pNext);

		// Next is shown only while text remains after this page; ProcessInstructions applies the
		// same test.
		if(m_nEndCharIndex < m_nSize)
			g_Buffer.drawString(CText.ms_pNext, 120-m_nWidth, 162-m_FontHeight, 0x10|Graphics.LEFT);

		g_Buffer.drawString(CText.ms_pBack, 3, 162-m_FontHeight, 0x10|Graphics.LEFT);

		m_bRedraw = false;
	}

	public void ProcessInstructions()
	{
		if(m_SpecialInstructions == null)
			return;

		// Next (bit 0x40) only advances while text remains past the last drawn line; it starts the
		// next page at m_nEndCharIndex and forces a re-wrap.
		if((g_nJoystick & 0x40) != 0 && m_nEndCharIndex < m_SpecialInstructions.length())
		{
			g_nJoystick &= ~0x40;
			m_nStartCharIndex = m_nEndCharIndex;
			m_bRedraw = true;
		}

		// Back (bit 0x20) drops the text and returns the front end to the options menu.
		if((g_nJoystick & 0x20) != 0)
		{
			g_nJoystick &= ~0x20;
			m_SpecialInstructions = null;
			m_bRedraw = false;

			m_nYTarget[ 0 ] = 80 << 12;
			m_nYTarget[ 1 ] = 2608 << 12;

			m_nNextFEState = 1;
			m_NextMenu = FE_Options;
			
			m_nFEDone = 13;
		}

	}

	byte[]	m_CarEngines = new byte[256];

	byte[]							m_OSDTime = new byte[6];

	String[][]					m_pDisplayNames = { {"PIL","MRK","JON","JUL","WIL", "KEN"},  {"PIL","MRK","JON","JUL","WIL", "KEN"},  {"PIL","MRK","JON","JUL","WIL", "KEN"} };

	String[]					m_pCPUNames = { "PIL","MUC","KEN","JON","SIM" };

	int[][] 						m_nDisplayNumbers = new int[3][6];

	String[]				m_nCStatusTracks = { "FRA.", "SWE.", "MON.", "CYP.", "ARG.", "KEN.", "FIN.", "GBR." };
	int[]					m_nCStatusPoints = new int[8];
	int[]					m_nCStatusPos = new int[8];
	int[][]					m_nCTimes = new int[3][5];

	int[]					m_nChampionShipPoints = new int[ 5 ];

	byte[]					m_nAddPoints = { 10, 6, 4, 3, 1 };

	public static byte[]	ms_Buffer = new byte[1*1024];
	public static int ms_nAmount;

	// Returns the number of bytes read, -1 on error, or -2 if the resource is larger than the buffer
	public int Load(String aPath, byte[]  aBuffer ){
		int  Read = -1;
		Object obj= new Object();
		byte[] ms_Buffer = new byte[4];
		InputStream Stream = null;
		try{
			Stream = obj.getClass().getResourceAsStream(aPath);
			if (Stream == null)
				return -1;

			int lVal, tVal, tSize;
			lVal = tVal = 0;

			try{
				tSize = aBuffer.length - tVal;

				while (lVal != -1 && tSize != 0 ) {
					lVal = Stream.read( aBuffer, tVal, tSize );

					if (lVal != -1)
						tVal += lVal;

					tSize = aBuffer.length - tVal;
				}

				// The buffer filled exactly; one more byte being readable means the resource did
				// not fit, reported as -2 rather than a byte count.
				if ( tSize == 0 ){
					int val = Stream.read( ms_Buffer, 0, 1);
					if ( val != -1)
						tVal = -2;
				}

				Stream.close();

				Read = tVal;
			}
			catch(Exception ee){
				return -1;
			}
		}
		catch(Exception e) {
			return -1;
		}

		return Read;
	}

	public void DisplayLoadInfo(){
		// Counts each resource load, reset to 0 in InitData; with the loading bar on, frames are
		// forced until the bar has been drawn once, so every load shows progress.
		ms_nAmount++;

		if ( g_Game.m_bDisplayLoadingBar ){
			do{
				g_Main.ForceFlip();
			}
			while ( !g_Game.m_bLoadingBarDrawn );

			g_Game.m_bLoadingBarDrawn = false;
		}
	}

	public int LoadResource(String aPath, byte[]  aBuffer ){

		int  Read = -1;
		Object obj= new Object();
		byte[] ms_Buffer = new byte[4];
		InputStream Stream = null;
		int cnt = 0;

		DisplayLoadInfo();

		try{
			Stream = obj.getClass().getResourceAsStream(aPath);
			if (Stream == null)
				return -1;

			int lVal, tVal, tSize;
			lVal = tVal = 0;

			try{
				tSize = aBuffer.length - tVal;

				// Gives up after 10 empty reads
				while (lVal != -1 && tSize != 0 && cnt < 10) {
					lVal = Stream.read( aBuffer, tVal, tSize );
					if ((lVal != -1)){
						if (lVal == 0){
							cnt += 1;
						}
						tVal += lVal;
					}

					tSize = aBuffer.length - tVal;
				}

				Stream.close();

				Read = tVal;
			}
			catch(Exception ee){
				return -1;
			}
		}
		catch(Exception e) {
			return -1;
		}

		return Read;
	}

	// Reads little-endian 16-bit values; an odd trailing byte is carried over to the next read
	public int LoadResource(String aPath, short[]  aBuffer ){

		int  Read = 0;
		Object obj= new Object();
		InputStream Stream = null;
		int cnt = 0;
		int bfrlength = 4*1024;

		int tVal = 0;

		DisplayLoadInfo();

		try{
			Stream = obj.getClass().getResourceAsStream(aPath);
			if (Stream == null)
				return -1;

			int tSize = Stream.available();

			try{
				while(true)
				{
					int lVal = Stream.read( ms_Buffer, cnt, ms_Buffer.length-cnt );

					if ((lVal == -1))
						break;

					// Counts the odd byte carried from the last read, which sits at ms_Buffer[0].
					lVal += cnt;

					int i0;

					for (i0 = 0; i0 < (lVal & ~1); i0+=2){
						// Byte pairs are low byte first: bytes 0x34, 0x12 give 0x1234. The high
						// byte keeps its sign, which carries into the short.
						aBuffer[tVal] = (short)ms_Buffer[1+i0];
						aBuffer[tVal] <<= 8;
						aBuffer[tVal++] |= (int)(ms_Buffer[i0]&0xFF);
					}

					if ( (lVal & 1) != 0 ){
						// After the loop i0 is the index of the unpaired last byte; it is moved to
						// the front so the next read fills in behind it.
						ms_Buffer[0] = ms_Buffer[i0];
						cnt = 1;
					}
					else
						cnt = 0;

					// Read counts the carried byte a second time on the next pass, so it can
					// exceed the true resource size.
					Read += lVal;
				}
			}
			catch(Exception ee){
				return -1;
			}

			Stream.close();
		}
		catch(Exception e) {
			return -1;
		}

		return Read;

	}

	public void CreateSoundEffect(String sfxPath, int type)
	{
	}

	public void PlaySound(int sfxID, int loops)
	{
	}

	public CGame()
	{
		g_Game = this;
		g_nGameState = 0;

		g_GameSprites = new CSprite[5];
		m_nLogoState = 0;
		m_ProportionalNormalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		m_ProportionalBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		m_MonoSpaceNormalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		m_MonoSpaceBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

		for (int j = 0; j < 3; j++)
		{
			for (int i = 0; i < 48; i++)
			{
				g_nHSValues[j][i] = 0x7FFFFF;
				g_HSNames[j][i] = '.';
			}
		}
	}

	public void InitData()
	{
		m_pStages[ 0 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[32]).toString();
		m_pStages[ 1 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[33]).toString();
		m_pStages[ 2 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[34]).toString();

		ms_nAmount = 0;

		LoadResource( "/Motorola720/V_Rally_Tracks/UK/car.dat", m_CarSpriteOffsets );
		LoadResource( "/Motorola720/V_Rally_Misc/UK/Sprites_0", m_MiscOffsets );

		LoadResource( "/Motorola720/V_Rally_FE/UK/FE_OSD2_0", m_OSDOffsets2 );

		LoadResource( "/Motorola720/V_Rally_Tracks/UK/offsets", m_ObjectOffsets );

		LoadResource( "/Motorola720/V_Rally_Tracks/UK/l.dat", m_LightOffsets );
		m_pLights = new CSprite( "/Motorola720/V_Rally_Tracks/UK/l",  false );


		LoadResource( "/Motorola720/V_Rally_FE/UK/FE_OSD2_0.gfx", m_OSDImage );
		m_OSD2_0 = new CSprite( m_OSDImage, 2, 1871 );

		LoadResource( "/Motorola720/V_Rally_FE/UK/base2.crc", m_OSDPal );
		// One image is recoloured in turn by each palette; each CSprite is built after its palette
		// is applied, so the three OSD sprites differ only in colour.
		SetImagePalette( m_OSDImage, m_OSDPal );
		m_OSD2_1 = new CSprite( m_OSDImage, 2, 1871 );

		LoadResource( "/Motorola720/V_Rally_FE/UK/base3.crc", m_OSDPal );
		SetImagePalette( m_OSDImage, m_OSDPal );
		m_OSD2_2 = new CSprite( m_OSDImage, 2, 1871 );

		LoadResource( "/Motorola720/engines/engine1.bin", m_CarEngines );

		LoadResource( "/Motorola720/V_Rally_Tracks/UK/0.crc", m_Pal[ 0 ] );
		LoadResource( "/Motorola720/V_Rally_Tracks/UK/1.crc", m_Pal[ 1 ] );
		LoadResource( "/Motorola720/V_Rally_Tracks/UK/2.crc", m_Pal[ 2 ] );
		LoadResource( "/Motorola720/V_Rally_Tracks/UK/3.crc", m_Pal[ 3 ] );
		LoadResource( "/Motorola720/V_Rally_Tracks/UK/4.crc", m_Pal[ 4 ] );
		LoadResource( "/Motorola720/V_Rally_Tracks/UK/5.crc", m_Pal[ 5 ] );

		LoadResource( "/Motorola720/V_Rally_Tracks/UK/car.gfx", m_PImage );

		m_BackGround = new CSprite( "/Motorola720/V_Rally_Tracks/UK/bg",  false );
		m_Arrows = new CSprite( "/Motorola720/V_Rally_FE/ARROWS_0",  false );

		m_Cars[ 0 ] = new CSprite( m_PImage, 2, 21363 );
		// Cars 0 and 2 share the default palette, cars 1, 3 and 4 share palette 1 and car 5 uses
		// palette 5; entries that refer to one object stay the same sprite.
		m_Cars[ 2 ] = m_Cars[ 0 ];

		SetImagePalette( m_PImage, m_Pal[ 1 ] );
		m_Cars[ 4 ] = m_Cars[ 3 ] = m_Cars[ 1 ] = new CSprite( m_PImage, 2, 21363 );

		SetImagePalette( m_PImage, m_Pal[ 5 ] );
		m_Cars[ 5 ] = new CSprite( m_PImage, 2, 21363 );

		// Keeps the starting sprites so cars can be swapped later and put back.
		for ( int i0 = 0; i0 < 6; i0++ ){
			m_OriginalCars[ i0 ] = m_Cars[ i0 ];
		}

		InitMap();
	}

	public final void ProcessPowerON()
	{
		// m_nLogoState moves in threes per intro image: 0 loads it, 1 draws it in RenderPowerOn, 2
		// holds it for two seconds. A null Intro entry ends the sequence and opens the front end.
		if(m_nLogoState%3 == 0)
		{
			int temp = m_nLogoState/3;
			if(Intro[temp] != null)
			{
				g_GameSprites[0] = new CSprite("/Motorola720/"+Intro[temp], false);
			}
			else
			{
				CleanUp();
				LoadHSData();
				SetupFE(0);
			}
			m_nLogoState++;

		}
		else if(m_nLogoState%3 == 2)
		{
			Sleep(2000);
			m_nLogoState++;
		}
	}

	public void RenderPowerOn()
	{
		g_Buffer.setClip(0, 0, 120, 162);
		CSprite.SetClipWindow(0, 0, 120, 162);
		if(m_nLogoState%3 == 1)
		{
			// Centres the image on the 120x162 screen (centre 60, 81).
			g_GameSprites[0].Draw(60 - (g_GameSprites[0].m_nW>>1), 81 - (g_GameSprites[0].m_nH>>1), false);
			m_nLogoState++;
		}

	}

	public final void InitGameOver()
	{
		g_nGameState = 8;
	}

	public final void ResetGameData()
	{
		m_nCorner = 0;
		m_nSteerTarget = 0;
		m_nSteer = 0;
		m_nGameTimer = 0;
		m_nLevel = 0;
		m_nIconStack_FIFO_Tail = 0;
		m_nIconStack_FIFO_Head = 0;
		m_nCurrentIconTimer = 0;
		m_nTargetSpeed = 0;
		m_nTargetGear = 0;
		m_nGear = 0;
		m_nSplitDisplayTimer = 0;
		m_nActiveItem = 0;
		m_nCurrentSector = 0;
		m_nCarSplitFlags = 0;
		m_nWorldHeight = 0;
		m_nOldWorldHeight = 0;
		m_nFrameCounter = 0;
		m_nCrashType = 0;
		m_nLastSplitTime = 0;
		g_nResetCount = 0;
		m_xOffRoadTime = 0;
		m_xSteeringHealth = 0;
		m_xBodyHealth = 0;
		m_xTyreHealth = 0;
		m_xSuspensionHealth = 0;
		m_xEndTimer = 0;
		// The player's car index depends on game mode: 0 in mode 1, otherwise 5.
		if(m_yGameMode == 1)
		{
			m_nActiveCar = 0;
		}
		else
		{
			m_nActiveCar = 5;
		}
		ResetMap();
		m_nCarDir = 3;
		for(int temp = 0;temp<5;temp++)
		{
			m_nRaceBestSectorTimes[ temp ] = m_nBestSectorTimesEver[ m_nStage ][ temp ];
			m_nPlayerSectorTimes[ temp ] = 0x7FFFFF;
		}

		g_nGameState = 5;
		m_nDrawFlags = 0x70FE;
		m_nPlayerPosition = -1;
		m_Gears = m_GearPositions_5;
		m_xGoTimer = 100 + 30;
		m_bRetired = m_bGameOver = m_bFinishedRace = m_bPaused = false;
		m_bRender = true;

		return;
	}

	protected final void FinishedRace()
	{
		m_nPreviousBestLapTime = m_nBestLapTime[m_nStage];
		m_bFinishedRace = true;
		m_bGameOver = true;
		if(!m_bRetired)
		{
			// Lower is better; a new best lap sets draw flag 65536 and m_bGotBestLapTime.
			if(m_nBestLapTime[m_nStage] > m_nGameTimer)
			{
				m_nBestLapTime[m_nStage] = m_nGameTimer;
				m_nDrawFlags |= 65536;
				m_bGotBestLapTime = true;
			}

			if(IsHiScore(m_nGameTimer, 7, m_nStage) != -1)
				m_bSaveHS = true;

			for(int i = 0; i < 5; i++)
			{
				if(m_nBestSectorTimesEver[m_nStage][i] > m_nPlayerSectorTimes[i])
				{
					m_nBestSectorTimesEver[m_nStage][i] = m_nPlayerSectorTimes[i];
					m_bSaveHS = true;
				}
			}

			if(m_yGameMode == 2)
			{
				CreateRaceTimes(m_nStage);

				for(int i = 0; i < 5; i++)
					m_nCTimes[m_nStage][i] = m_nStats_Car[i];

				// The next championship stage opens only after a finish without retiring in mode
				// 2.
				m_nCStage = m_nStage+1;
			}
		}
	}

	public final void InitGame()
	{
		CleanUp();
		ResetGameData();
		// CleanUp runs first so the dropped data can be collected before the race starts.
		System.gc();
		m_bGotBestLapTime = false;
		m_bPaused = false;
	}
}
