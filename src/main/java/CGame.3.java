public class CGame extends globals {
    /**
     * The current car number
     */
    short m_nCar;
    /**
     * Arrows for the rotation in the frontend
     */
    CSprite m_Arrows;
    /**
     * General sprite
     */
    CSprite m_OSD1;
    /* Times for each lap */
    int m_nLapTimes[][] = new int[3][5];
    /* These offsets are used to put car graphics in the correct place in the Spritebank */
    short m_CarSpriteOffsets[] = new short[512];
    short m_OSDOffsets1[] = new short[256];

    short _ARROWS_Data[] = {
        0, 0, 9, 5, 9, 0, 9, 5, 18, 0, 5, 9, 23, 0, 5, 9
    };
    /**
     * Current positions of all menuitems
     */
    int m_nXPosition[] = new int[17], m_nYPosition[] = new int[17], m_nYTarget[] = new int[17];
    /**
     * Display the loading bar?
     */
    boolean m_bDisplayLoadingBar;
    /**
     * Set once the loading bar has been drawn
     */
    boolean m_bLoadingBarDrawn;
    /**
     * Total amount to load
     */
    int m_nLoadAmount;
    /**
     * Front end ready to be drawn?
     */
    boolean m_bReady;
    /**
     * All files loaded?
     */
    boolean m_bLoaded;
    /**
     * Request a save
     */
    boolean m_bSaveHS;
    /**
     * Has the saving message been drawn?
     */
    boolean m_bSaveHSDrawn;
    /**
     * Determine what to draw in the front end
     */
    int m_nFEDone;
    /**
     * Current activeitem (main menu)
     */
    int m_nActiveItem;
    /**
     * Current item (instruction and hiscores and champs and code)
     */
    int m_nHorizontalItem, m_nHorizontalItem2;
    /**
     * Current state
     */
    int m_nFEState;
    /**
     * Current flash
     */
    int m_nMenuFlash;
    /**
     * Entered code digits, terminated by -1
     */
    int m_nCode[] = new int[32];
    /**
     * For flashing the cursor
     */
    int m_nBlink;
    /**
     * Are we trying the code?
     */
    int m_nTryingCode;
    /**
     * Current Grip value shown
     */
    int m_nCurrentGripVal;
    /**
     * Current Accel value shown
     */
    int m_nCurrentAccelVal;
    /**
     * Current Speed value shown
     */
    int m_nCurrentSpeedVal;
    /**
     * For defining new keys
     */
    String m_pStringKeys[] = {"9", "7", "*", "#"};
    int m_nKeyMarker = 0;
    /**
     * Name of player for highscore
     */
    char m_yPlayerName[] = {'S', 'I', 'M'};
    /**
     * The current and the next menu.
     */
    byte m_CurrentMenu[], m_NextMenu[];
    /**
     * Position and order of cars in current race, and the order in which the CPU comes in.
     */
    byte m_nCarPosition[] = new byte[5], m_nOrder_Car[] = new byte[5];
    /**
     * Car sprites.
     */
    CSprite m_Cars[] = new CSprite[6];
    /**
     * Names to display in the high score tables
     */
    String m_pDisplayNames[][] = {
        {"PIL", "MRK", "JON", "JUL", "WIL", "KEN"},
        {"PIL", "MRK", "JON", "JUL", "WIL", "KEN"},
        {"PIL", "MRK", "JON", "JUL", "WIL", "KEN"}
    };
    /**
     * The names of the CPU players
     */
    String m_pCPUNames[] = { "PIL", "MUC", "KEN", "JON", "SIM"};

    int m_nDisplayNumbers[][] = new int[3][6];
    /**
     * Short names of the championship tracks
     */
    String m_nCStatusTracks[] = {
        "FRA.", "SWE.", "MON.", "CYP.", "ARG.", "KEN.", "FIN.", "GBR."
    };
    /**
     * Status of the players in the championship
     */
    int m_nCStatusPos[] = new int[8];
    /**
     * Championship points
     */
    int m_nChampionShipPoints[] = new int[5];
    /**
     * Points to add to Championship points.
     */
    byte m_nAddPoints[] = {10, 6, 4, 3, 1};
    public static int ms_nAmount;

    /**
     * FRONT END
     */
    final void RenderFE() {
        int nSteps, nTemp, nTemp2, nTemp3, nFlash;
        int nLowerSpaceRemaining, nUpperSpaceRemaining;

        if (!m_bReady) {
            return;
        }

        // Positions in m_nXPosition and m_nYPosition are 16.16 fixed point, so every use shifts
        // right by 16 to get the pixel value; a raw value of 0x50000 draws at pixel 5.
        g_Buffer.setClip(0, 0, 120, 162);
        CSprite.SetClipWindow(0, 0, 120, 162);
        // Bit 1 of m_nFEDone is set once the bars have slid in. Bit 4 shows Back, bit 8 shows
        // Select, and bit 0x10 shows Next only when Select is not shown.
        if ((m_nFEDone & 1) != 0) {  /* Draw top and bottom bars? */
            g_Buffer.setColor(0x2b49);
            g_Buffer.fillRect(0, 0, 120, 162);
            g_Buffer.setFont(m_ProportionalBoldFont);
            g_Buffer.setColor(0xffffff);
            nSteps = m_ProportionalBoldFont.getHeight();

            if (m_bLoaded) {
                if ((m_nFEDone & 4) != 0) {
                    // The anchor 0x10 | 4 is TOP|LEFT, so subtracting the font height from 162
                    // puts the text on the bottom row of the screen.
                    g_Buffer.drawString(CText.ms_pBack, 0, 162 - nSteps, 0x10 | 4);
                }

                if ((m_nFEDone & 8) != 0) {
                    nTemp = m_ProportionalBoldFont.stringWidth(CText.ms_pSelect);
                    g_Buffer.drawString(CText.ms_pSelect, 120 - nTemp, 162 - nSteps, 0x10 | 4);
                } else if ((m_nFEDone & 0x10) != 0) {
                    nTemp = m_ProportionalBoldFont.stringWidth(CText.ms_pNext);
                    g_Buffer.drawString(CText.ms_pNext, 120 - nTemp, 162 - nSteps, 0x10 | 4);
                }
            } else {
                // The loading text sits 40 pixels above the bottom row, over the 122 pixel line
                // where the loading bar is drawn.
                CenterText(122 - nSteps, CText.ms_pLoading);
            }

            CSprite.SetSpriteData(m_OSDOffsets1);
            CSprite.DrawSprite(m_nXPosition[0] >> 16, m_nYPosition[0] >> 16, 31, m_OSD1);
            CSprite.DrawSprite(m_nXPosition[1] >> 16, m_nYPosition[1] >> 16, 21, m_OSD1);
        }

        /* Clip to the area between the top and bottom bars */
        nLowerSpaceRemaining = m_nYPosition[1] >> 16;
        // The top bar sprite is taken as 23 pixels tall, so content starts just below it. The
        // bottom bar's y position is where the content ends.
        nUpperSpaceRemaining = (m_nYPosition[0] >> 16) + 23;
        // The clip height is the gap between the two bars. If the bars overlap while they slide,
        // the height goes negative and nothing in the content area is drawn.
        g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
        CSprite.SetClipWindow(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining);

        if (m_bSaveHS) {
            CenterText(81, CText.ms_pSaving);
            m_bSaveHSDrawn = true;
        }

        /* Flash value rises and falls over one cycle */
        nFlash = m_nMenuFlash;
        // m_nMenuFlash runs from 0 to 191, and the upper half is folded back so nFlash climbs
        // 0..95 and then falls 96..1. For example a counter of 150 gives 42.
        if (nFlash >= 96) {
            nFlash = 192 - nFlash;
        }

        // The counter advances 5 per frame and wraps at 192, so one full rise and fall takes about
        // 39 frames.
        m_nMenuFlash += 5;
        m_nMenuFlash %= 192;

        switch (m_nFEState) {
            case 0:
                if (m_bDisplayLoadingBar) {
                    g_Buffer.setClip(0, 0, 120, 162);
                    // The bar's fill width is a percentage of the 100 pixel outline, so half
                    // loaded gives 50 pixels. m_nLoadAmount must be non-zero here or the division
                    // throws.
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
                        // Items are drawn from last to first, so earlier items are drawn later and
                        // end up on top where the boxes overlap. Item n uses position slot 2 + n,
                        // because slots 0 and 1 belong to the bars.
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
                    // The horizontal item picks the car being shown and also indexes m_CurrentMenu
                    // for the name box. It must be a valid index into m_Cars, the stat tables and
                    // m_CurrentMenu.
                    m_nCar = (short) m_nHorizontalItem;
                    CSprite.SetSpriteData(m_CarSpriteOffsets);
                    /* Draw the selected car */
                    if (m_nHorizontalItem == 2) {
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
                    // The widest of the three attribute labels sets where the bars start, plus 10
                    // pixels of padding, so all three bars line up.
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
                    // A stat value of 165 fills 100 pixels, but the outline is only 38 pixels
                    // wide, so any fill wider than the outline shows outside the box.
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
                    // The right arrow's x is the slide position scaled by 120/176, so it travels
                    // at a different rate than the left arrow while the screen slides in.
                    nTemp2 = (m_nXPosition[2] * 120) / 176;
                    CSprite.DrawSprite((m_nXPosition[2] >> 16) - 11 + 8, (m_nYPosition[2] >> 16) + 6, 2, m_Arrows);
                    CSprite.DrawSprite((nTemp2 >> 16) + 5 + 101, (m_nYPosition[2] >> 16) + 6, 3, m_Arrows);

                    /* Draw the car name box */
                    g_Buffer.setClip(0, nUpperSpaceRemaining, 120, nLowerSpaceRemaining - nUpperSpaceRemaining);
                    DrawFERect((m_nXPosition[2] >> 16) + 8, m_nYPosition[2] >> 16, 146, 25,
                        0x1a6fac, CText.ms_pFEText[m_CurrentMenu[m_nHorizontalItem]], 0xffbe21, nFlash + 210);
                    // Each shown stat moves half the remaining distance to the selected car's
                    // value every frame, so it eases toward the target. Because of the right
                    // shift, it can settle one unit away from the target rather than reaching it.
                    m_nCurrentGripVal += (m_yGrip[m_nCar] - m_nCurrentGripVal) >> 1;
                    m_nCurrentAccelVal += (m_yAccel[m_nCar] - m_nCurrentAccelVal) >> 1;
                    m_nCurrentSpeedVal += (m_ySpeed[m_nCar] - m_nCurrentSpeedVal) >> 1;
                }
                break;

            case 3:
                if ((m_nFEDone & 1) != 0) {
                    // nSteps here is reused as a row offset into g_HSNames, not as a font height.
                    nSteps = 6 * 1 + 1;
                    DrawFERect(m_nXPosition[2] >> 16, 10, 162, 25,
                        0x1a6fac, CText.ms_pFEText[32 + m_nHorizontalItem2], 0xffbe21, 256);

                    for (nTemp = 0; nTemp < 6; nTemp++) {
                        DrawFERect(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                            162, 20,
                            0x1a6fac, null, 0xffffff, 256);

                        // Row text appears only once a row is within 10000 fixed point units
                        // (about 0.15 pixel) of its target, so it shows up after the row has
                        // settled.
                        if (m_nYTarget[2 + nTemp] < m_nYPosition[2 + nTemp] + (10000)) {
                            drawJustifiedText(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                                20, CText.ms_pHiScore_Positions[nTemp], 3, 0xffffff);

                            // A value of 0x7fffff marks an empty score slot, and its name and time
                            // columns are left blank.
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

                            // A car position of 0 is the player and shows the entered initials.
                            // Any other value indexes m_pCPUNames, so it must be 1 to 4.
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

                    // Only tracks with a non-zero finishing position get a row. nTemp2 packs those
                    // rows together, so a skipped track leaves no gap.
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
                    b = m_nOrder_Car[0];
                    // The player's race time is the sum of lap 0 from each of the three rows of
                    // m_nLapTimes.
                    nTemp = m_nLapTimes[0][0] + m_nLapTimes[1][0] + m_nLapTimes[2][0];

                    DrawFERect(m_nXPosition[2] >> 16, 10 + 45, 162, 25,
                        0x1a6fac, CText.ms_pFETracks[7], 0xffbe21, 256);

                    DrawFERect(m_nXPosition[2 + 1 + 0] >> 16, m_nYPosition[2 + 1 + 0] >> 16,
                        162, 20,
                        0x1a6fac, null, 0xffffff, 256);

                    // The settle test uses row 2 + b, where b is the player's finishing place,
                    // while the text is drawn on row 3.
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
                    // The points are recalculated every frame while this screen is shown.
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

                    // Boxes 1 to 3 hold the three initials, one character each. The highlighted
                    // box is m_nHorizontalItem + 1 because box 0 is the title.
                    for (nTemp = 1; nTemp < 4; nTemp++) {
                        DrawFERect(m_nXPosition[2 + nTemp] >> 16, m_nYPosition[2 + nTemp] >> 16,
                            40, 30,
                            0x1a6fac, m_yPlayerName, nTemp - 1, 1, (nTemp - 1 == m_nHorizontalItem) ? 0xffbe21 : 0xffffff,
                            (nTemp - 1 == m_nHorizontalItem) ? (nFlash + 210) : 256);
                    }

                    /* Draw the arrows, to scroll this character */
                    CSprite.SetSpriteData(_ARROWS_Data);
                    nTemp2 = (m_nXPosition[2 + 3] * 120) / 176;
                    CSprite.DrawSprite(((m_nXPosition[2 + 1] >> 16) - 11), ((m_nYPosition[2 + 1] >> 16) + 8), 2, m_Arrows);
                    CSprite.DrawSprite(((nTemp2 >> 16) + 27), ((m_nYPosition[2 + 1] >> 16) + 8), 3, m_Arrows);
                    // The up and down arrows follow the currently selected initial box.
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
                        // The key column is fixed at x 140, so it does not slide in with the
                        // labels. m_nKeyMarker picks the key that is being redefined.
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
                    // A m_nTryingCode of 1 shows the good message in green and 2 shows the bad
                    // message in red. Any other value shows no message, with black text.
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
                    // The digits entered so far, up to the -1 terminator, are measured so the row
                    // of code sprites can be centred on the 120 pixel screen. Without a -1 the
                    // loop would read past the 32 entries.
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
                            // While the code is being entered, the cursor blinks every 4 frames,
                            // shown for 4 frames and hidden for 4.
                            if ((m_nBlink & 4) != 0) {
                                g_Buffer.setClip(0, 0, 120, 162);
                                g_Buffer.setColor(0xFFFFFF);
                                g_Buffer.drawChar('_', nTemp3, 5 + (m_nYPosition[2 + 1] >> 16), 0x10 | 4);
                            }
                        }
                    } else if (m_nBlink > 40) {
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

                    // The code shown comes from GenerateCode and is recomputed every frame.
                    CenterText(34 + (m_nYPosition[3] >> 16), Integer.toString(GenerateCode()));
                }
                break;
            case 19:
                if (m_CurrentMenu != null) {
                    DrawFERect(m_nXPosition[2] >> 16, m_nYPosition[2] >> 16, 162, 25,
                        0x1a6fac, CText.ms_pAreYouSure, 0xffbe21, 256);

                    // The Are You Sure title takes slot 2, so the choices start at slot 3. The
                    // choices are drawn in reverse order so that earlier ones end up on top.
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

}
