import javax.microedition.lcdui.Graphics;

public class CGame extends globals {
    public int m_nMapSectionIndex_Speed;
    public int m_nMapIndex;
    public int m_nMapSection;

    byte[] m_CarEngines = new byte[256];

    short m_xSuspensionHealth;
    short m_xTyreHealth;
    short m_xSteeringHealth;

    short m_xOffRoadTime;
    short m_xGoTimer;
    short m_xEndTimer;

    int m_nWorldHeight;

    short m_nCar;
    int m_nStage;
    int m_nCStage;

    int m_nFrameCounter;
    int m_nGameTimer;

    int m_nCrash;
    int m_nCrashType;

    boolean m_bRender;
    boolean m_bGameOver;
    boolean m_bRetired;
    boolean m_bPaused;

    CSprite m_BackGround;

    CSprite m_OSD2_0;
    CSprite m_OSD2_1;
    CSprite m_OSD2_2;

    int m_nCarDir;
    int m_nSteerTarget;
    int m_nCurrentCorner;

    byte[] m_yIconStack_FIFO = new byte[4];
    CSprite[] m_SpriteIconStack_FIFO = new CSprite[4];
    int m_nIconStack_FIFO_Head;

    public final void ProcessGameLoop() {
        m_nFrameCounter++;
        if (m_bGameOver && !m_bPaused) {
            // The end timer is read before it is incremented, so input is ignored until the frame
            // after it passes 80.
            boolean endDelayOver = m_xEndTimer > 80;
            m_xEndTimer += 2;
            m_nTargetSpeed = 0;
            if (endDelayOver) {
                // Bits 1|4 choose item 0 and 2|8 choose item 1. Bit 0x40 confirms the choice.
                if ((globals.g_nJoystick & 5) != 0)
                    m_nActiveItem = 0;
                if ((globals.g_nJoystick & 0xa) != 0)
                    m_nActiveItem = 1;
                if ((globals.g_nJoystick & 0x40) != 0) {
                    if (m_nActiveItem == 0) {
                        // Advance to the next stage when a stage race was finished
                        if (globals.m_yGameMode == 2 && m_bRetired == false) {
                            // After the last stage (m_nCStage 3) the game state moves to 7 instead
                            // of starting another stage. The state check below then skips
                            // ResetGameData.
                            if (m_nCStage < 3) {
                                m_nStage++;
                            } else {
                                globals.g_nGameState = 7;
                            }
                        }
                        if (globals.g_nGameState != 7) {
                            ResetGameData();
                        }
                    } else {
                        globals.g_nGameState = 7;
                    }
                }
                // This maps the map offset to a car x position. An offset of 0 gives (65*256)/130
                // = 128, the road centre.
                int carX = (65 - (m_nMapXOffset >> 8) << 8) / 130;
                m_nX_Car[0] = (short) carX;
                globals.g_nJoystick = 0;
            } else {
                m_nTargetSpeed = 0;
                globals.g_nJoystick = 0;
            }
            // This clears the direction bits so they do not reach the steering code later in the
            // same frame.
            globals.g_nJoystick &= ~0xf;
        }
        if (!m_bPaused) {
            if (m_xGoTimer > 0) {
                m_xGoTimer -= 2;
                if (m_xGoTimer <= 0) {
                    m_xGoTimer = 0;
                    m_nDrawFlags |= 0x40000;
                }
            }
            // The race timer starts counting while the countdown is still below 20, and it stops
            // once the game is over.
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
                    m_nMapSectionIndex_Speed = 0;
                    m_nSteerTarget = 0;
                    m_nSteer = 0;
                    m_nCrashType = 0;
                } else if (m_nCrashType == 2) {
                    // Crash types 2 and 4 play m_nCarsDist1 from index 16, and type 3 plays it
                    // from index 7. Each plays until the end of the table, then the direction
                    // resets to 3. Type 4 skips every other frame and does not zero the speed.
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
                // Speed is fixed-point, 4096 per 256 index steps, so this maps it to a 0..255
                // index into m_CarEngines and m_Gears. For example, a speed of 2048 gives index
                // 128.
                int speedIndex = m_nMapSectionIndex_Speed * 256 / 4096;
                // m_Gears holds a low and high speed-index pair per gear, so gear g reads entries
                // 2g and 2g+1. The gear moves by one step per frame only.
                int gearIndex = m_nGear << 1;
                if (m_Gears[gearIndex] > speedIndex) {
                    m_nGear--;
                } else if (m_Gears[gearIndex + 1] < speedIndex) {
                    m_nGear++;
                }
                if (m_nTargetSpeed > m_nMapSectionIndex_Speed) {
                    // The mask reads the engine byte as unsigned 0..255. A zero entry leaves accel
                    // at zero, so the car cannot gain speed at that index.
                    int accel = m_CarEngines[speedIndex] & 0xff;
                    if (accel > 0) {
                        // The car's accel stat subtracts up to 8 per 64 units. The clamp to 1
                        // below keeps a positive engine entry from stalling the car.
                        accel -= globals.m_yAccel[m_nCar] * 8 / 64;
                        if (accel <= 0) {
                            accel = 1;
                        }
                    }
                    m_nMapSectionIndex_Speed += accel * 2;
                    if (m_nMapSectionIndex_Speed > m_nTargetSpeed) {
                        m_nMapSectionIndex_Speed = m_nTargetSpeed;
                    }
                    // Multiplying and dividing by 255 leaves the stat unchanged. The shift by 8
                    // puts it on the same scale as the speed, so a stat of 10 caps the speed at
                    // 2560.
                    int topSpeed = globals.m_ySpeed[m_nCar] * 255 / 255;
                    if (m_nMapSectionIndex_Speed > topSpeed << 8) {
                        m_nMapSectionIndex_Speed = topSpeed << 8;
                    }
                    m_nDrawFlags |= 2;
                }
                // Braking is a fixed step per frame, twice as fast once the game is over. The
                // clamp below stops the speed from passing the target.
                if (m_nTargetSpeed < m_nMapSectionIndex_Speed) {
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
                    if ((globals.g_nJoystick & 4) != 0) {
                        // Steering directions run 0..6, with 3 as straight ahead. The direction
                        // moves one step per frame while the key is held.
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
                    // Only car positions 0..256 count as on the road. Outside that range the
                    // target speed is capped at 768 and the car takes wear.
                    if (m_nX_Car[0] >= 0 && m_nX_Car[0] <= 256) {
                        // The target speed is the high bound of the target gear, turned from a
                        // 0..255 index back into speed units. For example, 128 becomes 2048.
                        m_nTargetSpeed = m_Gears[(m_nTargetGear << 1) + 1];
                        m_nTargetSpeed &= 0xff;
                        m_nTargetSpeed *= 4096;
                        m_nTargetSpeed /= 256;
                    } else {
                        // Off the road: slow down and wear the car
                        if (m_nMapSectionIndex_Speed >= 512) {
                            // Off-road time builds up only above speed 512. Every 2000 time units
                            // it adds wear, and the health counters are clamped at 20.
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
                        if (m_nTargetSpeed > 768) {
                            m_nTargetSpeed = 768;
                        }
                    }
                    // Look ahead on the map for the next corner and queue its icon
                    int lookAhead = m_nMapSectionIndex_Speed >> 8 >> 2;
                    lookAhead += 2;
                    // The low nibble indexes m_Corners. Only indexes 0..8 exist there.
                    int cornerIndex = globals.m_Hills_AND_Corners[m_nMapSection + lookAhead] & 0xf;
                    byte corner = m_Corners[cornerIndex];
                    CSprite sprite = null;
                    // An icon is queued only when the corner value changes. Repeated sections with
                    // the same corner do not push duplicate icons.
                    if (corner != m_nCurrentCorner) {
                        m_nCurrentCorner = corner;
                        int icon = -1;
                        // Negative corners use icon 3 and positive ones use icon 2. The sharper
                        // the corner, the lower-numbered OSD2 sprite it picks. A corner of 0
                        // queues nothing.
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
                            // This is a four-slot ring buffer. The head wraps with modulo 4, so
                            // the fifth icon overwrites the oldest one.
                            m_yIconStack_FIFO[m_nIconStack_FIFO_Head] = (byte) icon;
                            m_SpriteIconStack_FIFO[m_nIconStack_FIFO_Head] = sprite;
                            m_nIconStack_FIFO_Head++;
                            m_nIconStack_FIFO_Head %= 4;
                        }
                    }
                }
                if (m_nMapSectionIndex_Speed != 0) {
                    // The steering input is scaled by (4096 - speed)/4096 and then added to
                    // itself. At speed 0 it counts twice, and at 4096 it counts once.
                    int steer = m_nSteerTarget * (4096 - m_nMapSectionIndex_Speed) / 4096 + m_nSteerTarget;
                    // Grip is added in the direction of the turn. A car with grip 64 adds 0, and
                    // one with grip 0 adds 8.
                    int grip = 8 - globals.m_yGrip[m_nCar] * 8 / 64;
                    int target;
                    if (steer > 0) {
                        target = steer + grip;
                    } else {
                        target = steer - grip;
                    }
                    // The steer closes a quarter of the gap to the target each step. With the uber
                    // car flag set, that step grows by half.
                    int delta = target - m_nSteer >> 2;
                    if (m_bUsingUberCar) {
                        delta += delta >> 1;
                    }
                    // The steering step shrinks as speed rises and reaches 0 at speed 4096. Speeds
                    // above 4096 reverse its sign.
                    int step = delta * (4096 - m_nMapSectionIndex_Speed) / 4096 * 2;
                    m_nSteer += step;
                }
            }
            // During the start countdown the speed is held at 0, so the car cannot move before the
            // go signal.
            if (m_xGoTimer > 20) {
                m_nMapSectionIndex_Speed = 0;
            }
            // Blend towards the new corner amount over the corner distance
            if (m_nCornerTarget != m_nCornerAmount) {
                // The blend covers 25600 map units before m_nCornerDist. progress runs 0..256, so
                // m_nCurrentCornerAmount ends at m_nCornerTarget << 8, which matches the snap when
                // remaining <= 0.
                int remaining = m_nCornerDist - m_nMapIndex + 25600;
                if (remaining <= 0) {
                    m_nCurrentCornerAmount = m_nCornerTarget << 8;
                    m_nCornerAmount = m_nCornerTarget;
                } else {
                    int progress = (25600 - remaining) / 100;
                    m_nCurrentCornerAmount = (m_nCornerAmount << 8) + (m_nCornerTarget - m_nCornerAmount) * progress;
                }
            }
            // The horizon speed moves half way toward the current corner amount each frame.
            m_nHorizonX_Speed += (m_nCurrentCornerAmount - m_nHorizonX_Speed) / 2;
            int speed = m_nMapSectionIndex_Speed >> 4;
            int horizonStep = m_nHorizonX_Speed * speed >> 8;
            m_nHorizonX += horizonStep;
            m_nMapXOffset -= m_nSteer * speed >> 8;
            m_nMapXOffset -= horizonStep >> 2;
            // The map offset is clamped to the -128..128 range in its integer part, which keeps
            // the car position derived from it bounded.
            if (m_nMapXOffset >> 8 >= 128) {
                m_nMapXOffset = 32768;
            }
            if (m_nMapXOffset >> 8 <= -128) {
                m_nMapXOffset = -32768;
            }
            ProcessObjects();
            // The crash animation and the steering both leave their result in m_nCarDir. It is
            // copied into the player's slot every unpaused frame.
            m_nDir_Car[0] = (byte) m_nCarDir;
            return;
        }
        // Pause menu
        if ((globals.g_nJoystick & 5) != 0)
            m_nActiveItem = 0;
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
        // This updates the car's x from the map offset while paused as well, so the car stays in
        // place.
        int carX = (65 - (m_nMapXOffset >> 8) << 8) / 130;
        m_nX_Car[0] = (short) carX;
        globals.g_nJoystick = 0;
    }

