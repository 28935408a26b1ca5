import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CGame extends globals
{
	// Race stats: per-car totals and the sorted car order
	
	int [ ]				m_nStats_Car				= new int [ 5 ]; 
	/**
	 * Filled by SortCars from m_nStats_Car: entry k holds the number of the car ranked k-th, where
	 * the car with the largest stat value ranks first.
	 */
	byte[ ]				m_nStats_CarPosition		= new byte [ 5 ];

	/**
	 * Car sprites.
	 */
	CSprite []			m_Cars						= new CSprite [ 6 ];
   	/**
   	 * Snapshot of m_Cars taken at the end of InitData; ChooseCar and front-end state 2 copy it
   	 * back so that earlier swaps of the player's car never pile up.
   	 */
   	CSprite []			m_OriginalCars				= new CSprite [ 6 ];
	
	/**
	 * Status of the players in the championship
	 */
	int []				m_nCStatusPos				= new int[ 8 ];					// finishing position on each track, 0 if not raced yet
	/**
	 * Written in FinishedRace from m_nStats_Car, so each entry holds Integer.MAX_VALUE minus a
	 * race time rather than the time itself; CalcCurrentPos adds rows of it and
	 * SaveHSData/LoadHSData persist it.
	 */
	int [][ ]           m_nCTimes					= new int[ 3 ][ 5 ];			// race times per stage for each car
	/**
	 * Championship points
	 */
	int [ ]             m_nChampionShipPoints       = new int[ 5 ];					// championship points per car, player first
	/**
	 * Points to add to Championship points.
	 */
	byte[ ]             m_nAddPoints                = { 10, 6, 4, 3, 1 };			// points awarded for finishing 1st to 5th
    short[ ]			m_xDriverSkills				= { 0, 251, 250, 248, 245, 243 };
    /**
     * The current car number
     */
    short				m_nCar;
    /**
     * Car chosen for the championship; -1 means none yet, which is what makes the name screen
     * (item 47) send the player to car selection instead of straight into a race.
     */
    int					m_nCCar						= -1;	
    /**
     * Stage index 0 to 2; ResetMap uses it to pick the stage's track tables, and it also indexes
     * m_nBestLapTime, m_pStages and m_nBestSectorTimesEver.
     */
    int                 m_nStage;
    /**
     * Championship progress: FinishedRace sets it to m_nStage + 1 in mode 2, so 0 means no stage
     * finished and 3 means all three are done, which the menus and results screens test.
     */
    int					m_nCStage;
    /**
     * Stage labels built in InitData and drawn in the box shown while m_xGoTimer is above 80.
     */
    String[]			m_pStages					= new String[3];
    
	/**
	 * Damage counters from 0 to 20 rather than health: collisions and off-road driving raise them,
	 * ProcessObjects retires the car once all four reach 20, and RenderGameLoop picks icon frames
	 * at the 10, 15 and 20 thresholds.
	 */
	short				m_xSuspensionHealth;
	short				m_xTyreHealth;
	short				m_xBodyHealth;
	short				m_xSteeringHealth;
	
	/**
	 * Milliseconds spent off the road above speed 512; each time it reaches 2000 ProcessGameLoop
	 * applies damage and sets it back to 0.
	 */
	short				m_xOffRoadTime;
	/**
	 * Start countdown: ResetGameData sets 130 and ProcessGameLoop takes 2 per frame; above 80 the
	 * stage name shows, then "3", "2", "1" every 20, and the race clock runs and the car may move
	 * once it is below 20.
	 */
	short 				m_xGoTimer;
	/**
	 * Counts up by 2 per frame after the race ends; results are drawn from 75 and the
	 * continue/quit choice is accepted once it passes 80.
	 */
	short				m_xEndTimer;
	/**
	 * Incremented once per ProcessGameLoop call; RenderGameLoop uses bit 2 of it to flash the
	 * fastest-time banner every four frames.
	 */
	int					m_nFrameCounter;					// for counting cycles
	/**
	 * Intro step: each logo takes three steps, m_nLogoState % 3 being 0 to load it, 1 to draw it
	 * and 2 to wait; the constructor starts it at 0.
	 */
	int					m_nLogoState				= -1;
	/**
	 * Race time in milliseconds, advanced by globals.g_nRealFrameTime; createTimeString and
	 * DrawTime treat 1000 as one second.
	 */
	int					m_nGameTimer;
	/**
	 * Frame counter of the crash animation; set to 0 when a hard object is hit and advanced by
	 * ProcessGameLoop while m_nCrashType is 2, 3 or 4.
	 */
	int                 m_nCrash;  
	/**
	 * 0 means no crash; 1 stops the car at once, 2 and 3 play spin frames from m_nCarsDist1, and 4
	 * plays the shorter wobble used for soft roadside objects.
	 */
	int                 m_nCrashType; 
	/**
	 * Height in 8.8 fixed point; RenderBackGround subtracts m_nWorldHeight >> 8 from the
	 * background's y position.
	 */
	int                 m_nWorldHeight;
	int                 m_nOldWorldHeight;
	/**
	 * Index of the only AI car moved this frame; 5 means no AI car is moving. ResetGameData starts
	 * it at 0 in mode 1 and at 5 in other modes.
	 */
	int                 m_nActiveCar;
	/**
	 * Bit 0 stays set while the player is on a section marked as a split, so each split point is
	 * timed once however many frames are spent on it.
	 */
	int                 m_nCarSplitFlags;
	/**
	 * Number of split points passed, 0 to 5; it indexes m_nPlayerSectorTimes, and reaching 5 calls
	 * FinishedRace.
	 */
	int                 m_nCurrentSector;
	/**
	 * Cleared while paused so RenderGameLoop stops redrawing the race under the pause box; set
	 * again when play continues or a race is reset.
	 */
	boolean             m_bRender;
	/**
	 * Set by FinishedRace even when the car retired; MainLoop state 7 and the front end's back
	 * handling test it to decide which screen follows a race.
	 */
	boolean				m_bFinishedRace;
	boolean				m_bGameOver;
    boolean             m_bRetired;
    boolean             m_bPaused;
    /**
     * Current lateral steering; ProcessGameLoop eases it toward m_nSteerTarget and subtracts it,
     * scaled by speed, from m_nMapXOffset.
     */
    int					m_nSteer;
    /**
     * Steering aim taken from globals.m_SteerOffsets for the car's direction frame m_nCarDir.
     */
    int					m_nSteerTarget;
    /**
     * Corner ID of the current section, the low nibble of m_Hills_AND_Corners, used as an index
     * into m_Corners.
     */
    int					m_nCornerID;
    /**
     * Curve amount of the corner being entered, taken from m_Corners; m_nCornerAmount is blended
     * toward it over 100 slices.
     */
    int					m_nCornerTarget;
    int					m_nCorner;
    /**
     * Added to m_nMapXOffset when RenderMap works out the road width; ResetMap zeroes it.
     */
    int					m_nNewCornerOffsets;
  
	/**
	 * Background strip scrolled horizontally by DrawStrip from m_nHorizonX.
	 */
	CSprite 			m_BackGround;
	/**
	 * Arrows for the rotation in the frontend
	 */
	CSprite				m_Arrows;
	/**
	 * General sprite
	 */
	CSprite				m_OSD1;
	/**
	 * m_OSD2_0, m_OSD2_1 and m_OSD2_2 are built in InitData from one image with three palettes,
	 * the file's own, base2 and base3, and serve as colour variants for corner icons, sector
	 * lights and the speed and gear bars.
	 */
	CSprite				m_OSD2_0;
	CSprite				m_OSD2_1;
	CSprite				m_OSD2_2;							

	/**
	 * These start high so that the first completed lap always counts as a best.
	 * 0x7fffff is a "no time yet" value that is larger than any real lap, so the first finished
	 * lap always replaces it.
	 * 0x7FFFFF stands for no time yet, so any real time compares lower.
	 */
	int                 m_nBestLapTime[]				= { 0x7FFFFF, 0x7FFFFF, 0x7FFFFF }; 
	/**
	 * Copy of the stage's best time taken by FinishedRace before it may be replaced, so the
	 * results screen can still show the old best and the difference.
	 */
	int                 m_nPreviousBestLapTime;
	/**
	 * Set when FinishedRace records a new best time; MainLoop state 7 shows the record table in
	 * mode 0 only when it is set.
	 */
	boolean				m_bGotBestLapTime;
	/* Times for each lap */
	// one row per stage, one time per car
	int                 m_nLapTimes[][]					= new int [ 3 ][ 5 ];
	/**
	 * Value of m_nGameTimer at the last split point; each sector time is the current timer minus
	 * this.
	 */
	int					m_nLastSplitTime;

	/**
	 * Race position last drawn on the HUD; -1 after ResetGameData never matches m_nOrder_Car[0],
	 * so the position is drawn on the first frame.
	 */
	int					m_nPlayerPosition;
	/**
	 * Copied at race start from m_nBestSectorTimesEver, so during the race the sector lights
	 * compare against the record as it stood before this race.
	 */
	int					m_nRaceBestSectorTimes[]		= new int [ 5 ];
	/**
	 * Time of each sector this race; 0x7FFFFF means the sector has not been reached and leaves its
	 * light at the neutral colour.
	 */
	int					m_nPlayerSectorTimes[]			= new int [ 5 ];
	/* These offsets are used to put car graphics in the correct place in the Spritebank */
	short []			m_CarSpriteOffsets				= new short[ 512 ];
	/**
	 * m_OSDOffsets1, m_OSDOffsets2 and m_MiscOffsets are sprite tables filled by
	 * LoadResource(String, short[]) and handed to CSprite.SetSpriteData before frames are drawn
	 * from the matching sheet.
	 */
	short[ ]            m_OSDOffsets1					= new short[ 256 ];
	short[ ]            m_OSDOffsets2					= new short[ 256 ];
	short[ ]            m_MiscOffsets					= new short[ 512 ]; 
	
	/**
	 * Raw car image; InitData rewrites its palette in place with SetImagePalette before building
	 * each car sprite variant from it.
	 */
	byte[ ]             m_PImage 						= new byte[ 22528 ];
	/**
	 * Raw image for the m_OSD2 sprites; its palette is overwritten twice in InitData.
	 */
	byte[ ]				m_OSDImage										= new byte[ 3072 ];
	/**
	 * Palette buffer; SetImagePalette reads the colour bytes plus four more from it.
	 */
	byte[ ]             m_OSDPal 										= new byte[ 772 ];
	/**
	 * Six car palettes loaded in InitData; only palettes 1 and 5 are applied there.
	 */
	byte[ ][ ]          m_Pal 											= new byte[ 6 ][ 784 ];

	// Computer cars' times for each championship stage
	int[][]              m_nChampLapTimes    = { { 125000, 135000, 145000, 155000, 185000 }, { 145000, 155000, 165000, 175000, 185000 }, { 130000, 140000, 150000, 160000, 170000 } };
	
	/**
	 * Set to 30 when a split is passed; RenderGameLoop counts it down and clears the split-time
	 * area when it hits 0.
	 */
	int 				m_nSplitDisplayTimer;
	/**
	 * Gear derived from speed: ProcessGameLoop moves it down when speed is below the gear's lower
	 * bound in m_Gears and up when above its upper bound.
	 */
	int                 m_nGear;
	/**
	 * Gear chosen by the player, 0 to 5; its upper bound in m_Gears sets m_nTargetSpeed.
	 */
	int					m_nTargetGear;
	/**
	 * Speed the car accelerates or brakes toward, in the same units as m_nMapSectionIndex_Speed.
	 */
	int					m_nTargetSpeed;
	// Gears
	short[ ]            m_Gears;
	/**
	 * Lower and upper bound pairs for gears 0 to 5 on a 0 to 255 scale, read as [2g] and [2g + 1];
	 * the target speed is the upper bound * 4096 / 256, so gear 1 gives 51 * 16 = 816 and gear 5
	 * gives 255 * 16 = 4080.
	 */
	short[ ]            m_GearPositions_5 					           = { 0, 0, 1, 0x33, 0x34, 0x67, 0x68, 0x9B, 0x9C, 0xCC, 0xCD, 0xFF };
	/**
	 * Speed limit per corner ID (same index as m_Corners) on a 0 to 255 scale; an AI car brakes
	 * while faster than value * 4096 / 256, so ID 4 (0xAA = 170) limits it to 2720.
	 */
	static final short[ ]   m_CornersSpeed                   		          = { 0xFF, 220, 0xBE, 0xB4, 0xAA, 220, 0xBE, 0xB4, 0xAA }; 
	/**
	 * Direction frame of the player's car: 0 to 6 while driving with 3 straight ahead; crash
	 * animations push it up to m_nCarsDist1.length before it is set back to 3. It is copied to
	 * m_nDir_Car[0] each frame.
	 */
	int					m_nCarDir;
	/**
	 * Last corner value seen by the look-ahead in ProcessGameLoop; an icon is queued only when the
	 * looked-up value differs from it.
	 */
	int					m_nCurrentCorner;
	/**
	 * Frames left for the icon at the tail of the queue; RenderGameLoop shows each icon for 10
	 * frames and then erases it.
	 */
	int					m_nCurrentIconTimer;
	/**
	 * Corner icons form a four-entry ring: ProcessGameLoop writes at the head and RenderGameLoop
	 * reads at the tail, and head equal to tail means the ring is empty.
	 */
	byte[ ]				m_yIconStack_FIFO				= new byte[ 4 ];
	CSprite[ ]			m_SpriteIconStack_FIFO			= new CSprite[ 4 ];
	int					m_nIconStack_FIFO_Head;
	int					m_nIconStack_FIFO_Tail;
	/**
	 * Eased halfway toward m_nCurrentCornerAmount each frame; multiplied by speed it gives the
	 * horizon scroll step.
	 */
	int					m_nHorizonX_Speed				= 0;
	/**
	 * Accumulated horizon scroll; DrawStrip shifts it right by 9 to scroll the background slowly.
	 */
	int					m_nHorizonX						= 0;
	// Draw flags
	public int			m_nDrawFlags;

	/**
	 * Copies a palette into an image held in memory: byte 0 of the image is the offset where the
	 * palette lives and byte 1 the colour count. With a count of 16 and offset 20, palette bytes 0
	 * to 47 go to image bytes 20 to 67 and palette bytes 51, 50, 49, 48 go to 68 to 71.
	 */
	void SetImagePalette( byte[] theImage, byte[] thePalette )
	{
		// first byte is the palette offset in the image, second the colour count (0 means 256)
		byte nOffset = theImage[ 0 ];
		// Masking makes the count 0 to 255 instead of a signed byte, so a stored 200 stays 200
		// colours.
		int nColours = theImage[ 1 ] & 0xFF;
		if ( nColours == 0 )
		{
			// A stored count of 0 stands for a full 256-entry palette, giving 768 bytes copied.
			nColours = 256;
		}
		int i;
		for ( i = 0; i < nColours * 3; i++ )
		{
			theImage[ nOffset + i ] = thePalette[ i ];
		}
		// the four bytes after the palette are copied in reverse order
		int nEnd = nOffset + nColours * 3;
		// Here i equals nColours * 3, so these four lines read the palette bytes just past the
		// colours.
		theImage[ nEnd ] = thePalette[ i + 3 ];
		theImage[ nEnd + 1 ] = thePalette[ i + 2 ];
		theImage[ nEnd + 2 ] = thePalette[ i + 1 ];
		theImage[ nEnd + 3 ] = thePalette[ i + 0 ];
	}

	/**
	 * Arrow sheet data for CSprite.SetSpriteData; RenderFE draws frames 2 and 3 on either side of
	 * carousels and frames 0 and 1 above and below the selected name letter.
	 */
	short[ ]			_ARROWS_Data					= { 0, 0, 9, 5, 9, 0, 9, 5, 18, 0, 5, 9, 23, 0, 5, 9 };
	// front end element positions and targets, 16.16 fixed point
	/**
	 * Current positions of all menuitems
	 */
	int[ ]				m_nXPosition					= new int[ 17 ];
	/**
	 * Index 0 is the top bar, 1 the bottom bar and 2 onward the menu items, all 16.16 fixed point;
	 * ProcessFE eases these toward the target arrays.
	 */
	int[ ]				m_nYPosition					= new int[ 17 ];
	/**
	 * Where each element is heading; ProcessFE moves the position a quarter of the remaining
	 * distance per frame.
	 */
	int[ ]				m_nXTarget						= new int[ 17 ];
	int[ ]				m_nYTarget						= new int[ 17 ];
	/**
	 * Display the loading bar?
	 */
	boolean				m_bDisplayLoadingBar;
	/**
	 * Set once the loading bar has been drawn
	 */
	boolean				m_bLoadingBarDrawn;
	/**
	 * Total amount to load
	 */
	int					m_nLoadAmount;
	/**
	 * Front end ready to be drawn?
	 */
	boolean				m_bReady;
	/**
	 * All files loaded?
	 */
	boolean				m_bLoaded;
	/**
	 * Request a save
	 */
	boolean				m_bSaveHS;
	/**
	 * Has the saving message been drawn?
	 */
	boolean				m_bSaveHSDrawn;
	/**
	 * Saved unlock flag for the car in slot 5; SaveHSData sets it once all eight tracks are raced
	 * with at least 60 points.
	 */
	byte				m_yUberCar;
	/**
	 * Unlock state the menus use: it copies m_yUberCar but is also set to 1 by UseCode and
	 * LoadHSData when the championship already meets the rule; while 0 the last car-menu item
	 * cannot be reached.
	 */
	byte				m_yUnlockedUberCar;
	/**
	 * Set by ChooseCar for car 2; ProcessGameLoop then increases each steering change by half.
	 */
	boolean				m_bUsingUberCar;
	/**
	 * Set whenever a letter of the name changes; accepting the name requests a save only if it is
	 * set.
	 */
	boolean				m_bNameChanged;
	//front end vars
	/**
	 * Determine what to draw in the front end
	 */
	int					m_nFEDone;
	/**
	 * Current activeitem (main menu)
	 */
	int					m_nActiveItem;
	/**
	 * Current item (instruction and hiscores and champs and code)
	 */
	int					m_nHorizontalItem;
	/**
	 * Stage shown by the record table in front-end state 3, cycled 0 to 2 with left and right.
	 */
	int					m_nHorizontalItem2;
	/**
	 * Current state
	 */
	int					m_nFEState;
	/**
	 * Front-end state applied once the slide finishes; ProcessFE lays out items for it and then
	 * copies it into m_nFEState.
	 */
	int					m_nNextFEState;
	/**
	 * Current flash
	 */
	int					m_nMenuFlash;
	/**
	 * Entered code digits, terminated by -1
	 */
	int[ ]				m_nCode							= new int[ 32 ];
	/**
	 * Number of digits entered; code entry stops accepting digits at 13 and always keeps -1 after
	 * the last one.
	 */
	int					m_nCodeIndex;
	/**
	 * For flashing the cursor
	 */
	int					m_nBlink;
	/**
	 * Are we trying the code?
	 */
	int					m_nTryingCode;
	/**
	 * Current Grip value shown
	 */
	int					m_nCurrentGripVal;
	/**
	 * Current Accel value shown
	 */
	int					m_nCurrentAccelVal;
	/**
	 * Current Speed value shown
	 */
	int					m_nCurrentSpeedVal;
	/**
	 * The first ten entries are the digit keys in order, so code entry stores the matching index
	 * as the digit; key definition accepts all twelve and labels the key with CText.ms_pKeyStrings
	 * at the same index.
	 */
	int[ ]				m_nValidKeys					= { Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND };
	/**
	 * These are the keys 9, 7, * and #, in the same order as the labels in
	 * m_pStringKeys. Both arrays are saved and loaded together, so they must stay in step.
	 */
	int[ ]				m_nGameKeys						= { Canvas.KEY_NUM9, Canvas.KEY_NUM7, Canvas.KEY_STAR, Canvas.KEY_POUND };
	/**
	 * Keys accepted so far during key definition, -255 when empty; a key already in this array is
	 * refused, so one key cannot be given two actions.
	 */
	int[ ]				m_nTempKeys						= { -255, -255, -255, -255 };
	/**
	 * Backup of m_nGameKeys taken when key definition starts; back restores it together with
	 * m_pMasterStringKeys.
	 */
	int[ ]				m_nMasterKeys					= { -255, -255, -255, -255 };
	String[ ]			m_pMasterStringKeys				= { "9", "7", "*", "#" };
	/**
	 * For defining new keys
	 */
	String[ ]			m_pStringKeys					= { "9", "7", "*", "#" };
	/**
	 * Next of the four key slots to fill; once it passes 3 the definition ends and a save is
	 * requested.
	 */
	int					m_nKeyMarker					= 0;
	/**
	 * 0 and 1 are chosen by items 3 and 4 after item 0 resets it, and items 29 and 31 add 2 to
	 * reach the championship mode 2; it is copied to globals.m_yGameMode when a mode is chosen.
	 */
	int					m_nGameMode;
	/**
	 * Alphabet indices of the championship driver's name, copied from m_pPlayerName when a name is
	 * accepted in mode 2 and saved with the game data.
	 */
	int[ ]				m_pCPlayerName					= { 0, 26, 26 };
	/**
	 * Indices into CText.ms_pAlphabet for the three letters being edited; m_yPlayerName holds the
	 * matching characters.
	 */
	int[ ]				m_pPlayerName					= { 0, 26, 26 };
	/**
	 * Name of player for highscore
	 */
	char[ ]				m_yPlayerName					= { 'S', 'I', 'M' };
	int					m_nEnterHiScore					= 0;
	/**
	 * The current and the next menu.
	 */
	byte[ ]				m_CurrentMenu;
	/**
	 * Menu to show next; ProcessFE compares it by reference with m_CurrentMenu, so a change of
	 * array, not of content, starts a menu transition.
	 */
	byte[ ]				m_NextMenu;

	/**
	 * Enters the front end: sets game state 2, draws the bars (m_nFEDone 1), clears the selection
	 * and game mode, and sets the given front-end state; the parameter shadows the field, hence
	 * this.m_nFEState, and state 0 starts resource loading.
	 */
	final void SetupFE( int m_nFEState )
	{
		globals.g_nGameState = 2;
		m_nFEDone = 1;
		m_nHorizontalItem = 0;
		m_nActiveItem = 0;
		m_nGameMode = 0;
		this.m_nFEState = m_nFEState;
	}

	final void ResetFE()
	{
		// positions are 16.16 fixed point
		m_nXPosition[ 0 ] = m_nXTarget[ 0 ] = 0;
		// Both bars start near the centre at y 50 and 68; the targets set below pull them apart to
		// 5 and 108 so the bars slide open.
		m_nXPosition[ 1 ] = m_nXTarget[ 1 ] = 0;
		m_nYPosition[ 0 ] = m_nYTarget[ 0 ] = 50 << 16;
		m_nYPosition[ 1 ] = m_nYTarget[ 1 ] = 68 << 16;
		m_nFEState = 1;
		m_nNextFEState = 1;
		// A null current menu makes the first finished slide install FE_MainMenu through the usual
		// layout switch in ProcessFE.
		m_CurrentMenu = null;
		m_NextMenu = FE_MainMenu;
		m_nYTarget[ 0 ] = 5 << 16;
		m_nYTarget[ 1 ] = 108 << 16;
		// m_nFEDone bits: 1 draws the bars, 4 offers back, 8 offers select and 0x10 offers next,
		// so 9 is bars plus select.
		m_nFEDone = 9;
	}

	/**
	 * Restores a championship from a code made by GenerateCode: after removing the constant that
	 * GenerateCode added, bits 0 to 2 hold the car and each following three bits one track's
	 * finishing position. Returns 2 when any position field is above 5 and 1 after restoring the
	 * state.
	 */
	final int UseCode( int nCode )
	{
		// the code holds the car in the low 3 bits, then 3 bits per track position
		int nBits = nCode - 0xDEAD;
		// The check starts at bit 3 so it reads only the eight position fields; it stops early at
		// the first field above 5, leaving i short of the array length.
		int nShift = 3;
		int i = 0;
		for ( ; i < m_nCStatusPos.length && ( nBits >> nShift & 7 ) <= 5; nShift += 3, i++ ) {}
		if ( i != m_nCStatusPos.length )
		{
			return 2;
		}
		nShift = 0;
		// Car number from the low three bits; for example bits 0b001_000_011 give car 3 and a 1st
		// place on the first track.
		int nCar = nBits >> nShift & 7;
		nShift += 3;
		for ( i = 0; i < m_nCStatusPos.length; i++ )
		{
			m_nCStatusPos[ i ] = nBits >> nShift & 7;
			nShift += 3;
		}
		// Rebuilds the player's points from the restored positions, since points are never stored
		// in the code.
		CalcPoints();
		m_yUnlockedUberCar = m_yUberCar;
		// Same unlock rule as SaveHSData, applied at once so the car menu reflects the restored
		// championship.
		if ( NumTracksRaced() == 8 && m_nChampionShipPoints[ 0 ] >= 60 )
		{
			m_yUnlockedUberCar = 1;
		}
		// Asks ProcessFE to save at the next menu change, after the Saving message has been drawn.
		m_bSaveHS = true;
		m_nCCar = nCar;
		// A position on the last track means the championship is complete, so the stage counter
		// jumps to 3; otherwise stages restart at 0 because the code holds no stage progress.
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

	/**
	 * Packs the championship car and the eight track positions, three bits each, and adds the
	 * constant UseCode removes. Positions range 0 to 5, so the packed value fits in 27 bits; for
	 * example car 1 with no tracks raced gives 1 plus the constant.
	 */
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

	/**
	 * Counts tracks with a nonzero finishing position; 8 means the whole championship has been
	 * raced.
	 */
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

	/**
	 * Rebuilds only the player's total, entry 0: each raced track adds m_nAddPoints[position - 1],
	 * so positions {1, 2, 0, ...} give 10 + 6 = 16 and eight wins give the maximum of 80.
	 */
	protected final int CalcPoints()
	{
		m_nChampionShipPoints[ 0 ] = 0;
		for ( int i = 0; i < m_nCStatusPos.length; i++ )
		{
			if ( m_nCStatusPos[ i ] != 0 )
			{
				m_nChampionShipPoints[ 0 ] += m_nAddPoints[ m_nCStatusPos[ i ] - 1 ];
			}
		}
		return m_nChampionShipPoints[ 0 ];
	}

	/**
	 * Puts the chosen car in slot 0, which is always drawn as the player. Slots are first reset
	 * from m_OriginalCars, then for nCar 3 slot 0 takes car 3 and slot 3 takes the old player car;
	 * nCar 2 instead copies slot 5 into slot 0 and marks m_bUsingUberCar.
	 */
	protected final void ChooseCar( int nCar )
	{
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
			m_bUsingUberCar = false;
			m_Cars[ 0 ] = m_Cars[ nCar ];
			m_Cars[ nCar ] = playerCar;
		}
	}

	/**
	 * Adds the first nStages rows of m_nCTimes per car into m_nStats_Car and ranks them with
	 * SortCars; because the rows hold MAX_VALUE minus time, the largest sum ranks first.
	 */
	protected final void CalcCurrentPos( int nStages )
	{
		for ( int i = 0; i < 5; i++ )
		{
			m_nStats_Car[ i ] = 0;
		}
		for ( int nStage = 0; nStage < nStages; nStage++ )
		{
			for ( int i = 0; i < 5; i++ )
			{
				m_nStats_Car[ i ] += m_nCTimes[ nStage ][ i ];
			}
		}
		SortCars( m_nStats_Car, m_nStats_CarPosition );
	}


	//Championship Data
	byte						m_nOrder_Car[]=new byte[6-1];

	/**
	 * Text paged by RenderInstructions and ProcessInstructions; null means nothing is shown and
	 * both methods return at once.
	 */
	String						m_SpecialInstructions;
	/**
	 * First character of the current page and first character after it; ProcessInstructions moves
	 * the start to the end to turn the page.
	 */
	int							m_nStartCharIndex, m_nEndCharIndex;
	/**
	 * Asks RenderInstructions to wrap the page again from m_nStartCharIndex; otherwise it redraws
	 * the lines already wrapped in m_Buffer.
	 */
	boolean						m_bRedraw;

	/**
	 * Names to display in the high score tables
	 */
	String[][]					m_pDisplayNames={{"ABC","DEF","GHI","JKL","MNO","PQR"},{"ABC","DEF","GHI","JKL","MNO","PQR"},{"ABC","DEF","GHI","JKL","MNO","PQR"}};
	/**
	 * Times shown in the record table; an entry of 0x7fffff marks an empty slot, and RenderFE
	 * leaves its name and time blank.
	 */
	int							m_nDisplayNumbers[][]=new int[3][6];

	/**
	 * Zeroed with the positions when the championship is erased, and saved and loaded with the
	 * game data.
	 */
	int m_nCStatusPoints[]=new int[8];

	/**
	 * Runs once per tick in game state 2: eases every element toward its target, installs and lays
	 * out the next menu once all have arrived, handles menu input while the menu is settled, runs
	 * work for the current state, then clears the joystick so each press acts once.
	 */
	final void ProcessFE()
		{
		boolean bArrived=true;

		// move every element a quarter of the way towards its target
		for(int n=0;n<m_nXPosition.length;n++)
			{
			// The shift applies to the difference, so each element moves a quarter of the
			// remaining distance; from y 50 to target 5 the first step is -45 / 4, about -11
			// pixels.
			int nDX=m_nXTarget[n]-m_nXPosition[n]>>2;
			int nDY=m_nYTarget[n]-m_nYPosition[n]>>2;
			m_nXPosition[n]+=nDX;
			m_nYPosition[n]+=nDY;
			if(nDX<0)
				nDX=-nDX;
			if(nDY<0)
				nDY=-nDY;
			// The mask tests the whole-pixel bits of the step, so an element counts as arrived
			// once its step is under one pixel, that is within four pixels of its target.
			bArrived&=(nDX&0xfff0000)==0 && (nDY&0xfff0000)==0;
			}

		// once everything has arrived, switch to the next menu and lay it out
		if(bArrived && m_CurrentMenu!=m_NextMenu)
			{
			// The save waits until RenderFE has drawn the Saving message at least once, so the
			// message is on screen before the record store is rewritten.
			if(m_bSaveHS && m_bSaveHSDrawn)
				{
				SaveHSData();
				m_bSaveHS=false;
				m_bSaveHSDrawn=false;
				}
			m_CurrentMenu=m_NextMenu;
			m_nActiveItem=0;
			// Lays out the items of the incoming state; most items start just above the screen at
			// (7, -5) and slide to their rows, 458752 being 7 << 16 and -327680 being -5 << 16.
			switch(m_nNextFEState)
				{
				// Car selection: stat bars restart at 0 so they grow toward the chosen car, and
				// items 3 onward start at (60, 162), the bottom centre, so the car sprites rise
				// into place.
				case 2:
					m_bUsingUberCar=false;
					m_nCurrentSpeedVal=0;
					m_nCurrentAccelVal=0;
					m_nCurrentGripVal=0;
					for(int n=0;n<6;n++)
						{
						m_Cars[n]=m_OriginalCars[n];
						}
					for(int n=3;n<m_nXTarget.length;n++)
						{
						m_nXPosition[n]=3932160;
						m_nYPosition[n]=10616832;
						}
					m_nXTarget[2]=458752;
					// The car name box settles 21 pixels above the bottom bar.
					m_nYTarget[2]=m_nYPosition[1]-1376256;
					m_nXTarget[3]=393216;
					m_nYTarget[3]=1966080;
					m_nXTarget[4]=4915200;
					m_nYTarget[4]=1966080;
					m_nXTarget[5]=983040;
					m_nYTarget[5]=3538944;
					m_nXTarget[6]=4456448;
					m_nYTarget[6]=3538944;
					m_nHorizontalItem=0;
					m_nXTarget[9]=3080192;
					m_nXTarget[8]=3080192;
					m_nXTarget[7]=3080192;
					m_nYTarget[7]=7602176;
					m_nYTarget[8]=8388608;
					m_nYTarget[9]=9175040;
					// 10682368 is 163 << 16, just below the 162-pixel screen, so the bottom bar
					// slides off.
					m_nYTarget[1]=10682368;
					break;
				// Record tables: six rows at y 35 + 17n, with the top bar sliding up to -30 and
				// the bottom bar off screen.
				case 3:
				case 7:
					m_nHorizontalItem2=0;
					for(int n=0;n<6;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=35+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				case 4:
					for(int n=0;n<6;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=35+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				// Championship status: up to eight rows at y 33 + 14n, one per track raced.
				case 5:
					for(int n=0;n<8;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=33+n*14<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				// Final result: five rows at y 75 + 15n, the overall standings over three stages,
				// the player's place plus one stored as the last track's position, and an
				// immediate save.
				case 6:
					for(int n=0;n<5;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=(60+n*15<<16)+983040;
						}
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					CalcCurrentPos(3);
					// m_nOrder_Car[0] is the player's 0-based place, so adding 1 gives the 1 to 5
					// range CalcPoints expects.
					m_nCStatusPos[7]=m_nOrder_Car[0]+1;
					CalcPoints();
					SaveHSData();
					break;
				case 8:
					m_nXTarget[2]=655360;
					m_nXTarget[3]=5242880;
					m_nYTarget[2]=2621440;
					m_nYTarget[3]=2621440;
					m_nYTarget[4]=6094848;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=10682368;
					break;
				case 9:
					m_nYTarget[2]=3014656;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					break;
				// Name entry: the three letter boxes land at x 13, 69 and 124 and m_yPlayerName is
				// rebuilt from the stored alphabet indices.
				case 10:
					m_nYTarget[1]=7077888;
					m_bNameChanged=false;
					for(int n=3;n<7;n++)
						{
						m_nXPosition[n]=3932160;
						m_nYPosition[n]=10616832;
						}
					m_nXTarget[2]=786432;
					m_nYTarget[2]=2621440;
					m_nXTarget[3]=851968;
					m_nYTarget[3]=4653056;
					m_nXTarget[4]=4521984;
					m_nYTarget[4]=4653056;
					m_nXTarget[5]=8126464;
					m_nYTarget[5]=4653056;
					m_yPlayerName[0]=CText.ms_pAlphabet[m_pPlayerName[0]].charAt(0);
					m_yPlayerName[1]=CText.ms_pAlphabet[m_pPlayerName[1]].charAt(0);
					m_yPlayerName[2]=CText.ms_pAlphabet[m_pPlayerName[2]].charAt(0);
					break;
				// Key definition: four rows at y 40 + 17n.
				case 11:
					for(int n=0;n<4;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=40+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=7077888;
					break;
				// Message box with back only (m_nFEDone 5).
				case 12:
					m_nActiveItem=0;
					m_nXPosition[2]=458752;
					m_nYPosition[2]=-327680;
					m_nXTarget[2]=458752;
					m_nYTarget[2]=3014656;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					m_nFEDone=5;
					break;
				case 16:
					m_nYTarget[2]=2031616;
					m_nYTarget[3]=5570560;
					break;
				// Credits reuse the paged-text screen; since m_nFEState is set from m_nNextFEState
				// after this switch, state 13 takes effect in this same frame.
				case 18:
					m_SpecialInstructions=CText.m_Credits;
					m_nStartCharIndex=0;
					m_nEndCharIndex=0;
					m_bRedraw=true;
					m_nNextFEState=13;
					m_NextMenu=FE_TableMenu;
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					m_nFEDone=1;
					break;
				// One more row than the menu has items, because RenderFE state 19 draws its "are
				// you sure" header in item 2 and the choices from item 3.
				case 19:
					for(int n=0;n<m_NextMenu.length+1;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=38+n*23<<16;
						}
					break;
				// Plain menus: one row per item at y 38 + 23n, so the third item rests at y 84.
				default:
					for(int n=0;n<m_NextMenu.length;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=38+n*23<<16;
						}
					break;
				}
			m_nFEState=m_nNextFEState;
			}

		// Menu input is read only while the shown menu is the intended one, so presses during a
		// slide are ignored.
		if(m_CurrentMenu!=null && m_CurrentMenu==m_NextMenu)
			{
			// Bit 2 moves the highlight to the next item and bit 1 to the previous one, wrapping
			// at both ends.
			if((globals.g_nJoystick&2)!=0)
				{
				m_nActiveItem++;
				if(m_nActiveItem>=m_CurrentMenu.length)
					m_nActiveItem=0;
				}
			// name entry: held keys cycle through the alphabet
			if(m_nFEState==10 && (globals.g_nKeyStates&2)!=0 && --m_nKeyRepeatTimer<0)
				{
				// Traced from release: the first held frame steps at once and sets the repeat
				// timer to 2, then three frames pass before the next step, after which the delay
				// is 0 and a letter changes every frame.
				m_pPlayerName[m_nHorizontalItem]--;
				if(m_pPlayerName[m_nHorizontalItem]<0)
					m_pPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet.length-1;
				m_yPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet[m_pPlayerName[m_nHorizontalItem]].charAt(0);
				m_bNameChanged=true;
				m_nKeyRepeatTimer=m_nKeyInitialDelayTimer;
				m_nKeyInitialDelayTimer=0;
				}
			if((globals.g_nJoystick&1)!=0)
				{
				m_nActiveItem--;
				if(m_nActiveItem<0)
					m_nActiveItem=m_CurrentMenu.length-1;
				}
			if(m_nFEState==10 && (globals.g_nKeyStates&1)!=0 && --m_nKeyRepeatTimer<0)
				{
				m_pPlayerName[m_nHorizontalItem]++;
				if(m_pPlayerName[m_nHorizontalItem]>=CText.ms_pAlphabet.length)
					m_pPlayerName[m_nHorizontalItem]=0;
				m_yPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet[m_pPlayerName[m_nHorizontalItem]].charAt(0);
				m_bNameChanged=true;
				m_nKeyRepeatTimer=m_nKeyInitialDelayTimer;
				m_nKeyInitialDelayTimer=0;
				}
			// With neither letter key held the repeat state resets, so the next press steps
			// immediately again.
			if((globals.g_nKeyStates&3)==0)
				{
				m_nKeyInitialDelayTimer=2;
				m_nKeyRepeatTimer=0;
				}
			if((globals.g_nJoystick&4)!=0)
				{
				m_nHorizontalItem--;
				int nLength=m_CurrentMenu.length;
				// the uber car is only selectable once unlocked
				if(m_nFEState==2 && m_yUnlockedUberCar==0)
					nLength--;
				// The wrap uses the shortened length, so while the car is locked the last car item
				// is never reached from either side.
				if(m_nHorizontalItem<0)
					m_nHorizontalItem=nLength-1;
				// In the record tables, left and right also cycle the stage shown, 0 to 2.
				if(m_nFEState==3)
					{
					m_nHorizontalItem2--;
					if(m_nHorizontalItem2<0)
						m_nHorizontalItem2=2;
					}
				}
			if((globals.g_nJoystick&8)!=0)
				{
				m_nHorizontalItem++;
				int nLength=m_CurrentMenu.length;
				if(m_nFEState==2 && m_yUnlockedUberCar==0)
					nLength--;
				if(m_nHorizontalItem>=nLength)
					m_nHorizontalItem=0;
				if(m_nFEState==3)
					{
					m_nHorizontalItem2++;
					if(m_nHorizontalItem2>=3)
						m_nHorizontalItem2=0;
					}
				}

			// Remembered so that, after input handling, a changed m_NextMenu can be detected and
			// the current items sent off screen.
			byte[] pPrevNextMenu=m_NextMenu;
			boolean bShowTable=false;
			// Cases that end with break selectItem skip the game-mode code after the switch; a
			// plain break, or falling out of case 3 or 4, runs it.
			selectItem:
				{
				// Select acts only while the screen offers select or next (bits 8 or 0x10);
				// clearing them blocks repeated selects until a new layout sets m_nFEDone again.
				if((globals.g_nJoystick&0x40)!=0 && (m_nFEDone&0x18)!=0)
					{
					m_nFEDone&=~0x18;
					// Item IDs also index CText.ms_pFEText, so each ID names one menu entry.
					switch(m_CurrentMenu[m_nActiveItem])
						{
						case 0:
							m_NextMenu=FE_RaceMenu;
							m_nFEDone=13;
							m_nGameMode=0;
							break selectItem;
						case 1:
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_nYTarget[1]=10682368;
							break selectItem;
						case 2:
							CCanvas.m_nState=4;
							break selectItem;
						case 3:
							break;
						case 4:
							// Because item 0 resets the mode to 0 on entering the race menu, item
							// 3 leaves mode 0 and item 4 gives mode 1.
							m_nGameMode++;
							break;
						case 5:
							// The start menu for a fresh championship is shown only when no stage
							// is finished and no points are held.
							m_NextMenu=m_nCStage==0 && CalcPoints()==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							break selectItem;
						case 6:
							m_SpecialInstructions=CText.m_GameInstructions;
							m_nStartCharIndex=0;
							m_nEndCharIndex=0;
							m_bRedraw=true;
							m_nNextFEState=13;
							m_NextMenu=FE_TableMenu;
							m_nYTarget[0]=-1966080;
							m_nYTarget[1]=10682368;
							m_nFEDone=1;
							break selectItem;
						case 7:
							m_NextMenu=FE_AudioMenu;
							m_nFEDone=13;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 8:
							m_NextMenu=FE_Records;
							m_nFEDone=13;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 9:
							// The record table reads block 7, entries 42 to 47, of each stage's
							// table; m_pDisplayNames receives formatted times here, while RenderFE
							// takes the names from g_HSNames.
							m_nNextFEState=3;
							m_NextMenu=FE_RecTable;
							// Index 7 picks the eighth block of six high score entries for each
							// stage.
							m_nHorizontalItem=7;
							for(int nStage=0;nStage<3;nStage++)
								{
								for(int nPos=0;nPos<6;nPos++)
									{
									m_nDisplayNumbers[nStage][nPos]=globals.g_nHSValues[nStage][nPos+m_nHorizontalItem*6];
									m_pDisplayNames[nStage][nPos]=createTimeString(m_nDisplayNumbers[nStage][nPos]);
									}
								}
							m_nFEDone=5;
							break selectItem;
						case 10:
							m_nNextFEState=5;
							m_NextMenu=FE_TableMenu;
							m_nFEDone=5;
							// Next is offered only when at least one track has been raced, because
							// ProcessFE state 5 uses select to reach the points and code page.
							if(NumTracksRaced()!=0)
								m_nFEDone|=0x10;
							break selectItem;
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 28:
							// The horizontal index is the car; in the championship the choice is
							// kept in m_nCCar, and game state 4 makes MainLoop run InitGame.
							ChooseCar(m_nHorizontalItem);
							if(m_nGameMode==2)
								m_nCCar=m_nCar;
							globals.g_nGameState=4;
							break selectItem;
						case 18:
							// Sound switched on and saved; item 19 below switches it off the same
							// way.
							globals.g_nSound=1;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=10682368;
							m_nNextFEState=1;
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_bSaveHS=true;
							break selectItem;
						case 19:
							globals.g_nSound=0;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=10682368;
							m_nNextFEState=1;
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_bSaveHS=true;
							break selectItem;
						case 20:
							// remember the current keys so they can be restored on cancel
							for(int n=0;n<4;n++)
								{
								m_nMasterKeys[n]=m_nGameKeys[n];
								m_pMasterStringKeys[n]=m_pStringKeys[n];
								}
							m_nKeyMarker=0;
							// -255 means no key is waiting, so the first key counted is one
							// pressed after this screen opened.
							globals.g_nKeyNumber=-255;
							for(int n=0;n<4;n++)
								{
								m_nTempKeys[n]=-255;
								}
							m_NextMenu=FE_DefKeysMenu;
							m_nNextFEState=11;
							m_nFEDone=5;
							break selectItem;
						case 21:
							m_NextMenu=FE_EraseChMenu;
							m_nNextFEState=19;
							m_nFEDone=13;
							break selectItem;
						case 26:
							for(int n=0;n<8;n++)
								{
								// Erasing clears positions and points, so the test a few lines
								// down always picks FE_StartChampMenu.
								m_nCStatusPoints[n]=0;
								m_nCStatusPos[n]=0;
								}
							m_nCStage=0;
							m_nCCar=-1;
							m_bSaveHS=true;
							m_NextMenu=m_nCStage==0 && m_nCStatusPos[7]==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							m_nNextFEState=1;
							break selectItem;
						case 27:
							m_NextMenu=m_nCStage==0 && m_nCStatusPos[7]==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							m_nNextFEState=1;
							break selectItem;
						case 31:
							// With no stage finished, item 31 opens code entry; otherwise it falls
							// into item 29 and carries on with the championship.
							if(m_nCStage==0)
								{
								m_NextMenu=FE_CodeMenu;
								m_nFEDone=13;
								m_nNextFEState=15;
								// -1 in m_nCode[0] means no digits yet; the digit loops stop at
								// the first -1.
								m_nCode[0]=-1;
								m_nCodeIndex=0;
								globals.g_nKeyNumber=255;
								break selectItem;
								}
							// championship already under way: continue it
						case 29:
							// The championship resumes at the stage after the last one finished;
							// when the last track already has a position the championship is
							// complete and bShowTable leads to the completed message (state 12)
							// instead.
							m_nStage=m_nCStage;
							bShowTable=m_nCStatusPos[7]!=0;
							// Two increments turn mode 0 into the championship mode 2.
							m_nGameMode++;
							m_nGameMode++;
							break;
						case 34:
							// Stage items fall through: item 34 adds 2, 33 adds 1 and 32 adds none
							// to m_nStage, which was set to 0 when the stage menu opened.
							m_nStage++;
						case 33:
							m_nStage++;
						case 32:
							m_nNextFEState=10;
							m_NextMenu=FE_NameMenu;
							m_nFEDone=13;
							break selectItem;
						case 35:
							m_NextMenu=FE_CodeMenu;
							m_nFEDone=13;
							m_nNextFEState=15;
							m_nCode[0]=-1;
							m_nCodeIndex=0;
							globals.g_nKeyNumber=255;
							break selectItem;
						case 36:
							m_nNextFEState=18;
							m_NextMenu=FE_TableMenu;
							m_nFEDone=5;
							break selectItem;
						case 37:
							if(m_nTryingCode==0)
								{
								// turn the entered digits into a number
								int nCode=0;
								int nMultiplier=1;
								int nDigits=m_nCodeIndex;
								// Builds 10 to the power of the digit count minus one, so digits
								// 4, 2, 7 give multiplier 100 and code 400 + 20 + 7 = 427; with no
								// digits the loop below does not run and the code is 0.
								while(--nDigits>0)
									nMultiplier*=10;
								for(int n=0;m_nCode[n]!=-1;n++)
									{
									nCode+=m_nCode[n]*nMultiplier;
									nMultiplier/=10;
									}
								// 1 or 2 from UseCode picks the success or failure message that
								// RenderFE shows.
								m_nTryingCode=UseCode(nCode);
								m_nCode[0]=-1;
								m_nCodeIndex=0;
								m_nBlink=0;
								}
							break selectItem;
						case 38:
						case 39:
						case 40:
						case 41:
						case 42:
						case 43:
						case 44:
						case 45:
							// Rows of a results table return to the main menu.
							m_nNextFEState=1;
							m_NextMenu=FE_MainMenu;
							m_nFEDone=9;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 46:
							// From the final result, all eight tracks raced leads to the win (8)
							// or lose (9) screen by the 60-point rule, otherwise to the status
							// table; m_CurrentMenu is set to FE_MainMenu so it differs from
							// m_NextMenu and the layout switch runs again even though the table
							// menu stays.
							if(m_nFEState==6)
								{
								if(NumTracksRaced()==8)
									{
									CalcPoints();
									if(m_nChampionShipPoints[0]>=60)
										m_nNextFEState=8;
									else
										m_nNextFEState=9;
									m_nFEDone=5;
									}
								else
									{
									m_nNextFEState=5;
									m_nFEDone=21;
									}
								m_CurrentMenu=FE_MainMenu;
								m_NextMenu=FE_TableMenu;
								break selectItem;
								}
							if(m_nFEState==4)
								{
								m_nNextFEState=1;
								m_NextMenu=FE_MainMenu;
								m_nFEDone=9;
								m_nYTarget[0]=327680;
								m_nYTarget[1]=7077888;
								break selectItem;
								}
							if(m_nFEState==18)
								{
								m_NextMenu=FE_Options;
								m_nNextFEState=1;
								m_nFEDone=13;
								m_nYTarget[1]=10682368;
								}
							break selectItem;
						// Accepting a name: in the championship it becomes the championship name,
						// and a car already chosen goes straight to the race; otherwise car
						// selection follows.
						case 47:
							m_nKeyRepeatTimer=0;
							if(m_nGameMode==2)
								{
								m_pCPlayerName[0]=m_pPlayerName[0];
								m_pCPlayerName[1]=m_pPlayerName[1];
								m_pCPlayerName[2]=m_pPlayerName[2];
								}
							if(m_nGameMode==2 && m_nCCar!=-1)
								{
								ChooseCar(m_nCCar);
								globals.g_nGameState=4;
								}
							else
								{
								m_nNextFEState=2;
								m_NextMenu=FE_Cars;
								m_nFEDone=13;
								}
							// A save is requested only if the name was edited.
							m_bSaveHS=m_bNameChanged;
							m_bNameChanged=false;
							break selectItem;
						default:
							break selectItem;
						}

					// a game mode has been chosen
					m_nHorizontalItem=0;
					// Published to globals so race code such as ResetGameData and RenderGameLoop
					// can branch on the mode.
					globals.m_yGameMode=(byte)m_nGameMode;
					m_nFEDone=13;
					// Championship: with no stage finished the player enters a name and picks a
					// new car; with stages finished and the championship not complete the stored
					// name and car are restored and the race starts at once.
					if(m_nGameMode==2)
						{
						if(m_nCStage==0)
							{
							m_nNextFEState=10;
							m_NextMenu=FE_NameMenu;
							m_nCCar=-1;
							}
						else if(!bShowTable)
							{
							m_yPlayerName[0]=CText.ms_pAlphabet[m_pCPlayerName[0]].charAt(0);
							m_yPlayerName[1]=CText.ms_pAlphabet[m_pCPlayerName[1]].charAt(0);
							m_yPlayerName[2]=CText.ms_pAlphabet[m_pCPlayerName[2]].charAt(0);
							ChooseCar(m_nCCar);
							globals.g_nGameState=4;
							}
						}
					else
						{
						// Other modes go to stage selection, starting from stage 0 so items 32 to
						// 34 can add to it.
						m_nStage=0;
						m_nNextFEState=17;
						m_NextMenu=FE_StageMenu;
						}
					if(bShowTable)
						{
						m_nNextFEState=12;
						m_NextMenu=FE_TableMenu;
						m_nFEDone=5;
						}
					}
				}

			// redefining keys: accept each valid key once
			if(m_nFEState==11 && globals.g_nKeyNumber!=-255)
				{
				int n;
				// n reaching 4 means the pressed key is not among those already given to an
				// action.
				for(n=0;n<4 && m_nTempKeys[n]!=globals.g_nKeyNumber;n++)
					;
				if(n==4)
					{
					// Only keys listed in m_nValidKeys are accepted; the matching index also picks
					// the label shown for the key.
					for(int k=0;k<12;k++)
						{
						if(m_nValidKeys[k]==globals.g_nKeyNumber)
							{
							m_nGameKeys[m_nKeyMarker]=globals.g_nKeyNumber;
							m_nTempKeys[m_nKeyMarker]=globals.g_nKeyNumber;
							m_pStringKeys[m_nKeyMarker]=CText.ms_pKeyStrings[k];
							m_nKeyMarker++;
							globals.g_nKeyNumber=-255;
							break;
							}
						}
					// After the fourth key the definition ends, returns to the options menu and
					// requests a save.
					if(m_nKeyMarker>3)
						{
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						m_nNextFEState=1;
						m_nYTarget[1]=10682368;
						m_nYTarget[0]=327680;
						m_bSaveHS=true;
						}
					}
				}

			// back
			if((globals.g_nJoystick&0x20)!=0 && (m_nFEDone&4)!=0)
				{
				// Back acts on the highlighted item's ID, which tells which menu is on screen, and
				// chooses the menu to return to.
				switch(m_CurrentMenu[m_nActiveItem])
					{
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 20:
					case 36:
						m_NextMenu=FE_MainMenu;
						m_nNextFEState=1;
						m_nFEDone=9;
						m_nYTarget[1]=7077888;
						break;
					case 9:
					case 10:
					case 18:
					case 19:
						m_nYTarget[0]=327680;
						m_nYTarget[1]=10682368;
						m_nNextFEState=1;
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 28:
						m_NextMenu=FE_NameMenu;
						m_nNextFEState=10;
						m_nFEDone=13;
						break;
					case 21:
					case 29:
					case 31:
					case 35:
						m_NextMenu=FE_RaceMenu;
						m_nFEDone=13;
						break;
					case 22:
					case 23:
					case 24:
					case 25:
						// Back during key definition restores the keys and labels saved when it
						// started.
						for(int n=0;n<4;n++)
							{
							m_nGameKeys[n]=m_nMasterKeys[n];
							m_pStringKeys[n]=m_pMasterStringKeys[n];
							}
						m_nYTarget[0]=327680;
						m_nYTarget[1]=10682368;
						m_nNextFEState=1;
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						break;
					case 26:
					case 27:
						m_nNextFEState=1;
						m_nFEDone=13;
						m_NextMenu=m_nCStage==0 && CalcPoints()==0 ? FE_StartChampMenu : FE_StartChampMenu2;
						break;
					case 30:
						m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
						m_nFEDone=13;
						m_nNextFEState=1;
						break;
					case 32:
					case 33:
					case 34:
						m_NextMenu=FE_RaceMenu;
						m_nNextFEState=1;
						m_nFEDone=13;
						m_nGameMode=0;
						break;
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
						// From the completed-championship message back goes to the main menu; from
						// other tables it goes to options after the credits, to records after
						// viewing, and to the main menu after an end-of-championship screen,
						// clearing m_bFinishedRace.
						if(m_nFEState==12)
							{
							m_nNextFEState=1;
							m_NextMenu=FE_MainMenu;
							m_nFEDone=9;
							m_nGameMode=0;
							break;
							}
						if((m_nFEState!=6 && m_nFEState!=8 && m_nFEState!=9) || !m_bFinishedRace)
							{
							if(m_nFEState==18)
								{
								m_nNextFEState=1;
								m_NextMenu=FE_Options;
								m_nFEDone=13;
								break;
								}
							m_nGameMode=0;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=7077888;
							m_nNextFEState=1;
							m_NextMenu=FE_Records;
							m_nFEDone=13;
							break;
							}
						m_nYTarget[0]=327680;
						m_nYTarget[1]=7077888;
						m_nNextFEState=1;
						m_NextMenu=FE_MainMenu;
						m_nFEDone=9;
						m_nGameMode=0;
						m_bFinishedRace=false;
						break;
					case 47:
						if(m_nGameMode==2)
							{
							m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nNextFEState=1;
							m_nGameMode=0;
							}
						else
							{
							m_NextMenu=FE_StageMenu;
							m_nNextFEState=17;
							m_nStage=0;
							}
						m_nFEDone=13;
						break;
					default:
						break;
					}
				}

			// menu changed: slide the current items off screen
			if(pPrevNextMenu!=m_NextMenu)
				{
				// Items 2 to 14 are aimed at y -10 so they slide up off screen before the next
				// menu is laid out.
				for(int n=2;n<m_nYTarget.length-2;n++)
					{
					m_nYTarget[n]=-655360;
					}
				}
			}

		// Work that runs every tick for the current state, whether or not elements have arrived.
		switch(m_nFEState)
			{
			// Loading: the sheet is loaded first so the bars and loading bar can be drawn, the
			// bars are pinned at y 50 and 68, and ForceFlip shows that frame before InitData; each
			// resource load then advances the bar, and afterwards the bars open to 5 and 108
			// around the main menu.
			case 0:
				globals.g_Game.LoadResource("/Motorola720/V_Rally_FE/UK/FE_OSD1_0", m_OSDOffsets1);
				m_OSD1=new CSprite("/Motorola720/V_Rally_FE/UK/FE_OSD1_0", false);
				ResetFE();
				m_nXTarget[0]=0;
				m_nXPosition[0]=0;
				m_nXTarget[1]=0;
				m_nXPosition[1]=0;
				m_nYTarget[0]=3276800;
				m_nYPosition[0]=3276800;
				m_nYTarget[1]=4456448;
				m_nYPosition[1]=4456448;
				m_nFEState=0;
				m_bDisplayLoadingBar=true;
				m_nLoadAmount=34;
				m_bReady=true;
				globals.g_Main.ForceFlip();
				InitData();
				m_nFEState=1;
				m_nNextFEState=1;
				m_bDisplayLoadingBar=false;
				m_CurrentMenu=null;
				m_NextMenu=FE_MainMenu;
				m_nYTarget[0]=327680;
				m_nYTarget[1]=7077888;
				m_nFEDone=9;
				m_bLoaded=true;
				break;
			case 5:
				// Championship status: select moves on to the points and code page (state 16).
				if((globals.g_nJoystick&0x40)!=0)
					{
					m_nNextFEState=16;
					m_NextMenu=FE_ChampStatus2;
					m_nFEDone=5;
					m_nYTarget[0]=327680;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					}
				// Back after a finished race returns to the main menu; otherwise to the records
				// menu.
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					if(m_bFinishedRace)
						{
						m_nNextFEState=1;
						m_NextMenu=FE_MainMenu;
						m_nFEDone=9;
						m_nGameMode=0;
						m_bFinishedRace=false;
						break;
						}
					m_nNextFEState=1;
					m_NextMenu=FE_Records;
					m_nFEDone=13;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-1966080;
						}
					}
				break;
			case 13:
				ProcessInstructions();
				break;
			case 15:
				// code entry
				m_nActiveItem=1;
				// Digit keys are the first ten valid keys, so the matching index is the digit, and
				// -1 is written after it to keep the list terminated.
				if(globals.g_nKeyNumber!=-255 && m_nCodeIndex<13)
					{
					for(int n=0;n<10;n++)
						{
						if(m_nValidKeys[n]==globals.g_nKeyNumber)
							{
							m_nCode[m_nCodeIndex++]=n;
							m_nCode[m_nCodeIndex]=-1;
							}
						}
					}
				// Key number -8 removes the last digit.
				if(globals.g_nKeyNumber==-8 && m_nCodeIndex>0)
					{
					m_nCodeIndex--;
					m_nCode[m_nCodeIndex]=-1;
					}
				globals.g_nKeyNumber=-255;
				// 3 is set by RenderFE once the success message has been shown, and enters the
				// championship with the restored data, or the completed message when the last
				// track already has a position.
				if(m_nTryingCode==3)
					{
					m_nFEDone=13;
					m_nGameMode=2;
					m_nHorizontalItem=0;
					globals.m_yGameMode=(byte)m_nGameMode;
					m_nNextFEState=10;
					m_NextMenu=FE_NameMenu;
					if(m_nCStatusPos[7]!=0)
						{
						m_nNextFEState=12;
						m_NextMenu=FE_TableMenu;
						m_nFEDone=5;
						}
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					m_nStage=m_nCStage;
					}
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nNextFEState=1;
					m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
					m_nFEDone=13;
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					}
				break;
			case 16:
				// Back from the points and code page returns to the status table.
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nNextFEState=5;
					m_NextMenu=FE_TableMenu;
					m_nFEDone=21;
					m_nYTarget[1]=10682368;
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-1966080;
						}
					}
				break;
			default:
				break;
			}
		globals.g_nJoystick=0;
		}

	/**
	 * Inserts a time into block nBlock (entries 6 * nBlock to 6 * nBlock + 5) of the stage's table
	 * and returns the slot 0 to 5, or -1 when it is not faster than any entry. A time equal to an
	 * entry goes after it; for times 60000, 70000, ... a new 65000 gets slot 1, entries 1 to 4
	 * move down one and the old last entry is dropped.
	 */
	final int IsHiScore(int nNewTime, int nBlock, int nStage)
		{
		// Each block has six entries, sorted from fastest to slowest, so a lower time is better.
		int j=6*nBlock;
		int nSlot=-1;

		for(int k=0;k<6 && nSlot==-1;k++)
			{
			if(nNewTime<globals.g_nHSValues[nStage][j+k])
				nSlot=k;
			}
		if(nSlot!=-1)
			{
			// shift the slower entries down one place
			for(int k=5;k>nSlot;k--)
				{
				// Names are three characters per entry in g_HSNames, so entry e starts at e * 3.
				globals.g_nHSValues[nStage][k+j]=globals.g_nHSValues[nStage][k+j-1];
				for(int l=0;l<3;l++)
					{
					globals.g_HSNames[nStage][(k+j)*3+l]=globals.g_HSNames[nStage][(k+j-1)*3+l];
					}
				}
			System.gc();
			globals.g_nHSValues[nStage][nSlot+j]=nNewTime;
			for(int l=0;l<3;l++)
				{
				// The championship name is used only when the current mode is 2.
				if(m_nGameMode==2)
					globals.g_HSNames[nStage][(nSlot+j)*3+l]=CText.ms_pAlphabet[m_pCPlayerName[l]].charAt(0);
				else
					globals.g_HSNames[nStage][(nSlot+j)*3+l]=CText.ms_pAlphabet[m_pPlayerName[l]].charAt(0);
				}
			return nSlot;
			}
		return nSlot;
		}

    /**
     * Position and order of cars in current race, and the order in which the CPU comes in.
     */
    byte m_nCarPosition[] = new byte[5];
    /**
     * The names of the CPU players
     */
    String m_pCPUNames[] = { "PIL", "MUC", "KEN", "JON", "SIM"};
    /**
     * Short names of the championship tracks
     */
    String m_nCStatusTracks[] = {
        "FRA.", "SWE.", "MON.", "CYP.", "ARG.", "KEN.", "FIN.", "GBR."
    };
    /**
     * Number of DisplayLoadInfo calls since InitData reset it; the loading bar is ms_nAmount out
     * of m_nLoadAmount.
     */
    public static int ms_nAmount;

    /**
     * FRONT END
     */
    final void RenderFE() {
        // Draws the front end from the state ProcessFE leaves: the bars and their labels when bit
        // 1 of m_nFEDone is set, then the current state's content clipped to the space between the
        // bars, using the eased positions, so drawing follows wherever an element is in its slide.
        int nSteps, nTemp, nTemp2, nTemp3, nFlash;
        int nLowerSpaceRemaining, nUpperSpaceRemaining;

        // Nothing is drawn until front-end state 0 has set m_bReady, just before loading begins.
        if (!m_bReady) {
            return;
        }

        g_Buffer.setClip(0, 0, 120, 162);
        CSprite.SetClipWindow(0, 0, 120, 162);
        if ((m_nFEDone & 1) != 0) {  /* Draw top and bottom bars? */
            g_Buffer.setColor(0x2b49);
            g_Buffer.fillRect(0, 0, 120, 162);
            g_Buffer.setFont(m_ProportionalBoldFont);
            g_Buffer.setColor(0xffffff);
            nSteps = m_ProportionalBoldFont.getHeight();

            if (m_bLoaded) {
                if ((m_nFEDone & 4) != 0) {
                    // With the anchor at TOP|LEFT, subtracting the font height from 162
                    // puts the text on the bottom row of the screen.
                    g_Buffer.drawString(CText.ms_pBack, 0, 162 - nSteps, Graphics.TOP | Graphics.LEFT);
                }

                // Select and next share the bottom-right corner; select wins when both bits are
                // set.
                if ((m_nFEDone & 8) != 0) {
                    nTemp = m_ProportionalBoldFont.stringWidth(CText.ms_pSelect);
                    g_Buffer.drawString(CText.ms_pSelect, 120 - nTemp, 162 - nSteps, Graphics.TOP | Graphics.LEFT);
                } else if ((m_nFEDone & 0x10) != 0) {
                    nTemp = m_ProportionalBoldFont.stringWidth(CText.ms_pNext);
                    g_Buffer.drawString(CText.ms_pNext, 120 - nTemp, 162 - nSteps, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Drawn just above the loading bar at y 122.
                CenterText(122 - nSteps, CText.ms_pLoading);
            }

            CSprite.SetSpriteData(m_OSDOffsets1);
            // The bars are drawn at their eased positions, frame 31 on top and frame 21 at the
            // bottom.
            CSprite.DrawSprite(m_nXPosition[0] >> 16, m_nYPosition[0] >> 16, 31, m_OSD1);
            CSprite.DrawSprite(m_nXPosition[1] >> 16, m_nYPosition[1] >> 16, 21, m_OSD1);
        }

        /* Clip to the area between the top and bottom bars */
        nLowerSpaceRemaining = m_nYPosition[1] >> 16;
        // 23 is the height taken by the top bar, so content starts right under it.
        nUpperSpaceRemaining = (m_nYPosition[0] >> 16) + 23;
        g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
        CSprite.SetClipWindow(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining);

        // The message is drawn before the save happens, and the flag tells ProcessFE the write may
        // now proceed.
        if (m_bSaveHS) {
            CenterText(81, CText.ms_pSaving);
            m_bSaveHSDrawn = true;
        }

        /* Flash value rises and falls over one cycle */
        nFlash = m_nMenuFlash;
        // A triangle wave: m_nMenuFlash runs 0 to 191 in steps of 5 and nFlash rises to 96 and
        // falls back, so the highlighted item gets values 210 to 306 where others get 256.
        if (nFlash >= 96) {
            nFlash = 192 - nFlash;
        }

        m_nMenuFlash += 5;
        m_nMenuFlash %= 192;

        switch (m_nFEState) {
            case 0:
                if (m_bDisplayLoadingBar) {
                    g_Buffer.setClip(0, 0, 120, 162);
                    // Fill width in pixels out of 100; 17 loads of 34 give 50.
                    nTemp = 100 * ms_nAmount / m_nLoadAmount;
                    g_Buffer.setColor(0xf3cf07);
                    g_Buffer.fillRect(9, 122, nTemp, 10);
                    g_Buffer.setColor(0xffffff);
                    g_Buffer.drawRect(9, 122, 100, 10);
                    m_bLoadingBarDrawn = true;
                }
                break;

            case 1: // Fall through
            case 17:
                if ((m_nFEDone & 1) != 0) {   /* Have we slided in yet? */
                    if (m_CurrentMenu != null) {
                        for (nTemp = m_CurrentMenu.length - 1; nTemp >= 0; nTemp--) {
                            DrawFERect(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                                162, 25,
                                0x1a6fac, CText.ms_pFEText[m_CurrentMenu[nTemp]],
                                nTemp == m_nActiveItem ? 0xffbe21 : 0xffffff,
                                nTemp == m_nActiveItem ? nFlash + 210 : 256);
                        }
                    }
                }
                break;

            case 2:
                if ((m_nFEDone & 1) != 0) {
                    // Follows the carousel so the stat bars below aim at the car now shown.
                    m_nCar = (short) m_nHorizontalItem;
                    CSprite.SetSpriteData(m_CarSpriteOffsets);
                    /* Draw the selected car */
                    if (m_nHorizontalItem == 2) {
                        // Index 2 shows the car in slot 5, matching ChooseCar's mapping of car 2.
                        CSprite.DrawSprite(m_nXPosition[3] >> 16, (m_nYPosition[3] >> 16) + 15,
                            32, m_Cars[5]);
                        CSprite.DrawSprite(m_nXPosition[4] >> 16, (m_nYPosition[4] >> 16) + 15,
                            34, m_Cars[5]);
                    } else {
                        CSprite.DrawSprite(m_nXPosition[3] >> 16, (m_nYPosition[3] >> 16) + 15,
                            32, m_Cars[m_nHorizontalItem]);
                        CSprite.DrawSprite(m_nXPosition[4] >> 16, (m_nYPosition[4] >> 16) + 15,
                            34, m_Cars[m_nHorizontalItem]);
                    }

                    /* Draw the values for speed, grip and acceleration */
                    g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
                    // The widest attribute label plus 10 pixels gives the x where all three bars
                    // start, so they line up.
                    for (nTemp = 0, nTemp3 = 0; nTemp < 3; nTemp++) {
                        nTemp2 = g_Buffer.getFont().stringWidth(CText.ms_pAttributes[nTemp]);
                        if (nTemp2 > nTemp3) {
                            nTemp3 = nTemp2;
                        }
                    }
                    nTemp3 += 10;
                    nTemp = 2 + (m_nYPosition[7] >> 16);
                    drawJustifiedText(nTemp3, nTemp, 0, CText.ms_pAttributes[0], 2, 0xFFFFFF);
                    g_Buffer.setColor(0xff0000);
                    g_Buffer.fillRect(nTemp3, nTemp - 6, (m_nCurrentSpeedVal * 100) / 165, 8);
                    g_Buffer.setColor(0xFFFFFF);
                    g_Buffer.drawRect(nTemp3, nTemp - 6, 38, 8);

                    nTemp = 2 + (m_nYPosition[8] >> 16);
                    drawJustifiedText(nTemp3, nTemp, 0, CText.ms_pAttributes[1], 2, 0xFFFFFF);
                    g_Buffer.setColor(0xff0000);
                    g_Buffer.fillRect(nTemp3, nTemp - 6, (m_nCurrentGripVal * 100) / 165, 8);
                    g_Buffer.setColor(0xFFFFFF);
                    g_Buffer.drawRect(nTemp3, nTemp - 6, 38, 8);

                    nTemp = 2 + (m_nYPosition[9] >> 16);
                    drawJustifiedText(nTemp3, nTemp, 0, CText.ms_pAttributes[2], 2, 0xFFFFFF);
                    g_Buffer.setColor(0xff0000);
                    g_Buffer.fillRect(nTemp3, nTemp - 6, (m_nCurrentAccelVal * 100) / 165, 8);
                    g_Buffer.setColor(0xFFFFFF);
                    g_Buffer.drawRect(nTemp3, nTemp - 6, 38, 8);

                    /* Draw the arrows, to scroll the cars */
                    CSprite.SetSpriteData(_ARROWS_Data);
                    // The right arrow's x is the name box's 16.16 x scaled by 120 / 176.
                    nTemp2 = (m_nXPosition[2] * 120) / 176;
                    CSprite.DrawSprite((m_nXPosition[2] >> 16) - 11 + 8, (m_nYPosition[2] >> 16) + 6, 2, m_Arrows);
                    CSprite.DrawSprite((nTemp2 >> 16) + 5 + 101, (m_nYPosition[2] >> 16) + 6, 3, m_Arrows);

                    /* Draw the car name box */
                    g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
                    DrawFERect((m_nXPosition[2] >> 16) + 8, m_nYPosition[2] >> 16, 146, 25,
                        0x1a6fac, CText.ms_pFEText[m_CurrentMenu[m_nHorizontalItem]], 0xffbe21, nFlash + 210);
                    // Each stat bar closes half the gap to the car's value every frame, so it
                    // settles within a few frames.
                    m_nCurrentGripVal += (m_yGrip[m_nCar] - m_nCurrentGripVal) >> 1;
                    m_nCurrentAccelVal += (m_yAccel[m_nCar] - m_nCurrentAccelVal) >> 1;
                    m_nCurrentSpeedVal += (m_ySpeed[m_nCar] - m_nCurrentSpeedVal) >> 1;
                }
                break;

            case 3:
                if ((m_nFEDone & 1) != 0) {
                    // 7 is the block number, so name offset (nTemp + 42) * 3 reads the same block
                    // 7 that ProcessFE case 9 uses for the times.
                    nSteps = 6 * 1 + 1;
                    DrawFERect(m_nXPosition[2] >> 16, 10, 162, 25,
                        0x1a6fac, CText.ms_pFEText[32 + m_nHorizontalItem2], 0xffbe21, 256);

                    for (nTemp = 0; nTemp < 6; nTemp++) {
                        DrawFERect(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                            162, 20,
                            0x1a6fac, null, 0xffffff, 256);

                        // Text is drawn only once a row is within 10000 (about a sixth of a pixel)
                        // of its target from below, so rows sliding in show no text until they
                        // land.
                        if (m_nYTarget[2 + nTemp] < m_nYPosition[2 + nTemp] + (10000)) {
                            drawJustifiedText(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                                20, CText.ms_pHiScore_Positions[nTemp], 3, 0xffffff);

                            // Empty slots, still at 0x7fffff, leave the name and time blank.
                            if (m_nDisplayNumbers[m_nHorizontalItem2][nTemp] != (0x7fffff)) {
                                drawJustifiedText(40 + (m_nXPosition[2 + nTemp] >> 16),
                                    m_nYPosition[2 + nTemp] >> 16, 20,
                                    g_HSNames[m_nHorizontalItem2], (nTemp + nSteps * 6) * 3, 1, 0xffffff);

                                drawJustifiedText(102 + (m_nXPosition[2 + nTemp] >> 16),
                                    m_nYPosition[2 + nTemp] >> 16,
                                    20, m_pDisplayNames[m_nHorizontalItem2][nTemp], 2, 0xffffff);
                            }
                        }
                    }

                    /* Draw the arrows, to scroll the tables */
                    CSprite.SetSpriteData(_ARROWS_Data);
                    nTemp2 = m_nXPosition[7] >> 16;
                    nTemp2 += 60;
                    CSprite.DrawSprite(nTemp2 - 11 - 45, (m_nYPosition[7] >> 16) + 17, 2, m_Arrows);
                    CSprite.DrawSprite(nTemp2 + 5 + 30, (m_nYPosition[7] >> 16) + 17, 3, m_Arrows);
                }
                break;

            case 4:
                if ((m_nFEDone & 1) != 0) {
                    DrawFERect(m_nXPosition[2] >> 16, 10, 162, 25,
                        0x1a6fac, CText.ms_pFETracks[7], 0xffbe21, 256);

                    for (nTemp = 0; nTemp < 5; nTemp++) {
                        DrawFERect((120 - 92) + (m_nXPosition[2 + nTemp] >> 16),
                            m_nYPosition[2 + nTemp] >> 16,
                            100, 20, 0x1a6fac, null, 0xffffff, 256);

                        if (m_nYTarget[2 + nTemp] < m_nYPosition[2 + nTemp] + (10000)) {
                            drawJustifiedText(30, m_nYPosition[2 + nTemp] >> 16, 20,
                                CText.ms_pHiScore_Positions[nTemp], 3, 0xffffff);

                            // Car 0 is always the player, shown with the entered name; other cars
                            // use m_pCPUNames.
                            if (m_nCarPosition[nTemp] == 0) {
                                drawJustifiedText(86 + 4, m_nYPosition[2 + nTemp] >> 16, 20, m_yPlayerName, 0, 2, 0xffffff);
                            } else {
                                drawJustifiedText(86 + 4, m_nYPosition[2 + nTemp] >> 16, 20, m_pCPUNames[m_nCarPosition[nTemp]], 2, 0xffffff);
                            }
                        }
                    }
                }
                break;

            case 5:
                if ((m_nFEDone & 1) != 0) {
                    DrawFERect(m_nXPosition[2] >> 16, 10, 162, 25,
                        0x1a6fac, null, 0xffbe21, 256);

                    drawJustifiedText(m_nXPosition[2] >> 16, 10 + 2, 20,
                        CText.ms_pTrack, 3, 0xffbe21);

                    drawJustifiedText(102 + (m_nXPosition[2] >> 16), 10 + 2, 20,
                        CText.ms_pPos, 2, 0xffbe21);

                    drawJustifiedText(60 + (m_nXPosition[2] >> 16), 10 + 2, 20,
                        CText.ms_pPts, 1, 0xffbe21);

                    // Only raced tracks get rows, and nTemp2 packs them so no gaps appear.
                    for (nTemp = 0, nTemp2 = 0; nTemp < 8; nTemp++) {
                        if (m_nCStatusPos[nTemp] != 0) {
                            DrawFERect(m_nXPosition[2 + nTemp2] >> 16, m_nYPosition[2 + nTemp2] >> 16,
                                162, 20,
                                0x1a6fac, null, 0xffffff, 256);

                            if (m_nYTarget[2 + nTemp2] < m_nYPosition[2 + nTemp2] + (10000)) {
                                drawJustifiedText(m_nXPosition[2 + nTemp2] >> 16, m_nYPosition[2 + nTemp2] >> 16,
                                    20, m_nCStatusTracks[nTemp], 3, 0xffffff);

                                drawJustifiedText(60 + (m_nXPosition[2 + nTemp2] >> 16),
                                    m_nYPosition[2 + nTemp2] >> 16,
                                    20, Integer.toString(m_nAddPoints[m_nCStatusPos[nTemp] - 1]), 1, 0xffffff);
                                drawJustifiedText(102 + (m_nXPosition[2 + nTemp2] >> 16),
                                    m_nYPosition[2 + nTemp2] >> 16,
                                    20, CText.ms_pHiScore_Positions[m_nCStatusPos[nTemp] - 1], 2, 0xffffff);
                            }

                            nTemp2++;
                        }
                    }
                }
                break;

            case 6:
                if ((m_nFEDone & 1) != 0) {
                    byte b;
                    // b is the player's overall place and nTemp the sum of the player's three
                    // stage times.
                    b = m_nOrder_Car[0];
                    nTemp = m_nLapTimes[0][0] + m_nLapTimes[1][0] + m_nLapTimes[2][0];

                    DrawFERect(m_nXPosition[2] >> 16, 10 + 45, 162, 25,
                        0x1a6fac, CText.ms_pFETracks[7], 0xffbe21, 256);

                    DrawFERect(m_nXPosition[2 + 1 + 0] >> 16, m_nYPosition[2 + 1 + 0] >> 16,
                        162, 20,
                        0x1a6fac, null, 0xffffff, 256);

                    if (m_nYTarget[2 + b] < m_nYPosition[2 + b] + (10000)) {
                        drawJustifiedText((-15) + 40 + (m_nXPosition[2 + 1 + 0] >> 16),
                            m_nYPosition[2 + 1 + 0] >> 16, 20, m_yPlayerName, 0, 2, 0xffffff);

                        drawJustifiedText((-55) + 102 + (m_nXPosition[2 + 1 + 0] >> 16),
                            m_nYPosition[2 + 1 + 0] >> 16, 20, createTimeString(nTemp), 1, 0xffffff);

                        drawJustifiedText((-30) + 102 + (m_nXPosition[2 + 1 + 0] >> 16),
                            m_nYPosition[2 + 1 + 0] >> 16, 20, Integer.toString(m_nAddPoints[b]), 3, 0xffffff);
                    }
                }
                break;

            case 8:
                if ((m_nFEDone & 1) != 0) {
                    CSprite.SetSpriteData(m_CarSpriteOffsets);
                    CSprite.DrawSprite(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16, 32, m_Cars[5]);
                    CSprite.DrawSprite(m_nXPosition[3] >> 16, m_nYPosition[3] >> 16, 34, m_Cars[5]);
                    g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
                    DrawFERect(m_nXPosition[5] >> 16, m_nYPosition[4] >> 16,
                        (167 - 5), 70,
                        0x1a6fac, null, 0xffbe21, 256);
                    g_Buffer.setColor(0xFFFFFF);
                    CenterText(5 + (m_nYPosition[4] >> 16), CText.ms_pCongrat1);
                    CenterText(19 + (m_nYPosition[4] >> 16), CText.ms_pCongrat2);
                    CenterText(33 + (m_nYPosition[4] >> 16), CText.ms_pCongrat3);
                }
                break;

            case 9:
                if ((m_nFEDone & 1) != 0) {
                    CalcPoints();
                    g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);

                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16,
                        162, 70,
                        0x1a6fac, null, 0xffbe21, 256);
                    g_Buffer.setColor(0xFFFFFF);
                    CenterText(5 + (m_nYPosition[2] >> 16), CText.ms_pLose1);
                    CenterText(19 + (m_nYPosition[2] >> 16), CText.ms_pLose2);
                    CenterText(33 + (m_nYPosition[2] >> 16), Integer.toString(m_nChampionShipPoints[0]) + " " + CText.ms_pPoints);
                }
                break;

            case 10:
                if ((m_nFEDone & 1) != 0) {
                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16,
                        (162 - 8), 25,
                        0x1a6fac, CText.ms_pEnterName, 0xffbe21, 256);

                    for (nTemp = 1; nTemp < 4; nTemp++) {
                        DrawFERect(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                            40, 30,
                            0x1a6fac, m_yPlayerName, nTemp - 1, 1, (nTemp - 1 == m_nHorizontalItem) ? 0xffbe21 : 0xffffff,
                            (nTemp - 1 == m_nHorizontalItem) ? (nFlash + 210) : 256);
                    }

                    /* Draw the arrows, to scroll this character */
                    CSprite.SetSpriteData(_ARROWS_Data);
                    // The arrows bracket the three letter boxes; the up and down arrows below sit
                    // above and below the letter being edited.
                    nTemp2 = (m_nXPosition[2 + 3] * 120) / 176;
                    CSprite.DrawSprite(((m_nXPosition[2 + 1] >> 16) - 11), ((m_nYPosition[2 + 1] >> 16) + 8), 2, m_Arrows);
                    CSprite.DrawSprite(((nTemp2 >> 16) + 27), ((m_nYPosition[2 + 1] >> 16) + 8), 3, m_Arrows);
                    nTemp2 = (m_nXPosition[2 + m_nHorizontalItem + 1] * 120) / 176;
                    CSprite.DrawSprite(((nTemp2 >> 16) + 8 + 1), ((m_nYPosition[2 + m_nHorizontalItem + 1] >> 16) - 8), 0, m_Arrows);
                    CSprite.DrawSprite(((nTemp2 >> 16) + 8 + 1), ((m_nYPosition[2 + m_nHorizontalItem + 1] >> 16) + 26), 1, m_Arrows);
                }
                break;

            case 11:
                if ((m_nFEDone & 1) != 0) {
                    DrawFERect(m_nXPosition[2] >> 16, 10, 162, 25,
                        0x1a6fac, CText.ms_pDefineKeys, 0xffbe21, 256);

                    for (nTemp = 0; nTemp < 4; nTemp++) {
                        DrawFERect(5 + (m_nXPosition[2 + nTemp] >> 16), m_nYPosition[2 + nTemp] >> 16, 100, 20, 0x1a6fac,
                            CText.ms_pFEText[m_CurrentMenu[nTemp]], 0xffffff, 256);
                        // The key being asked for next is highlighted and flashes.
                        DrawFERect(140, m_nYPosition[2 + nTemp] >> 16, 20, 20, 0x1a6fac, m_pStringKeys[nTemp], (nTemp == m_nKeyMarker) ? 0xffbe21 : 0xffffff,
                            (nTemp == m_nKeyMarker) ? (nFlash + 210) : 256);
                    }
                }
                break;

            case 12:
                if ((m_nFEDone & 1) != 0) {
                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16,
                        (167 - 5), 50,
                        0x1a6fac, null, 0xffbe21, 256);
                    CenterText(5 + (m_nYPosition[2] >> 16), CText.ms_pStageAlready);
                    CenterText(20 + (m_nYPosition[2] >> 16), CText.ms_pCompleted);
                }
                break;

            case 13:
                RenderInstructions();
                break;

            case 15:
                nSteps = 0;
                DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16,
                    162, 25,
                    0x1a6fac, CText.ms_pFEText[m_CurrentMenu[0]], 0xffffff, 256);
                {
                    String s = null;
                    // 1 shows the success text in green, 2 the failure text in red, anything else
                    // an empty box.
                    if (m_nTryingCode == 1) {
                        s = CText.ms_pCodeGood;
                        nSteps = 0x00ff00;
                    } else if (m_nTryingCode == 2) {
                        s = CText.ms_pCodeBad;
                        nSteps = 0xff0000;
                    }
                    DrawFERect(m_nXPosition[2 + 1] >> 16, m_nYPosition[2 + 1] >> 16,
                        (166 - 4), 25,
                        0x1a6fac, s, nSteps, nFlash + 210);
                }
                if (m_nFEState == 15) {
                    // Digit widths are summed first so the whole code can be centred at x 60; each
                    // digit is drawn with the m_OSD1 frame numbered by the digit.
                    for (nTemp = nTemp3 = 0; m_nCode[nTemp] != -1; nTemp++) {
                        nTemp3 += CSprite.GetSpriteWidth(0 + m_nCode[nTemp]);
                    }

                    nTemp3 = 120 / 2 - (nTemp3 >> 1);
                    nTemp2 = 0;
                    if (m_nTryingCode == 0) {
                        for (; m_nCode[nTemp2] != -1; nTemp2++) {
                            CSprite.DrawSprite(nTemp3, 8 + (m_nYPosition[2 + 1] >> 16),
                                0 + m_nCode[nTemp2], m_OSD1);
                            nTemp3 += CSprite.GetSpriteWidth(0 + m_nCode[nTemp2]);
                        }

                        if (m_NextMenu == FE_CodeMenu) {
                            // Bit 2 of m_nBlink shows the cursor for four frames and hides it for
                            // four.
                            if ((m_nBlink & 4) != 0) {
                                g_Buffer.setClip(0, 0, 120, 162);
                                g_Buffer.setColor(0xFFFFFF);
                                g_Buffer.drawChar('_', nTemp3, 5 + (m_nYPosition[2 + 1] >> 16), Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    } else if (m_nBlink > 40) {
                        // After the result message has shown for 40 frames, success becomes 3 for
                        // ProcessFE, while failure returns to entry and offers back and select
                        // again.
                        if (m_nTryingCode == 1) {
                            m_nTryingCode = 3;
                        } else {
                            m_nTryingCode = 0;

                            m_nFEDone |= 4 | 8;
                        }
                    }

                    m_nBlink++;
                }
                break;

            case 16:
                if ((m_nFEDone & 1) != 0) {
                    CalcPoints();
                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16,
                        162, 60,
                        0x1a6fac, null, 0xffbe21, 256);
                    CenterText(5 + (m_nYPosition[2] >> 16), CText.ms_pFEText[5]);
                    CenterText(19 + (m_nYPosition[2] >> 16), CText.ms_pPoints);
                    g_Buffer.setColor(0xFFFFFF);
                    CenterText(34 + (m_nYPosition[2] >> 16), Integer.toString(m_nChampionShipPoints[0]));

                    DrawFERect(m_nXPosition[3] >> 16, m_nYPosition[3] >> 16,
                        162, 60,
                        0x1a6fac, null, 0xffbe21, 256);
                    CenterText(5 + (m_nYPosition[3] >> 16), CText.ms_pFEText[5]);
                    CenterText(19 + (m_nYPosition[3] >> 16), CText.ms_pCode);
                    g_Buffer.setColor(0xFFFFFF);

                    // Shows the code that UseCode can later turn back into this championship.
                    CenterText(34 + (m_nYPosition[3] >> 16), Integer.toString(GenerateCode()));
                }
                break;
            case 19:
                if (m_CurrentMenu != null) {
                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16, 162, 25,
                        0x1a6fac, CText.ms_pAreYouSure, 0xffbe21, 256);

                    for (nTemp = m_CurrentMenu.length - 1; nTemp >= 0; nTemp--) {
                        DrawFERect(m_nXPosition[2 + 1 + nTemp] >> 16, m_nYPosition[2 + 1 + nTemp] >> 16,
                            162, 25,
                            0x1a6fac, CText.ms_pFEText[m_CurrentMenu[nTemp]],
                            nTemp == m_nActiveItem ? 0xffbe21 : 0xffffff,
                            nTemp == m_nActiveItem ? nFlash + 210 : 256);
                    }
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Draws text in a box of the given height: justify 2 right-aligns it 6 pixels left of x, 1
	 * centres it on x, any other value left-aligns it 6 pixels right of x; vertically it is
	 * centred, so a 20-pixel box and a 14-pixel font put the top at y + 3.
	 */
	public final void drawJustifiedText(int x, int y, int height, String text, int justify, int msColor) 
	{
		
		g_Buffer.setColor(msColor);
		int width = g_Buffer.getFont().stringWidth(text);
		int strHeight = g_Buffer.getFont().getHeight();
		
		// Right Justified
		if (justify == 2) 
		{
			g_Buffer.drawString(text, x-width-6, y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		// Centre Aligned
		else if (justify == 1) 
		{
			g_Buffer.drawString(text, x - (width >> 1), y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		// Left Justified
		else 
		{
			g_Buffer.drawString(text, x+6, y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void drawJustifiedText(int x, int y, int height, char[] text, int index, int justify, int msColor) 
	{
		
		g_Buffer.setColor(msColor);
		// Always three characters from index, the length of a stored name.
		int width = g_Buffer.getFont().charsWidth(text, index, 3);
		int strHeight = g_Buffer.getFont().getHeight();
		
		// Right Justified
		if (justify == 2) 
		{
			g_Buffer.drawChars(text, index, 3, x-width-6, y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		// Centre Aligned
		else if (justify == 1) 
		{
			g_Buffer.drawChars(text, index, 3, x - (width >> 1), y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		// Left Justified
		else 
		{
			g_Buffer.drawChars(text, index, 3, x+6, y + ((height-strHeight) >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}
	
    /**
     * Formats milliseconds as MM'SS'T0 with tenths and a fixed trailing 0: 125340 gives minutes 2,
     * seconds 125 % 60 = 5 and tenths 3, so "02'05'30".
     */
    public final String createTimeString( int value )
    {
    	int msecs = (value / 100) % 10;
    	int secs = (value / (1000)) % 60;
    	int mins = value / 60000;
    	return new StringBuffer()
						.append(Integer.toString(mins/10))
						.append(Integer.toString(mins%10))
						.append("'")
						.append(Integer.toString(secs/10))
						.append(Integer.toString(secs%10))
						.append("'")
						.append(Integer.toString(msecs))
						.append("0")
						.toString();
    }

	/**
	 * Rewrites the save as one record: the old record store is deleted, a 1800-byte buffer is
	 * filled through DB_AddItem in a fixed order starting with version byte 0x10, then written and
	 * closed. LoadHSData reads the same fields in the same order, so any change here needs the
	 * same change there.
	 */
	public final void SaveHSData() 
	{
		int a;
		
		// if the file already exists then delete it to make a new one.
		g_Game.DeleteMCData("\\ifone_vrally");
		
		// Open the file
        RecordStore MClist = g_Game.OpenMCData( "\\ifone_vrally", true );
		// If the store cannot be opened nothing is saved and the unlock check below is skipped.
		if (MClist == null) 
			return;

		// unlock the uber car once all 8 tracks are raced with at least 60 points
		if (m_yUberCar == 0) 
		{
			// The unlock rule needs current points, so they are rebuilt from the positions first.
			CalcPoints();
			if (NumTracksRaced() == 8 && m_nChampionShipPoints[0] >= 60) 
				m_yUberCar |= 1;
		}
		
		m_yUnlockedUberCar = m_yUberCar;
		
		// Add the data
		byte[] pData = new byte[1800];
		// ms_nOffs is the shared write cursor used by DB_AddItem and must start at 0 for each
		// record.
		ms_nOffs = 0;

		g_Game.DB_AddItem(pData, (byte) 0x10);				// Version ID

		// Per stage: best sector times, record times, record names and championship times, in this
		// order.
		for (int d=0 ; d < 3; d++) {
			g_Game.DB_AddItem(pData, m_nBestSectorTimesEver[d]);	
			g_Game.DB_AddItem(pData, g_nHSValues[d]);
			g_Game.DB_AddItem(pData, g_HSNames[d]);
			g_Game.DB_AddItem(pData, m_nCTimes[d]);
		}
		g_Game.DB_AddItem(pData, m_nBestLapTime);
		
		for (a=0; a < 8; a++) g_Game.DB_AddItem(pData, m_nCStatusTracks[a]);
		g_Game.DB_AddItem(pData, m_nCStatusPoints);
		g_Game.DB_AddItem(pData, m_nCStatusPos);
		g_Game.DB_AddItem(pData, m_nChampionShipPoints);
		g_Game.DB_AddItem(pData, m_nCCar);
		g_Game.DB_AddItem(pData, m_pPlayerName);
		g_Game.DB_AddItem(pData, m_pCPlayerName);
		g_Game.DB_AddItem(pData, m_nCStage);
		g_Game.DB_AddItem(pData, g_nSound);
		g_Game.DB_AddItem(pData, m_yUberCar);
		g_Game.DB_AddItem(pData, m_nGameKeys);
		for (a=0 ; a < m_pStringKeys.length ; a++) g_Game.DB_AddItem(pData, m_pStringKeys[a]);

		// Write the record
       	g_Game.AddItem( MClist, pData );

       	// Close the data
       	g_Game.CloseMCData( MClist );
	}

	/**
	 * Loads the saved record if the store exists: ms_nOffs is reset as the read cursor, and fields
	 * are read only when the version byte is 0x10, so any other version leaves the current values.
	 * Points and the unlock state are then rebuilt either way.
	 */
	public final void LoadHSData() 
	{
		RecordEnumeration results;
		int a;

		// open the record
        RecordStore MClist = g_Game.OpenMCData( "\\ifone_vrally", false);

        if (MClist != null) 
			{
            results = g_Game.EnumerateMCData( MClist ) ;
            if (results != null) 
			{
				byte[] pData = g_Game.GetItem(results);
				ms_nOffs = 0;
				int nVersion = g_Game.DB_GetItem_Byte(pData);
				// Only version 0x10 is understood; other values skip every field.
				switch (nVersion) 
				{
				case 0x10:
					for (int d=0 ; d < 3; d++)
					{
						g_Game.DB_GetItem_IntArray(pData, m_nBestSectorTimesEver[d]);
						g_Game.DB_GetItem_IntArray(pData, g_nHSValues[d]);
						g_Game.DB_GetItem_CharArray(pData, g_HSNames[d]);
						g_Game.DB_GetItem_IntArray(pData, m_nCTimes[d]);
					}
					g_Game.DB_GetItem_IntArray(pData, m_nBestLapTime);
					
					for (a=0; a < 8; a++) m_nCStatusTracks[a] = g_Game.DB_GetItem_String(pData);
					g_Game.DB_GetItem_IntArray(pData, m_nCStatusPoints);
					g_Game.DB_GetItem_IntArray(pData, m_nCStatusPos);					
					g_Game.DB_GetItem_IntArray(pData, m_nChampionShipPoints);
					m_nCCar = g_Game.DB_GetItem_Int(pData);
					g_Game.DB_GetItem_IntArray(pData, m_pPlayerName);
					g_Game.DB_GetItem_IntArray(pData, m_pCPlayerName);
					m_nCStage = g_Game.DB_GetItem_Int(pData);
					g_nSound = g_Game.DB_GetItem_Int(pData);
					m_yUberCar = g_Game.DB_GetItem_Byte(pData);
					g_Game.DB_GetItem_IntArray(pData, m_nGameKeys);
					for (a=0 ; a < m_pStringKeys.length ; a++) m_pStringKeys[a] = g_Game.DB_GetItem_String(pData);
	
				break;
				}
	    			// The enumeration is released only when one was returned.
	    			results.destroy();
			}
	       	g_Game.CloseMCData( MClist );
	    }
       	
		// Runs even when nothing was stored, so points and the unlock flag always match the
		// positions in memory.
		CalcPoints();
       	
		m_yUnlockedUberCar = m_yUberCar;
		if (NumTracksRaced() == 8 && m_nChampionShipPoints[0] >= 60) 
			m_yUnlockedUberCar = 1;
	}

	/**
	 * Vertical adjustment in pixels per car frame, added after ProcessCarSprite stands the sprite
	 * on its road slice.
	 */
	protected static final byte[] m_yCarOffset_Y = 
	{
		-1, 0, 0, 0, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// AI CArs
 	protected static final byte[] m_nCarsDist1 = 
 	{
		3, 2, 1, 4, 6, 7, 8, 4, 2,
        36, 35, 34, 33, 32, 7, 4, 2,
        36, 35, 34, 33, 32, 8, 8, 7, 6,
        6, 5, 5, 4
 	};

 	/**
 	 * Each of these tables repeats a single frame for every direction, so cars seen from further
 	 * away use one frame whatever their direction.
 	 */
 	protected static final byte[] m_nCarsDist2 = 
 	{
        27, 27, 27, 27, 27, 27, 27, 27, 27,
        27, 27, 27, 27, 27, 27, 27, 27
 	};

 	protected static final byte[] m_nCarsDist3 = 
 	{
        28, 28, 28, 28, 28, 28, 28, 28, 28,
        28, 28, 28, 28, 28, 28, 28, 28
 	};

 	protected static final byte[] m_nCarsDist4 = 
 	{
        29, 29, 29, 29, 29, 29, 29, 29, 29,
        29, 29, 29, 29, 29, 29, 29, 29
 	};

 	protected static final byte[] m_nCarsDist5 = 
 	{
        30, 30, 30, 30, 30, 30, 30, 30, 30,
        30, 30, 30, 30, 30, 30, 30, 30
 	};

 	protected static final byte[] m_nCarsDist6 = 
 	{
        31, 31, 31, 31, 31, 31, 31, 31, 31,
        31, 31, 31, 31, 31, 31, 31, 31
 	};

	/**
	 * The rows run in the reverse order of their names. The row is picked by the perspective
	 * object, and the column by m_nDir_Car.
	 * Index 5 is the row of the particle lookup in the render loop, so it selects m_nCarsDist1.
	 * The row order is reversed relative to the names.
	 */
	protected static final byte[][] m_nAICars = {	
													m_nCarsDist6,
													m_nCarsDist5,
													m_nCarsDist4,
													m_nCarsDist3,
													m_nCarsDist2,
													m_nCarsDist1,
												};	

	/**
	 * Top-left corner where each car was last drawn, written by ProcessCarSprite; RenderGameLoop
	 * places dust particles relative to the player's entry.
	 */
	protected static short[] m_xCarDrawn_X = new short[5];
	protected static short[] m_xCarDrawn_Y = new short[5];

	/**
	 * Grows by speed >> 3 per drawn frame; shifted right by 6 it picks the particle frame, so
	 * faster cars cycle the dust frames faster.
	 */
	protected static int	m_nParticleNum;

	/**
	 * Frame numbers in the misc sheet for dust particles.
	 */
	protected static final byte[] m_yCarParticle_GFX = 
	{
		   75, 75, 75, 75, 75, 75, 75,
		   76, 76, 76, 76, 76, 76, 76,
		   77, 77, 77, 77, 77, 77
	};
	
	/**
	 * Offsets from a car's top-left to its left and right particle, indexed by the car frame from
	 * m_nAICars[5]; m_yCarParticle_XR and m_yCarParticle_Y below follow the same index.
	 */
	protected static final byte[] m_yCarParticle_XL = 
	{
		6, 8, 16, 22, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4
	};
	
	protected static final byte[] m_yCarParticle_XR = 
	{
		24, 26, 34, 40, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22,
		22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22,
		22, 22, 22, 22, 22, 22, 22, 22, 22, 22
	};
	
	protected static final byte[] m_yCarParticle_Y = 
	{
		22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22,
		22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22,
		22, 22, 22, 22, 22, 22, 22, 22, 22, 22
	};
	
	/**
	 * Drawn above car 0 by ProcessCarSprite using m_LightOffsets.
	 */
	protected static CSprite	m_pLights;
	protected static short[]	m_LightOffsets = new short[128];
	/**
	 * Direction frame column per car for m_nAICars; entry 0 is copied from m_nCarDir and AI cars
	 * keep the 3 set by ResetMap.
	 */
	byte[]				m_nDir_Car		= new byte[5];
	/**
	 * Distance along the track per car in the units of m_nMapIndex; values of 10000000 or more
	 * mark an AI car not yet placed on the road.
	 */
	int[]				m_nTrack_Car	= new int[5];
	/**
	 * AI speed in the player's speed units, built up from m_CarEngines and capped by corner
	 * limits.
	 */
	int[]				m_nSpeed_Car	= new int[5];
	/**
	 * Lateral position across the road, 0 to 256 from edge to edge with 128 central;
	 * ProcessCarSprite interpolates it across the road slice.
	 */
	short[]				m_nX_Car		= new short[5];

///////////////////////////////////////////////////////////////////////////////////////////////
// MAP STUFF
///////////////////////////////////////////////////////////////////////////////////////////////
	public int[] m_RoadSections =
	{
		0,0x00EC0021,0x00FF3565,0x00E501D2,0x00900081,
		0x00F8FFBB,0x00FFF265,0x00DECC00,0x00A39601,
		0x00FFFF00,0x00FF00FF
	};

	public int[] m_BGRoadSections =
	{
		0,0x00F8FFBB,0x00FFF265,0x00DECC00,0x00A39601,
		0x00A71343,0x00FF0000,0x00FF0000,0x000000FF,
		0x00FFFF00,0x00FF00FF
	};

	public short[]	m_DrawnYPos = new short[200];
	/**
	 * Index of the current track section; it grows every 40 slices and indexes m_Objects, m_Misc
	 * and m_Hills_AND_Corners.
	 */
	public int		m_nMapSection;
	/**
	 * Distance into the current section, 256 units per slice, wrapping at 40 * 256 = 10240.
	 */
	public int		m_nMapSectionIndex;
	/**
	 * Player speed; ProcessObjects adds twice this to the track counters each frame, and gear 5
	 * caps it at 4080.
	 */
	public int		m_nMapSectionIndex_Speed;
	/**
	 * Total distance travelled, 256 units per slice; ResetMap starts it at 0x2d00, 45 slices.
	 */
	public int		m_nMapIndex;
	/**
	 * Corner amount in whole units; m_nCurrentCornerAmount below is the blended value in 8.8.
	 */
	public int		m_nCornerAmount;
	public int		m_nCurrentCornerAmount;
	/**
	 * Value of m_nMapIndex when the latest corner began; the blend runs over the next 25600 units,
	 * 100 slices.
	 */
	public int		m_nCornerDist;
	/**
	 * Road's sideways shift under the car in 8.8, clamped to plus or minus 128 pixels; it sets
	 * m_nX_Car[0], so at 0 the car is centred.
	 */
	public int		m_nMapXOffset;

	boolean			bStartDrawingLines = false;
	/**
	 * Curve amount per corner ID: IDs 1 to 4 bend one way and 5 to 8 the other, by 10, 20, 30 or
	 * 60.
	 */
	static final byte[]	m_Corners = {0, 10, 20, 30, 60, -10, -20, -30, -60};
	int				nRoadSectionOffsets_X;

	/**
	 * Puts every car back at the start and binds the stage's track tables; it must run after
	 * m_nStage is set because the tables are taken from it.
	 */
	public void ResetMap()
	{
		m_nMapXOffset = 0;
		m_nCornerAmount = 0;
		m_nCornerTarget = 0;
		m_nCornerID=0;
		
		m_nMapSectionIndex_Speed = 0;
		m_nMapSectionIndex = 0;
		m_nMapSection=0;
		nRoadSectionOffsets_X=0;
		m_nCurrentCornerAmount = 0;
		m_nNewCornerOffsets=0;
		// 0x2d00 is 45 slices, so the view starts 45 slices along the track.
		m_nMapIndex = 0x2d00;
		
		for (int i=0 ; i < 5 ; i++)
		{
			m_nOrder_Car[i] = -1; // unsorted until the first SortCars()
			m_nTrack_Car[i] = 0x00989680 + i;	// offset by the car index so no two cars start level
			m_nSpeed_Car[i] = 0;
			m_nX_Car[i] = 128;
			m_nDir_Car[i] = 3;
			m_nCarPosition[i] = 0;
		}

		// Per-stage tables are bound by reference, so every later map read sees the current stage.
		m_Track = m_S_Track[m_nStage];
		m_Objects = m_S_Objects[m_nStage];
		m_Hills_AND_Corners = m_S_Hills_AND_Corners[m_nStage];
		m_Misc = m_S_Misc[m_nStage];
	}

	/**
	 * Slot markers for SortCars; -1 marks a free rank.
	 */
	int[] m_nSortTemp = new int[10];
	
	/**
	 * Ranks five cars by value, the largest first: a car's rank is the count of other cars with a
	 * strictly larger value, and equal values take the next free rank. For values {500, 800, 800,
	 * 100, 300} cars 1 and 2 take ranks 0 and 1, car 0 rank 2, car 4 rank 3 and car 3 rank 4.
	 * m_nCarPos[rank] receives the car and m_nOrder_Car[car] its rank.
	 */
	public final void SortCars(int[] nTrack, byte[] m_nCarPos)
	{
		m_nSortTemp[0] = -1;
		m_nSortTemp[1] = -1;
		m_nSortTemp[2] = -1;
		m_nSortTemp[3] = -1;
		m_nSortTemp[4] = -1;
		m_nSortTemp[5] = -1;
		m_nSortTemp[6] = -1;
		
		for (int idx=0 ; idx < 5 ; idx++)
		{
			int index=0;
			
			int nTrackPos = nTrack[idx];
			
			for (int i=0 ; i < 5 ; i++)
			{
				if ((i != idx) && (nTrackPos < nTrack[i])) 
				{
					index++;
				}
			}
			
			while (m_nSortTemp[index] != -1) index++;
			
			m_nSortTemp[index] = index;
			// The player's car taking a new rank sets draw flag 0x80, which makes RenderGameLoop
			// redraw the position.
			if ((m_nCarPos[index] & 0x000000ff) != (idx & 0x000000ff))
			{
				// flag that the player's car has changed position
				if (idx == 0)
				{
					m_nDrawFlags |= 0x80;
				}
				m_nCarPos[index] = (byte) idx;
			}
			m_nOrder_Car[idx] = (byte) index;
		}
	} 

	// RenderMap() renders the map.....seems obvious dunnit
	public int RenderMap()
	{
		// Draws the road as one-pixel horizontal slices from y 151 upward, each as wide as the
		// perspective table says and shifted by a curve term that grows toward the horizon. AI
		// cars and roadside objects are queued at the slice where they appear, then drawn by
		// ProcessSprites; the return value is the y just above the last slice.
		int i,xIndex,x1;
		
		// has a car overtaken/passed another car?
		if (!m_bGameOver)
		{
			// Ranks are refreshed every frame while racing and frozen once the race is over, so
			// the final order stays put.
			SortCars(m_nTrack_Car, m_nCarPosition);
		}

		int[] colours = m_RoadSections;

		// reset our FILO system
		m_nObjectList_FILO_Head = 0;
		// Entries are added from index 0 upward; with the tail at 32 there is nothing in the
		// far-end part that ProcessSprites reads first.
		m_nObjectList_FILO_Tail = 32;	// foot of the queue

		// Slice position within the current 40-slice section.
		int mapSection = (m_nMapSectionIndex) >> 8;			// position within the current map section (wraps at 40)
		int sectionNum = m_nMapSection;
		int worldSlice = m_nMapIndex >> 8;
		
		// screen y, 8.8 fixed point
		int currentY = (162 - 11) << 8;

		// Dark green background behind the road for the full height of the perspective table.
		g_Buffer.setColor(0x7000);
		g_Buffer.fillRect(0, 151 - s_nPerspective.length, 120, s_nPerspective.length);
		
		g_Buffer.setClip(0, 0, 120, 151);

		// corner offset, grows with every slice towards the horizon
		int nCurrentCorner = m_nCurrentCornerAmount >> 8;
		// The curve term in 8.8; it grows by a seventh per slice below.
		int worldX_Offset = nCurrentCorner << 8;
		
		// find the first car at or beyond the current map position
		int firstCar = 4;
		// Ranks are sorted furthest-first, so scanning from rank 4 finds the lowest-ranked car not
		// behind the view; cars ahead of it are reached in turn as the slices go further up the
		// road.
		for (firstCar = 4 ; (firstCar >= 0) && (m_nTrack_Car[m_nCarPosition[firstCar]] < m_nMapIndex) ; firstCar--)
		{
		}
	
		int carMapSlice = -1;
		if (firstCar >= 0)
		{
			carMapSlice = m_nTrack_Car[m_nCarPosition[firstCar]] >> 8;
		}
		
		// Reset every frame.
		nRoadSectionOffsets_X = 0;

		// horizontal scale of the road from the map and corner offsets
		int worldX_Width = 65 - (m_nMapXOffset + m_nNewCornerOffsets >> 8);
		// Road width in 8.8; dividing by 65 gives the scale: an offset of 0 gives 256 (full width)
		// and an offset of 13 pixels gives 52 * 256 / 65 = 204.
		worldX_Width <<= 8;
		
		int worldX_Step = worldX_Width / 65;

		int contrast = 1;
		
		// Sections alternate two road shades so movement along the road is visible.
		if (!((sectionNum & 1) == 0)) 
		{
			g_Buffer.setColor(0xd68646);
		} else
			g_Buffer.setColor(0xb36221);
		
		// loop through all the sections showing the road AND the AI cars
		for (i=0 ; i < s_nPerspective.length ; i++)
		{	
			int nSlice1 = (currentY) >> 8;
			int nPersp = s_nPerspective[i];

			// Width from the low 16 bits of the perspective entry, roughly the entry divided by
			// 220, so 22000 gives a 100-pixel slice.
			int nSlice2 = ((nPersp & 0x0000ffff) * 256) / 220 >> 8;
			x1 = nSlice2;

			// Left edge: half the scaled width left of the screen centre at 60, minus the curve
			// shift.
			nSlice2 = 60 - ((x1 >> 1) * worldX_Step >> 8) - (nCurrentCorner >> 8);
			
			xIndex = ((m_nMapIndex >> 8) + i) % 200;
			
			// only the first 60 slices are drawn
			if ((59 - i) >= 0)
			{
				// Counts drawn slices; nothing reads it.
				contrast++; 
				
				g_Buffer.drawLine(nSlice2, nSlice1, nSlice2 + x1, nSlice1);
			}

			// Growing by a seventh per slice makes the road bend more toward the horizon: 700
			// becomes 800, then 914.
			worldX_Offset += worldX_Offset / 7;
			nCurrentCorner = worldX_Offset >> 8;

			// queue the next car if it has been reached
			if ((firstCar >= 0) && (carMapSlice <= worldSlice))
			{
				// Cars are stored shifted left by 8 so their low byte is 0, which is how
				// ProcessSprites tells them from objects.
				m_ObjectList[m_nObjectList_FILO_Head] = (short) (m_nCarPosition[firstCar] << 8);
				m_ObjectList_Index[m_nObjectList_FILO_Head] = (short) i;
				m_DrawnXMin[m_nObjectList_FILO_Head] = (short) nSlice2;
				m_DrawnXMax[m_nObjectList_FILO_Head] = (short) (nSlice2 + x1);
				m_ObjectList_Y[m_nObjectList_FILO_Head++] = (short) (currentY >> 8);

				// check for another car
				if (--firstCar >= 0)
				{
					carMapSlice = m_nTrack_Car[m_nCarPosition[firstCar]] >> 8;
				}
			}
			
			// Next slice one pixel higher; worldSlice and mapSection advance by the perspective
			// table's step.
			currentY -= 256;
			worldSlice += s_nSectionStep[i];

			mapSection += s_nSectionStep[i];
			// Crossing into a new section queues that section's roadside object at this slice and
			// flips the road shade.
			if (mapSection >= 40)
			{
				mapSection %= 40;
				sectionNum++;
				byte nObjectPos = m_Objects[sectionNum];
				if (nObjectPos != 0)
				{
					// so add an item to display
 					m_ObjectList[m_nObjectList_FILO_Head] = (short) nObjectPos;
					m_ObjectList_Index[m_nObjectList_FILO_Head] = (short) i;
					m_DrawnXMin[m_nObjectList_FILO_Head] = (short) nSlice2;
					m_DrawnXMax[m_nObjectList_FILO_Head] = (short) (nSlice2 + x1);
					m_ObjectList_Y[m_nObjectList_FILO_Head++] = (short) (currentY >> 8);
				}
				if ((sectionNum & 1) == 0)
				{
					g_Buffer.setColor(0xb36221);
				} 
				else 
				{
					g_Buffer.setColor(0xd68646);
				}
				
			}
		}
		
		// right, that's the road done, draw our sprites and cars and so forth...
		CSprite.SetClipWindow(0, 0, 120, (151));
		// Sprites are drawn after the road so they cover it.
		ProcessSprites(mapSection, sectionNum, worldSlice);

		// Returned as the y of the road's upper edge.
		return currentY >> 8;
	}

	/**
	 * Draws queued sprites: first any entries from the tail up to 32, then the head entries in
	 * reverse, so the last queued, nearest the horizon, is drawn first and nearer sprites
	 * overwrite it. A nonzero low byte marks a roadside object, a zero low byte a car.
	 */
	void ProcessSprites(int yFraction, int nSection, int nMapIndex)
	{
		int	nHead;

		CSprite.SetSpriteData(m_MiscOffsets);
		nHead = m_nObjectList_FILO_Head;

		// draw the next sprite
		m_nObjectList_FILO_Head = m_nObjectList_FILO_Tail;
		while (m_nObjectList_FILO_Head < 32)
		{
			if ((m_ObjectList[m_nObjectList_FILO_Head] & 0x000000ff) != 0)
			{
				ProcessSprite();
			}
			m_nObjectList_FILO_Head++;
		}

		// The head is restored so the reverse walk starts at the last entry queued.
		m_nObjectList_FILO_Head = nHead;
		while (m_nObjectList_FILO_Head-- > 0)
		{
			if ((m_ObjectList[m_nObjectList_FILO_Head] & 0x000000ff) != 0)
			{
				ProcessSprite();
			}
			else
			{
				ProcessCarSprite();
			}
		}
	}
	
	/**
	 * Draws the car whose queue entry is at m_nObjectList_FILO_Head: x is interpolated across the
	 * slice from the car's lateral position, the frame comes from m_nAICars by the slice's
	 * perspective object and the car's direction, and the sprite is centred on x with its bottom
	 * on the slice.
	 */
	void ProcessCarSprite()
	{
		int		x, y1;
		short	nIndex, nCar, y;

		nIndex = m_ObjectList_Index[m_nObjectList_FILO_Head];
		nCar = m_ObjectList[m_nObjectList_FILO_Head];
		y = m_ObjectList_Y[m_nObjectList_FILO_Head];

		// Undoes the shift by 8 used when the car was queued.
		nCar >>= 8;

		int perspIndex = nIndex;
		if (perspIndex < 0) perspIndex = 0;
		
		// X position
		// Xposition on screen will give the centre of the car
		int x1 = m_DrawnXMin[m_nObjectList_FILO_Head];
		int x2 = m_DrawnXMax[m_nObjectList_FILO_Head];

		// For a slice from x 40 to 80 and lateral position 128, x is 40 * 128 / 256 + 40 = 60.
		x = (((x2 - x1) * (m_nX_Car[nCar]) >> 8) + x1);
		
		y1 = y;		
		byte object = s_nPerspectiveObject[perspIndex];
		byte newobject = m_nAICars[object][m_nDir_Car[nCar]];

		if (nCar == 0)
		{
		     	// The lights sprite, frame 13, is centred 18 pixels above the slice for car 0
		     	// only.
		     	CSprite.SetSpriteData(m_LightOffsets);
		     	CSprite.DrawSprite(x - (CSprite.GetSpriteWidth(13) >> 1), y - 18, 13, m_pLights);
		}
		
		
		CSprite.SetSpriteData(m_CarSpriteOffsets);
		// Stands the sprite on the slice and centres it on x before the per-frame adjustment.
		y1 -= CSprite.GetSpriteHeight(newobject);
		x -= (CSprite.GetSpriteWidth(newobject) >> 1);		
		y1 += m_yCarOffset_Y[newobject];
		
		// Remembered for the dust particles RenderGameLoop draws next.
		m_xCarDrawn_X[nCar] = (short) x;
		m_xCarDrawn_Y[nCar] = (short) y1;
		
		CSprite.DrawSprite(x, y1, newobject, m_Cars[nCar]);
		
		// Set the Sprite Data so that Sprite drawing can continue
		CSprite.SetSpriteData(m_MiscOffsets);
	}
///////////////////////////////////////////////////////////////////////////////////////////////
// END OF MAP STUFF
///////////////////////////////////////////////////////////////////////////////////////////////
	char[][]	m_Buffer = new char[32][64];
	/**
	 * Characters per wrapped line of m_Buffer; -1 marks the end of the text, and a page of 32
	 * slots can mark up to 31 lines.
	 */
	byte[]		m_nDetails = new byte[32];


	/**
	 * Draws one page of m_SpecialInstructions in the area above the bottom labels. When m_bRedraw
	 * is set it wraps the text again from m_nStartCharIndex into m_Buffer and m_nDetails, breaking
	 * at the last space or a newline within 120 pixels; otherwise it redraws the stored lines.
	 */
	public void RenderInstructions()
	{
		if(m_SpecialInstructions == null)
			return;

		g_Buffer.setFont(m_ProportionalBoldFont);
		g_Buffer.setColor(0xFFFFFF);

		int nFontHeight = m_ProportionalBoldFont.getHeight();
		int yVal = 0, inc = 0;

		int screenHeight = 162;
		// 16 pixels are kept free at the bottom for the back and next labels.
		screenHeight -= 16; 

		int nSize = m_SpecialInstructions.length();

		// Wrapping starts at the page's first character.
		if(m_bRedraw)
			m_nEndCharIndex = m_nStartCharIndex;

		boolean bJump = false;

		while(yVal+nFontHeight < screenHeight)
		{
			if(m_nEndCharIndex >= nSize && m_bRedraw)
				break;

			if(bJump)
				break;

			// Word-wrap the next line of text into m_Buffer[inc]
			if(m_bRedraw)
			{
				int inc2 = 0;
				int nWidth;

				int nTempEndCharIndex = m_nEndCharIndex;

				nWidth = 0;
				int nFinalCharCount = 0;
				boolean bNoNewline = true;

				do
				{
					// Characters are copied one at a time until a newline, the end of the text, or
					// a width of 120 pixels.
					m_Buffer[inc][inc2] = m_SpecialInstructions.charAt(m_nEndCharIndex+inc2);

					if ( m_Buffer[inc][inc2] == '\n' ){
						// A newline ends the line after the characters before it and is skipped
						// for the next line.
						nTempEndCharIndex = inc2 + m_nEndCharIndex + 1;
						nFinalCharCount = inc2;
						bNoNewline = false;
					}

					if(bNoNewline){
						nWidth = m_ProportionalBoldFont.charsWidth(m_Buffer[inc], 0, inc2+1);

						// The last space that still fits becomes the break point.
						if(nWidth < 120 && m_Buffer[inc][inc2] == ' '){
							nTempEndCharIndex = inc2 + m_nEndCharIndex;
							nFinalCharCount = nTempEndCharIndex - m_nEndCharIndex;
						}else if(nWidth >= 120 && nTempEndCharIndex == m_nEndCharIndex){
							// No space found on this line: break the word with a hyphen
							inc2 -= 4;
							// The hyphen replaces the fourth character back, and that character
							// starts the next line.
							m_Buffer[inc][inc2] = '-';
							nTempEndCharIndex = inc2 + m_nEndCharIndex;
							nFinalCharCount = nTempEndCharIndex - m_nEndCharIndex + 1;
						}
					}
				}
				while((inc2+=1)+m_nEndCharIndex < nSize && nWidth < 120 && bNoNewline );

				// The rest of the text fits on this line, so the page ends at the text's end.
				if(nWidth < 120 && bNoNewline){
					nFinalCharCount = inc2;
					nTempEndCharIndex = nSize;
				}

				m_nEndCharIndex = nTempEndCharIndex;
				m_nDetails[inc] = (byte)nFinalCharCount;
				// At the end of the text, by a newline or not, the next slot is marked -1
				// to stop drawing there; m_nDetails must hold one more entry than the number
				// of lines shown.
				if(m_nEndCharIndex >= nSize)
					m_nDetails[inc+1] = -1;
			}

			// A zero count draws nothing but still uses a line of space.
			if(m_nDetails[inc] == 0)
			{
			}
			else if(m_nDetails[inc] == -1)
				bJump = true;
			else
			{
				CenterText(yVal, m_Buffer[inc], m_nDetails[inc]);
			}

			yVal+=nFontHeight;
			inc++;
		}

		nFontHeight = m_ProportionalBoldFont.getHeight();
		int nWidth = m_ProportionalBoldFont.stringWidth(CText.ms_pNext);

		// Next is shown only while text remains after this page.
		if(m_nEndCharIndex < nSize)
			g_Buffer.drawString(CText.ms_pNext, 120-nWidth, 162-nFontHeight, Graphics.TOP|Graphics.LEFT);

		g_Buffer.drawString(CText.ms_pBack, 3, 162-nFontHeight, Graphics.TOP|Graphics.LEFT);

		// Following frames reuse the wrapped lines until the page changes.
		m_bRedraw = false;
	}

	/**
	 * Handles input for the paged text: select turns the page when text remains, and back drops
	 * the text and returns to the options menu. The bar targets use << 12: 80 << 12 equals 5 << 16
	 * and 2608 << 12 equals 163 << 16, the usual options positions.
	 */
	public void ProcessInstructions()
	{
		if(m_SpecialInstructions == null)
			return;

		// Clearing the bit stops the same press being used again this tick.
		if((g_nJoystick & 0x40) != 0 && m_nEndCharIndex < m_SpecialInstructions.length())
		{
			g_nJoystick &= ~0x40;
			m_nStartCharIndex = m_nEndCharIndex;
			m_bRedraw = true;
		}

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

	/**
	 * Acceleration per speed step, indexed by speed * 256 / 4096 (0 to 255); shared by the player
	 * and the AI cars.
	 */
	byte[]	m_CarEngines = new byte[256];

	/**
	 * Last digit drawn at each clock position; -1 forces a redraw, and only changed digits are
	 * repainted.
	 */
	byte[]							m_OSDTime = new byte[6];

	/**
	 * Staging buffer for reading 16-bit tables; byte 0 holds an odd byte carried over from the
	 * previous read.
	 */
	public static byte[]	ms_Buffer = new byte[1*1024];

	// Returns the number of bytes read, -1 on error, or -2 if the resource is larger than the buffer
	public int Load(String aPath, byte[]  aBuffer ){
		// Reads until the buffer is full or the stream ends; when full, one more byte is read to
		// tell whether the resource was larger, giving -2.
		int  Read = -1;
		Object obj= new Object();
		byte[] pProbe = new byte[4];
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

				if ( tSize == 0 ){
					int val = Stream.read( pProbe, 0, 1);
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

	/**
	 * Counts a load step and, while the loading bar is on, forces frames until RenderFE reports
	 * the bar drawn, so every step shows before loading continues.
	 */
	public void DisplayLoadInfo(){
		ms_nAmount++;

		if ( g_Game.m_bDisplayLoadingBar ){
			do{
				g_Main.ForceFlip();
			}
			while ( !g_Game.m_bLoadingBarDrawn );

			// Cleared so the next step waits for a fresh frame.
			g_Game.m_bLoadingBarDrawn = false;
		}
	}

	/**
	 * Reads a resource into the buffer, stopping at the end of the stream, when the buffer is
	 * full, or after 10 reads that return nothing; returns the byte count, and anything beyond the
	 * buffer is left unread.
	 */
	public int LoadResource(String aPath, byte[]  aBuffer ){

		int  Read = -1;
		Object obj= new Object();
		InputStream Stream = null;
		int cnt = 0;

		// Every load advances the loading bar, before the resource is opened.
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

		// Fills aBuffer with little-endian 16-bit values read through ms_Buffer; bytes 0x34 then
		// 0x12 give 0x1234. An odd byte left at the end of a read is moved to the front of
		// ms_Buffer and paired with the first byte of the next read.
		int  Read = 0;
		Object obj= new Object();
		InputStream Stream = null;
		int cnt = 0;

		int tVal = 0;

		DisplayLoadInfo();

		try{
			Stream = obj.getClass().getResourceAsStream(aPath);
			if (Stream == null)
				return -1;

			try{
				while(true)
				{
					int lVal = Stream.read( ms_Buffer, cnt, ms_Buffer.length-cnt );

					if ((lVal == -1))
						break;

					// Counts the carried byte together with the bytes just read.
					lVal += cnt;

					int i0;

					for (i0 = 0; i0 < (lVal & ~1); i0+=2){
						// The high byte is taken signed and the low byte masked, so 0xFF 0xFF
						// gives -1.
						aBuffer[tVal] = (short)ms_Buffer[1+i0];
						aBuffer[tVal] <<= 8;
						aBuffer[tVal++] |= ms_Buffer[i0]&0xFF;
					}

					if ( (lVal & 1) != 0 ){
						ms_Buffer[0] = ms_Buffer[i0];
						cnt = 1;
					}
					else
						cnt = 0;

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

	/**
	 * Makes this the global game instance, starts at power-on state 0 with the first logo step,
	 * creates the four fonts and fills every record entry with the empty time 0x7FFFFF and '.'
	 * names.
	 */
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
				// 48 entries per stage, eight blocks of six; an empty time is larger than any real
				// one, so IsHiScore places the first finished time first.
				g_nHSValues[j][i] = 0x7FFFFF;
				g_HSNames[j][i] = '.';
			}
		}
	}

	/**
	 * Loads every resource the front end and races need and builds sprites from it, each step
	 * advancing the loading bar; ends by copying m_Cars to m_OriginalCars and calling InitMap.
	 */
	public void InitData()
	{
		// Stage labels for the pre-race box, using front-end texts 32 to 34.
		m_pStages[ 0 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[32]).toString();
		m_pStages[ 1 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[33]).toString();
		m_pStages[ 2 ] = new StringBuffer().append("GBR ").append(CText.ms_pFEText[34]).toString();

		// Restarts the loading count that the bar shows.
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
		// The palette is written into m_OSDImage before each new CSprite is built, giving three
		// colour variants of one image.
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
		// Cars 0 and 2 share the first sprite in the image's own palette; 1, 3 and 4 share palette
		// 1; slot 5 uses palette 5.
		m_Cars[ 2 ] = m_Cars[ 0 ];

		SetImagePalette( m_PImage, m_Pal[ 1 ] );
		m_Cars[ 4 ] = m_Cars[ 3 ] = m_Cars[ 1 ] = new CSprite( m_PImage, 2, 21363 );

		SetImagePalette( m_PImage, m_Pal[ 5 ] );
		m_Cars[ 5 ] = new CSprite( m_PImage, 2, 21363 );

		// The snapshot must follow every slot assignment, since ChooseCar restores from it.
		for ( int i0 = 0; i0 < 6; i0++ ){
			m_OriginalCars[ i0 ] = m_Cars[ i0 ];
		}

		InitMap();
	}

	/**
	 * Advances the intro: a step divisible by three loads the next logo, or, when the Intro list
	 * yields null, cleans up, loads the saved data and opens the front end in its loading state; a
	 * step leaving remainder 2 waits two seconds. Remainder 1 is advanced by RenderPowerOn after
	 * drawing.
	 */
	public final void ProcessPowerON()
	{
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

	/**
	 * Draws the loaded logo centred at (60, 81) once, then moves the intro on so ProcessPowerON
	 * takes the next step.
	 */
	public void RenderPowerOn()
	{
		g_Buffer.setClip(0, 0, 120, 162);
		CSprite.SetClipWindow(0, 0, 120, 162);
		if(m_nLogoState%3 == 1)
		{
			g_GameSprites[0].Draw(60 - (g_GameSprites[0].m_nW>>1), 81 - (g_GameSprites[0].m_nH>>1), false);
			m_nLogoState++;
		}

	}

	public final void InitGameOver()
	{
		g_nGameState = 8;
	}

	/**
	 * Clears every per-race value, repositions the map and cars through ResetMap, copies the
	 * stage's record sector times, and enters race state 5 with a full redraw (0x70FE) and the
	 * countdown at 130.
	 */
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
		// In mode 1 AI starts at 0, which ProcessObjects moves straight on to car 1 and places on
		// the road; other modes use 5, no AI car.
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

		// Changing the state here lets MainLoop run ProcessGameLoop in the same tick.
		g_nGameState = 5;
		m_nDrawFlags = 0x70FE;
		// -1 differs from any rank, forcing the position to be drawn.
		m_nPlayerPosition = -1;
		m_Gears = m_GearPositions_5;
		m_xGoTimer = 100 + 30;
		m_bRetired = m_bGameOver = m_bFinishedRace = m_bPaused = false;
		m_bRender = true;

		return;
	}

	/**
	 * Called when the fifth split is passed: it ends the race and, unless the car retired, updates
	 * the best time, the block 7 record table, the best sector times and, in the championship, the
	 * stage times.
	 */
	protected final void FinishedRace()
	{
		m_nPreviousBestLapTime = m_nBestLapTime[m_nStage];
		m_bFinishedRace = true;
		m_bGameOver = true;
		if(!m_bRetired)
		{
			// The whole race time is compared, so the array holds best race times per stage.
			if(m_nBestLapTime[m_nStage] > m_nGameTimer)
			{
				m_nBestLapTime[m_nStage] = m_nGameTimer;
				m_nDrawFlags |= 65536;
				m_bGotBestLapTime = true;
			}

			// Block 7 is the block the record screens show; a new entry requests a save.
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
				// Fills m_nStats_Car with MAX_VALUE minus times for this stage, which are copied
				// into m_nCTimes.
				CreateRaceTimes(m_nStage);

				for(int i = 0; i < 5; i++)
					m_nCTimes[m_nStage][i] = m_nStats_Car[i];

				// Progress is counted as stages finished, so after stage index 2 it reads 3.
				m_nCStage = m_nStage+1;
			}
		}
	}

	public final void InitGame()
	{
		// Sprites from the previous screen are released before the race state is built.
		CleanUp();
		ResetGameData();
		System.gc();
		m_bGotBestLapTime = false;
		m_bPaused = false;
	}

    
    /**
     * Per-frame race logic around the player: moves along the track, handles section changes and
     * corners, times split points, tests collisions with roadside objects, and moves one AI car.
     * It runs after the speed and steering updates in ProcessGameLoop.
     */
    public final void ProcessObjects()
    {
        int nCornerDist;  // local variable
        
        // --- Check for End-of-Game Condition based on car health ---
        if (m_xSuspensionHealth >= 20 && m_xTyreHealth >= 20 && m_xBodyHealth >= 20 && m_xSteeringHealth >= 20 && !m_bGameOver)
        {
            // All four damage counters at their cap of 20 retire the car and end the race.
            m_bRetired = true;
            m_bGameOver = true;
        }
        
        // Save current track index
        nCornerDist = m_nMapIndex;
        
        // --- Update Track Progress (using a multiplication by 2) ---
        m_nMapSectionIndex += m_nMapSectionIndex_Speed * 2;
        // Both counters move by twice the speed each frame, one in the section and one in total.
        m_nMapIndex += m_nMapSectionIndex_Speed * 2;
        
        byte Objects = 0;
        
        // --- Check if we have moved into the next track section ---
        if (m_nMapSectionIndex >= 256 * 40)
        {
            // Keep only the remainder of the current segment
            m_nMapSectionIndex %= 256 * 40;
            m_nMapSection++;

            // Determine corner info from m_Hills_AND_Corners
            int newCornerID = m_Hills_AND_Corners[m_nMapSection] & 0xF;
            // A change of corner ID starts a new blend toward that corner's amount from this
            // point.
            if (newCornerID != m_nCornerID)
            {
                m_nCornerID = newCornerID;
                m_nCornerTarget = m_Corners[m_nCornerID];
                m_nCornerDist = m_nMapIndex;
            }
            // Load the object byte of the new section from m_Objects
            Objects = (byte)(m_Objects[m_nMapSection + 2]);
        }
        
        // The player is counted 5 slices ahead of the view, so RenderMap queues the player's car
        // five slices up from the bottom.
        m_nTrack_Car[0] = m_nMapIndex + 5 * 256; // Player car's track position
        
        // --- Check for Split Point ---
        if ((m_Misc[m_nMapSection] & 0x08) != 0)
        {
            // Bit 3 of m_Misc marks a split section; the flag makes it count only on entry.
            if ((m_nCarSplitFlags & 0x01) == 0)
            {
                m_nCarSplitFlags |= 0x01;
                // Redraws the sector lights (0x4000) and the split time (0x8000).
                m_nDrawFlags |= 0x4000 | 0x8000;
                
                m_nPlayerSectorTimes[m_nCurrentSector++] = m_nGameTimer - m_nLastSplitTime;
                m_nLastSplitTime = m_nGameTimer;
                
                if (m_nCurrentSector == 5)
                {
                        FinishedRace();
                }
                // Keeps the split time on screen for 30 frames.
                m_nSplitDisplayTimer = 0x1E;
            }
        }
        else
        {
            // Leaving the split section rearms the split for the next marked section.
            m_nCarSplitFlags &= ~0x01;
        }
        
        // The position before this frame is what collisions are tested against.
        short oldX = m_nX_Car[0];
        // (65 - offset in pixels) * 256 / 130: an offset of 0 gives 128, the centre; +65 gives 0
        // and -65 gives 256, the road's edges; further out is off road.
        m_nX_Car[0] = (short)((((130 / 2) - (m_nMapXOffset >> 8)) << 8) / (130));

        // --- Collision Detection Section ---
        if (Objects != 0 && !m_bGameOver && m_nCrashType == 0 && m_nMapSectionIndex_Speed > 256)
        {
            // Hit half-width 17 on either side of an object's offset, since carXMin - 15 and
            // carXMax - 15 are both 17.
            int carXMin = 32, carXMax = 32;
            // The high nibble is the left object and the low nibble the right one.
            int leftObject = (Objects & 0xF0) >> 4;
            int rightObject = Objects & 0x0F;
            
            // Outside game mode 2, objects 10, 11 and 13 are ignored on both sides
            final int OBJ_GRASS = 10;
            final int OBJ_GRASS_TREE = 11;
            final int OBJ_GRASS_HILL = 13;
            if (m_yGameMode != 2)
            {
                if (rightObject == OBJ_GRASS || rightObject == OBJ_GRASS_TREE || rightObject == OBJ_GRASS_HILL)
                    rightObject = 0;
                if (leftObject == OBJ_GRASS || leftObject == OBJ_GRASS_TREE || leftObject == OBJ_GRASS_HILL)
                    leftObject = 0;
            }
            
            // Check collision with the left object (use object offsets from collision table)
            if (leftObject != 0)
            {
                // Left objects take offsets 0 to 12 and right objects start 13 entries later.
                nCornerDist = m_ObjectOffsets[leftObject - 1];
                // Objects 9, 10, 11 and 13 are soft: a short wobble, speed halved when above 128,
                // and tyre damage; others are hard hits graded by speed.
                if (leftObject >= 9 && leftObject <= 13 && leftObject != 12)
                {
                    if (oldX >= nCornerDist - (carXMin - 15) && oldX <= nCornerDist + (carXMax - 15))
                    {
                        m_nCrashType = 4;
                        if (m_nMapSectionIndex_Speed > 128)
                            m_nMapSectionIndex_Speed >>= 1;
                        m_xTyreHealth++;
                        if (m_xTyreHealth > 20)
                            m_xTyreHealth = 20;
                        m_nDrawFlags |= 8;
                    }
                }
                else
                {
                    if (oldX >= nCornerDist - (carXMin - 15) && oldX <= nCornerDist + (carXMax - 15))
                    {
                        m_nCrash = 0;
                        // Below 2048 the car stops (type 1) and on the left side the steering is
                        // damaged when randi() % 100 exceeds 15; up to 3276 it spins (type 2);
                        // faster spins longer and takes double body damage.
                        if (m_nMapSectionIndex_Speed < 256 * 8)
                        {
                            m_nCrashType = 1;
                            m_xBodyHealth++;
                            if (randi() % 100 > 15)
                                m_xSteeringHealth++;
                        }
                        else if (m_nMapSectionIndex_Speed < 3277)
                        {
                            m_nCrashType = 2;
                            m_xBodyHealth++;
                            m_xSteeringHealth++;
                        }
                        else
                        {
                            m_nCrashType = 3;
                            m_xBodyHealth += 2;
                            m_xSteeringHealth++;
                        }
                        if (m_xBodyHealth > 20) m_xBodyHealth = 20;
                        if (m_xSteeringHealth > 20) m_xSteeringHealth = 20;
                        m_nDrawFlags = 0x40 | 0x20;
                    }
                }
            }
            
            // Check collision with the right object
            if (rightObject != 0)
            {
                nCornerDist = m_ObjectOffsets[0x0D + rightObject - 1];
                if (rightObject >= 9 && rightObject <= 13 && rightObject != 12)
                {
                    if (oldX >= nCornerDist - (carXMin - 15) && oldX <= nCornerDist + (carXMax - 15))
                    {
                        m_nCrashType = 4;
                        if (m_nMapSectionIndex_Speed > 128)
                            m_nMapSectionIndex_Speed >>= 1;
                        m_xTyreHealth++;
                        if (m_xTyreHealth > 20)
                            m_xTyreHealth = 20;
                        m_nDrawFlags |= 8;
                    }
                }
                else
                {
                    if (oldX >= nCornerDist - (carXMin - 15) && oldX <= nCornerDist + (carXMax - 15))
                    {
                        m_nCrash = 0;
                        if (m_nMapSectionIndex_Speed < 256 * 8)
                        {
                            m_nCrashType = 1;
                            m_xBodyHealth++;
                        }
                        else if (m_nMapSectionIndex_Speed < 3277)
                        {
                            m_nCrashType = 2;
                            m_xBodyHealth++;
                            m_xSteeringHealth++;
                        }
                        else
                        {
                            m_nCrashType = 3;
                            m_xBodyHealth += 2;
                            m_xSteeringHealth++;
                        }
                        if (m_xBodyHealth > 20) m_xBodyHealth = 20;
                        if (m_xSteeringHealth > 20) m_xSteeringHealth = 20;
                        m_nDrawFlags = 0x40 | 0x20;
                    }
                }
            }
        }
        
        // --- AI Opponent Movement: Move around the track and adjust speed based on corners ---
        if (m_nActiveCar < 5)
        {
            // An AI car is moved while it is no more than 600 slices behind the player; once
            // further behind, the next car takes its place.
            if ((m_nTrack_Car[m_nActiveCar] - m_nTrack_Car[0] >= (-256 * 600)) && (m_nActiveCar != 0))
            {
                // An unplaced car is put on the road ahead of the player: car 1 140 to 230 slices
                // ahead at rest, others 280 to 460 ahead already moving, car 2 at 4096 * 79 / 100
                // = 3235 and car 4 at 3809.
                if (m_nTrack_Car[m_nActiveCar] >= 10000000)
                {
                    int rnd = randi() % 10;
                    if (m_nActiveCar == 1)
                    {
                        m_nTrack_Car[m_nActiveCar] = m_nTrack_Car[0] + ((140 + rnd * 10) << 8);
                        m_nSpeed_Car[m_nActiveCar] = 0;
                    }
                    else
                    {
                        m_nTrack_Car[m_nActiveCar] = m_nTrack_Car[0] + ((280 + rnd * 20) << 8);
                        m_nSpeed_Car[m_nActiveCar] = (4096 * (100 - ((5 - m_nActiveCar) * 7))) / 100;
                    }
                }
                
                // AI cars stay still until the countdown ends.
                if (m_nTrack_Car[m_nActiveCar] < 10000000 && m_xGoTimer <= 0)
                {
                    // Section index of the car, used to read the corner five sections ahead.
                    int trackSegmentIndex = (m_nTrack_Car[m_nActiveCar] >> 8) / 40;
                    // Reaching the end of the 512-section table stops AI movement for the rest of
                    // the race.
                    if (trackSegmentIndex + 5 >= 512)
                    {
                        m_nActiveCar = 5;
                    }
                    else
                    {
                        int newCornerID = m_Hills_AND_Corners[trackSegmentIndex + 5] & 0x0F;
                        int oppCornerSpeed = m_CornersSpeed[newCornerID];
                        // Corner limit in speed units; ID 4's 170 gives 2720.
                        oppCornerSpeed *= 4096;
                        oppCornerSpeed /= 256;
                        if (m_nSpeed_Car[m_nActiveCar] > oppCornerSpeed)
                        {
                            m_nSpeed_Car[m_nActiveCar] -= 90;
                        }
                        else
                        {
                            // Engine table index from speed, like the player's.
                            int engineIndex = (m_nSpeed_Car[m_nActiveCar] << 8) / 4096;
                            int carSpeedIncrement = m_CarEngines[engineIndex] & 0xFF;
                            m_nSpeed_Car[m_nActiveCar] += carSpeedIncrement;
                        }
                        
                        // Lower-numbered cars advance slower: car 1 moves 176/320 of its speed and
                        // car 4 236/320.
                        int carForwardSpeed = ((256 - ((5 - m_nActiveCar) * 20)) * m_nSpeed_Car[m_nActiveCar]) / 320;
                        m_nTrack_Car[m_nActiveCar] += carForwardSpeed;
                        
                        // --- Collision detection between player car and opponent car ---
                        final int OPP_CAR_WIDTH = 35;
                        nCornerDist = m_nTrack_Car[0];
                        if (m_nCrashType == 0)
                        {
                            // An AI car within 20 slices ahead whose lateral position is within 35
                            // of the player's stops the player (type 1).
                            if (m_nTrack_Car[m_nActiveCar] >= nCornerDist && m_nTrack_Car[m_nActiveCar] < nCornerDist + 256 * 20)
                            {
                                if ((m_nX_Car[m_nActiveCar] + OPP_CAR_WIDTH) >= oldX &&
                                    m_nX_Car[m_nActiveCar] <= oldX + OPP_CAR_WIDTH)
                                {
                                    m_nCrashType = 1;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                m_nActiveCar++;
                if (m_nActiveCar < 5)
                {
                    // One of four lanes, 32 apart, giving lateral positions 64, 96, 128 or 160.
                    int s = (randi() % 4) * (130 / 4);
                    m_nX_Car[m_nActiveCar] = (short)(s + 64);
                }
            }
        }
    }
    
    // --- Time Display: minutes, seconds and tenths, with an optional sign ---
    final void DrawTime(int x, int y, int n, boolean bSign) {
        // Draws a time as sprite digits from m_OSD1, frames 0 to 9, with separators from frame 20;
        // the last digit is tenths, so 83450 ms draws 0 1 : 2 3 : 4. With bSign, a minus (frame
        // 16) or plus (frame 23) comes first and the digits move 10 pixels right.
        int nOSDMinTens;
        int nOSDMinOnes;
        int nOSDSecTens;
        int nOSDSecOnes;
        int nOSDHundredths;
        int nSigned = n;
        if (n < 0) {
            n = -n;
        }
        nOSDHundredths = n / 100 % 10;
        nOSDSecOnes = n / 1000 % 60;
        nOSDSecTens = nOSDSecOnes / 10;
        nOSDSecOnes %= 10;
        nOSDMinOnes = n / 60000;
        nOSDMinTens = nOSDMinOnes / 10;
        nOSDMinOnes %= 10;
        if (bSign) {
            if (nSigned < 0) {
                CSprite.DrawSprite(x, y + 4, 16, m_OSD1);
            } else {
                CSprite.DrawSprite(x, y + 2, 23, m_OSD1);
            }
            x += 10;
        }
        CSprite.DrawSprite((((x + 16) + 1) + 0), y + 1, 20, m_OSD1);
        CSprite.DrawSprite((((x + 32) + 5) + 1) + 0, y + 1, 20, m_OSD1);
        CSprite.DrawSprite(x, y, (0 + nOSDMinTens), m_OSD1);
        CSprite.DrawSprite(x + 8, y, (0 + nOSDMinOnes), m_OSD1);
        CSprite.DrawSprite(x + 16 + 5, y, (0 + nOSDSecTens), m_OSD1);
        CSprite.DrawSprite(x + 24 + 5, y, (0 + nOSDSecOnes), m_OSD1);
        CSprite.DrawSprite(x + 32 + 10, y, (0 + nOSDHundredths), m_OSD1);
    }

    /**
     * With bOSD, draws a signed split difference at (55, 20); otherwise updates the race clock at
     * (65, 10), repainting only digits that changed since the last frame.
     */
    final void RenderTime(boolean bOSD, boolean bFreeze, int nTime) {
        int nOSDMinTens;
        int nOSDMinOnes;
        int nOSDSecTens;
        int nOSDSecOnes;
        int nOSDHundredths;
        int y = 10;
        if (bOSD) {
            DrawTime(55, 20, nTime, true);
        } else {
            int n = nTime;
            if (n < 0) {
                n = -n;
            }
            nOSDHundredths = n / 100 % 10;
            nOSDSecOnes = n / 1000 % 60;
            nOSDSecTens = nOSDSecOnes / 10;
            nOSDSecOnes %= 10;
            nOSDMinOnes = n / 60000;
            nOSDMinTens = nOSDMinOnes / 10;
            nOSDMinOnes %= 10;

            globals.g_Buffer.setColor(0xe3eff3);
            globals.g_Buffer.setClip(0, 0, 120, 162);
            CSprite.SetClipWindow(0, 0, 120, 162);

            if (!bOSD) {
                // Draw flag 0x2000 redraws the separators and marks every cached digit as unknown
                // so all digits are drawn.
                if ((m_nDrawFlags & 0x2000) != 0) {
                    m_nDrawFlags &= ~0x2000;

                    CSprite.DrawSprite(82, y + 1, 20, m_OSD1);
                    CSprite.DrawSprite(82 + 21, y + 1, 20, m_OSD1);

                    for (int i = 0; i < m_OSDTime.length; i++) {
                        m_OSDTime[i] = (byte) -1;
                    }
                }

                if (m_OSDTime[0] != nOSDMinTens)
                {
                    globals.g_Buffer.fillRect(65, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65, y, (0 + nOSDMinTens), m_OSD1);
                    m_OSDTime[0] = (byte) nOSDMinTens;
                }

                if (m_OSDTime[1] != nOSDMinOnes) {
                    globals.g_Buffer.setClip(0, 0, 120, 162);
                    globals.g_Buffer.fillRect(65 + 8, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65 + 8, y, (0 + nOSDMinOnes), m_OSD1);
                    m_OSDTime[1] = (byte) nOSDMinOnes;
                }

                if (m_OSDTime[2] != nOSDSecTens) {
                    globals.g_Buffer.setClip(0, 0, 120, 162);
                    globals.g_Buffer.fillRect(65 + 8 + 5 + 8, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65 + 16 + 5, y, (0 + nOSDSecTens), m_OSD1);
                    m_OSDTime[2] = (byte) nOSDSecTens;
                }

                if (m_OSDTime[3] != nOSDSecOnes) {
                    globals.g_Buffer.setClip(0, 0, 120, 162);
                    globals.g_Buffer.fillRect(65 + 8 + 5 + 8 + 8, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65 + 24 + 5, y, (0 + nOSDSecOnes), m_OSD1);
                    m_OSDTime[3] = (byte) nOSDSecOnes;
                }

                if (m_OSDTime[4] != nOSDHundredths) {
                    globals.g_Buffer.setClip(0, 0, 120, 162);
                    globals.g_Buffer.fillRect(65 + 8 + 5 + 8 + 8 + 13, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65 + 32 + 10, y, (0 + nOSDHundredths), m_OSD1);
                    m_OSDTime[4] = (byte) nOSDHundredths;
                }
            }
        }
    }


    /**
     * Per-frame race update: handles the end-of-race choice, the countdown and clock, pause, crash
     * animations, automatic gears, acceleration, gear and steering input, off-road damage, corner
     * icons, steering and road movement, then ProcessObjects. While paused only the pause menu
     * runs.
     */
    public final void ProcessGameLoop() {
        m_nFrameCounter++;
        if (m_bGameOver && !m_bPaused) {
            // The choice is read only after the end timer has passed 80.
            boolean endDelayOver = m_xEndTimer > 80;
            m_xEndTimer += 2;
            m_nTargetSpeed = 0;
            if (endDelayOver) {
                // Bits 1 or 4 select item 0 and bits 2 or 8 item 1, as in the pause menu.
                if ((globals.g_nJoystick & 5) != 0)
                    m_nActiveItem = 0;
                if ((globals.g_nJoystick & 0xa) != 0)
                    m_nActiveItem = 1;
                if ((globals.g_nJoystick & 0x40) != 0) {
                    if (m_nActiveItem == 0) {
                        // Advance to the next stage when a stage race was finished
                        if (globals.m_yGameMode == 2 && m_bRetired == false) {
                            // After a championship stage the next stage starts unless all three
                            // are done, in which case play returns to the front end.
                            if (m_nCStage < 3) {
                                m_nStage++;
                            } else {
                                globals.g_nGameState = 7;
                            }
                        }
                        // Other modes restart the same stage.
                        if (globals.g_nGameState != 7) {
                            ResetGameData();
                        }
                    } else {
                        globals.g_nGameState = 7;
                    }
                }
                // Recentres the player's lateral position from the road offset, as ProcessObjects
                // does.
                int carX = (65 - (m_nMapXOffset >> 8) << 8) / 130;
                m_nX_Car[0] = (short) carX;
                globals.g_nJoystick = 0;
            } else {
                m_nTargetSpeed = 0;
                globals.g_nJoystick = 0;
            }
            globals.g_nJoystick &= ~0xf;
        }
        if (!m_bPaused) {
            if (m_xGoTimer > 0) {
                m_xGoTimer -= 2;
                // Reaching 0 sets draw flag 0x40000.
                if (m_xGoTimer <= 0) {
                    m_xGoTimer = 0;
                    m_nDrawFlags |= 0x40000;
                }
            }
            // The clock starts when "GO" appears, below 20.
            if (m_xGoTimer < 20 && !m_bGameOver) {
                m_nGameTimer += globals.g_nRealFrameTime;
            }
            if ((globals.g_nJoystick & 0x80) != 0) {
                m_bPaused = true;
                m_nActiveItem = 0;
                globals.g_nJoystick = 0;
            }
            if (m_nCrashType != 0) {
                // Play the crash animation by stepping through the car directions
                if (m_nCrashType == 1) {
                    // Type 1 stops the car and straightens it in a single frame.
                    m_nMapSectionIndex_Speed = 0;
                    m_nSteerTarget = 0;
                    m_nSteer = 0;
                    m_nCrashType = 0;
                } else if (m_nCrashType == 2) {
                    // Spin frames from index 16 up to m_nCarsDist1.length (30), 14 frames; type 3
                    // starts at 7 for 23 frames and type 4 steps by 2 from 16 for 7 frames. The
                    // car is held still while a spin plays.
                    m_nCarDir = m_nCrash + 7 + 9;
                    m_nCrash++;
                    if (m_nCarDir < m_nCarsDist1.length) {
                        m_nSteerTarget = 0;
                        m_nMapSectionIndex_Speed = 0;
                        m_nSteer = 0;
                    } else {
                        m_nCrashType = 0;
                        m_nCarDir = 3;
                    }
                } else if (m_nCrashType == 3) {
                    m_nCarDir = m_nCrash + 7;
                    m_nCrash++;
                    if (m_nCarDir < m_nCarsDist1.length) {
                        m_nSteerTarget = 0;
                        m_nMapSectionIndex_Speed = 0;
                        m_nSteer = 0;
                    } else {
                        m_nCrashType = 0;
                        m_nCarDir = 3;
                    }
                } else if (m_nCrashType == 4) {
                    m_nCarDir = m_nCrash + 7 + 9;
                    m_nCrash += 2;
                    if (m_nCarDir >= m_nCarsDist1.length) {
                        m_nCrashType = 0;
                        m_nCarDir = 3;
                    }
                }
            } else {
                // Speed on the 0 to 255 scale of m_Gears and m_CarEngines; 2048 gives 128.
                int speedIndex = m_nMapSectionIndex_Speed * 256 / 4096;
                int gearIndex = m_nGear << 1;
                // The automatic gear moves one step per frame until the speed lies inside its pair
                // of bounds.
                if (m_Gears[gearIndex] > speedIndex) {
                    m_nGear--;
                } else if (m_Gears[gearIndex + 1] < speedIndex) {
                    m_nGear++;
                }
                if (m_nTargetSpeed > m_nMapSectionIndex_Speed) {
                    // The engine table's step is reduced by the acceleration stat * 8 / 64 but
                    // kept at least 1 when it was positive, then doubled.
                    int accel = m_CarEngines[speedIndex] & 0xff;
                    if (accel > 0) {
                        accel -= globals.m_yAccel[m_nCar] * 8 / 64;
                        if (accel <= 0) {
                            accel = 1;
                        }
                    }
                    m_nMapSectionIndex_Speed += accel * 2;
                    if (m_nMapSectionIndex_Speed > m_nTargetSpeed) {
                        m_nMapSectionIndex_Speed = m_nTargetSpeed;
                    }
                    // The shift by 8 puts the stat on the same scale as the speed, so a stat of
                    // 10 caps the speed at 2560.
                    int topSpeed = globals.m_ySpeed[m_nCar];
                    // The speed stat caps top speed whatever the gear's target.
                    if (m_nMapSectionIndex_Speed > topSpeed << 8) {
                        m_nMapSectionIndex_Speed = topSpeed << 8;
                    }
                    m_nDrawFlags |= 2;
                }
                if (m_nTargetSpeed < m_nMapSectionIndex_Speed) {
                    // Without throttle the car slows by 90 per frame, 180 once the race is over.
                    if (m_bGameOver) {
                        m_nMapSectionIndex_Speed -= 180;
                    } else {
                        m_nMapSectionIndex_Speed -= 90;
                    }
                    if (m_nMapSectionIndex_Speed < m_nTargetSpeed) {
                        m_nMapSectionIndex_Speed = m_nTargetSpeed;
                    }
                    m_nDrawFlags |= 2;
                }
                if (globals.g_nJoystick != 0) {
                    // Gear up
                    if ((globals.g_nJoystick & 1) != 0) {
                        // Target gear between 0 and 5; the gear bar is redrawn (flag 4).
                        if (m_nTargetGear < 5) {
                            m_nTargetGear++;
                            m_nDrawFlags |= 4;
                        }
                        globals.g_nJoystick &= ~1;
                    }
                    // Gear down
                    if ((globals.g_nJoystick & 2) != 0) {
                        if (m_nTargetGear > 0) {
                            m_nTargetGear--;
                            m_nDrawFlags |= 4;
                        }
                        globals.g_nJoystick &= ~2;
                    }
                    // Direction frames stay between 0 and 6; each change looks up a new steering
                    // aim.
                    if ((globals.g_nJoystick & 4) != 0) {
                        if (m_nCarDir > 0) {
                            m_nCarDir--;
                        }
                        m_nSteerTarget = globals.m_SteerOffsets[m_nCarDir];
                    } else if ((globals.g_nJoystick & 8) != 0) {
                        if (m_nCarDir < 6) {
                            m_nCarDir++;
                        }
                        m_nSteerTarget = globals.m_SteerOffsets[m_nCarDir];
                    }
                }
                if (!m_bGameOver) {
                    // On the road the target speed is the gear's upper bound times 16, so gear 3
                    // (0x9B = 155) aims at 2480.
                    if (m_nX_Car[0] >= 0 && m_nX_Car[0] <= 256) {
                        m_nTargetSpeed = m_Gears[(m_nTargetGear << 1) + 1];
                        m_nTargetSpeed &= 0xff;
                        m_nTargetSpeed *= 4096;
                        m_nTargetSpeed /= 256;
                    } else {
                        // Off the road: slow down and wear the car
                        if (m_nMapSectionIndex_Speed >= 512) {
                            // Off road above speed 512, every 2000 ms adds suspension and tyre
                            // damage, with a one in four chance of steering damage.
                            m_xOffRoadTime += globals.g_nRealFrameTime;
                            if (m_xOffRoadTime >= 2000) {
                                if (randi() % 100 > 75) {
                                    m_xSteeringHealth++;
                                    m_nDrawFlags |= 0x20;
                                    if (m_xSteeringHealth > 20) {
                                        m_xSteeringHealth = 20;
                                    }
                                }
                                m_xOffRoadTime = 0;
                                m_xSuspensionHealth += 2;
                                if (m_xSuspensionHealth > 20) {
                                    m_xSuspensionHealth = 20;
                                }
                                m_xTyreHealth++;
                                if (m_xTyreHealth > 20) {
                                    m_xTyreHealth = 20;
                                }
                                m_nDrawFlags |= 0x18;
                            }
                        }
                        // Off road the target is capped at 768.
                        if (m_nTargetSpeed > 768) {
                            m_nTargetSpeed = 768;
                        }
                    }
                    // Look ahead on the map for the next corner and queue its icon
                    int lookAhead = m_nMapSectionIndex_Speed >> 8 >> 2;
                    // Looks (speed >> 10) + 2 sections ahead, so at 4080 the corner shown is five
                    // sections away.
                    lookAhead += 2;
                    int cornerIndex = globals.m_Hills_AND_Corners[m_nMapSection + lookAhead] & 0xf;
                    byte corner = m_Corners[cornerIndex];
                    CSprite sprite = null;
                    if (corner != m_nCurrentCorner) {
                        m_nCurrentCorner = corner;
                        int icon = -1;
                        // Positive corners queue icon 2 and negative ones icon 3; the 60 bends use
                        // m_OSD2_0, the 30 bends m_OSD2_1 and gentler ones m_OSD2_2.
                        switch (m_nCurrentCorner) {
                            case -60:
                                icon = 3;
                                sprite = m_OSD2_0;
                                break;
                            case -30:
                                icon = 3;
                                sprite = m_OSD2_1;
                                break;
                            case -20:
                                icon = 3;
                                sprite = m_OSD2_2;
                                break;
                            case -10:
                                icon = 3;
                                sprite = m_OSD2_2;
                                break;
                            case 10:
                                icon = 2;
                                sprite = m_OSD2_2;
                                break;
                            case 20:
                                icon = 2;
                                sprite = m_OSD2_2;
                                break;
                            case 30:
                                icon = 2;
                                sprite = m_OSD2_1;
                                break;
                            case 60:
                                icon = 2;
                                sprite = m_OSD2_0;
                                break;
                            default:
                                break;
                        }
                        if (icon != -1) {
                            // The ring has four entries and the head wraps with % 4.
                            m_yIconStack_FIFO[m_nIconStack_FIFO_Head] = (byte) icon;
                            m_SpriteIconStack_FIFO[m_nIconStack_FIFO_Head] = sprite;
                            m_nIconStack_FIFO_Head++;
                            m_nIconStack_FIFO_Head %= 4;
                        }
                    }
                }
                if (m_nMapSectionIndex_Speed != 0) {
                    // The aim is applied twice at rest and once at top speed: aim 40 at speed 2048
                    // gives 40 * 2048 / 4096 + 40 = 60.
                    int steer = m_nSteerTarget * (4096 - m_nMapSectionIndex_Speed) / 4096 + m_nSteerTarget;
                    // Less grip adds more: a stat of 0 adds 8 and a stat of 64 adds nothing,
                    // pushed in the direction already being steered.
                    int grip = 8 - globals.m_yGrip[m_nCar] * 8 / 64;
                    int target = 0;
                    if (steer > 0) {
                        target = steer + grip;
                    } else if (steer < 0) {
                        target = steer - grip;
                    }
                    // Steering closes a quarter of the gap, half as much again for the car in slot
                    // 5, scaled by how far below 4096 the speed is and then doubled.
                    int delta = target - m_nSteer >> 2;
                    if (m_bUsingUberCar) {
                        delta += delta >> 1;
                    }
                    int step = delta * (4096 - m_nMapSectionIndex_Speed) / 4096 * 2;
                    m_nSteer += step;
                }
            }
            // Speed is held at 0 until the countdown is below 20.
            if (m_xGoTimer > 20) {
                m_nMapSectionIndex_Speed = 0;
            }
            // Blend towards the new corner amount over the corner distance
            if (m_nCornerTarget != m_nCornerAmount) {
                // Blends over 25600 units: after 12800 units progress is 128 and the amount is
                // halfway between the old and new corners.
                int remaining = m_nCornerDist - m_nMapIndex + 25600;
                if (remaining <= 0) {
                    m_nCurrentCornerAmount = m_nCornerTarget << 8;
                    m_nCornerAmount = m_nCornerTarget;
                } else {
                    int progress = (25600 - remaining) / 100;
                    m_nCurrentCornerAmount = (m_nCornerAmount << 8) + (m_nCornerTarget - m_nCornerAmount) * progress;
                }
            }
            // The horizon drift follows the corner halfway each frame; multiplied by speed it
            // scrolls the horizon and, at a quarter, pushes the road sideways in corners.
            m_nHorizonX_Speed += (m_nCurrentCornerAmount - m_nHorizonX_Speed) / 2;
            int speed = m_nMapSectionIndex_Speed >> 4;
            int horizonStep = m_nHorizonX_Speed * speed >> 8;
            m_nHorizonX += horizonStep;
            m_nMapXOffset -= m_nSteer * speed >> 8;
            m_nMapXOffset -= horizonStep >> 2;
            // The road offset is clamped to plus or minus 128 pixels (32768 in 8.8).
            if (m_nMapXOffset >> 8 >= 128) {
                m_nMapXOffset = 32768;
            }
            if (m_nMapXOffset >> 8 <= -128) {
                m_nMapXOffset = -32768;
            }
            // Progress, splits, collisions and the AI move after this frame's speed and steering.
            ProcessObjects();
            m_nDir_Car[0] = (byte) m_nCarDir;
            return;
        }
        // Pause menu
        if ((globals.g_nJoystick & 5) != 0)
            m_nActiveItem = 0;
        // Pause menu: select with item 0 resumes and a full render restarts; item 1 returns to the
        // front end.
        if ((globals.g_nJoystick & 0xa) != 0)
            m_nActiveItem = 1;
        if ((globals.g_nJoystick & 0x40) != 0) {
            if (m_nActiveItem == 0) {
                m_bPaused = false;
                m_bRender = true;
            } else {
                globals.g_nGameState = 7;
            }
        }
        // Keeps the player's lateral position current while paused.
        int carX = (65 - (m_nMapXOffset >> 8) << 8) / 130;
        m_nX_Car[0] = (short) carX;
        globals.g_nJoystick = 0;
    }

    /**
     * Tiles a strip horizontally: the displacement is wrapped into 0 to width - 1 even when
     * negative, then two copies are drawn side by side. With width 120 and displacement -30 the
     * wrap gives 90, so copies are drawn at -30 and 90.
     */
    final void DrawStrip(int yPos, CSprite sprite, int stripIndexShiftFactor) {
        int displacement = (m_nHorizonX >> stripIndexShiftFactor);
        int localDisplacement = sprite.m_nW;
        localDisplacement = (displacement % localDisplacement + localDisplacement) % localDisplacement;
        sprite.Draw(localDisplacement - sprite.m_nW, yPos, true);
        sprite.Draw(localDisplacement, yPos, true);
    }

    /**
     * The background moves up as m_nWorldHeight grows and scrolls at m_nHorizonX >> 9.
     */
    public final void RenderBackGround() {
        g_Buffer.setClip(0, 0, 120, 151);
        // Draw the scrolling background
        DrawStrip(100 - (m_nWorldHeight >> 8) - m_BackGround.m_nH, m_BackGround, 9);
    }

    /**
     * Draws a box centred on x 60: fillsolid clears the area in the HUD background colour one
     * pixel larger; otherwise a black box with a white border and, when text is given, centred
     * text.
     */
    protected final void DrawBoxWithText(int y, int width, int height, String textToWrite, int textColour, boolean fillsolid) {
        g_Buffer.setClip(0, 0, 120, 160 + 2);
        if (fillsolid) {
            g_Buffer.setColor(0xe3eff3);
            g_Buffer.fillRect((120 >> 1) - (width >> 1), y, width + 1, height + 1);
        } else {
            g_Buffer.setColor(0x000000);
            g_Buffer.fillRect((120 >> 1) - (width >> 1), y, width, height);
            g_Buffer.setColor(0xffffff);
            g_Buffer.drawRect((120 >> 1) - (width >> 1), y, width, height);
            if (textToWrite != null) {
                g_Buffer.setColor(textColour);
                drawJustifiedText(120 >> 1, y, height, textToWrite, 1, textColour);
            }
        }
    }

    /**
     * Draws a question with yes/no options centred under it, highlighting m_nActiveItem; with
     * onlyOk only yes is drawn and it is always the selected item.
     */
    protected final void DrawYesNoBox(String message, int boxPosition, boolean onlyOk) {
        g_Buffer.setClip(0, 0, 120, 160 + 2);
        int nDrawX = 0;
        DrawFERect(12, boxPosition + 5, 150, 53, 0x1a6fac, "", 0xffffff, 0x100);
        int yWidth = g_Buffer.getFont().stringWidth(CText.ms_pYes);
        int spaceWidth = g_Buffer.getFont().stringWidth(" / ");
        int noWidth = g_Buffer.getFont().stringWidth(CText.ms_pNo);
        if (onlyOk)
            nDrawX = 60 - (yWidth >> 1); // Centered
        else
            nDrawX = 60 - ((yWidth + spaceWidth + noWidth) >> 1); // Center every drawn entities together
        boxPosition += 5;
        CenterText(boxPosition + 5, message);
        boxPosition += 20;
        if (onlyOk) {
            m_nActiveItem = 0; // Since only one entity to draw, its selected
        }
        g_Buffer.setColor((m_nActiveItem == 0 ? 0xffbe21 : 0xffffff));
        g_Buffer.drawString(CText.ms_pYes, nDrawX, boxPosition, Graphics.TOP | Graphics.LEFT);
        if (onlyOk == false) {
            g_Buffer.setColor(0xffffff);
            g_Buffer.drawString(" / ", nDrawX + yWidth, boxPosition, Graphics.TOP | Graphics.LEFT);
            g_Buffer.setColor((m_nActiveItem == 1 ? 0xffbe21 : 0xffffff));
            g_Buffer.drawString(CText.ms_pNo, nDrawX + yWidth + spaceWidth, boxPosition, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Redraws the race screen: road, background and HUD parts are repainted only when their draw
     * flags are set, then the countdown, pause and results overlays are drawn over them.
     */
    public final void RenderGameLoop()
    {
	int OffRoad;

	// When the reset count runs out the whole screen is redrawn with all flags.
	if(g_nResetCount > 0) {
	    g_nResetCount--;

	    if(g_nResetCount == 0) {
		m_nDrawFlags = 0x70FE;
		m_bRender = true;
	    }
	}

	g_Buffer.setFont(m_ProportionalBoldFont);

	if(m_bRender) {
	    // Flag 0x1000 repaints the fixed HUD background once.
	    if((m_nDrawFlags & 0x1000) != 0) {
		g_Buffer.setClip(0, 0, 120, 162);
		CSprite.SetClipWindow(0, 0, 120, 162);
		CSprite.SetSpriteData(m_OSDOffsets1);

		g_Buffer.setColor(0x00E3EFF3);
		g_Buffer.fillRect(0,0, 120, 90);

		g_Buffer.setColor(0x00474747);
		g_Buffer.fillRect(0, 151, 120, 11);

		CSprite.DrawSprite(42, 151, 22, m_OSD1);

		m_nDrawFlags &= ~0x1000;
	    }

	    RenderBackGround();

	    m_nOldWorldHeight = m_nWorldHeight;
	    RenderMap();
	    
	    // Dust appears off the road, in a soft-object wobble, or when turned hard (frame 0 or 7
	    // and up) above speed 1024.
	    OffRoad = ((m_nMapSectionIndex_Speed > 1024) && (m_nCarDir <= 0 || m_nCarDir >= 7)) ? 1 : 0;

	    if((((m_nX_Car[0] < 0) || (m_nX_Car[0] > 256)) && (m_nMapSectionIndex_Speed > 1024)) || (m_nCrashType == 4) || OffRoad != 0) {
		int i = m_nParticleNum >> 6;
		m_nParticleNum += m_nMapSectionIndex_Speed >> 3;
		byte nGFX1 = m_yCarParticle_GFX[i % m_yCarParticle_GFX.length];
		i += randi();
		byte nGFX2 = m_yCarParticle_GFX[i % m_yCarParticle_GFX.length];

		// Offsets are read with the frame from the nearest-distance table, the same row the
		// player's car uses.
		byte nOD = m_nAICars[5][m_nDir_Car[0]];

		CSprite.SetSpriteData(m_MiscOffsets);
		i = CSprite.GetSpriteWidth(nGFX1) >> 1;
		int ie = CSprite.GetSpriteHeight(nGFX1) >> 1;
		CSprite.DrawSprite(m_xCarDrawn_X[0] + m_yCarParticle_XL[nOD] - i, m_xCarDrawn_Y[0] + m_yCarParticle_Y[nOD] - ie, nGFX1, m_TPage);
		i = CSprite.GetSpriteWidth(nGFX2) >> 1;
		ie = CSprite.GetSpriteHeight(nGFX2) >> 1;
		CSprite.DrawSprite(m_xCarDrawn_X[0] + m_yCarParticle_XR[nOD] - i, m_xCarDrawn_Y[0] + m_yCarParticle_Y[nOD] - ie, nGFX2, m_TPage);
	    }

	    g_Buffer.setClip(0, 0, 120, 162);
	    CSprite.SetClipWindow(0, 0, 120, 162);
	    CSprite.SetSpriteData(m_OSDOffsets1);

	    RenderTime(false, false, m_nGameTimer); 
        
	    if((m_yGameMode != 1)) {
		if((m_nDrawFlags & 0x8000) != 0) {
		    // The split just passed is m_nCurrentSector - 1; a difference is shown only when a
		    // record exists for it.
		    if(m_nRaceBestSectorTimes[m_nCurrentSector - 1] != 0x7FFFFF) {
			RenderTime(true, true, m_nPlayerSectorTimes[m_nCurrentSector - 1] - m_nRaceBestSectorTimes[m_nCurrentSector - 1]); 
		    }
		
		    m_nDrawFlags &= ~0x8000;
		} else {
		    // Between splits the timer runs down and the split box is cleared once when it reaches
		    // 0.
		    m_nSplitDisplayTimer--;

		    if(m_nSplitDisplayTimer == 0) {
			g_Buffer.setColor(0x00E3EFF3);
			g_Buffer.setClip(0, 0, 120, 162);

			g_Buffer.fillRect(55, 20, 65, 12);
		    }
		}
	    }

	    // Damage icons: below 10 frame 32, below 15 frame 33, 15 to 19 alternating between 34 and
	    // 33 every 256 ms (flag kept so it keeps redrawing), 20 frame 34; the flag is cleared
	    // except while flashing. The suspension, steering and body icons below follow the same
	    // rule.
	    if(((m_nDrawFlags & 8) != 0)) {
		int i = 34;
	    
		if(m_xTyreHealth < 15) {
		    if(m_xTyreHealth < 10) {
			i = 32;
		    } else {
			i = 33;
		    }

		    m_nDrawFlags &= ~8;
		} else {
		    if(m_xTyreHealth < 20) {
			if((m_nGameTimer & 256) != 0) { 
			    i = 33;
			}
		    } else {
			m_nDrawFlags &= ~8;
		    }
		}

		CSprite.DrawSprite(40, 151, i, m_OSD1);
	    }

	    if(((m_nDrawFlags & 0x10) != 0)) {
		int i = 30;
	    
		if(m_xSuspensionHealth < 15) {
		    if(m_xSuspensionHealth < 10) {
			i = 28;
		    } else {
			i = 29;
		    }

		    m_nDrawFlags &= ~0x10;
		} else {
		    if(m_xSuspensionHealth < 20) {
			if((m_nGameTimer & 256) != 0) {
			    i = 29;
			}
		    } else {
			m_nDrawFlags &= ~0x10;
		    }
		}

		CSprite.DrawSprite(50, 151, i, m_OSD1);
	    }

	    if(((m_nDrawFlags & 0x20) != 0)) {
		int i = 27;
	    
		if(m_xSteeringHealth < 15) {
		    if(m_xSteeringHealth < 10) {
			i = 25;
		    } else {
			i = 26;
		    }

		    m_nDrawFlags &= ~0x20;
		} else {
		    if(m_xSteeringHealth < 20) {
			if((m_nGameTimer & 256) != 0) { 
			    i = 26;
			}
		    } else {
			m_nDrawFlags &= ~0x20;
		    }
		}

		CSprite.DrawSprite(60, 151, i, m_OSD1);
	    }

	    if(((m_nDrawFlags & 0x40) != 0)) {
		int i = 36 - 17;
	    
		if(m_xBodyHealth < 15) {
		    if(m_xBodyHealth < 10) {
			i = 17;
		    } else {
			i = 18;
		    }

		    m_nDrawFlags &= ~0x40;
		} else {
		    if(m_xBodyHealth < 20) {
			if((m_nGameTimer & 256) != 0) { 
			    i = 18;
			}
		    } else {
			m_nDrawFlags &= ~0x40;
		    }
		}

		CSprite.DrawSprite(71, 153, i, m_OSD1);
	    }

	    // In mode 1 the position digit (frame 10 + place) is redrawn when the place changed.
	    if(((m_yGameMode == 1) && (m_nPlayerPosition != m_nOrder_Car[0] || (m_nDrawFlags & 0x80) != 0))) {
		g_Buffer.setClip(0, 0, 120, 162);
		g_Buffer.setColor(0x00E3EFF3);
		g_Buffer.fillRect(5, 11, 15, 20);
		CSprite.DrawSprite(5, 11, 10 + m_nOrder_Car[0], m_OSD1);
		CSprite.DrawSprite(20, 11, 15, m_OSD1);

		m_nDrawFlags &= ~0x80;
	    }

	    m_nPlayerPosition = m_nOrder_Car[0];

	    CSprite.SetSpriteData(m_OSDOffsets2);

	    // The icon at the tail shows for 10 frames, then its area is cleared and the tail moves
	    // on.
	    if(m_nCurrentIconTimer == 0) {
		if(m_nIconStack_FIFO_Tail != m_nIconStack_FIFO_Head) {		
		    CSprite.DrawSprite(52, 35, m_yIconStack_FIFO[m_nIconStack_FIFO_Tail], m_SpriteIconStack_FIFO[m_nIconStack_FIFO_Tail]);
		    m_nCurrentIconTimer = 10;
		}
	    } else {
		m_nCurrentIconTimer--;

		if(m_nCurrentIconTimer == 0) {
		    byte nGfx = m_yIconStack_FIFO[m_nIconStack_FIFO_Tail];

		    g_Buffer.setClip(0, 0, 120, 162);
		    g_Buffer.setColor(0x00E3EFF3);

		    g_Buffer.fillRect(52, 35, CSprite.GetSpriteWidth(nGfx) + 1, CSprite.GetSpriteHeight(nGfx) + 1);

		    m_nIconStack_FIFO_Tail++;
		    m_nIconStack_FIFO_Tail %= 4;
		}
	    }

	    if(m_yGameMode != 1) {
		if((m_yGameMode == 0 || m_yGameMode == 2) && ((m_nDrawFlags & 0x4000) != 0)) {
		    CSprite.SetClipWindow(0, 0, 120, 162);
		    int i = 0;			
	
		    for(i = 0; i < 5; i++ ) {
			// Sector lights: neutral while no time is set, m_OSD2_0 for a time with no record or
			// one that beats it, m_OSD2_2 for a slower time.
			CSprite sp = m_OSD2_1;

			if(m_nRaceBestSectorTimes[i] != 0x7FFFFF) {
			    if(m_nPlayerSectorTimes[i] != 0x7FFFFF) {
				if(m_nPlayerSectorTimes[i] > m_nRaceBestSectorTimes[i]) {
				    sp = m_OSD2_2;
				} else {
				    sp = m_OSD2_0;
				}
			    }
			} else {
			    if(m_nPlayerSectorTimes[i] != 0x7FFFFF) {
				sp = m_OSD2_0;
			    }
			}

			CSprite.DrawSprite(5 + ( i * 9 ), 11, 1, sp);
		    }
		}

		m_nDrawFlags &= ~0x4000;
	    }

	    if ((m_nDrawFlags & 2) != 0) {
		int width = CSprite.GetSpriteWidth(4);
		CSprite.SetClipWindow(0, 151, 0+width, 162);
		CSprite.DrawSprite(0, 151, 4, m_OSD2_1);
		// The bar is clipped to speed / 4096 of its width, so 2048 shows half.
		CSprite.SetClipWindow(0, 151, 0+((width * m_nMapSectionIndex_Speed)/4096), 162);
		CSprite.DrawSprite(0, 151, 4, m_OSD2_0);
		m_nDrawFlags &= ~2;
	    }

	    if ((m_nDrawFlags & 4) != 0) {
		CSprite.SetClipWindow(84, 151, 128, 162);
		CSprite.DrawSprite(84, 151, 0, m_OSD2_0); 
		// The gear bar shows target gear / 5 of its width.
		CSprite.SetClipWindow(84, 151, 84 + (m_nTargetGear*CSprite.GetSpriteWidth(0))/5, 162);
		CSprite.DrawSprite(84, 151, 0, m_OSD2_1); 
		m_nDrawFlags &= ~4;
	    }

	    if(m_xGoTimer != 0) {
		int i = g_Buffer.getFont().stringWidth(CText.ms_pGO);

		// While the countdown shows, every frame redraws the HUD so the boxes do not leave traces.
		if((m_xGoTimer - 2) <= 80) {
		    m_nDrawFlags |= 0x70FE;
		}

		// Above 80 the stage name shows, with "ready" added below 110; then "3" above 60, "2"
		// above 40, "1" above 20, and "GO" to the end.
		if(m_xGoTimer > 80) {
		    DrawBoxWithText(71, g_Buffer.getFont().stringWidth(m_pStages[m_nStage]) + 10, 24, m_pStages[m_nStage], 0x00FFFFFF, false);

		    if(m_xGoTimer < 110) {
			DrawBoxWithText(101, g_Buffer.getFont().stringWidth(CText.ms_pReady) + 10, 24, CText.ms_pReady, 0x00FFFFFF, false);
		    }
		} else {
		    if(m_xGoTimer > 60) {
			DrawBoxWithText(81, i + 10, 24, "3", 0x00EB432D, false);
		    } else {
			if(m_xGoTimer > 40) {
			    DrawBoxWithText(81, i + 10, 24, "2", 0x00EB432D, false);
			} else {
			    if(m_xGoTimer > 20) {
				DrawBoxWithText(81, i + 10, 24, "1", 0x00EB432D, false);
			    } else {
				DrawBoxWithText(81, i + 10, 24, CText.ms_pGO, 0x00EB432D, false);
			    }
			}
		    }
		}
	    }       
	}

	if(m_bPaused) {
	    g_Buffer.setClip(0, 0, 120, 162);

	    // The race view stops redrawing so the pause box stays on a still frame.
	    if(m_bRender) {
		m_bRender = false;
	    }               

	    DrawYesNoBox(CText.ms_pContinue, (90 - m_BackGround.m_nH) + 11, false);
	}

	if(m_bGameOver) {
	    // The HUD is redrawn as the results appear so they are drawn on a clean screen.
	    if((m_xEndTimer + 2) >= 75) {
		m_nDrawFlags |= 0x107E;
	    }

	    // Results appear once the car has stopped and the end timer reached 75; before that the
	    // end-of-race banners show.
	    if(m_nMapSectionIndex_Speed == 0 && m_xEndTimer >= 75) {
		g_Buffer.setClip(0, 0, 120, 162);
		CSprite.SetSpriteData(m_OSDOffsets1);

		// Mode 0 shows the previous best, this time and the difference when a previous best
		// exists.
		if(m_yGameMode == 0) {
		    int i = 1;
		    CSprite.SetClipWindow(0, 0, 120, 162);
		    // Draw box that Try Again text will appear in
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);

		    if(!m_bRetired) {
			if(m_nPreviousBestLapTime != 0x7FFFFF) {
			    int nWidth = g_Buffer.getFont().stringWidth(CText.ms_pBestTime);

			    if(nWidth < 60) {
				nWidth = 60;
			    }

			    DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);
			    CenterText(i + 5, CText.ms_pBestTime);
			    DrawTime(34, i + 18, m_nPreviousBestLapTime, false);
			}

			i += 34;

			int nWidth = g_Buffer.getFont().stringWidth(CText.ms_pCurrentTime);

			if(nWidth < 60) {
			    nWidth = 60;
			}

			DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);
			CenterText(i + 5, CText.ms_pCurrentTime);
			DrawTime(34, i + 18, m_nGameTimer, false);

			if(m_nPreviousBestLapTime != 0x7FFFFF) {
			    i += 34;

			    nWidth = g_Buffer.getFont().stringWidth(CText.ms_pDifference);

			    if(nWidth < 70) {
				nWidth = 70;
			    }

			    DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);

			    CenterText(i + 5, CText.ms_pDifference);
			    DrawTime(28, i + 18, m_nGameTimer - m_nPreviousBestLapTime, true);		
			}
		    }
		} else if(m_yGameMode == 1) {
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);

		    if(!m_bRetired) {
			int i = 31;
			int nWidth = g_Buffer.getFont().stringWidth(CText.ms_pYouRanked);
		    
			DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);
			CenterText(i + 5, CText.ms_pYouRanked);
			CenterText(i + 18, CText.ms_pHiScore_Positions[m_nPlayerPosition]);
		    }
		} else if(m_bRetired) {
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);
		} else {
		    if(m_nCStage != 3) {
			DrawYesNoBox(CText.ms_pProceed, 102, false);
		    } else {
			DrawYesNoBox(CText.ms_pProceed, 102, true);
		    }

		    int i = 31;
		    int nWidth = g_Buffer.getFont().stringWidth(CText.ms_pStagePos);

		    if(nWidth < 60) {
			nWidth = 60;
		    }

		    DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);
		    CenterText(i + 5, CText.ms_pStagePos);
		    CenterText(i + 18, CText.ms_pHiScore_Positions[m_nPlayerPosition]);
		    i += 34;

		    // Overall standings over the finished stages.
		    CalcCurrentPos(m_nCStage);

		    nWidth = g_Buffer.getFont().stringWidth(CText.ms_pRallyPos);

		    if(nWidth < 60) {
			nWidth = 60;
		    }

		    DrawBoxWithText(i, nWidth + 10, 30, null, 0x00FFFFFF, false);
		    CenterText(i + 5, CText.ms_pRallyPos);
		    CenterText(i + 18, CText.ms_pHiScore_Positions[m_nOrder_Car[0]]);
		}
	    } else {
		int i = 46;

		if(!m_bRetired) {
		    //Stage Over
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pStageOver) + 8, 24, CText.ms_pStageOver, 0x00FFFFFF, false);
		    i += 35;
		}

		if(m_bRetired) {
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pRetired) + 8, 24, CText.ms_pRetired, 0x00FFFFFF, false);
		    i += 35;
		}

		if((m_nDrawFlags & 0x10000) != 0) {
		    // The fastest-time banner flashes every four frames.
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pFastestLap) + 8, 24, (( m_nFrameCounter & 4) == 0) ? null : CText.ms_pFastestLap, 0x00B00000, false);
		    i += 35;
		}

		if((m_yGameMode == 2) && (m_nCStage == 3)) {
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pEOR) + 8, 24, CText.ms_pEOR, 0x00FFFFFF, false);	
		}
	    }
	}
    }

    /**
     * Sets up the championship standings for a stage: the player's time goes into m_nLapTimes and
     * all five cars get MAX_VALUE minus their time, so SortCars ranks the fastest first. AI times
     * come from m_nChampLapTimes; in stage 0 a player time of 130000 beats the AI's 135000 and
     * ranks second behind 125000.
     */
    protected final void CreateRaceTimes(int nStage)
    {
	if(m_yGameMode == 2) {
	    //Set player time
	    m_nLapTimes[nStage][0] = m_nGameTimer;
	    m_nStats_Car[0] = Integer.MAX_VALUE - m_nGameTimer;

	    //Calculate cpu times
	    int i = 1;
    
	    while(i < 5) {
		m_nStats_Car[i] = Integer.MAX_VALUE - m_nChampLapTimes[nStage][i-1];
		i++;
	    }

	    SortCars(m_nStats_Car, m_nStats_CarPosition);
	}
    }

    /**
     * Runs the handler for the current game state and repeats while a handler changes the state,
     * so a transition completes in one tick: state 4 runs InitGame, ResetGameData sets 5, and
     * ProcessGameLoop runs straight after.
     */
    public final void MainLoop()
    {
	int nOldState = -1;

	while(nOldState != g_nGameState) {
	    nOldState = g_nGameState;

	    switch(g_nGameState) {
	    case 0:
		ProcessPowerON();

		break;

	    case 2:
		ProcessFE();

		break;

	    case 3:
		CCanvas.m_nState = 1;

		break;

	    case 4:
		InitGame();

		break;

	    case 5:
		ProcessGameLoop();

		break;

	    // Back to the front end after a race; a finished race then picks the results screen for
	    // the mode.
	    case 7:
		SetupFE(1);
		ResetFE();

		if(!m_bFinishedRace) {
		    break;
		}

		int nStage = 0;
		int nPos = 0;

		// Mode 1 shows the race result table (state 4).
		switch(m_yGameMode) {
		case 1:
		    m_NextMenu = FE_TableMenu;
		    m_nFEDone = 9;
		    m_nNextFEState = 4;

		    break;

		case 0:
		    //Don't enter any new time - setup display times
		    if(!m_bGotBestLapTime) {
			break;
		    }

		    // Mode 0 shows block 7 of the record table when a new best time was set.
		    m_nHorizontalItem = 7;

		    nStage = 0;

		    while(nStage < 3) {
			nPos = 0;

			while(nPos < 6) {
			    m_nDisplayNumbers[nStage][nPos] = g_nHSValues[nStage][nPos + ( m_nHorizontalItem * 6 )];
			    m_pDisplayNames[nStage][nPos] = createTimeString(m_nDisplayNumbers[nStage][nPos]);
			    nPos++;
			}

			nStage++;
		    }

		    m_NextMenu = FE_RecTable;
		    m_nFEDone = 9;
		    m_nNextFEState = 3;

		    break;

		case 2:
		    // The championship shows its final table (state 6) only after the third stage.
		    if(!m_bFinishedRace || m_nCStage != 3) {
			break;
		    }

		    m_NextMenu = FE_TableMenu;
		    m_nFEDone = 21;
		    m_nNextFEState = 6;

		    break;
		}

	    default:
	    }
	}
    }

    /**
     * Draws only the power-on, front-end and race states; other states draw nothing here.
     */
    public final void Render()
    {
	switch(g_nGameState) {
	case 0:
	    RenderPowerOn();

	    break;

	case 2:
	    RenderFE();

	    break;

	case 5:
	    RenderGameLoop();

	    break;
	}
    }
	
}
