import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Shared game state. The save layout in SaveHSData and LoadHSData depends on the order of these
 * fields, so the two methods must change together.
 */
public class CGame extends globals
{
	boolean				m_bGameOver;	

	/**
	 * 0x7fffff is a "no time yet" value that is larger than any real lap, so the first finished
	 * lap always replaces it.
	 */
	int[] 				m_nBestLapTime	= {0x7fffff, 0x7fffff, 0x7fffff};
	short[] 			m_CarSpriteOffsets	= new short[512];
	short[]				m_MiscOffsets = new short[512];
	public int			m_nDrawFlags;
	byte         		m_yUberCar;
	byte         		m_yUnlockedUberCar;
	
	/**
	 * These are the character codes of '9', '7', '*' and '#', in the same order as the labels in
	 * m_pStringKeys. Both arrays are saved and loaded together, so they must stay in step.
	 */
	int[]				m_nGameKeys = {57, 55, 42, 35};
	String[]			m_pStringKeys = {"9", "7", "*", "#"};

	int[] 				m_pCPlayerName = {0, 26, 26};
	int[]				m_pPlayerName = {0, 26, 26};

	String[]			m_nCStatusTracks = {"FRA.", "SWE.", "MON.", "CYP.", "ARG.", "KEN.", "FIN.", "GBR."};
	int[] 				m_nCStatusPoints = new int[8];
	int[] 				m_nCStatusPos = new int[8];
	int[][]				m_nCTimes = new int[3][5];
	int[] 				m_nChampionShipPoints = new int[5];
	int					m_nCCar = -1;
	int					m_nStage;
	int					m_nCStage;
	int					m_nCornerID;
	int					m_nCornerTarget;
	int					m_nNewCornerOffsets;
	/**
	 * Draws text vertically centred in a band of the given height. justify 2 is right, 1 is
	 * centre, anything else is left. Right and left alignment keep a 6 pixel margin from x.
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
	
	/**
	 * Same as above, but always measures and draws exactly 3 chars starting at index, so text
	 * needs at least index+3 entries.
	 */
	public final void drawJustifiedText(int x, int y, int height, char[] text, int index, int justify, int msColor) 
	{
		
		g_Buffer.setColor(msColor);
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
     * Takes milliseconds and builds mm'ss'h0, where the last field is tenths of a second followed
     * by a literal zero. For example, 83456 gives "01'23'40". Minutes of 100 or more produce more
     * than two digits there.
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
	 * Rewrites the whole save as one record. The old store is deleted first so that only this
	 * record is left to enumerate on load.
	 */
	public final void SaveHSData() 
	{
		int a;
		
		// if the file already exists then delete it to make a new one.
		g_Game.DeleteMCData("\\ifone_vrally");
		
		// Open the file
        RecordStore MClist = g_Game.OpenMCData( "\\ifone_vrally", true );
		if (MClist == null) 
			return;

		// unlock the uber car once all 8 tracks are raced with at least 60 points
		if (m_yUberCar == 0) 
		{
			CalcPoints();
			if (NumTracksRaced() == 8 && m_nChampionShipPoints[0] >= 60) 
				m_yUberCar |= 1;
		}
		
		m_yUnlockedUberCar = m_yUberCar;
		
		// Add the data
		byte[] pData = new byte[1800];
		// DB_AddItem advances ms_nOffs. It must start at 0 so the record begins with the version
		// byte.
		ms_nOffs = 0;

		// This version byte must match the case in LoadHSData. If the layout below changes, change
		// both.
		g_Game.DB_AddItem(pData, (byte) 0x10);				// Version ID

		// The order here must be read back in the same order in LoadHSData. Each of the 3 slots
		// writes sector times, score, name and championship times.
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
	 * Reads the record written by SaveHSData. If the store is missing, empty or has another
	 * version, all fields keep their current values. The unlock and points are still recomputed
	 * below.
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
				// Reading starts at the first byte, which is the version ID.
				ms_nOffs = 0;
				int nVersion = g_Game.DB_GetItem_Byte(pData);
				switch (nVersion) 
				{
				case 0x10:
					// Read in exactly the order SaveHSData wrote it.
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
	
	    			results.destroy();
				break;
				}
			}
	       	g_Game.CloseMCData( MClist );
	    }
       	
		// Points are recomputed after loading so the unlock test below uses the loaded stage
		// results.
		CalcPoints();
       	