    final void DrawStrip(int yPos, CSprite sprite, int stripIndexShiftFactor) {
        int displacement = (m_nHorizonX >> stripIndexShiftFactor);
        int localDisplacement = sprite.m_nW;
        // The double modulo keeps the offset in 0..width-1 even when m_nHorizonX is negative. Two
        // copies are then drawn side by side so the strip fills the gap.
        localDisplacement = (displacement % localDisplacement + localDisplacement) % localDisplacement;
        sprite.Draw(localDisplacement - sprite.m_nW, yPos, true);
        sprite.Draw(localDisplacement, yPos, true);
    }

    public final void RenderBackGround() {
        g_Buffer.setClip(0, 0, 120, 151);
        // Draw the scrolling background
        DrawStrip(100 - (m_nWorldHeight >> 8) - m_BackGround.m_nH, m_BackGround, 9);
    }

    /**
     * Boxes are centred on x = 60, half of the 120-wide clip. A solid fill is drawn one pixel
     * larger on each axis and draws no text.
     */
    protected final void DrawBoxWithText(int anIntDown_Y, int anIntHorizontal, int aVertical, String textToWrite, int textColour, boolean fillsolid) {
        g_Buffer.setClip(0, 0, 120, 160 + 2);
        if (fillsolid) {
            g_Buffer.setColor(0xe3eff3);
            g_Buffer.fillRect((120 >> 1) - (anIntHorizontal >> 1), anIntDown_Y, anIntHorizontal + 1, aVertical + 1);
        } else {
            g_Buffer.setColor(0x000000);
            g_Buffer.fillRect((120 >> 1) - (anIntHorizontal >> 1), anIntDown_Y, anIntHorizontal, aVertical);
            g_Buffer.setColor(0xffffff);
            g_Buffer.drawRect((120 >> 1) - (anIntHorizontal >> 1), anIntDown_Y, anIntHorizontal, aVertical);
            if (textToWrite != null) {
                g_Buffer.setColor(textColour);
                drawJustifiedText(120 >> 1, anIntDown_Y, aVertical, textToWrite, 1, textColour);
            }
        }
    }

