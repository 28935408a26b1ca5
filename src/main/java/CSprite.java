/*
 * Loads PNG images, from a resource name or a byte array, and draws them through globals.g_Buffer.
 * Frames are cut from a sheet using the shared static table SpriteData and the clip window
 * wx1..wy2. SetSpriteData must be called before the frame methods, and SetClipWindow before
 * DrawSprite.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CSprite extends globals
{
	public Image			m_Data;
	int						m_nW, m_nH;

	public static byte [] m_CollisionData = new byte[ 4100 ];
	public static short [] SpriteData;

	public static int wx1, wy1, wx2, wy2;

	/**
	 * ".png" is appended to the name. On IOException the error is logged, m_Data stays null and
	 * Draw does nothing.
	 */
	public CSprite( String strName, boolean Bollocks )
	{
		m_Data = null;

		try
		{
			m_Data = Image.createImage( strName + ".png");

			m_nW = m_Data.getWidth();
			m_nH = m_Data.getHeight();
		}

		catch( IOException ex )
		{
			System.err.println( "Error Loading " + strName + ", " + ex.getMessage() );
		}
	}

	public CSprite( byte [] pRaw, int dataOffset, int dataLength )
	{
		globals.g_Game.DisplayLoadInfo();
		m_Data = Image.createImage( pRaw, dataOffset, dataLength );
		System.gc();
	}

	public static void SetClipWindow( int x1, int y1, int x2, int y2 )
	{
		wx1 = x1;
		wy1 = y1;
		wx2 = x2;
		wy2 = y2;
	}

	public static void SetSpriteData(short [] pSpriteData)
	{
		SpriteData = pSpriteData;
	}

	/**
	 * Reads index nFrame*4+2, so frame 3 reads entry 14. Unlike DrawSprite, this read does not
	 * mask the value to 0..255.
	 */
	public static int GetSpriteWidth(int nFrame)
	{
		return SpriteData[(nFrame<<2)+2];
	}

	public static int GetSpriteHeight(int nFrame)
	{
		return SpriteData[(nFrame<<2)+3];
	}

	public void Draw( int x, int y, boolean bClip )
	{
		if ( m_Data == null )
		{
			return;
		}

		globals.g_Buffer.drawImage( m_Data, x, y, Graphics.TOP | Graphics.LEFT );
	}

	// sprite data holds four entries per frame: x and y offset in the sheet, width, height
	public static void DrawSprite( int x, int y, int nFrame, CSprite pSprite )
	{
		// Example: frame at sheet (16,8), size 10x12, drawn at (50,60). The clip is set to
		// (50,60,10,12) and narrowed to the window, and the sheet is drawn at (34,52). The clip is
		// left set afterwards.
		int idx = nFrame<<2;

		int startx = SpriteData[idx++]&0xff;
		int starty = SpriteData[idx++]&0xff;
		int sx = SpriteData[idx++]&0xff;
		int sy = SpriteData[idx]&0xff;
		globals.g_Buffer.setClip(x,y,sx,sy);
		globals.g_Buffer.clipRect(wx1,wy1,wx2-wx1,wy2-wy1);

		globals.g_Buffer.drawImage( pSprite.m_Data, x-startx, y-starty, Graphics.TOP | Graphics.LEFT );
	}
}
