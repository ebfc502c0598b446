/*
 * Renders a tile map through a wrap-around offscreen image one screen plus a tile or two in size,
 * then draws map items, objects, magic and hit effects over it, interleaved by grid cell.
 * drawBuffer reads the camera from the game's work data, creates the image on first use and calls
 * display, whose drawMap redraws only tile columns and rows newly exposed since the last frame and
 * copies the visible window out in up to four pieces. Camera position and the last drawn tile
 * range are static, so every instance shares them; init raises m_updateBg to force a full redraw.
 * Separate counters drive shake, white flash, full black and letterbox bars.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

public class BufferMap {
	
	private boolean isChipModel = false ;
	
	/**
	 * Map id seen at the last full redraw; -1 before any has been read.
	 */
	private int saveMapID = -1 ;
	
	//-----------------Reset------------------
	private static int cameraL_Pre = 0 ;
	private static int cameraT_Pre = 0 ;
	//------------------/Reset------------------
	
	public static int shakeVerticalFrame = 0 ;
	public static int shakeVerticalOffset = 0 ;
	/**
	 * Tile column and row range last drawn into mapBuffer, inclusive at both ends; drawMap
	 * compares them with the new range to find what scrolled in.
	 */
	private static int m_prevX0;
	private static int m_prevX1;
	private static int m_prevY0;
	private static int m_prevY1;

	/**
	 * While true, the next drawMap redraws the whole visible range and drawBuffer rechecks the map
	 * id; init sets it and drawMap clears it.
	 */
	private static boolean m_updateBg = true;
	/**
	 * Vertical screen offset at which the map copy is placed.
	 */
	private static int m_viewT = 0;
	/**
	 * Camera position in map pixels, the negated offsets nWorkData[6] and nWorkData[7].
	 */
	public static int cameraL = 0 ;
	public static int cameraT = 0 ;
	
	/**
	 * Matches the literal 16 used for tile size in drawMapBuffer and drawBuffer.
	 */
	public final int tile_H = 16 ;
	public final int tile_W = 16 ;
	
	protected boolean cntShow = false;
	private Games game;
	/**
	 * White-flash counter: runWhiteScreen paints white on positive even values, and drawItem draws
	 * items only at zero or odd values.
	 */
	protected byte cntWScreen = 0;
    protected boolean cntBlackScreen;
    /**
     * Shake frames left; runVibrate spends one per call.
     */
    protected short cntVibrate;
    /**
     * Bit 0 freezes the horizontal shake offset, bit 1 the vertical one.
     */
    protected byte cntModel;
    protected byte cntY;
    protected byte cntX;
    protected boolean cntBswitch;
    /**
     * Current height in pixels of each letterbox bar, stepped by 4.
     */
    protected short cntBlackVaule;
    public int mapWidth;
    public int mapHeight;
    
    private Image mapBuffer = null;
    private Graphics gMapBuffer = null;
    private int mapBufferW = 0;
    private int mapBufferH = 0;
    
    /**
     * Work area size, fixed at construction from the display width and the height in nWorkClip[3].
     */
    short width = 0;
    short height = 0;
    
    public BufferMap(Games game) {
    	
		this.game = game;
		
		width = MainDisp.decWidth;
		height = this.game.nWorkClip[3];
	}
    
    /**
     * Copies the rectangle at (x, y) of mapBuffer to screen position (x2, y2) by clipping to the
     * destination and drawing the whole image shifted by (x2 - x, y2 - y). The clip is left
     * narrowed afterwards.
     */
    private void copyFromBuffer(Graphics g, int x, int y, int width,int height, int x2, int y2) {
		
		g.setClip(x2, y2, width, height);
		g.drawImage(mapBuffer, x2 - x, y2 - y, 0);
	
	}
    
    /**
     * Tile range covers the screen plus one tile for a start mid-tile. Example: width 240 and x 40
     * give columns 2 to 18, seventeen tiles, which is exactly mapBufferW of 272 pixels.
     */
    private void drawMap(Graphics g, int x, int y) {
    	
    	int x0 = x / tile_W ;
		int x1 = (x / tile_W + width / tile_W + 1);
		int y0 = y / tile_H;
		int y1 = (y / tile_H + height / tile_H + 1);
		
		if (m_updateBg) {
			
			m_updateBg = false;
			drawMapBuffer(gMapBuffer, x0, y0, x1, y1);
			
			m_prevX0 = x0;
			m_prevY0 = y0;
			m_prevX1 = x1;
			m_prevY1 = y1;
		}
		
		// Only columns outside the old range are drawn. Moving from 2..18 to 3..19 draws column 19
		// alone; moving to 1..17 draws column 1 alone. Each lands in the wrapped slot the dropped
		// column used.
		if (m_prevX0 != x0) {
			
			int tempX0 = 0,tempX1 = 0;
			if (m_prevX0 < x0){
				tempX0 = m_prevX1 + 1;
				tempX1 = x1;
			}
			else{
				tempX0 = x0;
				tempX1 = m_prevX0 - 1;
			}
			
			drawMapBuffer(gMapBuffer, tempX0, y0, tempX1, y1);
			
			m_prevX0 = x0;
			m_prevX1 = x1;
		}
		
		// Runs after the column update, so new rows span the already updated columns.
		if (m_prevY0 != y0) {
			
			int tempY0 = 0,tempY1 = 0;
			if (m_prevY0 < y0){
				tempY0 = m_prevY1 + 1;
				tempY1 = y1;
			}
			else{
				tempY0 = y0;
				tempY1 = m_prevY0 - 1;
			}
			
			drawMapBuffer(gMapBuffer, x0, tempY0, x1, tempY1);
			
			m_prevY0 = y0;
			m_prevY1 = y1;
		}

		// Wrapped corners of the visible window inside the buffer. If an end lies after its start
		// the window is contiguous on that axis; otherwise it crosses the seam. Example: buffer
		// width 272, width 240, x 100: srcX0 100, srcX1 340 % 272 = 68, so 172 columns come from
		// 100..271 to screen 0 and 68 from 0..67 to screen 172.
		int srcX0 = x % mapBufferW ;
		int srcY0 = y % mapBufferH;
		int srcX1 = (width + x) % mapBufferW ;
		int srcY1 = (height + y) % mapBufferH;
		
		if (srcX1 > srcX0){
			if (srcY1 > srcY0) {
				copyFromBuffer(g, srcX0, srcY0, width, height, 0, m_viewT);
			} else {
				copyFromBuffer(g, srcX0, srcY0, width, height - srcY1, 0, m_viewT);
				copyFromBuffer(g, srcX0, 0, width, srcY1, 0, m_viewT + height - srcY1);
			}
		} else {
			if (srcY1 > srcY0) {
				copyFromBuffer(g, srcX0, srcY0, width - srcX1, height, 0, m_viewT);
				copyFromBuffer(g, 0, srcY0, srcX1, height, width - srcX1, m_viewT);
			} else {
				copyFromBuffer(g, srcX0, srcY0, width - srcX1, height - srcY1, 0, m_viewT);
				copyFromBuffer(g, srcX0, 0, width - srcX1, srcY1, 0, m_viewT + height - srcY1);
				copyFromBuffer(g, 0, srcY0, srcX1, height - srcY1, width - srcX1, m_viewT);
				copyFromBuffer(g, 0, 0, srcX1, srcY1, width - srcX1, m_viewT + height - srcY1);
			}
		}
    }
    
    /**
     * Draws tiles in columns x0..x1 and rows y0..y1, inclusive, clamped to the nMapData array,
     * each at its wrapped slot: column c goes to (c * 16) mod mapBufferW. Every cell gets a ground
     * image or a black square, then any wall object.
     */
    private void drawMapBuffer(Graphics g, int x0, int y0, int x1, int y1) {
		
		if(y0 < 0)
			y0 = 0 ;
		if(y1 > ( game.nMapData.length - 1 ) )
			y1 = game.nMapData.length - 1 ;
		if(x0 < 0)
			x0 = 0 ;
		if(x1 > ( game.nMapData[0].length - 1 ) )
			x1 = game.nMapData[0].length - 1 ;
		
		short [] clip = new short[4] ;
		clip[2] = (short)mapBufferW ;
		clip[3] = (short)mapBufferH ;

		int y = (y0 * 16) % mapBufferH;
		int temp = 0;
		int temp1 = 0 ;
		for (; y0 <= y1; y0 ++) {
			
			int x = (x0 * 16) % mapBufferW;
			for (temp = x0; temp <= x1; temp ++) {
				//地砖
				temp1 = ((game.nMapData[y0][temp] >> game.mapInfo[1]) & game.nMask[0]) * 2;

				// The ground field is doubled, so ground 1 gives temp1 2 and mapItem[0], ground 2
				// gives mapItem[2]. Zero or a value past the array paints the cell black.
				if(temp1>0 && temp1<= game.mapItem.length){
					game.disp.drawImg(g, game.mapItem[temp1-2], x+8, y+8, null, 0, mapBufferW, mapBufferH);
				}else{
					g.setClip(x, y, 16, 16);
					g.setColor(0x00000000);
					g.fillRect(x, y, 16, 16);
				}
				//物件
				if ((temp1 = ((game.nMapData[y0][temp] >> game.mapInfo[2]) & game.nMask[1])) > 0
						&& (((game.disp.nObjSpeed[game.nObjItem[0][temp1-1]] >> 4) & 0x3f) == Games.KIND_WALL)) {
					// Only wall objects are baked into the buffer; other kinds are left to
					// drawItem. The clip spans the whole buffer, not the screen.
					game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][temp1-1]][0], x+8, y+8, 0, -1, clip);
				}
				// Wraps the destination to the buffer's left edge so a run of columns continues
				// across the seam.
				if ((x += 16) >= mapBufferW)
					x -= mapBufferW;
			}
			if ((y += 16) >= mapBufferH)
				y -= mapBufferH;
		}
	}
	
	/**
	 * Steps the camera target nTurn and nTurnY toward obj's nShortData[0] and nShortData[1].
	 * Beyond 8 it moves by speed, twice nByteData[22]; within 8 by half that, or the exact gap if
	 * smaller. Example: speed 6, gap 5 moves 3, then gap 2 moves 2 and lands.
	 */
	public void PlayerCenter(XObj obj) {
		
		short sTurn = game.nTurn;
		short sTurnY = game.nTurnY;
		int speed = obj.nByteData[22] * 2;
		int halfSpeed = speed >> 1;
		
		if (obj.nShortData[0] > game.nTurn) {
			if (obj.nShortData[0] - game.nTurn <= 8) {
				if (halfSpeed > obj.nShortData[0] - game.nTurn) {
					game.nTurn += obj.nShortData[0] - game.nTurn;
				} else {
					game.nTurn += halfSpeed;
				}
			} else {
				game.nTurn += speed;
			}
		} else if (obj.nShortData[0] < game.nTurn) {
			if (obj.nShortData[0] - game.nTurn >= -8) {
				if (halfSpeed > (game.nTurn - obj.nShortData[0])) {
					game.nTurn -= (game.nTurn - obj.nShortData[0]);
				} else {
					game.nTurn -= halfSpeed;
				}
			} else {
				game.nTurn -= speed;
			}
		}
		
		if (obj.nShortData[1] > game.nTurnY) {
			if (obj.nShortData[1] - game.nTurnY <= 8) {
				if (halfSpeed > obj.nShortData[1] - game.nTurnY) {
					game.nTurnY += obj.nShortData[1] - game.nTurnY;
				} else {
					game.nTurnY += halfSpeed;
				}
			} else {
				game.nTurnY += speed;
			}
		} else if (obj.nShortData[1] < game.nTurnY) {
			if (obj.nShortData[1] - game.nTurnY >= -8) {
				if (halfSpeed > (game.nTurnY - obj.nShortData[1])) {
					game.nTurnY -= (game.nTurnY - obj.nShortData[1]);
				} else {
					game.nTurnY -= halfSpeed;
				}
			} else {
				game.nTurnY -= speed;
			}
		}
		// Compares obj with the target as it stood before stepping, then recenters and sets bit 1
		// of bUpdate.
		if (obj.nShortData[1] != sTurnY || obj.nShortData[0] != sTurn) {
			game.setCenter(game.nTurn, game.nTurnY, false, false);
			game.bUpdate |= 2;
		}
	}
	
	public void display(Graphics g) {
		
		drawMap(g, cameraL, cameraT);
		
	}

	/**
	 * Camera refreshes from work data each frame. The buffer holds the screen in whole tiles plus
	 * two: width 240 gives (15 + 2) * 16 = 272.
	 */
	public synchronized void drawBuffer(Graphics g){
		
		cameraL = -(game.nWorkData[6]);
	    cameraT = -(game.nWorkData[7]);

		if (mapBuffer == null) {
			mapBufferW = (width / 16 + 2) * 16;
			mapBufferH = (height / 16 + 2) * 16;
			mapBuffer = Image.createImage(mapBufferW, mapBufferH);
			gMapBuffer = mapBuffer.getGraphics();
		}
		// On a pending full redraw, map size and camera are reloaded only when getSetStatus(2, 0,
		// false) returns a different map id.
		if (m_updateBg) {
			int mapID = game.getSetStatus(2, 0, false);
			if(saveMapID != mapID){
				saveMapID = mapID ;
				mapWidth = game.nWorkData[8];
				mapHeight= game.nWorkData[9];		
				cameraL = -(game.nWorkData[6]);
			    cameraT = -(game.nWorkData[7]);
			}
			cameraL_Pre = cameraL ;
			cameraT_Pre = cameraT ;
		}
		
		if((cameraL_Pre != cameraL) || (cameraT_Pre != cameraT)){
			cameraL_Pre = cameraL;
			cameraT_Pre = cameraT;
		}

		this.display(g);
		
		// Restores the full work-area clip that copyFromBuffer left narrowed.
		g.setClip(0, 0, width, height);
	};

	/**
	 * Draws everything above the ground in two passes over one grid window: rows from nWorkData[3]
	 * up to nWorkData[5] + 11, capped at the map height, and columns from nWorkData[4] + 10 down
	 * to nWorkData[2] - 10, clamped to the map width. Screen positions start at gridToPos of the
	 * first cell plus the camera offsets, moving by mapInfo[6] and mapInfo[7] per column and
	 * mapInfo[9] and mapInfo[8] per row.
	 */
	public void drawItem(Graphics g) {
		
		if (game.nMapData == null) return;
		
		int x1 = (game.nWorkData[4] + 10 > (game.nMapData[0].length - 1) ? (game.nMapData[0].length - 1)
				: (game.nWorkData[4] + 10));
		
		game.gridToPos(x1, game.nWorkData[3], game.nWorkData);

		int rowX = game.nWorkData[0] + game.nWorkData[6];
		int rowY = game.nWorkData[1] + game.nWorkData[7];

		int objIndex = 0;
		int halfW = game.mapInfo[10] >> 1;
		int halfH = game.mapInfo[11] >> 1;
		int magicIndex = 0;
		int hitIndex = 0;
		int y0 = game.nWorkData[3];
		int y1 = game.nWorkData[5] + 12;
		int x0 = game.nWorkData[2] - 10;
		x0 = (x0 < 0 ? 0 : x0);
		y1 = (y1 > game.nMapData.length ? game.nMapData.length : y1);
		
		int x = 0, y = 0 ;
		int k = 0;
		byte drawFlag = 0 ;
		for (short j = (short)y0; j < y1; j ++) {
			x = rowX;
			y = rowY;
			for (k = x1; k >= x0; k --) {
				drawFlag = 0 ;
				// A cell is drawable inside the work clip widened by 240 pixels sideways and 288
				// below; non-wall items there draw only while the screen is neither black nor on a
				// white-flash frame.
				if (!((x + halfW <= game.nWorkClip[0]-240)||(y + halfH <= game.nWorkClip[1])||(x - halfW >= game.nWorkClip[2]+240)||(y - halfH >= game.nWorkClip[3]+288))) {
					drawFlag = 1 ;
					int itemID = (game.nMapData[j][k] >> game.mapInfo[2]) & game.nMask[1];
					if(itemID>0 && !cntBlackScreen 
							&& (cntWScreen==0 || (cntWScreen % 2 == 1)) 
							&& (((game.disp.nObjSpeed[game.nObjItem[0][itemID-1]] >> 4) & 0x3f) != Games.KIND_WALL))
					{
						game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][itemID-1]][0], x, y, game.nGameStatus[0] / 2, -1, game.nWorkClip);
					}
				}
				
				// One cursor walks drawObjs across the whole grid, so the list must run by row
				// (nByteData[1]) ascending and, within a row, column (nByteData[0]) descending. An
				// object is handled once the scan reaches or passes its cell, and skipped undrawn
				// if that cell is not drawable.
				while (objIndex < game.drawObjs.size()) {
					XObj obj = ((XObj) game.drawObjs.elementAt(objIndex));
					if (obj.nByteData[1] > j)
						break;
					if (obj.nByteData[1] == j && obj.nByteData[0] < k)
						break;
					
					if(drawFlag==0)
					{
						objIndex ++ ;
						continue ;
					}
					// The player gets extra layers and is skipped entirely while its nDraw flag is
					// set.
					if (obj == game.player) {
						if (!game.player.nDraw) {
							obj.drawFuMo(g, game.nWorkClip);
							obj.draw(g, game.nWorkClip);
							obj.drawMagic(g, game.nWorkClip);
							obj.drawBiaoQing(g, game.nWorkClip);
							obj.drawJueXing(g, game.nWorkClip);
						}
					} else {
						obj.draw(g, game.nWorkClip);
						obj.drawMagic(g, game.nWorkClip);
						obj.drawBiaoQing(g, game.nWorkClip);
					}
					objIndex++;
				}
				// Magic uses the same cursor scheme on nPos[1] and nPos[0]. An entry with nPos[3]
				// of -1 is passed over and ends this cell's loop, so one such entry is consumed
				// per cell.
				while (magicIndex < game.gamesData.magics.size()) {
					Magic magic = ((Magic) game.gamesData.magics.elementAt(magicIndex));
					if (magic.nPos[3] == -1) {
						magicIndex++;
						break;
					}
					if (magic.nPos[1] > j)
						break;
					if (magic.nPos[1] == j && magic.nPos[0] < k)
						break;
					
					if(drawFlag==0){
						magicIndex ++ ;
						continue ;
					}
					
					magic.draw(g, game.nWorkClip);
					magicIndex++;
				}
				x -= game.mapInfo[6];
				y += game.mapInfo[7];
			}
			rowX += game.mapInfo[9];
			rowY += game.mapInfo[8];
		}
		
		//--------------------------------------------------------------------
		rowX = game.nWorkData[0] + game.nWorkData[6] ;
		rowY = game.nWorkData[1] + game.nWorkData[7] ;
		
		for (short j = (short)y0; j < y1; j ++) {
			x = rowX;
			y = rowY;
			for (k = x1; k >= x0; k --) {
				drawFlag = 0 ;
				if (!((x + halfW <= game.nWorkClip[0]-144)||(y + halfH <= game.nWorkClip[1])||(x - halfW >= game.nWorkClip[2]+144)||(y - halfH >= game.nWorkClip[3]+192)))
				{
					drawFlag = 1 ;
				}
				
				while(hitIndex < game.drawObjs.size()){
					XObj obj = ((XObj) game.drawObjs.elementAt(hitIndex));
					if (obj.nByteData[1] > j)
						break;
					if (obj.nByteData[1] == j && obj.nByteData[0] < k)
						break;
					
					if(drawFlag==0)
					{
						hitIndex ++ ;
						continue ;
					}
					if (obj == game.player) {
						if (!game.player.nDraw) {
							obj.drawHit(g, game.nWorkClip);
						}
					} else {
						obj.drawHit(g, game.nWorkClip);
					}
					hitIndex++;
				}
				x -= game.mapInfo[6];
				y += game.mapInfo[7];
			}
			rowX += game.mapInfo[9];
			rowY += game.mapInfo[8];
		}
		//------------------------------------------------------
		
		if(game.player.nByteData[10] == OL_Flag_Taken
				||game.player.nByteData[10] == OL_Flag_Fly && !game.player.nDraw){
			game.player.drawFuMo(g, game.nWorkClip);
			game.player.draw(g, game.nWorkClip);
			game.player.drawJueXing(g, game.nWorkClip);
		}
	}

	/**
	 * Because m_updateBg is static, the forced full redraw applies to every instance.
	 */
	public void init(){
		m_updateBg = true;
		cntWScreen = 0;
		cntBlackScreen = false;
		cntVibrate = 0;
		cntModel = 0;
		cntY = 0;
		cntX = 0;
		cntBswitch = false;
		cntBlackVaule = 0;
	}
	
	/**
	 * 设置全屏黑
	 */
	boolean runBlackScreen(Graphics g) {
		// Returns whether it painted the work area black.
		if (cntBlackScreen) {
			g.setColor(0x00000000);
			g.fillRect(0, 0, width, height);
			return true;
		}
		return false;
	}

	void runPullBlackScreen(Graphics g) {
		// Bars grow by 4 per call while cntBswitch is set, stopping at 40 after ten calls from
		// zero, then shrink by 4 per call once it clears; they sit at the top and bottom of the
		// display height.
		if (cntBswitch) {
			if (cntBlackVaule < 40)
				cntBlackVaule += 4;
			g.setColor(0x00000000);
			g.fillRect(0, 0, width, cntBlackVaule);
			g.fillRect(0, MainDisp.decHeight - cntBlackVaule, width, MainDisp.decHeight);
		} else if (cntBlackVaule > 0) {
			cntBlackVaule -= 4;
			g.setColor(0x00000000);
			g.fillRect(0, 0, width, cntBlackVaule);
			g.fillRect(0, MainDisp.decHeight- cntBlackVaule, width, MainDisp.decHeight );
		}
	}
	
	//改变屏幕方式 （抖动）
	protected void runVibrate(Graphics g) {
		// Each call spends one frame and picks offsets of (getRand(3) - 1) * 3, so results 0, 1, 2
		// give -3, 0, 3 pixels. The last frame zeroes both, and a spent counter clears cntModel.
		if (cntVibrate <= 0) {
			cntModel = 0;
			return;
		}
		if (cntVibrate > 0) {
			cntVibrate--;
		}

		if ((cntModel & 0x01)==0x00) {
			cntX = (byte) ((game.getRand(3) - 1) * 3);
		}

		if ((cntModel & 0x02)==0x00) {
			cntY = (byte) ((game.getRand(3) - 1) * 3);
		}
		if (cntVibrate <= 0) {
			cntY = 0;
			cntX = 0;
		}
		g.translate(cntX, cntY);
	}

	// 屏幕闪白
	boolean runWhiteScreen(Graphics g) {
		// Flashes only on even counts, alternating with the odd counts on which drawItem draws
		// items.
		if (cntWScreen > 0) {
			if (cntWScreen % 2 == 0) {
				g.setColor(0x00ffffff);
				g.fillRect(0, 0, width, height);
				return true;
			}
		}
		return false;
	}

	/**
	 * Values of the player's nByteData[10] that trigger the final on-top redraw in drawItem.
	 */
	private static final int OL_Flag_Taken		= 11;
	private static final int OL_Flag_Fly		= 12;

}
