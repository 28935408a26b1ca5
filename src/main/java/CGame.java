public class CGame extends globals
{
	// Race stats: per-car totals and the sorted car order
	
	int [ ]				m_nStats_Car				= new int [ 5 ]; 
	byte[ ]				m_nStats_CarPosition		= new byte [ 5 ];

	CSprite []			m_Cars						= new CSprite [ 6 ];
   	CSprite []			m_OriginalCars				= new CSprite [ 6 ];
	
	int []				m_nCStatusPos				= new int[ 8 ];					// finishing position on each track, 0 if not raced yet
	int [][ ]           m_nCTimes					= new int[ 3 ][ 5 ];			// race times per stage for each car
	int [ ]             m_nChampionShipPoints       = new int[ 5 ];					// championship points per car, player first
	byte[ ]             m_nAddPoints                = { 10, 6, 4, 3, 1 };			// points awarded for finishing 1st to 5th
    short[ ]			m_xDriverSkills				= { 0, 251, 250, 248, 245, 243 };
    short				m_nCar;
    int					m_nCCar						= -1;	
    int                 m_nStage;
    int					m_nCStage;
    String[]			m_pStages					= new String[3];
    
	short				m_xSuspensionHealth;
	short				m_xTyreHealth;
	short				m_xBodyHealth;
	short				m_xSteeringHealth;
	
	short				m_xOffRoadTime;
	short 				m_xGoTimer;
	short				m_xEndTimer;
	int					m_nFrameCounter;					// for counting cycles
	int					m_nLogoState				= -1;
	int					m_nGameTimer;
	int                 m_nCrash;  
	int                 m_nCrashType; 
	int                 m_nWorldHeight;
	int                 m_nOldWorldHeight;
	int                 m_nActiveCar;
	int                 m_nCarSplitFlags;
	int                 m_nCurrentSector;
	boolean             m_bRender;
	boolean				m_bFinishedRace;
	boolean				m_bGameOver;
    boolean             m_bRetired;
    boolean             m_bPaused;
    int					m_nSteer;
    int					m_nSteerTarget;
    int					m_nCornerID;
    int					m_nCornerTarget;
    int					m_nCorner;
    int					m_nNewCornerOffsets;
  
	CSprite 			m_BackGround;
	CSprite				m_Arrows;
	CSprite				m_OSD1;
	CSprite				m_OSD2_0;
	CSprite				m_OSD2_1;
	CSprite				m_OSD2_2;							

	/**
	 * These start high so that the first completed lap always counts as a best.
	 */
	int                 m_nBestLapTime[]				= { 0x7FFFFF, 0x7FFFFF, 0x7FFFFF }; 
	int                 m_nPreviousBestLapTime;
	boolean				m_bGotBestLapTime;
	int                 m_nLapTimes[][]					= new int [ 3 ][ 5 ];
	int					m_nLastSplitTime;

	int					m_nPlayerPosition;
	int					m_nRaceBestSectorTimes[]		= new int [ 5 ];
	int					m_nPlayerSectorTimes[]			= new int [ 5 ];
	short []			m_CarSpriteOffsets				= new short[ 512 ];
	short[ ]            m_OSDOffsets1					= new short[ 256 ];
	short[ ]            m_OSDOffsets2					= new short[ 256 ];
	short[ ]            m_MiscOffsets					= new short[ 512 ]; 
	
	byte[ ]             m_PImage 						= new byte[ 22528 ];
	byte[ ]				m_OSDImage										= new byte[ 3072 ];
	byte[ ]             m_OSDPal 										= new byte[ 772 ];
	byte[ ][ ]          m_Pal 											= new byte[ 6 ][ 784 ];

	int[][]              m_nChampLapTimes    = { { 125000, 135000, 145000, 155000, 185000 }, { 145000, 155000, 165000, 175000, 185000 }, { 130000, 140000, 150000, 160000, 170000 } };
	
	int 				m_nSplitDisplayTimer;
	int                 m_nGear;
	int					m_nTargetGear;
	int					m_nTargetSpeed;
	short[ ]            m_Gears;
	short[ ]            m_GearPositions_5 					           = { 0, 0, 1, 0x33, 0x34, 0x67, 0x68, 0x9B, 0x9C, 0xCC, 0xCD, 0xFF };
	static final short[ ]   m_CornersSpeed                   		          = { 0xFF, 220, 0xBE, 0xB4, 0xAA, 220, 0xBE, 0xB4, 0xAA }; 
	int					m_nCarDir;
	int					m_nCurrentCorner;
	int					m_nCurrentIconTimer;
	byte[ ]				m_yIconStack_FIFO				= new byte[ 4 ];
	CSprite[ ]			m_SpriteIconStack_FIFO			= new CSprite[ 4 ];
	int					m_nIconStack_FIFO_Head;
	int					m_nIconStack_FIFO_Tail;
	int					m_nHorizonX_Speed				= 0;
	int					m_nHorizonX						= 0;
	public int			m_nDrawFlags;

	void SetImagePalette( byte[] theImage, byte[] thePalette )
	{
		// first byte is the palette offset in the image, second the colour count (0 means 256)
		byte nOffset = theImage[ 0 ];
		// The count is read unsigned so values above 127 work, and 0 stands for a full 256
		// colours.
		int nColours = theImage[ 1 ] & 0xFF;
		if ( nColours == 0 )
		{
			nColours = 256;
		}
		int i;
		for ( i = 0; i < nColours * 3; i++ )
		{
			// nOffset is a signed byte, so the palette must start within the first 128 bytes of
			// the image. For example, 16 colours copy 48 bytes.
			theImage[ nOffset + i ] = thePalette[ i ];
		}
		// the four bytes after the palette are copied in reverse order
		int nEnd = nOffset + nColours * 3;
		// After the loop, i equals nColours * 3, so these four reads come just past the colour
		// entries.
		theImage[ nEnd ] = thePalette[ i + 3 ];
		theImage[ nEnd + 1 ] = thePalette[ i + 2 ];
		theImage[ nEnd + 2 ] = thePalette[ i + 1 ];
		theImage[ nEnd + 3 ] = thePalette[ i + 0 ];
	}

	short[ ]			_ARROWS_Data					= { 0, 0, 9, 5, 9, 0, 9, 5, 18, 0, 5, 9, 23, 0, 5, 9 };
	int[ ]				m_nXPosition					= new int[ 17 ];
	int[ ]				m_nYPosition					= new int[ 17 ];
	int[ ]				m_nXTarget						= new int[ 17 ];
	int[ ]				m_nYTarget						= new int[ 17 ];
	boolean				m_bDisplayLoadingBar;
	boolean				m_bLoadingBarDrawn;
	int					m_nLoadAmount;
	boolean				m_bReady;
	boolean				m_bLoaded;
	boolean				m_bSaveHS;
	boolean				m_bSaveHSDrawn;
	byte				m_yUberCar;
	byte				m_yUnlockedUberCar;
	boolean				m_bUsingUberCar;
	boolean				m_bNameChanged;
	int					m_nFEDone;
	int					m_nActiveItem;
	int					m_nHorizontalItem;
	int					m_nHorizontalItem2;
	int					m_nFEState;
	int					m_nNextFEState;
	int					m_nMenuFlash;
	int[ ]				m_nCode							= new int[ 32 ];
	int					m_nCodeIndex;
	int					m_nBlink;
	int					m_nTryingCode;
	int					m_nCurrentGripVal;
	int					m_nCurrentAccelVal;
	int					m_nCurrentSpeedVal;
	int[ ]				m_nValidKeys					= { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35 };	// '0'-'9', '*', '#'
	int[ ]				m_nGameKeys						= { 57, 55, 42, 35 };
	int[ ]				m_nTempKeys						= { -255, -255, -255, -255 };
	int[ ]				m_nMasterKeys					= { -255, -255, -255, -255 };
	String[ ]			m_pMasterStringKeys				= { "9", "7", "*", "#" };
	String[ ]			m_pStringKeys					= { "9", "7", "*", "#" };
	int					m_nKeyMarker					= 0;
	int					m_nGameMode;
	int[ ]				m_pCPlayerName					= { 0, 26, 26 };
	int[ ]				m_pPlayerName					= { 0, 26, 26 };
	char[ ]				m_yPlayerName					= { 'S', 'I', 'M' };
	int					m_nEnterHiScore					= 0;
	byte[ ]				m_CurrentMenu;
	byte[ ]				m_NextMenu;

	final void SetupFE( int m_nFEState )
	{
		globals.g_nGameState = 2;
		m_nFEDone = 1;
		m_nHorizontalItem = 0;
		m_nActiveItem = 0;
		m_nGameMode = 0;
		// The parameter shadows the field, so "this." is needed for the store.
		this.m_nFEState = m_nFEState;
	}

	final void ResetFE()
	{
		// positions are 16.16 fixed point
		m_nXPosition[ 0 ] = m_nXTarget[ 0 ] = 0;
		m_nXPosition[ 1 ] = m_nXTarget[ 1 ] = 0;
		// For example, 50 << 16 = 3276800. The positions start here and the targets are then
		// moved, so the items slide to their new rows.
		m_nYPosition[ 0 ] = m_nYTarget[ 0 ] = 50 << 16;
		m_nYPosition[ 1 ] = m_nYTarget[ 1 ] = 68 << 16;
		m_nFEState = 1;
		m_nNextFEState = 1;
		m_CurrentMenu = null;
		m_NextMenu = FE_MainMenu;
		m_nYTarget[ 0 ] = 5 << 16;
		m_nYTarget[ 1 ] = 108 << 16;
		m_nFEDone = 9;
	}

	final int UseCode( int nCode )
	{
		// the code holds the car in the low 3 bits, then 3 bits per track position
		int nBits = nCode - 0xDEAD;
		int nShift = 3;
		int i = 0;
		// This first pass only validates. Every track field must be 0 to 5, so an out-of-range
		// value rejects the whole code with 2 before any state changes.
		for ( ; i < m_nCStatusPos.length && ( nBits >> nShift & 7 ) <= 5; nShift += 3, i++ ) {}
		if ( i != m_nCStatusPos.length )
		{
			return 2;
		}
		nShift = 0;
		// The car field is not range-checked here; only the track fields are.
		int nCar = nBits >> nShift & 7;
		nShift += 3;
		for ( i = 0; i < m_nCStatusPos.length; i++ )
		{
			m_nCStatusPos[ i ] = nBits >> nShift & 7;
			nShift += 3;
		}
		CalcPoints();
		m_yUnlockedUberCar = m_yUberCar;
		// The uber car unlocks only when all 8 tracks are raced and the player has at least 60
		// points. With 10 per win, that means at least six wins.
		if ( NumTracksRaced() == 8 && m_nChampionShipPoints[ 0 ] >= 60 )
		{
			m_yUnlockedUberCar = 1;
		}
		m_bSaveHS = true;
		m_nCCar = nCar;
		// A code with a result on the last track resumes at stage 3; any other code starts at
		// stage 0.
		if ( m_nCStatusPos[ 7 ] != 0 )
		{
			m_nCStage = 3;
		}
		else
		{
			m_nCStage = 0;
		}
		return 1;
	}

	final int GenerateCode()
	{
		int nShift = 0;
		int nCode = m_nCCar << nShift;
		nShift += 3;
		for ( int i = 0; i < m_nCStatusPos.length; i++ )
		{
			nCode |= m_nCStatusPos[ i ] << nShift;
			nShift += 3;
		}
		return nCode + 0xDEAD;
	}

	protected final int NumTracksRaced()
	{
		int nCount = 0;
		for ( int i = 0; i < m_nCStatusPos.length; i++ )
		{
			if ( m_nCStatusPos[ i ] != 0 )
			{
				nCount++;
			}
		}
		return nCount;
	}

	protected final int CalcPoints()
	{
		// Only the player's total is recalculated from the track positions; the other cars'
		// entries are left as they are.
		m_nChampionShipPoints[ 0 ] = 0;
		for ( int i = 0; i < m_nCStatusPos.length; i++ )
		{
			if ( m_nCStatusPos[ i ] != 0 )
			{
				// Positions run 1 to 5 and index the table from 0. For example, a 1st and a 2nd
				// give 10 + 6 = 16, and unraced tracks (0) add nothing.
				m_nChampionShipPoints[ 0 ] += m_nAddPoints[ m_nCStatusPos[ i ] - 1 ];
			}
		}
		return m_nChampionShipPoints[ 0 ];
	}

	protected final void ChooseCar( int nCar )
	{
		// Restoring the original order first keeps repeated choices from stacking swaps.
		for ( int i = 0; i < 6; i++ )
		{
			m_Cars[ i ] = m_OriginalCars[ i ];
		}
		CSprite playerCar = m_Cars[ 0 ];
		m_nCar = ( short ) nCar;
		if ( nCar == 2 )
		{
			// car 2 is the uber car, kept in the last slot
			m_Cars[ 0 ] = m_Cars[ 5 ];
			m_bUsingUberCar = true;
		}
		else
		{
			// The chosen car and the default player car trade slots, so each sprite is still held
			// once.
			m_Cars[ 0 ] = m_Cars[ nCar ];
			m_Cars[ nCar ] = playerCar;
		}
	}

	protected final void CalcCurrentPos( int nStages )
	{
		// Totals are rebuilt from zero so a call with fewer stages does not keep older sums.
		for ( int i = 0; i < 5; i++ )
		{
			m_nStats_Car[ i ] = 0;
		}
		// nStages must be at most 3, the number of stage rows in m_nCTimes.
		for ( int nStage = 0; nStage < nStages; nStage++ )
		{
			for ( int i = 0; i < 5; i++ )
			{
				m_nStats_Car[ i ] += m_nCTimes[ nStage ][ i ];
			}
		}
		SortCars( m_nStats_Car, m_nStats_CarPosition );
	}
	
}
