/*
 * Shared static game state, per-track data buffers, sprite lookup tables and front-end drawing
 * helpers sit together in one class, with instance methods that read those statics directly.
 * InitMap fills the three track slots and the sprite page that ProcessSprite later draws from,
 * using the head of the object list arrays to pick one entry. The record-store wrappers catch
 * every exception and report failure as null or false. The DB_ methods pack and unpack values in a
 * byte array through the shared static cursor ms_nOffs, so a read sequence must reset it and then
 * follow the same order and types as the writes. The front-end rectangle methods scale caller
 * coordinates into a smaller drawing area before drawing to g_Buffer.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class globals {
    public static int g_nKey;
    public static int g_nJoystick;
    public static VRally g_Core;
    public static CDevice g_Device;
    public static CGame g_Game;
    public static Graphics g_Buffer;

    /**
     * Three tables; each names row is three times the length of a values row (144 chars against 48
     * ints).
     */
    public static int[][] g_nHSValues = new int[3][16 * 3];
    public static char[][] g_HSNames = new char[3][16 * 3 * 3];
    public static int g_Runner;

    /**
     * An interrupt is swallowed, so the call can return before the full amount of milliseconds has
     * passed.
     */
    public static void Sleep(int amount) {
        try {
            Thread.sleep(amount);
        } catch (java.lang.InterruptedException ie) {
        }
    }
    /**
     * Static, so every instance calling randi advances the same seed; it starts at 0 unless set
     * elsewhere.
     */
    static long m_nSeed;

    // 48-bit linear congruential generator, returns the upper 16 bits
    public int randi() {
        // Starting from seed 0 the new seed is 11, and 11 >>> 32 gives 0; the shift keeps the top
        // 16 of the 48 masked bits, so results lie in 0..65535.
        m_nSeed = ((m_nSeed * 25214903917L) + 11L) & 0xFFFFFFFFFFFFL;
        int x = (int) (m_nSeed >>> 32);
        return x;
    }

    public static int g_nKeyStates;
    public static int g_nKeyNumber;
    public static int g_nSound = 1;
    public static long time;
    public static int g_nRealFrameTime;
    public static Runtime g_RunTime;
    public static byte[] g_Options = {0, 0, 0};
    int m_nLevel;
    int m_nLockedLevel = 0;
    long m_nMasterSeed = 0x346D;
    int m_nGameState;
    int m_nSubGameState;
    protected int m_nKeyRepeatTimer;
    protected int m_nKeyInitialDelayTimer;
    public static boolean g_bUseResource;
    public static CCanvas g_Main;

    /**
     * Stores the core object and runtime handle, and resets the time counter to 0.
     */
    public static void init(VRally o) {
        g_Core = o;
        g_RunTime = Runtime.getRuntime();
        g_bUseResource = true;
        time = 0;
    }

    public static void initGame(CCanvas o) {
        g_Main = o;
    }
    Font m_ProportionalNormalFont;
    Font m_ProportionalBoldFont;
    Font m_MonoSpaceNormalFont;
    Font m_MonoSpaceBoldFont;

    /**
     * g_GameSprites must already be assigned, since its length is read; the gc call only asks the
     * runtime to reclaim the released sprites.
     */
    public static void CleanUp() {
        for (int i = 0; i < g_GameSprites.length; i++) {
            if (g_GameSprites[i] != null) {
                g_GameSprites[i] = null;
            }
        }
        System.gc();
    }
    public static CSprite g_GameSprites[];

    /**
     * Draws up to two roadside objects for the list entry at m_nObjectList_FILO_Head,
     * bottom-aligned on that entry's Y and horizontally placed between its drawn X bounds.
     */
    void ProcessSprite() {
        int nObjects, nIndex, nBaseY, nCentreX, perspIndex;

        nIndex = m_ObjectList_Index[m_nObjectList_FILO_Head];
        nObjects = m_ObjectList[m_nObjectList_FILO_Head];
        nBaseY = m_ObjectList_Y[m_nObjectList_FILO_Head];
        // The list index is clamped at zero before indexing the perspective tables.
        perspIndex = nIndex;

        if (perspIndex < 0) {
            perspIndex = 0;
        }
        // The high nibble gives the left object and the low nibble the right one, each 0 for none;
        // for example 0x35 gives 3 and 5.
        int objid = (nObjects & 0xFF) >> 4;
        int objidr = (nObjects & 0x0F);
        // The perspective table supplies the column of m_ObjectGFX; a 0 from it is raised to 1, so
        // column 0 is never used here.
        byte Rot = s_nPerspectiveObject[perspIndex];
        if (Rot == 0) {
            Rot = 1;
        }

        // Outside game mode 2, object codes 10, 11 and 13 are treated as empty on both sides.
        if (m_yGameMode != 2) {
            if (objid == 10 || objid == 11 || objid == 13) {
                objid = 0;
            }
            if (objidr == 10 || objidr == 11 || objidr == 13) {
                objidr = 0;
            }
        }

        if (objid != 0) {
            objid--;
            byte o = m_ObjectGFX[objid][Rot];
            int width = m_DrawnXMax[m_nObjectList_FILO_Head] - m_DrawnXMin[m_nObjectList_FILO_Head];
            // The offset is a fraction of the span out of 256: with XMin 10, XMax 90 and offset
            // 128, width is 80 and the centre is 80*128/256 + 10 = 50.
            nCentreX = (width * m_ObjectOffsets[objid]) / 256 + m_DrawnXMin[m_nObjectList_FILO_Head];

            // Subtracting the sprite height puts its bottom edge on nBaseY, and subtracting half
            // its width centres it on nCentreX.
            int y = nBaseY - CSprite.GetSpriteHeight(o);
            int x = nCentreX - (CSprite.GetSpriteWidth(o) >> 1);

            CSprite.DrawSprite(x, y, o, m_TPage);
        }
        if (objidr != 0) {
            objidr--;
            byte o = m_ObjectGFX[objidr][Rot];
            int width = m_DrawnXMax[m_nObjectList_FILO_Head] - m_DrawnXMin[m_nObjectList_FILO_Head];
            // Right-side objects read offsets 13..27, while left-side objects read 0..14, which
            // together span all 28 entries.
            nCentreX = (width * m_ObjectOffsets[objidr + 13]) / 256 + m_DrawnXMin[m_nObjectList_FILO_Head];

            int y = nBaseY - CSprite.GetSpriteHeight(o);
            int x = nCentreX - (CSprite.GetSpriteWidth(o) >> 1);

            CSprite.DrawSprite(x, y, o, m_TPage);
        }
    }
    public static int g_nGameState;
    public static int ms_nOffs;
    public static int g_nResetCount;

    /**
     * Returns null when the store cannot be opened, including when it is absent and bCreate is
     * false.
     */
    public final RecordStore OpenMCData(String File, boolean bCreate) {
        RecordStore RS = null;
        try {
            RS = RecordStore.openRecordStore(File, bCreate);
        } catch (Exception e) {
        }
        return RS;
    }

    public final void CloseMCData(RecordStore RS) {
        if (RS != null) {
            try {
                RS.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public final void DeleteMCData(String RS) {
        try {
            RecordStore.deleteRecordStore(RS);
        } catch (Exception e) {
        }
    }

    /**
     * Lists records in no particular order, with no filter or comparator and no tracking of later
     * changes.
     */
    public final RecordEnumeration EnumerateMCData(RecordStore RS) {
        RecordEnumeration RE = null;
        try {
            RE = RS.enumerateRecords(null, null, false);
        } catch (Exception e) {
        }
        // An empty store also yields null, so callers need only one null check to know nothing can
        // be read.
        if (RE != null && !RE.hasNextElement()) {
            RE = null;
        }
        return RE;
    }

    /**
     * True only if addRecord finished; a null store, a store error or a null array all give false.
     */
    public final boolean AddItem(RecordStore RS, byte[] data) {
        boolean bRet = false;
        if (RS != null) {
            try {
                RS.addRecord(data, 0, data.length);
                bRet = true;
            } catch (Exception e) {
            }
        }
        return bRet;
    }

    /**
     * Returns null if RE is null or nextRecord throws, for example when no record remains.
     */
    public final byte[] GetItem(RecordEnumeration RE) {
        byte[] res = null;
        if (RE != null) {
            try {
                res = RE.nextRecord();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Each int takes four bytes, so the array writes 4 * arData.length bytes starting at ms_nOffs.
     */
    public final void DB_AddItem(byte[] bDat, int[] arData) {
        for (int i = 0; i < arData.length; i++) {
            DB_AddItem(bDat, arData[i]);
        }
    }

    public final void DB_AddItem(byte[] bDat, char[] arData) {
        for (int i = 0; i < arData.length; i++) {
            DB_AddItem(bDat, arData[i]);
        }
    }

    /**
     * Little-endian: 0x01020304 is written as 04, 03, 02, 01, and ms_nOffs moves on by 4.
     */
    public final void DB_AddItem(byte[] bDat, int Data) {
        bDat[ms_nOffs++] = (byte) (Data & 0xFF);
        bDat[ms_nOffs++] = (byte) (Data >> 8 & 0xFF);
        bDat[ms_nOffs++] = (byte) (Data >> 16 & 0xFF);
        bDat[ms_nOffs++] = (byte) (Data >> 24 & 0xFF);
        return;
    }

    /**
     * One length byte then the raw bytes from getBytes; a null string writes just a 0 length byte,
     * the same as an empty string.
     */
    public final void DB_AddItem(byte[] bDat, String Data) {
        if (Data != null) {
            byte[] bt = Data.getBytes();
            byte len = (byte) bt.length;
            bDat[ms_nOffs++] = len;
            for (int i = 0; i < bt.length; i++) {
                bDat[ms_nOffs++] = bt[i];
            }
        } else {
            bDat[ms_nOffs++] = 0;
        }
    }

    public final void DB_AddItem(byte[] bDat, byte Data) {
        bDat[ms_nOffs++] = Data;
    }

    /**
     * Two bytes, low byte first, matching DB_GetItem_Char.
     */
    public final void DB_AddItem(byte[] bDat, char Data) {
        bDat[ms_nOffs++] = (byte) (Data & 0xFF);
        bDat[ms_nOffs++] = (byte) (Data >> 8 & 0xFF);
    }

    /**
     * A zero length byte gives null, so a string written as empty reads back as null; otherwise
     * len bytes are decoded and skipped.
     */
    public final String DB_GetItem_String(byte[] bDat) {
        String st = null;
        byte len = bDat[ms_nOffs++];
        if (len != 0) {
            st = new String(bDat, ms_nOffs, len);
            ms_nOffs += len;
        }
        return st;
    }

    public final byte DB_GetItem_Byte(byte[] bDat) {
        return bDat[ms_nOffs++];
    }

    /**
     * Java evaluates operands left to right, so the first ms_nOffs++ reads the low byte and the
     * second the high byte.
     */
    public final char DB_GetItem_Char(byte[] bDat) {
        return (char) ((bDat[ms_nOffs++] & 0xFF) | (bDat[ms_nOffs++] & 0xFF) << 8);
    }

    public final void DB_GetItem_IntArray(byte[] bDat, int[] arData) {
        for (int i = 0; i < arData.length; i++) {
            arData[i] = DB_GetItem_Int(bDat);
        }
    }

    public final void DB_GetItem_CharArray(byte[] bDat, char[] arData) {
        for (int i = 0; i < arData.length; i++) {
            arData[i] = DB_GetItem_Char(bDat);
        }
    }

    public final void DB_GetItem_ByteArray(byte[] bDat, byte[] arData) {
        for (int i = 0; i < arData.length; i++) {
            arData[i] = DB_GetItem_Byte(bDat);
        }
    }

    /**
     * Rebuilds the little-endian layout of DB_AddItem(int); each byte is masked with 0xFF so sign
     * extension cannot leak into higher bits.
     */
    public final int DB_GetItem_Int(byte[] bDat) {
        return (bDat[ms_nOffs++] & 0xFF) | (bDat[ms_nOffs++] & 0xFF) << 8 | (bDat[ms_nOffs++] & 0xFF) << 16 | (bDat[ms_nOffs++] & 0xFF) << 24;
    }
    //////////// VRally vars

    public static int m_nObjectList_FILO_Head, m_nObjectList_FILO_Tail;
    public static CSprite m_TPage;
    public static byte m_yGameMode;
    /**
     * Row n of m_ObjectGFX holds sprite ids 5(n+1) down to 5n, so m_Obj3 with Rot 1 gives sprite
     * 14.
     */
    public static final byte m_Obj1[] = {5, 4, 3, 2, 1, 0};
    public static final byte m_Obj2[] = {10, 9, 8, 7, 6, 5};
    public static final byte m_Obj3[] = {15, 14, 13, 12, 11, 10};
    public static final byte m_Obj4[] = {20, 19, 18, 17, 16, 15};
    public static final byte m_Obj5[] = {25, 24, 23, 22, 21, 20};
    public static final byte m_Obj6[] = {30, 29, 28, 27, 26, 25};
    public static final byte m_Obj7[] = {35, 34, 33, 32, 31, 30};
    public static final byte m_Obj8[] = {40, 39, 38, 37, 36, 35};
    public static final byte m_Obj9[] = {45, 44, 43, 42, 41, 40};
    public static final byte m_Obj10[] = {50, 49, 48, 47, 46, 45};
    public static final byte m_Obj11[] = {55, 54, 53, 52, 51, 50};
    public static final byte m_Obj12[] = {60, 59, 58, 57, 56, 55};
    public static final byte m_Obj13[] = {65, 64, 63, 62, 61, 60};
    public static final byte m_Obj14[] = {70, 69, 68, 67, 66, 65};
    public static final byte m_Obj15[] = {75, 74, 73, 72, 71, 70};
    public static final byte m_ObjectGFX[][] = {m_Obj1, m_Obj2, m_Obj3, m_Obj4, m_Obj5, m_Obj6, m_Obj7, m_Obj8, m_Obj9, m_Obj10, m_Obj11, m_Obj12, m_Obj13, m_Obj14, m_Obj15};
    /**
     * 28 entries: ProcessSprite uses indices 0..14 for left objects and 13..27 for right ones.
     */
    public static final short m_ObjectOffsets[] = new short[28];
    /**
     * These five arrays are parallel, indexed together by m_nObjectList_FILO_Head in
     * ProcessSprite.
     */
    public static final short m_ObjectList[] = new short[32];
    public static final short m_ObjectList_Y[] = new short[32];
    public static final short m_ObjectList_Index[] = new short[32];
    public static final short m_DrawnXMin[] = new short[32], m_DrawnXMax[] = new short[32];
    public static byte[] m_Track, m_Objects, m_Hills_AND_Corners, m_Misc;
    /**
     * One 512-byte buffer per track slot; InitMap loads track n+1 into slot n of each of the four
     * arrays.
     */
    public static byte[][] m_S_Track = new byte[3][512];
    public static byte[][] m_S_Objects = new byte[3][512];
    public static byte[][] m_S_Hills_AND_Corners = new byte[3][512];
    public static byte[][] m_S_Misc = new byte[3][512];
    public static byte[] m_yGrip = {32, 60, 64};
    public static byte[] m_yAccel = {58, 60, 64};
    public static byte[] m_ySpeed = {58, 32, 64};
    public static String Intro[] = {"iFone", "atari", null};
    public static int m_nBestSectorTimesEver[][] = {
        {8388607, 8388607, 8388607, 8388607, 8388607},
        {8388607, 8388607, 8388607, 8388607, 8388607},
        {8388607, 8388607, 8388607, 8388607, 8388607}
    };
    public static short[] m_SteerOffsets = {-3700, -2900, -2100, 0, 1800, 2500, 3350};
    public int[] s_nPerspective = {
        0x9600, 0x9367, 0x90CE, 0x8E35, 0x8B9C, 0x8903, 0x866A, 0x83D1,
        0x8138, 0x7E9F, 0x7C06, 0x796D, 0x76D4, 0x743B, 0x71A2, 0x6F09,
        0x6C70, 0x69D7, 0x673E, 0x64A5, 0x620C, 0x5F73, 0x5CDA, 0x5A41,
        0x57A8, 0x550F, 0x5276, 0x4FDD, 0x4D44, 0x4AAB, 0x4812, 0x4579,
        0x42E0, 0x4047, 0x3DAE, 0x3B15, 0x387C, 0x35E3, 0x334A, 0x30B1,
        0x2E18, 0x2B7F, 0x28E6, 0x264D, 0x23B4, 0x211B, 0x1E82, 0x1BE9,
        0x1950, 0x16B7, 0x141E, 0x1185};

    /**
     * 52 entries, the same count as s_nPerspective and s_nSectionStep; values fall from 5 to 0 and
     * serve as the Rot column into m_ObjectGFX.
     */
    public byte[] s_nPerspectiveObject = {5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0
    };

    public byte[] s_nSectionStep = {0, 1, 2, 3, 4, 3, 3, 3, 3, 3, 3, 4, 3, 3, 4, 3, 4, 3, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 5,
        4, 5, 5, 5, 5, 6, 5, 6, 6, 6, 7, 7, 7, 8, 9, 9, 10, 12, 14, 20
    };

    /**
     * g_Game must be set before this runs, since every track part is read through its LoadResource
     * into the preallocated buffers.
     */
    public void InitMap() {
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track1.track", m_S_Track[0]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track1.objects", m_S_Objects[0]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track1.hillcorn", m_S_Hills_AND_Corners[0]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track1.misc", m_S_Misc[0]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track2.track", m_S_Track[1]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track2.objects", m_S_Objects[1]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track2.hillcorn", m_S_Hills_AND_Corners[1]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track2.misc", m_S_Misc[1]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track3.track", m_S_Track[2]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track3.objects", m_S_Objects[2]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track3.hillcorn", m_S_Hills_AND_Corners[2]);
        g_Game.LoadResource(
                "/Motorola720/V_Rally_Tracks" +
                "/" +
                "UK" +
                "/track3.misc", m_S_Misc[2]);
        // The sprite page built here is the m_TPage that ProcessSprite draws every object from.
        m_TPage = new CSprite("/Motorola720/" +
                "V_Rally_Misc" +
                "/" +
                "UK" +
                "/" +
                "Sprites_" +
                "0", false);
    }

    /**
     * Centres on x = 60, half the 120 pixel width the FE rectangles are scaled to; a string 40
     * pixels wide starts at x = 40.
     */
    final void CenterText(int y, String s) {
        int sw = g_Buffer.getFont().stringWidth(s);
        g_Buffer.drawString(s, 60 - (sw >> 1), y, Graphics.TOP | Graphics.LEFT);
        return;
    }

    final void CenterText(int y, char[] s, int len) {
        int sw = g_Buffer.getFont().charsWidth(s, 0, len);
        g_Buffer.drawChars(s, 0, len, 60 - (sw >> 1), y, Graphics.TOP | Graphics.LEFT);
    }

    byte[] FE_MainMenu = {0, 1, 2};
    byte[] FE_StageMenu = {32, 33, 34};
    byte[] FE_StartChampMenu = {29, 31};
    byte[] FE_StartChampMenu2 = {31, 35, 21};
    byte[] FE_CodeMenu = {30, 37};
    byte[] FE_RaceMenu = {3, 4, 5};
    byte[] FE_NameMenu = {47, 47, 47};
    byte[] FE_DefKeysMenu = {22, 23, 24, 25};
    byte[] FE_Options = {6, 8, 20, 36};
    byte[] FE_Records = {9, 10};
    byte[] FE_Cars = {13, 14, 28};
    byte[] FE_AudioMenu = {19, 18};
    byte[] FE_EraseChMenu = {27, 26};
    byte[] FE_RecTable = {38, 39, 40, 41, 42, 43, 44, 45};
    byte[] FE_TableMenu = {46};
    byte[] FE_ChampStatus2 = {46};

    /**
     * Draws a filled box with an inset bevel and a dark outer edge on its right and bottom sides;
     * y is used unscaled while x, w and h are scaled.
     */
    final void DrawFERectOnly(int x, int y, int w, int h, int color, int fade) {
        //CORRECTED WIDTH AND HEIGHT
        x = x * 120 / 176;
        w = w * 120 / 176;
        // A width of 176 becomes 120 and a height of 208 becomes 162.
        h = h * 162 / 208;

        // Each channel of the 0xRRGGBB color is scaled by fade out of 256, so fade 128 halves the
        // brightness and 256 keeps it.
        int r = color >> 16;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        r = r * fade / 256;
        g = g * fade / 256;
        b = b * fade / 256;
        int fill = (r << 16) | (g << 8) | (b << 0);
        // The bevel colour is the faded colour lifted by 40 per channel and capped at 255:
        // 0x8040C0 at fade 128 fills 0x402060 with bevel 0x684888.
        r += 40;
        g += 40;
        b += 40;

        if (r > 255) {
            r = 255;
        }
        if (g > 255) {
            g = 255;
        }
        if (b > 255) {
            b = 255;
        }
        int light = (r << 16) | (g << 8) | (b << 0);

        g_Buffer.setColor(fill);
        g_Buffer.fillRect(x, y, w, h);
        g_Buffer.setColor(light);
        // Lighter lines run along the inner bottom and right edges, and the black lines below run
        // along the inner top and left edges, two pixels in from the box edge.
        g_Buffer.drawLine(x + 2, y + 2 + h - 4, x + 2 + w - 4, y + 2 + h - 4);
        g_Buffer.drawLine(x + 2 + w - 4, y + 2, x + 2 + w - 4, y + 2 + h - 4);

        g_Buffer.setColor(0);
        g_Buffer.drawLine(x + 2, y + 2, x + 2 + w - 5, y + 2);
        g_Buffer.drawLine(x + 2, y + 2, x + 2, y + 2 + h - 4);

        // These outer lines sit at x + w and y + h, one pixel beyond the filled area, whose last
        // column is x + w - 1.
        g_Buffer.drawLine(x + w, y, x + w, y + h);
        g_Buffer.drawLine(x, y + h, x + w, y + h);
    }

    final void DrawFERect(int x, int y, int w, int h, int color, String name, int textColor, int fade) {
        DrawFERectOnly(x, y, w, h, color, fade);
        // The scaling is repeated because DrawFERectOnly only changed its own parameter copies,
        // and the label must be centred in the same scaled box.
        x = x * 120 / 176;
        w = w * 120 / 176;
        h = h * 162 / 208;
        //RECT WITH NAME
        int sw, sh;
        g_Buffer.setColor(textColor);
        g_Buffer.setFont(m_ProportionalNormalFont);
        if (name != null) {
            sw = g_Buffer.getFont().stringWidth(name);
            sh = g_Buffer.getFont().getHeight();
            // The label is centred in the box with a 3 pixel downward nudge.
            g_Buffer.drawString(name, x + ((w - sw) >> 1), y + ((h - sh) >> 1) + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Same as the String form, but it measures and draws only the length chars starting at from.
     */
    final void DrawFERect(int x, int y, int w, int h, int color, char[] name, int from, int length, int textColor, int fade) {
        DrawFERectOnly(x, y, w, h, color, fade);
        x = x * 120 / 176;
        w = w * 120 / 176;
        h = h * 162 / 208;
        //RECT WITH NAME
        int sw, sh;
        g_Buffer.setColor(textColor);
        g_Buffer.setFont(m_ProportionalNormalFont);
        if (name != null) {
            sw = g_Buffer.getFont().charsWidth(name, from, length);
            sh = g_Buffer.getFont().getHeight();
            g_Buffer.drawChars(name, from, length, x + ((w - sw) >> 1), y + ((h - sh) >> 1) + 3, Graphics.TOP | Graphics.LEFT);
        }
    }
}
