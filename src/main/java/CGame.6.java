public class CGame extends globals {
    short      m_xSuspensionHealth;
    short      m_xTyreHealth;
    short      m_xBodyHealth;
    short      m_xSteeringHealth;
    short      m_xGoTimer;
    int        m_nGameTimer;
    int        m_nCrash;
    int        m_nCrashType;
    int        m_nActiveCar;
    int        m_nCarSplitFlags;
    int        m_nCurrentSector;
    boolean    m_bGameOver;
    boolean    m_bRetired;
    int        m_nCornerID;
    int        m_nCornerTarget;
    CSprite    m_OSD1;
    int        m_nLastSplitTime;
    int[]      m_nPlayerSectorTimes        = new int[5];
    int        m_nSplitDisplayTimer;
    static final short[] m_CornersSpeed = {255, 220, 190, 180, 170, 220, 190, 180, 170};
    public int m_nDrawFlags;
    int[]      m_nTrack_Car  = new int[5];
    int[]      m_nSpeed_Car  = new int[5];
    short[]  m_nX_Car      = new short[5];
    public int m_nMapSection;
    public int m_nMapSectionIndex;
    public int m_nMapSectionIndex_Speed;
    public int m_nMapIndex;
    public int m_nCornerDist;
    public int m_nMapXOffset;
    static final byte[] m_Corners = { 
        0x00, 10, 20, 30, 60, -10, -20, -30, -60
    }; 

    byte[] m_CarEngines = new byte[256];
    byte[] m_OSDTime = new byte[6];
    
    public final void ProcessObjects()
    {
        int nCornerDist;  // local variable
        
        // --- Check for End-of-Game Condition based on car health ---
        if (m_xSuspensionHealth >= 20 && m_xTyreHealth >= 20 && m_xBodyHealth >= 20 && m_xSteeringHealth >= 20 && !m_bGameOver)
        {
            m_bRetired = true;
            m_bGameOver = true;
        }
        
        // Save current track index
        nCornerDist = m_nMapIndex;
        
        // --- Update Track Progress (using a multiplication by 2) ---
        m_nMapSectionIndex += m_nMapSectionIndex_Speed * 2;
        // Both counters advance by twice the speed, so the section index and the overall map index
        // stay in step.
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
            if (newCornerID != m_nCornerID)
            {
                m_nCornerID = newCornerID;
                // The corner target and start distance change only when the corner type differs,
                // so a run of equal corners keeps its original start point.
                m_nCornerTarget = m_Corners[m_nCornerID];
                m_nCornerDist = m_nMapIndex;
            }
            // Load the object byte of the new section from m_Objects
            Objects = (byte)(m_Objects[m_nMapSection + 2]);
        }
        
        // The player's opponent-relative position runs 5 units (5 * 256) ahead of the map index.
        m_nTrack_Car[0] = m_nMapIndex + 5 * 256; // Player car's track position
        
        // --- Check for Split Point ---
        if ((m_Misc[m_nMapSection] & 0x08) != 0)
        {
            // Bit 0x01 latches while the car stays on flagged sections, so each split point
            // records one sector time. The latch is cleared on the first unflagged section.
            if ((m_nCarSplitFlags & 0x01) == 0)
            {
                m_nCarSplitFlags |= 0x01;
                m_nDrawFlags |= 0x4000 | 0x8000;
                
                // The post-increment stores into slots 0..4. The fifth split finishes the race,
                // which keeps the index within the five-entry array.
                m_nPlayerSectorTimes[m_nCurrentSector++] = m_nGameTimer - m_nLastSplitTime;
                m_nLastSplitTime = m_nGameTimer;
                
                if (m_nCurrentSector == 5)
                {
                        FinishedRace();
                }
                // The split time stays on screen for 30 frames.
                m_nSplitDisplayTimer = 0x1E;
            }
        }
        else
        {
            m_nCarSplitFlags &= ~0x01;
        }
        
        short oldX = m_nX_Car[0];
        // The player's lateral position is scaled from road offset to a 0..255-style range. With
        // an offset of 0 the result is (65 << 8) / 130 = 128, the road centre.
        m_nX_Car[0] = (short)((((130 / 2) - (m_nMapXOffset >> 8)) << 8) / (130));

        // --- Collision Detection Section ---
        if (Objects != 0 && !m_bGameOver && m_nCrashType == 0 && m_nMapSectionIndex_Speed > 256)
        {
            // carXMin - 15 and carXMax - 15 both equal 17, so a hit needs the old X within 17 of
            // the object's offset on either side.
            int carXMin = 32, carXMax = 32;
            int leftObject = (Objects & 0xF0) >> 4;
            int rightObject = Objects & 0x0F;
            
            // Outside game mode 2, objects 10, 11 and 13 are ignored on both sides
            final int OBJ_GRASS = 10;
            final int OBJ_GRASS_TREE = 11;
            final int OBJ_GRASS_HILL = 13;
            if (m_yGameMode != 2)
            {
                if (rightObject == OBJ_GRASS || rightObject == OBJ_GRASS_TREE || rightObject == OBJ_GRASS_HILL
                    || rightObject == OBJ_GRASS_TREE || rightObject == OBJ_GRASS_HILL)
                    rightObject = 0;
                if (leftObject == OBJ_GRASS || leftObject == OBJ_GRASS_TREE || leftObject == OBJ_GRASS_HILL
                    || leftObject == OBJ_GRASS_TREE || leftObject == OBJ_GRASS_HILL)
                    leftObject = 0;
            }
            
            // Check collision with the left object (use object offsets from collision table)
            if (leftObject != 0)
            {
                nCornerDist = m_ObjectOffsets[leftObject - 1];
                // Objects 9, 10, 11 and 13 are soft obstacles. They wear the tyres and halve
                // speeds above 128 instead of causing a crash.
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
                        // Crash severity follows speed. Below 2048 it is a light crash, below 3277
                        // a medium one, and above that it is heavy, with double body damage.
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
                        // This assigns rather than ORs, so any draw flags set earlier this frame
                        // are replaced.
                        m_nDrawFlags = 0x40 | 0x20;
                    }
                }
            }
            
            // Check collision with the right object
            if (rightObject != 0)
            {
                // Right-side offsets start at entry 13 (0x0D) of the offset table, after the
                // left-side ones.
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
            // An opponent is handled while it is no more than 600 units (-153600 in 8.8) behind
            // the player. Otherwise processing moves on to the next car slot.
            if ((m_nTrack_Car[m_nActiveCar] - m_nTrack_Car[0] >= (-256 * 600)) && (m_nActiveCar != 0))
            {
                // Positions of 10000000 or more mark an opponent that has not been placed yet. Car
                // 1 starts stationary 140 to 230 units ahead. Later cars start 280 to 460 units
                // ahead with a preset speed.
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
                        // The starting speed falls by 7% per slot below 5. For car 2 that is 4096
                        // * 79 / 100 = 3235.
                        m_nSpeed_Car[m_nActiveCar] = (4096 * (100 - ((5 - m_nActiveCar) * 7))) / 100;
                    }
                }
                
                if (m_nTrack_Car[m_nActiveCar] < 10000000 && m_xGoTimer <= 0)
                {
                    int trackSegmentIndex = (m_nTrack_Car[m_nActiveCar] >> 8) / 40;
                    // The corner lookup reads 5 sections ahead of the opponent, and the table
                    // limit here is 512. Past that limit, setting the active car to 5 stops all
                    // opponent processing.
                    if (trackSegmentIndex + 5 >= 512)
                    {
                        m_nActiveCar = 5;
                    }
                    else
                    {
                        int newCornerID = m_Hills_AND_Corners[trackSegmentIndex + 5] & 0x0F;
                        // The corner speed is rescaled from 0..255 to the 4096 speed scale. For
                        // example 190 becomes 190 * 16 = 3040.
                        int oppCornerSpeed = m_CornersSpeed[newCornerID];
                        oppCornerSpeed *= 4096;
                        oppCornerSpeed /= 256;
                        if (m_nSpeed_Car[m_nActiveCar] > oppCornerSpeed)
                        {
                            m_nSpeed_Car[m_nActiveCar] -= 90;
                        }
                        else
                        {
                            // The engine table index is speed / 16, so it stays inside the
                            // 256-entry table only while speed is below 4096.
                            int engineIndex = (m_nSpeed_Car[m_nActiveCar] << 8) / 4096;
                            int carSpeedIncrement = m_CarEngines[engineIndex] & 0xFF;
                            m_nSpeed_Car[m_nActiveCar] += carSpeedIncrement;
                        }
                        
                        // Lower slots move more slowly. Car 4 covers 236/320 of its speed per
                        // frame, and car 1 covers 176/320.
                        int carForwardSpeed = ((256 - ((5 - m_nActiveCar) * 20)) * m_nSpeed_Car[m_nActiveCar]) / 320;
                        m_nTrack_Car[m_nActiveCar] += carForwardSpeed;
                        
                        // --- Collision detection between player car and opponent car ---
                        final int OPP_CAR_WIDTH = 35;
                        nCornerDist = m_nTrack_Car[0];
                        if (m_nCrashType == 0)
                        {
                            // An opponent collides when it is 0 to 20 units ahead of the player
                            // and within 35 laterally of the player's old X.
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
                    // A new opponent takes one of four lanes, at X = 64, 96, 128 or 160.
                    int s = (randi() % 4) * (130 / 4);
                    m_nX_Car[m_nActiveCar] = (short)(s + 64);
                }
            }
        }
    }
    
    // --- Time Display: minutes, seconds and tenths, with an optional sign ---
    final void DrawTime(int x, int y, int n, boolean bSign) {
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
                // When bSign is set, sprite 16 marks negative and sprite 23 marks non-negative.
                // The digits then shift 10 pixels right.
                CSprite.DrawSprite(x, y + 4, 16, m_OSD1);
            } else {
                CSprite.DrawSprite(x, y + 2, 23, m_OSD1);
            }
            x += 10;
        }
        // Sprite 20 is the separator, drawn after the minutes and after the seconds.
        CSprite.DrawSprite((((x + 16) + 1) + 0), y + 1, 20, m_OSD1);
        CSprite.DrawSprite((((x + 32) + 5) + 1) + 0, y + 1, 20, m_OSD1);
        CSprite.DrawSprite(x, y, (0 + nOSDMinTens), m_OSD1);
        CSprite.DrawSprite(x + 8, y, (0 + nOSDMinOnes), m_OSD1);
        CSprite.DrawSprite(x + 16 + 5, y, (0 + nOSDSecTens), m_OSD1);
        CSprite.DrawSprite(x + 24 + 5, y, (0 + nOSDSecOnes), m_OSD1);
        CSprite.DrawSprite(x + 32 + 10, y, (0 + nOSDHundredths), m_OSD1);
    }

    final void RenderTime(boolean bOSD, boolean bFreeze, int nTime) {
        int nOSDMinTens;
        int nOSDMinOnes;
        int nOSDSecTens;
        int nOSDSecOnes;
        int nOSDHundredths;
        int y = 10;
        // The OSD path redraws everything through DrawTime. The other path redraws only digits
        // that changed since the last call.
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
                // Flag 0x2000 forces a full refresh. It draws the separators once and sets every
                // cached digit to -1, so each comparison below fails and every digit is redrawn.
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
                    // The digit's cell is cleared to the background colour before drawing, because
                    // the buffer is not cleared between calls.
                    globals.g_Buffer.fillRect(65, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65, y, (0 + nOSDMinTens), m_OSD1);
                    // The cache holds the digit last drawn in each cell. Slot 5 of m_OSDTime is
                    // only ever reset, never compared.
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
                    // 65 + 8 + 5 + 8 = 86, which equals the digit's x of 65 + 16 + 5, so the
                    // cleared cell matches the drawn one.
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
                    // 65 + 8 + 5 + 8 + 8 + 13 = 107, which equals 65 + 32 + 10, the tenths digit
                    // position.
                    globals.g_Buffer.fillRect(65 + 8 + 5 + 8 + 8 + 13, y, 8 + 1, 10 + 1);
                    CSprite.DrawSprite(65 + 32 + 10, y, (0 + nOSDHundredths), m_OSD1);
                    m_OSDTime[4] = (byte) nOSDHundredths;
                }
            }
        }
    }
}