    protected final void DrawYesNoBox(String message, int boxPosition, boolean onlyOk) {
        g_Buffer.setClip(0, 0, 120, 160 + 2);
        int nDrawX = 0;
        DrawFERect(12, boxPosition + 5, 150, 53, 1732524, "", 16777215, 0x100);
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
        // The selected item is drawn in the highlight colour and the other in white.
        g_Buffer.setColor((m_nActiveItem == 0 ? 16760353 : 16777215));
        g_Buffer.drawString(CText.ms_pYes, nDrawX, boxPosition, Graphics.TOP | Graphics.LEFT);
        if (onlyOk == false) {
            g_Buffer.setColor(16777215);
            g_Buffer.drawString(" / ", nDrawX + yWidth, boxPosition, Graphics.TOP | Graphics.LEFT);
            g_Buffer.setColor((m_nActiveItem == 1 ? 16760353 : 16777215));
            g_Buffer.drawString(CText.ms_pNo, nDrawX + yWidth + spaceWidth, boxPosition, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Gears
    short[] m_Gears;
    int m_nGear;
    protected final static byte[] m_nCarsDist1 = {3, 2, 1, 4, 6, 7, 8, 4, 2, 36, 35, 34, 33, 32, 7, 4, 2, 36, 35, 34, 33, 32, 8, 8, 7, 6, 6, 5, 5, 4};
    byte[] m_nDir_Car = new byte[5];
    short[] m_nX_Car = new short[5];

    int m_nSteer;
    int m_nTargetGear;
    int m_nTargetSpeed;

    int m_nHorizonX_Speed = 0;
    int m_nHorizonX = 0;
    public int m_nCornerAmount;
    public int m_nCurrentCornerAmount;
    public int m_nCornerDist;
    int m_nCornerTarget;
    public int m_nMapXOffset;

    // Draw flags
    public int m_nDrawFlags;

    final static byte[] m_Corners = 
    {
        0,
        10,
        20,
        30,
        60,
        -10,
        -20,
        -30,
        -60
    };

    boolean m_bUsingUberCar;
    int m_nActiveItem;
}