		m_yUnlockedUberCar = m_yUberCar;
		// The car can be shown as unlocked even when the saved flag is 0, because the condition is
		// re-evaluated here.
		if (NumTracksRaced() == 8 && m_nChampionShipPoints[0] >= 60) 
			m_yUnlockedUberCar = 1;
	}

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
	 */
	protected static final byte[][] m_nAICars = {	
													m_nCarsDist6,
													m_nCarsDist5,
													m_nCarsDist4,
													m_nCarsDist3,
													m_nCarsDist2,
													m_nCarsDist1,
												};	

	protected static short[] m_xCarDrawn_X = new short[5];
	protected static short[] m_xCarDrawn_Y = new short[5];

	protected static int	m_nParticleNum;

	protected static final byte[] m_yCarParticle_GFX = 
	{
		   75, 75, 75, 75, 75, 75, 75,
		   76, 76, 76, 76, 76, 76, 76,
		   77, 77, 77, 77, 77, 77
	};
	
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
	
	protected static CSprite	m_pLights;
	protected static short[]	m_LightOffsets = new short[128];

	byte[]				m_nCarPosition	= new byte[5];
	byte[]				m_nOrder_Car	= new byte[5];
	byte[]				m_nDir_Car		= new byte[5];
	int[]				m_nTrack_Car	= new int[5];
	int[]				m_nSpeed_Car	= new int[5];
	short[]				m_nX_Car		= new short[5];
	int[]				m_nStats_Car	= new int[5];
	byte[]				m_nStats_CarPosition	= new byte[5];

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
	public int		m_nMapSection;
	public int		m_nMapSectionIndex;
	public int		m_nMapSectionIndex_Speed;
	public int		m_nMapIndex;
	public int		m_nCornerAmount;
	public int		m_nCurrentCornerAmount;
	public int		m_nCornerDist;
	public int		m_nMapXOffset;
	
	CSprite[] 		m_Cars = new CSprite[6];
	CSprite[] 		m_OriginalCars = new CSprite[6];

	boolean			bStartDrawingLines = false;
	static final byte[]	m_Corners = {0, 10, 20, 30, 60, -10, -20, -30, -60};
	int				nRoadSectionOffsets_X;

	/**
	 * Sets the race start for m_nStage. m_nMapIndex is 8.8 fixed point, so 0x2d00 is slice 45.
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

		m_Track = m_S_Track[m_nStage];
		m_Objects = m_S_Objects[m_nStage];
		m_Hills_AND_Corners = m_S_Hills_AND_Corners[m_nStage];
		m_Misc = m_S_Misc[m_nStage];
	}

	int[] m_nSortTemp = new int[10];
	String m_SpecialInstructions;
	int m_nStartCharIndex;
	int m_nEndCharIndex;
	
	/**
	 * Ranks the 5 cars by track distance, with the furthest car at rank 0. On return,
	 * m_nCarPos[rank] is the car index and m_nOrder_Car[car] is its rank. For example, with
	 * distances {100, 300, 200, 50, 400}, car 0 is rank 3.
	 */
	public final void SortCars(int[] nTrack, byte[] m_nCarPos)
	{
		// Only slots 0 to 4 are ever reached for 5 cars. The extra cleared slots stop the
		// free-slot search from running into stale data.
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
			// The slot is only written when it changes, so the 0x80 redraw flag fires only when
			// the player's car, car 0, moves to a different rank.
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
		int i,xIndex,x1;
		
		// has a car overtaken/passed another car?
		if (!m_bGameOver)
		{
			SortCars(m_nTrack_Car, m_nCarPosition);
		}

		int[] colours = m_RoadSections;

		// reset our FILO system
		m_nObjectList_FILO_Head = 0;
		// Cars and objects are pushed from the head upwards. The tail at 32 marks the upper part
		// as empty, so nothing is drawn from it this frame.
		m_nObjectList_FILO_Tail = 32;	// foot of the queue

		int mapSection = (m_nMapSectionIndex) >> 8;			// position within the current map section (wraps at 40)
		int sectionNum = m_nMapSection;
		int worldSlice = m_nMapIndex >> 8;
		
		// screen y, 8.8 fixed point
		int currentY = (162 - 11) << 8;

		g_Buffer.setColor(0x7000);
		g_Buffer.fillRect(0, 151 - s_nPerspective.length, 120, s_nPerspective.length);
		
		g_Buffer.setClip(0, 0, 120, 151);

		// corner offset, grows with every slice towards the horizon
		int nCurrentCorner = m_nCurrentCornerAmount >> 8;
		int worldX_Offset = nCurrentCorner << 8;
		
		// find the first car at or beyond the current map position
		int firstCar = 4;
		for (firstCar = 4 ; (firstCar >= 0) && (m_nTrack_Car[m_nCarPosition[firstCar]] < m_nMapIndex) ; firstCar--)
		{
		}
	
		int carMapSlice = -1;
		if (firstCar >= 0)
		{
			carMapSlice = m_nTrack_Car[m_nCarPosition[firstCar]] >> 8;
		}
		
		nRoadSectionOffsets_X = 0;

		// horizontal scale of the road from the map and corner offsets
		int worldX_Width = 65 - (m_nMapXOffset + m_nNewCornerOffsets >> 8);
		worldX_Width <<= 8;
		
		int worldX_Step = worldX_Width / 65;

		int contrast = 1;
		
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

			// Only the low 16 bits of the perspective entry give the road width. They are scaled
			// by 256/220 in 8.8 and then truncated.
			int nSlice2 = ((nPersp & 0x0000ffff) * 256) / 220 >> 8;
			x1 = nSlice2;

			nSlice2 = 60 - ((x1 >> 1) * worldX_Step >> 8) - (nCurrentCorner >> 8);
			
			xIndex = ((m_nMapIndex >> 8) + i) % 200;
			
			// only the first 60 slices are drawn
			if ((59 - i) >= 0)
			{
				contrast++; 
				
				g_Buffer.drawLine(nSlice2, nSlice1, nSlice2 + x1, nSlice1);
			}

			// The corner bend grows by about 1/7 for every slice towards the horizon, so curves
			// get stronger with distance.
			worldX_Offset += worldX_Offset / 7;
			nCurrentCorner = worldX_Offset >> 8;

			// queue the next car if it has been reached
			if ((firstCar >= 0) && (carMapSlice <= worldSlice))
			{
				// The car index is shifted into the high byte so that the low byte is 0.
				// ProcessSprites uses that to tell cars from scenery objects, which have a
				// non-zero low byte.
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
			
			currentY -= 256;
			worldSlice += s_nSectionStep[i];

			mapSection += s_nSectionStep[i];
			// Each map section is 40 steps long. When it is crossed, the next section's object is
			// queued and the stripe colour flips on the section's parity.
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
		ProcessSprites(mapSection, sectionNum, worldSlice);

		return currentY >> 8;
	}

	/**
	 * Entries were queued from near to far. Walking the head back down to 0 draws the far ones
	 * first, so nearer sprites overlap them.
	 */
	void ProcessSprites(int yFraction, int nSection, int nMapIndex)
	{
		int	nSection2;

		CSprite.SetSpriteData(m_MiscOffsets);
		nSection2 = m_nObjectList_FILO_Head;

		// draw the next sprite
		m_nObjectList_FILO_Head = m_nObjectList_FILO_Tail;
		while (m_nObjectList_FILO_Head < 32)
		{
			// A low byte of 0 means a car. In this first pass, cars are skipped.
			if ((m_ObjectList[m_nObjectList_FILO_Head] & 0x000000ff) != 0)
			{
				ProcessSprite();
			}
			m_nObjectList_FILO_Head++;
		}

		m_nObjectList_FILO_Head = nSection2;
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
	 * Draws the car queued at the current head. The sprite is centred on the car's lateral
	 * position between the road edges of its slice. m_nX_Car is 0 to 256 across that width, so 128
	 * is the middle.
	 */
	void ProcessCarSprite()
	{
		int		x, y1;
		short	nIndex, nCar, y;

		nIndex = m_ObjectList_Index[m_nObjectList_FILO_Head];
		nCar = m_ObjectList[m_nObjectList_FILO_Head];
		y = m_ObjectList_Y[m_nObjectList_FILO_Head];

		nCar >>= 8;

		int perspIndex = nIndex;
		if (perspIndex < 0) perspIndex = 0;
		
		// X position
		// Xposition on screen will give the centre of the car
		int x1 = m_DrawnXMin[m_nObjectList_FILO_Head];
		int x2 = m_DrawnXMax[m_nObjectList_FILO_Head];

		x = (((x2 - x1) * (m_nX_Car[nCar]) >> 8) + x1);
		
		y1 = y;		
		byte object = s_nPerspectiveObject[perspIndex];
		byte newobject = m_nAICars[object][m_nDir_Car[nCar]];

		// Only car 0 gets the lights sprite, drawn 18 pixels above its base from a different
		// sprite table.
		if (nCar == 0)
		{
		     	CSprite.SetSpriteData(m_LightOffsets);
		     	CSprite.DrawSprite((int)(x - (CSprite.GetSpriteWidth(13) >> 1)), (int)(y - 18), 13, m_pLights);
		}
		
		
		CSprite.SetSpriteData(m_CarSpriteOffsets);
		y1 -= CSprite.GetSpriteHeight(newobject);
		x -= (CSprite.GetSpriteWidth(newobject) >> 1);		
		// Per-frame vertical fix-up, looked up by sprite number.
		y1 += m_yCarOffset_Y[newobject];
		
		m_xCarDrawn_X[nCar] = (short) x;
		m_xCarDrawn_Y[nCar] = (short) y1;
		
		CSprite.DrawSprite((int)x,(int)y1, newobject, m_Cars[nCar]);
		
		// Set the Sprite Data so that Sprite drawing can continue
		CSprite.SetSpriteData(m_MiscOffsets);
	}
///////////////////////////////////////////////////////////////////////////////////////////////
// END OF MAP STUFF
///////////////////////////////////////////////////////////////////////////////////////////////
	char[][]	m_Buffer = new char[32][64];
	byte[]		m_nDetails = new byte[32];
	boolean		m_bRedraw;	
}
