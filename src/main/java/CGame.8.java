public class CGame extends globals {
    int m_nStage;
    int m_nCStage;

    String[] m_pStages = new String[3];

    short m_xSuspensionHealth;
    short m_xTyreHealth;
    short m_xBodyHealth;
    short m_xSteeringHealth;
    short m_xGoTimer;
    short m_xEndTimer;

    int m_nFrameCounter;
    int m_nGameTimer;
    int m_nCrashType;
    int m_nWorldHeight;
    int m_nOldWorldHeight;
    int m_nCurrentSector;

    boolean m_bRender;
    boolean m_bFinishedRace;
    boolean m_bGameOver;
    boolean m_bRetired;
    boolean m_bPaused;

    CSprite m_BackGround;
    CSprite m_OSD1;
    CSprite m_OSD2_0;
    CSprite m_OSD2_1;
    CSprite m_OSD2_2;

    int m_nPreviousBestLapTime;
    boolean m_bGotBestLapTime;

    int[][] m_nLapTimes = new int[3][ 5 ]; // one row per stage, one time per car
    int m_nPlayerPosition;
    int[] m_nRaceBestSectorTimes = new int[5];
    int[] m_nPlayerSectorTimes = new int[5];

    short[] m_OSDOffsets1 = new short[256]; 
    short[] m_OSDOffsets2 = new short[256];
    short[] m_MiscOffsets = new short[512];

    // Computer cars' times for each championship stage
    int[][] m_nChampLapTimes = {{125000, 135000, 145000, 155000, 185000},
                                {145000, 155000, 165000, 175000, 185000},
                                {130000, 140000, 150000, 160000, 170000}};
    
    int m_nSplitDisplayTimer;
    int m_nTargetGear;
    int m_nCarDir;
    int m_nCurrentIconTimer;

    byte[] m_yIconStack_FIFO = new byte[4];
    CSprite[] m_SpriteIconStack_FIFO = new CSprite[4];

    int m_nIconStack_FIFO_Head;
    int m_nIconStack_FIFO_Tail;

    public int m_nDrawFlags;

    int m_nFEDone;
    int m_nHorizontalItem;
    int m_nNextFEState;
    byte[] m_NextMenu; 

    /**
     * Index 5 is the row of the particle lookup in the render loop, so it selects m_nCarsDist1.
     * The row order is reversed relative to the names.
     */
    protected static final byte[][] m_nAICars = {CGame.m_nCarsDist6, CGame.m_nCarsDist5, CGame.m_nCarsDist4,
	    CGame.m_nCarsDist3, CGame.m_nCarsDist2, CGame.m_nCarsDist1};

    protected static short[] m_xCarDrawn_X = new short[5];
    protected static short[] m_xCarDrawn_Y = new short[5];
    protected static int m_nParticleNum;

    protected static final byte[] m_yCarParticle_GFX = {75, 75, 75, 75, 75, 75, 75, 76, 76, 76, 76, 76, 76, 76, 77, 77, 77, 77, 77, 77};    
    byte[] m_nOrder_Car = new byte[5];
    byte[] m_nDir_Car = new byte[5];
    short[] m_nX_Car = new short[5];
    int[] m_nStats_Car = new int[5];
    byte[] m_nStats_CarPosition = new byte[5];

    public int m_nMapSectionIndex_Speed;

    String[][] m_pDisplayNames = {{"AAA", "BBB", "CCC", "DDD", "EEE", "FFF"},    
				  {"AAA", "BBB", "CCC", "DDD", "EEE", "FFF"},
				  {"AAA", "BBB", "CCC", "DDD", "EEE", "FFF"}};
    int[][] m_nDisplayNumbers = new int[3][6];

    public final void RenderGameLoop()
    {
	int OffRoad;

	if(g_nResetCount > 0) {
	    g_nResetCount--;

	    if(g_nResetCount == 0) {
		m_nDrawFlags = 0x70FE;
		m_bRender = true;
	    }
	}

	g_Buffer.setFont(m_ProportionalBoldFont);

	if(m_bRender) {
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
	    
	    // This is off-road at speed above 1024 when the car direction is at either end of the
	    // range, 0 or below, or 7 and above.
	    OffRoad = ((m_nMapSectionIndex_Speed > 1024) && (m_nCarDir <= 0 || m_nCarDir >= 7)) ? 1 : 0;

	    // Particles are drawn when the player car is outside the 0..256 lane at speed, when the
	    // crash type is 4, or when it is off-road.
	    if((((m_nX_Car[0] < 0) || (m_nX_Car[0] > 256)) && (m_nMapSectionIndex_Speed > 1024)) || (m_nCrashType == 4) || OffRoad != 0) {
		// The particle phase advances by speed/8 each frame, and the frame index is the phase
		// divided by 64. The modulo wraps it onto the 20-entry table. For example, at speed 2048
		// the phase gains 256 per frame, which is four table steps.
		int i = m_nParticleNum >> 6;
		m_nParticleNum += m_nMapSectionIndex_Speed >> 3;
		byte nGFX1 = m_yCarParticle_GFX[i % m_yCarParticle_GFX.length];
		// The right-hand particle uses a random offset from the left one. The modulo keeps it in
		// range only if randi() is non-negative.
		i += randi();
		byte nGFX2 = m_yCarParticle_GFX[i % m_yCarParticle_GFX.length];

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
		    // 0x7FFFFF marks a sector with no best time, so the split is shown only once a race
		    // best exists. m_nCurrentSector must be at least 1 here.
		    if(m_nRaceBestSectorTimes[m_nCurrentSector - 1] != 0x7FFFFF) {
			RenderTime(true, true, m_nPlayerSectorTimes[m_nCurrentSector - 1] - m_nRaceBestSectorTimes[m_nCurrentSector - 1]); 
		    }
		
		    m_nDrawFlags &= ~0x8000;
		} else {
		    // The split stays on screen until this countdown reaches zero, and then its area is
		    // painted over with the background colour. The countdown must be set to a positive
		    // value when the split is shown, or it passes zero and goes negative without ever
		    // clearing.
		    m_nSplitDisplayTimer--;

		    if(m_nSplitDisplayTimer == 0) {
			g_Buffer.setColor(0x00E3EFF3);
			g_Buffer.setClip(0, 0, 120, 162);

			g_Buffer.fillRect(55, 20, 65, 12);
		    }
		}
	    }

	    if(((m_nDrawFlags & 8) != 0)) {
		// Health below 15 fixes the icon and clears the redraw bit. A value of 15..19 leaves the
		// bit set so the icon blinks with bit 8 of the game timer. A value of 20 or more draws the
		// healthy icon once.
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
		// 36 - 17 gives the healthy body icon, frame 19.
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

	    // The position is redrawn only when it changes or when it is forced by bit 0x80.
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

	    // The icon queue is a four-slot ring. Each icon stays on screen for 10 frames, and then
	    // its rectangle is erased before the tail advances. An empty queue is signalled by head ==
	    // tail.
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
			int i2 = i;
			CSprite sp = m_OSD2_1;

			if(m_nRaceBestSectorTimes[i2] != 0x7FFFFF) {
			    if(m_nPlayerSectorTimes[i2] != 0x7FFFFF) {
				if(m_nPlayerSectorTimes[i2] > m_nRaceBestSectorTimes[i2]) {
				    sp = m_OSD2_2;
				} else {
				    sp = m_OSD2_0;
				}
			    }
			} else {
			    if(m_nPlayerSectorTimes[i2] != 0x7FFFFF) {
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
		// The bar is clipped to the fraction speed/4096 of the sprite width. For example, a width
		// of 40 at speed 2048 shows 20 pixels.
		CSprite.SetClipWindow(0, 151, 0+((width * m_nMapSectionIndex_Speed)/4096), 162);
		CSprite.DrawSprite(0, 151, 4, m_OSD2_0);
		m_nDrawFlags &= ~2;
	    }

	    if ((m_nDrawFlags & 4) != 0) {
		CSprite.SetClipWindow(84, 151, 128, 162);
		CSprite.DrawSprite(84, 151, 0, m_OSD2_0); 
		// The gear bar fills in fifths of the sprite width, one per target gear.
		CSprite.SetClipWindow(84, 151, 84 + (m_nTargetGear*CSprite.GetSpriteWidth(0))/5, 162);
		CSprite.DrawSprite(84, 151, 0, m_OSD2_1); 
		m_nDrawFlags &= ~4;
	    }

	    if(m_xGoTimer != 0) {
		int i = g_Buffer.getFont().stringWidth(CText.ms_pGO);

		// Over the last frames of the countdown every HUD element is flagged for redraw, so the
		// panel repaints after the text boxes.
		if((m_xGoTimer - 2) <= 80) {
		    m_nDrawFlags |= 0x70FE;
		}

		// Above 80 the stage name is shown, and from 110 down "Ready" is added. Below that, 3, 2
		// and 1 each last 20 frames, followed by GO.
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

	    // Rendering stops while paused, so only the dialog is drawn on top of the last frame.
	    if(m_bRender) {
		m_bRender = false;
	    }               

	    DrawYesNoBox(CText.ms_pContinue, (90 - m_BackGround.m_nH) + 11, false);
	}

	if(m_bGameOver) {
	    // From 73 frames before the results appear, the HUD is flagged for redraw once more.
	    if((m_xEndTimer + 2) >= 75) {
		m_nDrawFlags |= 0x107E;
	    }

	    // Results are shown only after the car has stopped and the end timer has reached 75.
	    if(m_nMapSectionIndex_Speed == 0 && m_xEndTimer >= 75) {
		g_Buffer.setClip(0, 0, 120, 162);
		CSprite.SetSpriteData(m_OSDOffsets1);

		if(m_yGameMode == 0) {
		    int i = 1;
		    CSprite.SetClipWindow(0, 0, 120, 162);
		    // Draw box that Try Again text will appear in
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);

		    if(!m_bRetired) {
			// 0x7FFFFF means there is no earlier best lap, so the best and difference boxes are
			// skipped.
			if(m_nPreviousBestLapTime != 0x7FFFFF) {
			    int i2 = g_Buffer.getFont().stringWidth(CText.ms_pBestTime);

			    if(i2 < 60) {
				i2 = 60;
			    }

			    DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);
			    CenterText(i + 5, CText.ms_pBestTime);
			    DrawTime(34, i + 18, m_nPreviousBestLapTime, false);
			}

			i += 34;

			int i2 = g_Buffer.getFont().stringWidth(CText.ms_pCurrentTime);

			if(i2 < 60) {
			    i2 = 60;
			}

			DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);
			CenterText(i + 5, CText.ms_pCurrentTime);
			DrawTime(34, i + 18, m_nGameTimer, false);

			if(m_nPreviousBestLapTime != 0x7FFFFF) {
			    i += 34;

			    i2 = g_Buffer.getFont().stringWidth(CText.ms_pDifference);

			    if(i2 < 70) {
				i2 = 70;
			    }

			    DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);

			    CenterText(i + 5, CText.ms_pDifference);
			    DrawTime(28, i + 18, m_nGameTimer - m_nPreviousBestLapTime, true);		
			}
		    }
		} else if(m_yGameMode == 1) {
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);

		    if(!m_bRetired) {
			int i = 31;
			int i2 = g_Buffer.getFont().stringWidth(CText.ms_pYouRanked);
		    
			DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);
			CenterText(i + 5, CText.ms_pYouRanked);
			CenterText(i + 18, CText.ms_pHiScore_Positions[m_nPlayerPosition]);
		    }
		} else if(m_bRetired) {
		    DrawYesNoBox(CText.ms_pTryAgain, 102, false);
		} else {
		    // The third stage is the final one of the championship, and it passes true to the
		    // Proceed box.
		    if(m_nCStage != 3) {
			DrawYesNoBox(CText.ms_pProceed, 102, false);
		    } else {
			DrawYesNoBox(CText.ms_pProceed, 102, true);
		    }

		    int i = 31;
		    int i2 = g_Buffer.getFont().stringWidth(CText.ms_pStagePos);

		    if(i2 < 60) {
			i2 = 60;
		    }

		    DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);
		    CenterText(i + 5, CText.ms_pStagePos);
		    CenterText(i + 18, CText.ms_pHiScore_Positions[m_nPlayerPosition]);
		    i += 34;

		    // This must run before m_nOrder_Car[0] is read as the overall rally position.
		    CalcCurrentPos(m_nCStage);

		    i2 = g_Buffer.getFont().stringWidth(CText.ms_pRallyPos);

		    if(i2 < 60) {
			i2 = 60;
		    }

		    DrawBoxWithText(i, i2 + 10, 30, null, 0x00FFFFFF, false);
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
		    // This alternates between null and text every four frames so that the fastest-lap box
		    // flashes.
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pFastestLap) + 8, 24, (( m_nFrameCounter & 4) == 0) ? null : CText.ms_pFastestLap, 0x00B00000, false);
		    i += 35;
		}

		if((m_yGameMode == 2) && (m_nCStage == 3)) {
		    DrawBoxWithText(i, g_Buffer.getFont().stringWidth(CText.ms_pEOR) + 8, 24, CText.ms_pEOR, 0x00FFFFFF, false);	
		}
	    }
	}
    }

    protected final void CreateRaceTimes(int nStage)
    {
	if(m_yGameMode == 2) {
	    //Set player time
	    m_nLapTimes[nStage][0] = m_nGameTimer;
	    // Times are stored inverted so that a larger stat means a faster car. For example, 125000
	    // becomes 2147358647, which outranks 135000 at 2147348647. This holds whichever way
	    // SortCars orders the array.
	    m_nStats_Car[0] = 2147483647 - m_nGameTimer;

	    //Calculate cpu times
	    int i = 1;
    
	    while(i < 5) {
		// Computer car i reads column i-1 of its stage row, so a stage row needs at least four
		// columns. The fifth column of each row is never read here.
		m_nStats_Car[i] = 2147483647 - m_nChampLapTimes[nStage][i-1];
		i++;
	    }

	    SortCars(m_nStats_Car, m_nStats_CarPosition);
	}
    }

    public final void MainLoop()
    {
	int nOldState = -1;

	// The loop runs again whenever a handler changes the state, so a chain of transitions is
	// handled within one call. It stops when a pass leaves the state unchanged.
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

	    // This runs after a race. The front end is reset first, and a finished race then picks the
	    // results menu by game mode.
	    case 7:
		SetupFE(1);
		ResetFE();

		if(!m_bFinishedRace) {
		    break;
		}

		int i = 0;
		int i2 = 0;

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

		    m_nHorizontalItem = 7;

		    i = 0;

		    while(i < 3) {
			i2 = 0;

			while(i2 < 6) {
			    // The row for each stage is read at column block m_nHorizontalItem, which is 7,
			    // times 6 entries.
			    m_nDisplayNumbers[i][i2] = g_nHSValues[i][i2 + ( m_nHorizontalItem * 6 )];
			    m_pDisplayNames[i][i2] = createTimeString(m_nDisplayNumbers[i][i2]);
			    i2++;
			}

			i++;
		    }

		    m_NextMenu = FE_RecTable;
		    m_nFEDone = 9;
		    m_nNextFEState = 3;

		    break;

		case 2:
		    // The championship table appears only after the final stage, number 3.
		    if(!m_bFinishedRace || m_nCStage != 3) {
			break;
		    }

		    m_NextMenu = FE_TableMenu;
		    m_nFEDone = 21;
		    m_nNextFEState = 6;

		    break;
		}

	    // The last case falls through to here, which does nothing.
	    default:
	    }
	}
    }

    public final void Render()
    {
	// Only the power-on, front-end and in-game states draw anything. The other states leave the
	// buffer untouched.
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
