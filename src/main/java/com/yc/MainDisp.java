/*
 * Runs the game's main loop and screen state machine on its own thread. A 40 ms frame loop reads
 * keys and touches, updates the current status and asks GameThread to repaint, while paint draws
 * whatever nStatus selects. The constructor parses an index asset of offset tables that the
 * loaders use to seek into the UI, frame, data-set, file and per-map assets. Image sheets and
 * frame part lists are reference-counted and loaded or dropped by resetDib, and UI sets are
 * Vectors laid out as [sheet ids, frame list, frame ids] drawn through drawUI, drawFrame and
 * drawImg. Input callbacks only latch fields that updateKeyStates consumes once per frame, and a
 * confirmed choice reaches updateWorld through PressKey.
 */
package com.yc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.ycgame.t31.GameActivity;
import com.ycgame.t31.GameThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Font;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;
import sevn.android.api.media.Manager;
import sevn.android.api.media.Player;

/**
 * Implements Runnable so that run() is the game thread; the fields the input callbacks write are
 * read by that loop each frame, and no method here synchronizes on them.
 */
public class MainDisp implements Runnable {
	/**
	 * Element type codes understood by loadData and writeData.
	 */
	static final byte DT_STRING = 0;
	static final byte DT_INT = 1;
	static final byte DT_SHORT = 2;
	static final byte DT_BYTE = 3;

	/**
	 * Indices into strGameData; the code elsewhere uses the same numbers as literals, such as 3
	 * for help, 7 for map names, 9 for tips, 12 for about text and 16 for recommended levels.
	 */
	static final byte IDS_MENUS = 0;
	static final byte IDS_MENUR = 1;
	static final byte IDS_STUDIO = 2;
	static final byte IDS_HELP = 3;
	static final byte IDS_INFO = 4;
	static final byte IDS_CMD = 5;
	static final byte IDS_LOAD = 6;
	static final byte IDS_MAP = 7;
	static final byte IDS_STRING = 8;
	static final byte IDS_TIPS = 9;
	static final byte IDS_SAVEMAP = 10;
	static final byte IDS_MENUS2 = 11;
	static final byte IDS_SMS = 11;
	static final byte IDS_ABOUT = 12;
	static final byte IDS_JJC = 13;
	static final byte IDS_LEVEL = 16;
	static final byte IDS_POINTINFO = 17;
	static final byte IDS_TASK = 18;

	/**
	 * Asset names: the index named by strResource is read as binary through DataInputStream, and
	 * the other files are sought into with offsets taken from nResPos.
	 */
	private String strResource = "res.png";
	private String strUIResource = "resUI.bin";
	private String strDataSets = "resDataSets.bin";
	private String strFiles = "resFiles.bin";
	private String strImg = "resimg.png";
	private String resFrame = "resFrame.bin";
	/**
	 * bLoadShow gates the loading overlay in paint; bDrawLoad gates progress updates in resetDib
	 * and resLoadUI and is cleared by replaceUI so that variant swaps load without progress.
	 */
	private boolean bLoadShow = true;
	public boolean bDrawLoad = true;
	/**
	 * Reference count per frame slot of nFramePos; frames whose count is 0 or less are dropped on
	 * the next sync in resetDib.
	 */
	private static byte[] nFramCount;
	/**
	 * Offset tables from the index: [1] data sets, [2] file blocks, [4] UI sets, [6] frame
	 * records; the lengths of [3] and [5] give the number of image sheets and of maps.
	 */
	private int[][] nResPos;
	public static int lastSaveID = -1;
	/**
	 * Four UI sets that Fin_freeData releases together with the in-game sets.
	 */
	private Vector[] vctUI = new Vector[4];

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Ratios of the real screen size to decWidth by decHeight, set once in run().
	 */
	public static float px;
	public static float py;
	public static final int screen_320 = 320;
	public static final int screen_middle = 600;
	public static final int screen_800 = 800;
	public static final int screen_480 = 480;
	public static final int screen_854 = 854;
	/**
	 * Compared with screen_middle in updateWorld to choose the smaller touch-control radii.
	 */
	public static int screen_device = screen_middle;
	public boolean isAuto_Screen = true;

	/**
	 * Logical drawing size read from the index; layouts, hit areas and the gray offscreen buffer
	 * are all in these units.
	 */
	public static short decWidth;
	public static short decHeight;
	static byte decID = 0;
	/**
	 * Pairs of raw and mapped key codes; keyPressed replaces a code with the one that follows its
	 * first match.
	 */
	public byte[] keyTable = null;
	/**
	 * Key latch: nKey is the held code, nStop marks a release for getKey, nReleased counts frames
	 * after a release and nPressed marks a fresh press.
	 */
	private int nKey = 0;
	private byte nPressed = 0;
	private byte nReleased = 0;
	public int nStop = 0;

	/**
	 * Frame counter advanced once per loop in run(); paint derives blinking and arrow offsets from
	 * it.
	 */
	public int nTimer = 0;
	protected static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Line height, two pixels more than the font height; scroll thresholds and visible-line counts
	 * divide by it.
	 */
	protected byte nLineH = (byte) (font.getHeight() + 2);

	public Vector uiMenu = new Vector();
	protected Vector uiImg = new Vector();
	private Thread thread;
	private boolean bStopThread = false;
	/**
	 * While true the loop only reads input and sleeps, so nothing is updated or repainted during a
	 * pause.
	 */
	public static boolean bSleepThread = false;

	public static boolean bFirstReadInfo = false;

	public static final int FULL_ALPHA = 255;
	/**
	 * Values stored in nStatus. MOption, MHelp, MAbout and MSelectPlayer are also stored in
	 * nStatus as screen states, so every value must differ from these for the status switches to
	 * work.
	 */
	private final byte STLogo = 0;
	private final byte STStart = 99;
	public final byte STRun = 101;
	public final byte STPause = 102;
	public final byte STRms = 103;
	public final byte STLoading = 104;
	public final byte STDialogue = 105;
	public final byte STLink = 106;
	public final byte STMusic = 107;
	public final byte STAnimation = 108;
	public final byte STHiScore = 109;
	public final byte STUpLoadScore = 110;
	public final byte STTengxunLink = 111;
	public static final byte STMenu = 100;

	/**
	 * Menu item indices passed to doSelect; updateWorld also writes them back to nOffset so the
	 * cursor returns to the item that opened a sub-screen.
	 */
	public final byte MNewGame = 0;
	public final byte MLoadGame = 6;
	public final byte MOption = 1;
	public final byte MHelp = 2;
	public final byte MAbout = 5;
	public final byte MMoreGame = 4;
	public final byte MQuit = 3;
	public final byte MSelectPlayer = 120;

	public boolean ShopOpen = true;

	static boolean link_show = false;
	static boolean sound_show;

	protected boolean bSound = true;
	protected boolean bSoundEffect = true;
	protected byte soundLevel = 1;
	protected boolean RmsSave = false;
	protected int savedSoundLevel = 0;
	protected byte soundEffectsLevel = 1;
	/**
	 * 0 draws the scaled cover behind the menu and 1 a black screen; run() sets 1 and the first
	 * STMusic confirm sets 0.
	 */
	private byte startCover = 0;
	int nMap;
	/**
	 * Current screen state switched on by paint, updateKeyStates and updateWorld. nSaveMainStatus
	 * keeps the state a pause interrupted, nOldStatus the state a sub-screen returns to.
	 */
	public static byte nStatus;
	public byte nSaveMainStatus;
	public byte nOldStatus;
	/**
	 * In-game status reopened after a save is loaded; set to 4 when the game menu or shop is
	 * opened.
	 */
	public byte nSaveStatus;
	public byte nPreDialogStatus;
	private String[] strMenu = null;
	/**
	 * Cursor of the current screen. nOffsetY is the row and nOffsetX1 to nOffsetX5 row values on
	 * the options screen, while nOffsetX2 also carries the save-slot screen's decision to
	 * updateWorld.
	 */
	public int nOffset;
	public int nOffsetX1;
	public int nOffsetX2;
	public int nOffsetX3;
	public int nOffsetX4;
	public int nOffsetX5;
	public int nOffsetX6;
	public int nOffsetY;
	private byte nMenuLine;
	private int nMenuX;
	private int nMenuY;
	/**
	 * Number of scroll positions of the current text screen; pointerMessage compares nOffset with
	 * it.
	 */
	public int nMaxH;
	protected byte nInfoType;
	protected byte nInfoSelect;
	protected String[] strOpt;
	private String[] strHelp;
	private String[] strAbout;
	public String[] strSending;
	public String[] strSendOk;
	public String[] strSendFail;
	public String[] PlayerInfo;

	public int RectX;
	public int RectY;
	public int RectY2;
	public int RectW;
	public int RectH;
	protected int[] aera;
	protected int alpha;
	private int arms;
	Bitmap bitmap;

	protected Vector uiSTStatus = new Vector();
	protected Vector uiSTRole = new Vector();
	protected Vector uiNumValue = new Vector();
	protected Vector uiBigNumValue = new Vector();

	protected Vector uiStartMenu = new Vector();
	protected Vector uiStartMenuA = new Vector();
	protected Vector uiLoading = new Vector();
	protected Vector uiTitle = new Vector();
	protected Vector uiAnimation = new Vector();
	protected Vector nSkillData = new Vector();
	protected Vector nCharacterData = new Vector();
	protected Vector nAttackData = new Vector();
	protected Vector nItemData = new Vector();
	protected Vector nPotionsData = new Vector();
	protected Vector nFurnishmentData = new Vector();
	protected Vector nCompountData = new Vector();
	protected Vector nTaskData = new Vector();
	protected Vector nPetData = new Vector();
	/**
	 * Loading spinner counter, wrapped back to 0 after 1000.
	 */
	public int nLoadingTime = 0;
	public int nAnimationTime = 0;
	public int nAnimationLength = 0;

	/**
	 * Loading progress in percent; paint shows the overlay only while it is above 0, and the
	 * loaders set it to -1 when done.
	 */
	public byte nLoadPecent;
	/**
	 * Tables read from the index: strGameData holds groups of newline-separated strings, nGameData
	 * and nArea integer tables.
	 */
	protected int nArea[];
	protected String strGameData[];
	protected int nGameData[];
	protected short nUIRplcmt[];
	/**
	 * Two ints per image part: the first packs sheet number and source position, the second spin,
	 * width and height.
	 */
	private int[] nDrawPos;
	/**
	 * Part list per frame, loaded on demand from resFrame.bin; each int packs an image part index
	 * and biased x and y offsets.
	 */
	protected int[][] nFramePos;
	protected int[] nObjSpeed;
	protected short[][][] nObjPos;
	/**
	 * Image sheets by number, each loaded from "/<n>.png" while its count in nImgCount is
	 * positive.
	 */
	protected Image drawImg[];
	private byte nImgCount[];

	Player mplayer;
	/**
	 * Slot 0 plays background music; effect number n (21 and up) uses slot n - 20.
	 */
	Player nplayer[] = new Player[17];
	/**
	 * Track and loop count of the music last started, replayed by Fin_turnStatus after a pause.
	 */
	byte nSoundIndex = -1, nSoundCount = -1;

	protected RMSMg Rms;
	public Games game;

	protected byte revive = 0;
	protected byte nSMSData[] = new byte[2];
	protected byte nSMSEver[] = new byte[8];
	protected byte nSMSSendNum[] = new byte[12];
	protected byte TipsNum = 0;
	public Image logo1;
	public Image logo2;
	public Image logo3;
	public Bitmap cover1;
	public Image cover;

	boolean Bversion = true;

	boolean BIsLoading = false;
	int nLogoTime = 0;

	/**
	 * Target frame length in milliseconds; run() sleeps for the rest of each frame, giving about
	 * 25 frames per second.
	 */
	final short FRAME_TIME = 40;

	/**
	 * Set by the input handlers when the current screen should act on its selection; updateWorld
	 * consumes and clears it.
	 */
	boolean PressKey = false;
	boolean initGame = false;
	boolean initLoading = false;
	boolean isInfoTalk = false;

	int iReturn = 0;

	/**
	 * Frames between the scripted steps of the tutorial guides in updateKeyStates.
	 */
	private short nBasicOperateTime = 10;
	public final byte TypeWeapon = 1;
	public final byte TypeHead = 2;
	public final byte TypeArmor = 3;
	public final byte TypeBoots = 4;
	public final byte TypeShield = 5;
	public final byte TypeRing = 6;
	public final byte TypeNecklace = 7;
	public final byte TypeWinds = 8;
	public final byte TypeHp = 9;
	public final byte TypeMp = 10;
	public final byte TypeJewel = 11;
	public final byte TypeFm = 12;
	public final byte TypeJinglian = 13;
	public final byte TypeFudai = 14;
	public final byte TypeFuhuoshi = 15;
	public final byte TypePet = 15;
	public final byte TypeSucai = 16;
	public final byte TypeHun = 17;
	public final byte IconHun = 13;
	public String[] SelectPlayerInfo = { "" };
	public int SelectPlayerType = 0;

	public boolean bShowTouchArea = false;
	public boolean QTEButton1 = false;
	public boolean QTEButton2 = false;
	public boolean QTEButton3 = false;
	public boolean QTEButton4 = false;
	public boolean QTEButton5 = false;
	public int deltaY = 180;

	/**
	 * Music track per map, indexed by game.TollGate when the options screen turns music back on.
	 */
	public byte[] sound = {
			1, 2, 2, 2, 2, 2, 8, 2,
			1, 1, 1, 1, 8, 4, 4, 4, 4, 4, 4, 8, 5, 5, 5, 5, 5, 5, 5,
			1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 10, 1, 4, 4, 4, 4, 8, 10, 7,
			1, 1, 1, 1, 1,
			9, 9, 10, 10, 10, 8,
			4,
			9, 9, 9, 9,
			6, 6, 8,
			6, 6, 6, 9, 7, 7, 9, 7, 8,
			-1, 1,
			2, 2, 2, 2, 2, 2, 2, 2 };
	int num = 0;

	Image exitImg = null;
	Image lastImg = null;
	public boolean sms_canvas = false;

	/**
	 * Colour keys for Fin_LightArray and Fin_BatLightArray: pixels equal to either are written as
	 * ntestAlp.
	 */
	public int ntestRGB = -65281;
	public int ntestAlp = 1677215;
	/**
	 * When set, STRun paints the grayscale copy from Fin_GrayArray instead of the live game.
	 */
	boolean GrayScreen = false;

	Image EffectBuffer;
	Graphics gg;

	/**
	 * nPoint is 1 while a finger is down. nPointX and nPointY hold the latest touch (-1 once
	 * consumed), and the start and end points track a drag for swipe scrolling.
	 */
	private short nPoint = 0;
	private short nPointX;
	private short nPointY;
	public short nStartPointX;
	public short nStartPointY;
	public short nEndPointX;
	/**
	 * Packed touch position, x in the high 16 bits and y in the low 16, as returned by getPointer.
	 */
	public int currentPoint = 0;
	public short nEndPointY = 0;
	public boolean resetPoint = false;
	public boolean isMovingFlag = true;
	public static boolean isDragged = false;
	public static boolean isDraggedOld = false;
	public static boolean isDragged_Up_Stop = false;

	/**
	 * Touch hot spots, each {left, top, right, bottom, key}; a key of 0 disables the slot.
	 */
	public int[][] pointerRect = new int[19][5];

	/**
	 * Image replacement groups: element 0 is the base sheet number and the others its variants;
	 * huanImageIndex holds each group's chosen variant, 0 meaning the base.
	 */
	public short[][] huanImageId;
	public short[] huanImageIndex;

	/**
	 * These codes match Android KeyEvent codes: number keys 7 to 16, star, pound, the four D-pad
	 * arrows, 4 for back and 23 for the D-pad centre.
	 */
	public static final int KEY_NUM0 = 7;
	public static final int KEY_NUM1 = 8;
	public static final int KEY_NUM2 = 9;
	public static final int KEY_NUM3 = 10;
	public static final int KEY_NUM4 = 11;
	public static final int KEY_NUM5 = 12;
	public static final int KEY_NUM6 = 13;
	public static final int KEY_NUM7 = 14;
	public static final int KEY_NUM8 = 15;
	public static final int KEY_NUM9 = 16;
	public static final int KEY_STAR = 17;
	public static final int KEY_POUND = 18;
	public static final int KEY_UP_ARROW = 19;
	public static final int KEY_DOWN_ARROW = 20;
	public static final int KEY_LEFT_ARROW = 21;
	public static final int KEY_RIGHT_ARROW = 22;
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = 4;
	public static final int KEY_SOFTKEY3 = 23;

	static final int KEY_CLEAR = -8;
	static final int KEY_MENU = -9;
	/**
	 * Code outside the key range, used only to resume from STPause.
	 */
	public static final int KEY_PAUSE = 100;

	static final byte MOK = 1;
	static final byte MCANCEL = 2;
	static final byte MCLOSE = 4;
	static final byte MUPDATE = 8;

	public MainDisp() {
		super();

		int nCount = 0;

		try {
			// The index is parsed in a fixed order; each read depends on the stream position left
			// by the one before, so steps cannot be reordered.
			InputStream is1 = GameActivity.getInstance().getAssets().open(strResource);
			DataInputStream dis1 = new DataInputStream(is1);
			{
				// Header int: the top byte is the number of offset tables, and bit 23 says whether
				// a block with the logical size and key table follows near the end.
				int nCounts = dis1.readInt();

				byte bTypeCount = (byte) (nCounts >> 24);

				boolean bUseDecomp = ((nCounts >> 23) & 0x01) != 0;

				nResPos = new int[bTypeCount][];

				for (int i = 0; i < nResPos.length; i++) {
					// Each table is a short count followed by that many ints.
					nResPos[i] = (int[]) loadData(dis1, 0, DT_INT);
				}

				// One sheet slot and one reference count per entry of table 3, all counts starting
				// at 0.
				drawImg = new Image[nResPos[3].length];
				nImgCount = new byte[drawImg.length];
				for (int i = 0; i < nImgCount.length; i++) {
					nImgCount[i] = 0;
				}

				// One string of the index is read and discarded here.
				dis1.readUTF();

				strGameData = (String[]) loadData(dis1, 0, DT_STRING);

				nGameData = (int[]) loadData(dis1, 0, DT_INT);

				nArea = (int[]) loadData(dis1, 0, DT_INT);

				nUIRplcmt = (short[]) loadData(dis1, 0, DT_SHORT);

				for (int i = 0; i < vctUI.length; i++) {
					vctUI[i] = new Vector();
				}

				// The short is the number of image parts, each of which takes two ints.
				nDrawPos = new int[dis1.readShort() << 1];
				nDrawPos = (int[]) loadData(dis1, nDrawPos.length, DT_INT);

				// Frame slots and counts are sized from table 6; their part lists stay null until
				// resetDib loads them.
				int nFrame = nResPos[6].length;
				nFramePos = new int[nFrame][];
				nFramCount = new byte[nFrame];
				// readShort is signed, so a count of 0 or less is moved up by 256, e.g. -56
				// becomes 200.
				nFrame = dis1.readShort();
				if (nFrame <= 0)
					nFrame += 256;
				nObjSpeed = new int[nFrame];
				nObjPos = new short[nFrame][][];
				for (int i = 0; i < nFrame; i++) {
					// Per object: a speed int, a signed byte count of position lists, then each
					// list.
					nObjSpeed[i] = dis1.readInt();
					nCount = dis1.readByte();
					nObjPos[i] = new short[nCount][];
					for (int j = 0; j < nCount; j++) {
						nObjPos[i][j] = (short[]) loadData(dis1, 0, DT_SHORT);
					}
				}

				// Without this block decWidth and decHeight stay 0.
				if (bUseDecomp) {
					decID = dis1.readByte();
					decWidth = dis1.readShort();
					decHeight = dis1.readShort();

					nCount = dis1.readByte();
					if (nCount > 0) {
						// nCount pairs of codes, so twice as many bytes.
						keyTable = (byte[]) loadData(dis1, nCount << 1, DT_BYTE);
					}
				}
				// Replacement groups: a count, then for each group a length and that many sheet
				// numbers.
				int cloth = dis1.readShort();
				if (cloth > 0) {
					huanImageId = new short[cloth][];
					huanImageIndex = new short[cloth];
					for (int i = 0; i < cloth; i++) {
						int len = dis1.readShort();
						huanImageId[i] = new short[len];
						for (int j = 0; j < len; j++) {
							huanImageId[i][j] = dis1.readShort();
						}
					}
				}
			}
			dis1.close();

			try {
				cover = Image.createImage("/cover.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			resLoadData(0, new Vector());

		} catch (Exception ex) {
		}

	}

	/**
	 * Returns a translucent copy of image in which the first index pixels act as a palette: every
	 * pixel equal to palette colour j gets alpha light[j], and the palette pixels themselves
	 * become ntestAlp.
	 */
	private Image Fin_BatLightArray(Image image, int index, int[] light) {
		final int nWidth = image.getWidth();
		final int nHeight = image.getHeight();
		int nData[] = null;
		int nRGB[] = new int[nWidth * nHeight];

		try {
			image.getRGB(nRGB, 0, nWidth, 0, 0, nWidth, nHeight);
			nData = new int[index];
			// Palette colours are copied out before their pixels are overwritten, so those pixels
			// do not match themselves later.
			for (int i = 0; i < nData.length; i++) {
				nData[i] = nRGB[i];
				nRGB[i] = ntestAlp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Colour-key pixels become ntestAlp; any other pixel takes the alpha of the first palette
		// colour it equals and keeps its RGB, or stays unchanged when none matches.
		for (int i = 0; i < nRGB.length; i++) {
			if (nRGB[i] == ntestRGB || nRGB[i] == ntestAlp) {
				nRGB[i] = ntestAlp;
				continue;
			}

			for (int j = 0; j < nData.length; j++) {
				if (nRGB[i] == nData[j]) {
					nRGB[i] &= 0x00ffffff;
					nRGB[i] |= (light[j] << 24);
					break;
				}
			}
		}

		// The true flag makes createRGBImage keep the alpha channel.
		return Image.createRGBImage(nRGB, nWidth, nHeight, true);
	}

	/**
	 * Draws an outline by painting the text in colO one pixel right, left, below and above, then
	 * in colM on top.
	 */
	static void draw5DString(String string, int x, int y, Graphics g, int colM, int colO, int anchor) {
		g.setColor(colO);
		g.drawString(string, x + 1, y, anchor);
		g.drawString(string, x - 1, y, anchor);
		g.drawString(string, x, y + 1, anchor);
		g.drawString(string, x, y - 1, anchor);
		g.setColor(colM);
		g.drawString(string, x, y, anchor);

	}

	/**
	 * Drop shadow one pixel down and right, anchor 20.
	 */
	static void drawDString(String string, int x, int y, Graphics g, int colM, int colO) {
		g.setColor(colO);
		g.drawString(string, x + 1, y + 1, 20);
		g.setColor(colM);
		g.drawString(string, x, y, 20);
	}

	/**
	 * Shadow one pixel above, using the caller's anchor.
	 */
	static void drawDString(String string, int x, int y, Graphics g, int colM, int colO, int anchor) {
		g.setColor(colO);
		g.drawString(string, x, y - 1, anchor);
		g.setColor(colM);
		g.drawString(string, x, y, anchor);
	}

	/**
	 * Renders the whole game into a new offscreen image of the logical size, converts it to gray
	 * and blits it, so each call costs an extra full render and allocation.
	 */
	public void Fin_GrayArray(Graphics g) {
		EffectBuffer = Image.createImage(decWidth, decHeight);
		gg = EffectBuffer.getGraphics();
		game.bUpdate |= 1;
		game.draw(gg);
		int nWidth = EffectBuffer.getWidth();
		int nHeight = EffectBuffer.getHeight();
		int nRGB[] = new int[nWidth * nHeight];
		EffectBuffer.getRGB(nRGB, 0, nWidth, 0, 0, nWidth, nHeight);
		EffectBuffer = null;
		int Rcol, Gcol, Bcol;

		for (int i = 0; i < nRGB.length; i++) {
			// The shift sign-extends alphas of 0x80 and above, but shifting back by 24 below
			// restores the same top byte.
			int alpha = (nRGB[i] & 0xff000000) >> 24;
			int Red = (nRGB[i] & 0x00ff0000) >> 16;
			int Green = (nRGB[i] & 0x0000ff00) >> 8;
			int Blue = nRGB[i] & 0x000000ff;
			// Weights 3:6:1 out of ten, e.g. R 200, G 100, B 50 gives (600 + 600 + 50) / 10 = 125.
			int gray = (Red * 3 + Green * 6 + Blue) / 10;
			Rcol = gray;
			Gcol = gray;
			Bcol = gray;
			// Pure white becomes fully transparent whatever its alpha.
			if ((nRGB[i] & 0x00ffffff) == 0x00ffffff) {
				nRGB[i] = 0x00ffffff;
			} else {
				nRGB[i] = (alpha << 24) | (Rcol << 16) | (Gcol << 8) | Bcol;
			}
		}
		g.drawRGB(nRGB, 0, decWidth, 0, 0, decWidth, decHeight, true);
	}

	/**
	 * Returns a copy of image in which every pixel other than the colour keys gets alpha index (0
	 * to 255). With index -1, keys still at 0 are sampled from pixels 0 and 1 and full alpha is
	 * used.
	 */
	public Image Fin_LightArray(Image image, int index) {
		final int nWidth = image.getWidth();
		final int nHeight = image.getHeight();
		int nRGB[] = new int[nWidth * nHeight];
		try {
			image.getRGB(nRGB, 0, nWidth, 0, 0, nWidth, nHeight);
			if (index == -1) {
				if (ntestAlp == 0) {
					ntestAlp = nRGB[0];
				}
				if (ntestRGB == 0) {
					ntestRGB = nRGB[1];
				}
				index = FULL_ALPHA;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < nRGB.length; i++) {
			if (nRGB[i] == ntestRGB || nRGB[i] == ntestAlp) {
				nRGB[i] = ntestAlp;
			} else {
				nRGB[i] &= 0x00ffffff;
				nRGB[i] |= (index << 24);
			}
		}

		return Image.createRGBImage(nRGB, nWidth, nHeight, true);
	}

	/**
	 * Intersects rectO with rectS in place, both {left, top, right, bottom}, and returns true only
	 * for a non-empty overlap. rectO's x edges change even when the result is false; e.g.
	 * {0,0,10,10} and {5,5,20,20} leave {5,5,10,10}.
	 */
	static boolean isUnionRect(short[] rectS, short[] rectO) {
		rectO[0] = (short) Math.max(rectS[0], rectO[0]);
		rectO[2] = (short) Math.min(rectS[2], rectO[2]);
		if (rectO[2] > rectO[0])
		{
			rectO[1] = (short) Math.max(rectS[1], rectO[1]);
			rectO[3] = (short) Math.min(rectS[3], rectO[3]);
			if (rectO[3] > rectO[1])
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * Inclusive on all four edges; rect is {left, top, right, bottom}, so {0,0,10,10} contains
	 * (10,10).
	 */
	static boolean isInRect(int[] rect, int w, int h) {

		return (w >= rect[0] && w <= rect[2] && h >= rect[1] && h <= rect[3]);
	}

	public static void renderAlphaRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
	}

	/**
	 * Moves a cursor in 0..max-1 by one step. select bits: 0x01 reacts to left and right (or 4 and
	 * 6), 0x02 to up and down (or 2 and 8), 0x04 wraps at the ends. E.g. now 2, max 3, down with
	 * select 6 gives 0, with select 2 it stays 2.
	 */
	static int runLRUD(int now, int max, int n, int select) {
		if ((n == KEY_DOWN_ARROW || n == KEY_NUM8) && (select & 0x02) != 0
				|| (n == KEY_RIGHT_ARROW || n == KEY_NUM6) && (select & 0x01) != 0) {
			if (now + 1 < max) {
				now++;
			} else if ((select & 0x04) != 0) {
				now = 0;
			}
		}

		if ((n == KEY_UP_ARROW || n == KEY_NUM2) && (select & 0x02) != 0
				|| (n == KEY_LEFT_ARROW || n == KEY_NUM4) && (select & 0x01) != 0) {
			if (now > 0) {
				now--;
			} else if ((select & 0x04) != 0) {
				now = max - 1;
			}
		}

		return now;
	}

	/**
	 * Grid variant that steps by length, as across rows of length items; wrapping at either end
	 * jumps to 0 or max - 1 rather than keeping the column.
	 */
	static int runLRUD(int now, int max, int n, int select, int length) {
		if ((n == KEY_DOWN_ARROW || n == KEY_NUM8) && (select & 0x02) != 0
				|| (n == KEY_RIGHT_ARROW || n == KEY_NUM6) && (select & 0x01) != 0) {
			if (now + 1 < max) {
				now += length;
			} else if ((select & 0x04) != 0) {
				now = 0;
			}
		}

		if ((n == KEY_UP_ARROW || n == KEY_NUM2) && (select & 0x02) != 0
				|| (n == KEY_LEFT_ARROW || n == KEY_NUM4) && (select & 0x01) != 0) {
			if (now > length - 1) {
				now -= length;
			} else if ((select & 0x04) != 0) {
				now = max - 1;
			}
		}
		return now;
	}

	/**
	 * Android shows toasts from the UI thread, so the message is posted there from the game
	 * thread.
	 */
	public static void showMsg(final String msg) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GameActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Splits on chrSign, keeping empty pieces between separators. Splitting stops when no
	 * separator is found or one sits at index 0, so "a\nb" gives {"a","b"} while "\nb" gives
	 * {"\nb"}.
	 */
	static String[] splitString(String strSTR, char chrSign) {
		int nSignPos;
		String strLeft = null;
		Vector mtys = new Vector();

		while (true) {
			nSignPos = strSTR.indexOf(chrSign);
			if (nSignPos <= 0) {
				mtys.addElement(strSTR);
				break;
			}
			strLeft = strSTR.substring(0, nSignPos);
			mtys.addElement(strLeft);
			strSTR = strSTR.substring(nSignPos + 1);
		}

		strLeft = null;
		String[] mstrARR = new String[mtys.size()];
		for (int i = 0; i < mtys.size(); i++) {
			strLeft = (String) mtys.elementAt(i);
			mstrARR[i] = strLeft;
		}
		mtys.removeAllElements();
		return mstrARR;
	}

	/**
	 * Runs one frame of the start menu: stores strings and layout for drawStatus, maps a touch
	 * onto a button and moves or confirms the cursor. Returns the cursor, which the caller writes
	 * back to nOffset.
	 */
	int getMenu(String str[], int height, int x, int y, boolean bClose, int select, int position) {
		height = (height > str.length) ? str.length : height;
		strMenu = str;
		nMenuLine = (byte) height;
		nMenuX = x;
		nMenuY = y;

		// In STMenu all touch slots are cleared first, so PointerArea below finds none and a touch
		// acts only through the button boxes.
		if (nStatus == STMenu)
			ClearPointerRect();

		short MeunXY[] = null;
		if (position != 0) {

			// position packs x in the high 16 bits and y in the low 16.
			final int px = position >> 16, py = position & 0xffff;
			int idd = -1;
			int count = 4;
			if (MainMIDlet.MoreGame) {
				count = 5;
			}
			// Each button is a 140 by 60 box centred on part i of frame 0; the last box that
			// matches wins and confirms at once.
			for (int i = 0; i < count; i++) {
				MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 0, i);
				if (px <= MeunXY[0] + 70 && px >= MeunXY[0] - 70 && py <= MeunXY[1] + 30 && py >= MeunXY[1] - 30) {
					idd = i;
				}
			}

			if (idd != -1) {
				nOffset = (short) idd;
				PressKey = true;
			}
			// This replaces select, so a key arriving in the same frame as a touch is dropped.
			select = PointerArea(px, py);

		}
		// bClose picks vertical movement (6) or horizontal (5), both wrapping.
		if (select != 0) {
			if (bClose) {
				nOffset = runLRUD(nOffset, strMenu.length, select, 6);
			} else {
				nOffset = runLRUD(nOffset, strMenu.length, select, 5);
			}
			switch (select) {
			case KEY_SOFTKEY1:
			case KEY_NUM5:
			case KEY_SOFTKEY3:
				PressKey = true;
				break;
			}
			// Input is cleared after any handled key so it acts only once.
			clearKey();
			clearPointer();
			ClearPointerRect();
		}
		return nOffset;
	}

	/**
	 * Returns group nNum whole when nNo is negative, otherwise its nNo-th line; null when nNum is
	 * out of range.
	 */
	String getString(int nNum, int nNo) {
		return nNum >= 0 && nNum < strGameData.length
				? (nNo < 0 ? strGameData[nNum] : getSubString(strGameData[nNum], nNo))
				: null;
	}

	/**
	 * Returns the nNo-th newline-separated line counting from 0, e.g. "a\nb\nc" with 1 gives "b";
	 * a negative nNo gives the first line and a number past the end gives "".
	 */
	String getSubString(String strData, int nNo) {
		int nNum = nNo;
		String str;
		for (int i; strData.length() > 0; nNum--) {
			i = strData.indexOf('\n');
			if (i < 0) {
				str = strData;
				strData = "";
			} else {
				str = strData.substring(0, i);
				strData = strData.substring(i + 1);
			}
			if (nNum <= 0)
				return str;
		}
		return "";
	}

	/**
	 * Acts on a chosen menu item. type 0 comes from the start menu through updateWorld, type 1
	 * from inside a game. Returns true only when an in-game quit has rebuilt the start menu.
	 */
	public boolean doSelect(int index, int type) {
		switch (index) {
		case MNewGame:
			// Opens the save-slot screen; Rms is created here because runSelectPlayer and
			// updateWorld use it on that screen.
			if (type == 0) {
				nOldStatus = nStatus;
				nStatus = MSelectPlayer;
				Rms = new RMSMg(game);
				SelectPlayerType = 0;
				nOffset = 0;
				nOffsetX1 = 0;
				nOffsetX2 = 0;
				nOffsetY = 0;
				break;
			}
			if (type == 1) {
				// In-game save: blocked maps show an alert, an occupied slot asks before
				// overwriting, and slot numbers are decSel + 1.
				if (cannotSave()) {
					Dialog.getInstance(game).alert("该地图不能保存", null, 2);
					break;
				}
				Rms = new RMSMg(game);
				int Select = 0;
				// A slot counts as empty when its label equals StrWords[81].
				if (!RMSMg.nStrSave[game.decSel].equals(game.StrWords[81])) {
					if (Dialog.getInstance(game).ask(getString(4, 6), 0)) {
						Select = 1;
					}
				} else {
					Select = 1;
				}
				if (Select != 0) {
					if (!Rms.saveGame(game.decSel + 1)) {
						Dialog.getInstance(game).alert(getString(4, 5), null, 2);
						break;
					}
					// After saving, the slot label becomes StrWords[82 + slot] and the settings
					// record is rewritten so that label persists.
					RMSMg.nStrSave[game.decSel] = game.StrWords[game.decSel + 82];
					Rms.saveSetting();
					Rms = null;
					Dialog.getInstance(game).alert(getSubString(strGameData[4], 4), null, 2);
				}
			}
			break;
		case MOption:
			nOldStatus = nStatus;
			nStatus = MOption;
			nOffsetY = 0;
			// Option cursors start from the current settings; AutoDrink is a percentage in steps
			// of 10, so 50 becomes cursor 5.
			nOffsetX1 = soundLevel;
			nOffsetX5 = soundEffectsLevel;
			nOffsetX2 = game.AutoDrink[0] / 10;
			nOffsetX3 = game.AutoDrink[1] / 10;
			break;
		case MHelp:
			if (type != 0 && type != 1) {
				break;
			}
			nOldStatus = nStatus;
			nStatus = MHelp;
			nOffset = 0;
			break;
		case MQuit:
			// Settings are saved first, then GameInterface's exit dialog is posted to the UI
			// thread.
			if (type == 0) {
				Rms = new RMSMg(game);
				Rms.saveSetting();
				Rms = null;
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameInterface.exit(GameActivity.getInstance(), new GameInterface.GameExitCallback() {
							public void onCancelExit() {
							}

							public void onConfirmExit() {
								// Confirming autosaves only if a game was running when the pause
								// began.
								if (MainDisp.this.nSaveMainStatus == STRun) {
									MainDisp.this.AutoSave();
								}
								GameActivity.getInstance().sendMsg(-999);
							}
						});
					}
				});
				break;
			}
			// Leaving a running game needs quitGame to agree; then the menu UI, images, cover and
			// menu music are restored.
			if (type == 1 && game.quitGame()) {
				GameUI.nDrawClass = -1;
				game.TollGate = -1;
				// Only uiImg is loaded with the sync flag, and that sync also loads the sheets
				// acquired by uiStartMenuA on the line before.
				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);
				try {
					cover = Image.createImage("/cover.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				nStatus = STMenu;
				nOffset = 0;
				playSound(0, -1);
				GamesData.FlyCrossMap = false;
				return true;
			}
			break;
		case MMoreGame:
			if (MainMIDlet.MoreGame) {
				GameInterface.viewMoreGames(GameActivity.getInstance());
				if (!"".equals("")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(""));
					GameActivity.getInstance().startActivity(intent);
				}
			}
			break;
		case MLoadGame:
			// Both types open STRms in load mode; RmsSave false tells Rms.runkey and updateWorld
			// it is a load.
			if (type == 0) {
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
				break;
			}
			if (type == 1) {
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			}
			break;
		}
		return false;
	}

	/**
	 * Saves the running game to its slot without asking and reports the outcome through
	 * game.autoSaveFail or game.autoSaveOk; maps listed by cannotSave are skipped silently.
	 */
	public void AutoSave() {
		if (cannotSave()) {
			return;
		}

		Rms = new RMSMg(game);
		if (false) {
			game.autoSaveShow = true;
		}

		if (!Rms.saveGame(game.decSel + 1)) {
			game.autoSaveFail = true;
			Rms = null;
			return;
		}
		RMSMg.nStrSave[game.decSel] = game.StrWords[game.decSel + 82];

		Rms.saveSetting();
		Rms = null;
		game.autoSaveOk = true;
		return;
	}

	/**
	 * Writes only the settings record and always returns true.
	 */
	public boolean FastSaveGame() {
		Rms = new RMSMg(game);

		Rms.saveSetting();
		Rms = null;
		return true;
	}

	/**
	 * Marks the fly purchase in GameActivity and in nSMSEver[7], saves the settings, then
	 * autosaves.
	 */
	public void payForFly() {
		GameActivity.isPayForFly = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		nSMSEver[7] = 1;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
		AutoSave();
	}

	/**
	 * Map numbers (game.TollGate) where flying is refused; the list differs from cannotSave, e.g.
	 * 0 and 1 appear only here and 75 only there.
	 */
	public boolean cannotFly() {
		return game.TollGate == 0 || game.TollGate == 1 || game.TollGate == 4 || game.TollGate == 6
				|| game.TollGate == 8 || game.TollGate == 12 || game.TollGate == 19 || game.TollGate == 25
				|| game.TollGate == 28 || game.TollGate == 38 || game.TollGate == 39 || game.TollGate == 42
				|| game.TollGate == 44 || game.TollGate == 45 || game.TollGate == 46 || game.TollGate == 54
				|| game.TollGate == 57 || game.TollGate == 59 || game.TollGate == 60 || game.TollGate == 61
				|| game.TollGate == 62 || game.TollGate == 65 || game.TollGate == 70 || game.TollGate == 71
				|| game.TollGate == 72 || game.TollGate == 73 || game.TollGate == 74 || game.TollGate == 76
				|| game.TollGate == 77 || game.TollGate == 78 || game.TollGate == 79 || game.TollGate == 80
				|| game.TollGate == 81 || game.TollGate == 82 || game.TollGate == 83 || game.TollGate == 84;
	}

	/**
	 * Map numbers on which saving and autosaving are refused.
	 */
	public boolean cannotSave() {
		return game.TollGate == 4 || game.TollGate == 6 || game.TollGate == 8 || game.TollGate == 12
				|| game.TollGate == 19 || game.TollGate == 25 || game.TollGate == 28 || game.TollGate == 39
				|| game.TollGate == 42 || game.TollGate == 44 || game.TollGate == 45 || game.TollGate == 46
				|| game.TollGate == 54 || game.TollGate == 57 || game.TollGate == 59 || game.TollGate == 60
				|| game.TollGate == 61 || game.TollGate == 62 || game.TollGate == 65 || game.TollGate == 70
				|| game.TollGate == 71 || game.TollGate == 72 || game.TollGate == 73 || game.TollGate == 74
				|| game.TollGate == 75 || game.TollGate == 76;
	}

	/**
	 * Draws the menu only once getMenu has stored strings.
	 */
	private void drawStatus(Graphics g) {
		if (strMenu == null)
			return;
		drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
	}

	/**
	 * Outside STRun draws 4 start-menu buttons, or 5 when MoreGame is on, each as part i of frame
	 * 0 plus its label as part i + 5.
	 */
	protected void drawMenu(Graphics g, String str[], int x, int y, int nLine, int nTimer) {
		int width;
		int height;
		width = getMaxWidth(str, new int[str.length]) + 16;
		height = 27 * ((nLine > 0 ? nLine : str.length));

		if (nStatus != STRun) {
			int count = 4;
			if (MainMIDlet.MoreGame) {
				count = 5;
			}

			for (int i = 0; i < count; i++) {
				drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 0, i, null);
				drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 0, i + MNewGame + 5, null);
			}
			return;
		}
	}

	/**
	 * Fills the screen with a dark background; y is not used.
	 */
	void drawMusic(Graphics g, int y) {
		g.setColor(0x230a04);
		g.fillRect(0, 0, decWidth, decHeight);
	}

	/**
	 * Draws one frame for nStatus, then the loading overlay or the dialog on top. Any exception
	 * ends the frame without drawing the rest.
	 */
	public void paint(Graphics g) {
		try {
			g.setFont(font);
			// link_show shows a full-screen image: num 0 the first exit image, 1 the last one.
			if (link_show) {
				switch (num) {
				case 0:
					if (exitImg != null) {
						g.drawImage(exitImg, 0, 0, 0);
					}
					break;
				case 1:
					if (lastImg != null) {
						g.drawImage(lastImg, 0, 0, 0);
					}
					break;
				}
			} else {
				switch (nStatus) {
				// Options: four rows 60 pixels apart, label on the left and value between arrows
				// on the right. The selected row's arrows move outward by shift, 1 to 3 pixels;
				// nTimer 10 gives 5 % 3 + 1 = 3.
				case MOption: {
					g.drawImage(cover, decWidth >> 1, decHeight >> 1, 3);
					drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 14, -1, null);
					// Rows start 10 pixels below part 0 of frame 14, the same base runOption uses
					// for its tap rows.
					int y = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 0)[1] + 10;
					int shift = nTimer / 2 % 3 + 1;

					drawDString("音乐", decWidth / 2 - 60 - font.stringWidth("音乐") / 2, y + 23, g, 0xffffff, 0, 20);
					String value = nOffsetX1 == 0 ? "关" : "开";
					drawDString(value, decWidth / 2 + 60 - font.stringWidth(value) / 2, y + 23, g, 0xffffff, 0, 20);
					drawUI(g, uiMenu, decWidth / 2 + 60 - 22 - (nOffsetY == 0 ? shift : 0), y + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 60 + 22 + (nOffsetY == 0 ? shift : 0), y + 35, 4, 1, null);
					y += 60;

					drawDString("音效", decWidth / 2 - 60 - font.stringWidth("音效") / 2, y + 23, g, 0xffffff, 0, 20);
					value = nOffsetX5 == 0 ? "关" : "开";
					drawDString(value, decWidth / 2 + 60 - font.stringWidth(value) / 2, y + 23, g, 0xffffff, 0, 20);
					drawUI(g, uiMenu, decWidth / 2 + 60 - 22 - (nOffsetY == 1 ? shift : 0), y + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 60 + 22 + (nOffsetY == 1 ? shift : 0), y + 35, 4, 1, null);
					y += 60;

					drawDString("自动补血", decWidth / 2 - 60 - font.stringWidth("自动补血") / 2, y + 23, g, 0xffffff, 0,
							20);
					value = game.AutoDrink[0] + "%";
					if (game.AutoDrink[0] == 0) {
						value = "无";
					}
					drawDString(value, decWidth / 2 + 60 - font.stringWidth(value) / 2, y + 23, g, 0xffffff, 0, 20);
					drawUI(g, uiMenu, decWidth / 2 + 60 - 22 - (nOffsetY == 2 ? shift : 0), y + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 60 + 22 + (nOffsetY == 2 ? shift : 0), y + 35, 4, 1, null);
					y += 60;

					drawDString("自动补蓝", decWidth / 2 - 60 - font.stringWidth("自动补蓝") / 2, y + 23, g, 0xffffff, 0,
							20);
					value = game.AutoDrink[1] + "%";
					if (game.AutoDrink[1] == 0) {
						value = "无";
					}
					drawDString(value, decWidth / 2 + 60 - font.stringWidth(value) / 2, y + 23, g, 0xffffff, 0, 20);
					drawUI(g, uiMenu, decWidth / 2 + 60 - 22 - (nOffsetY == 3 ? shift : 0), y + 35, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 60 + 22 + (nOffsetY == 3 ? shift : 0), y + 35, 4, 1, null);
					break;
				}
				case MHelp: {
					g.drawImage(cover, decWidth >> 1, decHeight >> 1, 3);
					drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 14, -1, null);
					// Help text fills the box between parts 0 and 1 of frame 14 and is scrolled by
					// nOffset.
					short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 0);
					short MeunX = MeunXY[0], MeunY = MeunXY[1];
					MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 1);
					Dialog.getInstance(game).drawMessage(g, MeunX, MeunY, MeunXY[0] - MeunX, MeunXY[1] - MeunY,
							strHelp, nOffset, null, 0xffffff, 0, true);
					break;
				}
				case MAbout:
					drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 12, 12, 1, 5, 0);
					Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strAbout, nOffset,
							null, 0xffffff, 0, true);
					GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0xffffff);
					break;
				case STStart:
				case STMenu:
					if (uiImg.size() > 0) {
						switch (startCover) {
						case 0:
							if (nStatus == STMenu) {
								g.setColor(0);
								g.fillRect(0, 0, decWidth, decHeight);
								// The cover is rescaled to the logical size and replaced on every
								// STMenu frame.
								cover = new Image(
										Bitmap.createScaledBitmap(cover.getBitmap(), decWidth, decHeight, true));
								g.drawImage(cover, decWidth >> 1, decHeight >> 1, 3);
							}
							break;
						case 1:
							g.setColor(0);
							g.fillRect(0, 0, decWidth, decHeight);
							break;
						}
					}
					if (nStatus == STMenu) {
						drawStatus(g);
					}
					break;
				case STRun:
					if (!GrayScreen) {
						game.draw(g);
						if (game.showTitle) {
							// Banner frame showTitleIndex / 3, so each frame shows for three
							// paints and the banner ends after the list length times 3.
							drawUI(g, uiTitle, decWidth / 2, decHeight / 2, game.showTitleIndex / 3, -1, null);
							drawUI(g, uiSTRole, decWidth / 2, 200, 1, 3, null);
							draw5DString(game.nTitleName[game.showTitleName], decWidth / 2,
									(30 - font.getHeight()) / 2 + 200, g, 0xffffff, 0, 17);
							game.showTitleIndex++;
							if (game.showTitleIndex == ((short[]) uiTitle.elementAt(1)).length * 3) {
								game.showTitleIndex = 0;
								game.showTitle = false;
							}
						}
					} else {
						Fin_GrayArray(g);
					}
					// A hidden game menu with no stored strings skips drawStatus.
					if (game.isMenuHide() && strMenu == null) {
						break;
					}
					drawStatus(g);
					break;
				case STPause:
					// STPause returns early, so neither the loading overlay nor dialogs are drawn
					// over the pause text.
					drawMusic(g, (decHeight - nLineH * 2) / 2);
					g.setColor(0xffffff);
					g.drawString("点击屏幕继续游戏", decWidth / 2 - font.stringWidth("点击屏幕继续游戏") / 2,
							decHeight / 2 - font.getHeight() / 2, 0);
					return;
				case STRms:
					if (Rms != null) {
						Rms.draw(g);
					}
					break;
				case STMusic:
					g.setColor(0);
					g.fillRect(0, 0, decWidth, decHeight);
					break;
				case STAnimation:
					drawMusic(g, 0);
					GameUI.drawCommand(g, "", "跳过", 10, decHeight - 4, 0xffffff);
					break;
				case MSelectPlayer:
					// Save slots: each occupied slot animates its portrait through frames i * 4 +
					// 2 to i * 4 + 5, one step every two ticks, and shows level and map name;
					// two-digit levels shift 6 pixels left to stay centred.
					if (SelectPlayerType == 0 && Rms != null) {
						g.drawImage(cover, decWidth >> 1, decHeight >> 1, 3);
						for (int i = 0; i < 8; i++) {
							drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i, null);
						}
						for (int i = 0; i < 3; i++) {
							if (!RMSMg.nStrSave[i].equals(game.StrWords[81])) {
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i * 4 + 9, null);
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i * 4 + 10, null);
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i * 4 + 11, null);
								int frame = nTimer / 2 % 4;
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, i * 4 + 2 + frame, -1, null);
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i + 20, null);
								short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 1,
										i + 20);
								if (game.RmsLevel[i] < 10) {
									drawString2(g, MeunXY[0] + 27, MeunXY[1], "" + game.RmsLevel[i], false, null, 15,
											12);
								} else {
									drawString2(g, MeunXY[0] + 27 - 6, MeunXY[1], "" + game.RmsLevel[i], false, null,
											15, 12);
								}
								g.setColor(0xffffff);
								String mapName = getSubString(strGameData[7], game.RmsMap[i]);
								g.drawString(mapName, MeunXY[0] + 15 - font.stringWidth(mapName) / 2, MeunXY[1] + 20,
										0);
							} else {
								drawUI(g, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i * 4 + 8, null);
							}
						}
					}
					break;
				}

				// Loading overlay: percent in the bottom right; with a map chosen also a 12-frame
				// spinner at half speed, map name, recommended level unless it is "0", and tip
				// TipsNum wrapped to decWidth - 40.
				if (nLoadPecent > 0 && bLoadShow) {
					drawMusic(g, 0);
					int y = decHeight / 4;
					g.setColor(0xffffff);
					g.drawString(nLoadPecent + "%", decWidth - 50, decHeight - 30, 0);
					if (game != null && game.TollGate >= 0) {
						nLoadingTime++;
						if (nLoadingTime > 1000) {
							nLoadingTime = 0;
						}
						drawUI(g, uiLoading, decWidth / 2, decHeight - 10, nLoadingTime / 2 % 12, -1, null);
						String mapName = getSubString(strGameData[7], game.TollGate);
						// Subtraction binds tighter than >>, so this is (decWidth - text width) /
						// 2, centring the name.
						int x = decWidth - font.stringWidth(mapName) >> 1;
						g.setColor(0xffffff);
						g.drawString(mapName, x + 2, y - font.getHeight() / 2, 20);
						String level = getSubString(strGameData[16], game.TollGate);
						if (!level.equals("0")) {
							String advice = "建议等级" + level + "级";
							x = decWidth - font.stringWidth(advice) >> 1;
							g.setColor(0xffffff);
							g.drawString(advice, x + 2, y - font.getHeight() / 2 + 30, 20);
						}
						String[] tips = splitString(getSubString(strGameData[9], TipsNum), decWidth - 40, false, 0,
								true);
						g.setColor(0xffffff);
						drawDString("小贴士:", decWidth / 2 - font.stringWidth("小贴士:") / 2, decHeight / 2 - 15, g,
								0xffffff, 0);
						// A tip that wraps goes into the dialog message box; a single line is
						// drawn centred.
						if (tips.length > 1) {
							Dialog.getInstance(game).drawMessage(g, 20, decHeight / 2 + 10, decWidth - 40, 150, tips, 0,
									null, 0xffffff, 0, false);
						} else {
							String tip = getSubString(strGameData[9], TipsNum);
							drawDString(tip, decWidth / 2 - font.stringWidth(tip) / 2, decHeight / 2 + 10, g, 0xffffff,
									0);
						}
					}
				} else if (Dialog.strInfo != null) {
					// Dialogs are drawn only when no loading overlay is shown.
					Dialog.getInstance(game).draw(g);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Latches a press for getKey. A repeat of the held code changes nothing; a new code replaces
	 * the old one and cancels a pending release.
	 */
	public void keyPressed(int k) {
		if (keyTable != null) {
			for (int i = 0; i < keyTable.length; i += 2) {
				if (k == keyTable[i]) {
					k = keyTable[i + 1];
					break;
				}
			}
		}

		if (nKey != k) {
			// -1 marks a press from idle; getKey resets it to 0 the first time it reports the key.
			if (nKey == 0 && nReleased <= 0) {
				nPressed = -1;
			} else {
				nPressed = 0;
			}
			nKey = k;
			nStop = 0;
		}

		// While paused, any key resumes.
		if (nStatus == STPause) {
			nKey = KEY_PAUSE;
			Fin_turnStatus(nKey);
		}
	}

	/**
	 * Only the latched code counts. nStop lets getKey report the key once more before clearing it,
	 * so a tap shorter than a frame still arrives.
	 */
	public void keyReleased(int k) {
		if (nKey != 0 && nKey == k) {
			nStop = -1;
			if (nReleased <= 0)
				nReleased = 8;
		}

	}

	/**
	 * Records the touch; getPointer turns it into a position or soft key on the next frame. In
	 * STPause a touch resumes instead.
	 */
	public void pointerPressed(float x, float y) {
		nPointX = (short) x;
		nPointY = (short) y;
		if (nStatus == STPause) {
			int[] rect = { 0, 0, decWidth, decHeight };
			if (isInRect(rect, nPointX, nPointY)) {
				nKey = KEY_PAUSE;
			}
			Fin_turnStatus(nKey);
			return;
		}

		// While resetPoint is set, the drag points keep their values.
		if (!resetPoint) {
			nEndPointX = nStartPointX = (short) x;
			nEndPointY = nStartPointY = (short) y;
		}
		nPoint = 1;
	}

	public void pointerDragged(float x, float y) {
		if (!resetPoint) {
			nEndPointX = (short) x;
			nEndPointY = (short) y;
		}

		// Moves after a release do not update the touch point.
		if (nPoint <= 0) {
			Log.d("dragged", "nPoint=0");
		} else {
			nPointX = (short) x;
			nPointY = (short) y;
		}
	}

	/**
	 * The touch point is kept, so getPointer reports the tap once more after release and then
	 * clears it.
	 */
	public void pointerReleased(float x, float y) {
		Log.d("released", "nPoint=0");
		nPoint = 0;
		resetPoint = false;
		isDragged = false;

		nEndPointX = 0;
		nStartPointX = 0;
		nEndPointY = 0;
		nStartPointY = 0;
	}

	/**
	 * Turns a tap on the small arrow boxes at the bottom centre into a press and release of up or
	 * down, only when the cursor can move that way.
	 */
	void pointerMessage(final int x, final int y) {
		int w = decWidth / 2;

		if (nOffset > 0) {
			int[] rect = { w - 8, decHeight - 8, w - 1, decHeight };
			if (isInRect(rect, x, y)) {
				keyPressed(KEY_UP_ARROW);
				keyReleased(KEY_UP_ARROW);
			}
		}

		if (nOffset + 1 < nMaxH) {
			int[] rect = { w + 1, decHeight - 16, w + 8, decHeight };
			if (isInRect(rect, x, y)) {
				keyPressed(KEY_DOWN_ARROW);
				keyReleased(KEY_DOWN_ARROW);
			}
		}
	}

	public void setPointer(short nPointX, short nPointY) {
		this.nPointX = nPointX;
		this.nPointY = nPointY;
		currentPoint = this.nPointX << 16 | this.nPointY;
	}

	/**
	 * Turns the latest touch into a soft key, injected through keyPressed so getKey reports it
	 * next frame, or into a packed position (x << 16 | y) for this frame. Returns 0 when there is
	 * no touch.
	 */
	protected int getPointer() {
		int position = 0;
		if (nPointX < 0) {
			return position;
		}
		int nLeftTopR[] = new int[4];
		int nRightTopR[] = new int[4];

		// In game the soft keys are two 45-pixel squares at the top right, present only when game
		// status 0 is 4; other screens except the menus, save slots, help and options use the
		// bottom corners, 25 square or 60 by 35 on STLink.
		if (nStatus == STRun) {
			if (game.getSetStatus(0, 0, false) == 4) {
				nLeftTopR[0] = decWidth - 90;
				nLeftTopR[1] = 0;
				nLeftTopR[2] = decWidth - 45;
				nLeftTopR[3] = 45;
			}
		} else if (nStatus != STMenu && nStatus != MSelectPlayer && nStatus != MHelp && nStatus != MOption) {
			if (nStatus == STLink) {
				nLeftTopR[0] = 0;
				nLeftTopR[1] = decHeight - 35;
				nLeftTopR[2] = 60;
				nLeftTopR[3] = decHeight;
			} else {
				nLeftTopR[0] = 0;
				nLeftTopR[1] = decHeight - 25;
				nLeftTopR[2] = 25;
				nLeftTopR[3] = decHeight;
			}
		}

		if (isInRect(nLeftTopR, nPointX, nPointY)) {
			keyPressed(KEY_SOFTKEY1);
			clearPointer();
		} else {
			if (nStatus == STRun) {
				if (game.getSetStatus(0, 0, false) == 4) {
					nRightTopR[0] = decWidth - 45;
					nRightTopR[1] = 0;
					nRightTopR[2] = decWidth + 0;
					nRightTopR[3] = 45;
				}
			} else if (nStatus != STMenu && nStatus != MSelectPlayer && nStatus != MHelp && nStatus != MOption) {
				if (nStatus == STLink) {
					nRightTopR[0] = decWidth - 60;
					nRightTopR[1] = decHeight - 35;
					nRightTopR[2] = decWidth;
					nRightTopR[3] = decHeight;
				} else {
					nRightTopR[0] = decWidth - 25;
					nRightTopR[1] = decHeight - 25;
					nRightTopR[2] = decWidth;
					nRightTopR[3] = decHeight;
				}
			}
			if (isInRect(nRightTopR, nPointX, nPointY)) {
				keyPressed(KEY_SOFTKEY2);
				clearPointer();
			} else {
				// While the finger stays down the same position is returned every frame; after
				// release it is returned once and then cleared.
				position = (nPointX << 16) | nPointY;
				if (nPoint <= 0)
					clearPointer();
			}
		}

		return position;
	}

	/**
	 * Returns the key of the first enabled slot that contains the point, scanning in index order,
	 * or 0.
	 */
	public int PointerArea(int x, int y) {
		int rect[] = new int[4];
		for (int i = 0; i < pointerRect.length; i++) {
			if (pointerRect[i][4] != 0) {
				rect[0] = pointerRect[i][0];
				rect[1] = pointerRect[i][1];
				rect[2] = pointerRect[i][2];
				rect[3] = pointerRect[i][3];
				if (isInRect(rect, x, y)) {
					return pointerRect[i][4];
				}
			}
		}
		return 0;
	}

	void ClearPointerRect() {
		for (int i = 0; i < pointerRect.length; i++) {
			pointerRect[i][4] = 0;
		}
	}

	public void clearKey() {
		nStop = 0;
		nKey = 0;
		nPressed = 0;
		nReleased = 0;
	}

	/**
	 * Resumes drawing and forces a full redraw with bUpdate 0x7f; the game stays in STPause until
	 * a key or touch.
	 */
	public void showNotify() {
		bSleepThread = false;
		sms_canvas = false;
		if (game != null) {
			game.bUpdate = 0x7f;
		}
	}

	/**
	 * Unless sms_canvas is set, stops the game timer and music and enters STPause; the status is
	 * saved only when not already paused, so repeated hides keep the original.
	 */
	public void hideNotify() {
		if (!sms_canvas) {

			if (game != null) {
				if (game.player != null) {
					game.player.GetsetGameTimer(true);

				}
			}
			// playSound(-1, 0) stops music but leaves nSoundIndex, which Fin_turnStatus replays.
			playSound(-1, 0);

			if (nStatus != STPause) {
				nSaveMainStatus = nStatus;
			}
			nStatus = STPause;
			bSleepThread = true;
		}
	}

	/**
	 * -1 marks the point as consumed, so getPointer returns 0 until the next touch.
	 */
	public void clearPointer() {
		nPointX = -1;
		nPointY = -1;
		nPoint = 0;
		currentPoint = 0;
	}

	/**
	 * Reports the latched key once per frame while it is held. The frame after a release reports
	 * it one last time, then clears the latch and sets nReleased to 16, which counts down by one
	 * per call.
	 */
	public int getKey() {
		int k = 0;
		if (nReleased > 0) {
			nReleased--;
		}

		if (nPressed > 0) {
			k = 0;
			nPressed--;
		} else if (nKey != 0) {
			k = nKey;
			if (nPressed < 0)
				nPressed = 0;
		}

		if (nStop != 0) {
			nStop = 0;
			nKey = 0;
			nPressed = 0;
			nReleased = 16;
		}
		return k;
	}

	/**
	 * Returns the frame's last int when its top byte is 0xff, the marker the draw loops skip,
	 * otherwise -1; (x >> 23) & 0x1fe equals 0x1fe exactly when bits 24 to 31 are set.
	 */
	public int getKeyFrameData(int nFrame) {
		int nData = nFramePos[nFrame][nFramePos[nFrame].length - 1];
		return ((nData >> 23) & 0x1fe) != 0x1fe ? -1 : nData;
	}

	/**
	 * Returns 0 for an index outside the table.
	 */
	public int getArea(int index) {
		return index >= 0 && index < nArea.length ? nArea[index] : 0;
	}

	/**
	 * Shifts each channel of an 0xRRGGBB colour by value, clamped to 0..255; nRGB[0] is blue and
	 * [2] red. E.g. 0x806040 with 0x90 gives R 0xff, G 0xf0, B 0xd0.
	 */
	void setColor(Graphics g, int color, int value) {
		int nRGB[] = new int[3];

		for (int i = 0; i < 3; i++) {
			nRGB[i] = color >> (i * 8) & 0xff;
			nRGB[i] += value;
			nRGB[i] = Math.min(0xff, Math.max(0, nRGB[i]));
		}

		g.setColor(nRGB[2], nRGB[1], nRGB[0]);
	}

	/**
	 * Requests a repaint from GameThread; run() calls it once per frame.
	 */
	public void update() {
		GameThread.getInstance().repaint();
	}

	/**
	 * Switches group index to variant frame: the reference moves from the old sheet to the new one
	 * and resetDib syncs, loading the new sheet and dropping the old with progress off. index and
	 * frame must be within the group tables.
	 */
	public void replaceUI(int index, int frame) {
		if (huanImageId == null) {
			return;
		}
		short oldFrame = huanImageId[index][huanImageIndex[index]];
		short newFrame = huanImageId[index][frame];
		nImgCount[oldFrame]--;
		nImgCount[newFrame]++;
		huanImageIndex[index] = (short) frame;
		bDrawLoad = false;
		resetDib(null, null, 0x02);
		bDrawLoad = true;
	}

	/**
	 * Word-wraps str into lines narrower than width. '\n' and '$' force a break; with bSkip, '&',
	 * '|' and the character after '&' take no width; nStart adds indent to the first line only.
	 */
	String[] splitString(String str, int width, boolean bSkip, int nStart, boolean bFont) {
		Vector vec = new Vector();
		int nLen = str.length();
		String line = "";
		int nSkip = 0;
		int nWidth = 0;
		for (int i = 0; i < nLen; i++) {
			char c = str.charAt(i);
			if (c != '\n' && c != '$') {
				if (bSkip && (c == '&' || c == '|' || i > 0 && str.charAt(i - 1) == '&')) {
					nSkip += font.stringWidth(String.valueOf(c));
				}
				String next = line + c;
				// bFont measures the whole candidate line with the font; otherwise a running
				// estimate adds charWidth + 2 for ASCII below '~' and the font height for any
				// other character.
				if (bFont) {
					if (font.stringWidth(next) - nSkip + nStart >= width) {
						nStart = 0;
						nSkip = 0;
						vec.addElement(line);
						line = "" + c;
					} else {
						line = next;
					}
				} else {
					int w;
					if (c > '\0' && c < '~') {
						w = font.charWidth(c) + 2;
					} else {
						w = font.getHeight();
					}
					nWidth += w;
					// A line breaks when adding a character reaches width, and that character
					// starts the next line. With width 100 and ASCII 10 wide each, nine fit (90)
					// and the tenth reaches 100 and wraps.
					if (nWidth - nSkip + nStart >= width) {
						nStart = 0;
						nWidth = w;
						nSkip = 0;
						vec.addElement(line);
						line = "" + c;
					} else {
						line = next;
					}
				}
			} else {
				// Consecutive breaks produce empty lines.
				nWidth = 0;
				vec.addElement(line);
				line = "";
			}
		}
		if (line.length() > 0) {
			vec.addElement(line);
		}

		String[] arr = new String[vec.size()];
		for (int k = 0; k < vec.size(); k++) {
			arr[k] = (String) vec.elementAt(k);
		}
		vec.removeAllElements();

		return arr;
	}

	/**
	 * Scroll control for help and about: registers slot 0 (bottom-left 75 square, SOFTKEY1), slot
	 * 1 (40-pixel close button at part 4 of frame 14) and slots 2 and 3 (up and down pads), then
	 * moves nOffset in 0..maxLine-1 without wrap.
	 */
	public void runLoop(int maxLine, int select, int position) {
		nMaxH = (short) maxLine;
		// Passed to setPointerRect as x, y, width, height.
		int rect[] = { 0, decHeight - 75, 75, 75 };
		setPointerRect(0, rect[0], rect[1], rect[2], rect[3], KEY_SOFTKEY1);

		short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 4);

		setPointerRect(1, MeunXY[0] - 20, MeunXY[1] - 20, 40, 40, KEY_SOFTKEY2);
		setPointerRect(2, decWidth / 2 - 60, decHeight - 70, 50, 70, KEY_UP_ARROW);
		setPointerRect(3, decWidth / 2 + 15, decHeight - 70, 50, 70, KEY_DOWN_ARROW);

		if (position != 0)
			select = PointerArea(position >> 16, position & 0xffff);

		// Swipe: dragging down by more than a line height acts as up and rebases the start, so
		// each further line height of travel scrolls one more line; dragging up acts as down.
		if (nEndPointY > nStartPointY + nLineH) {
			select = KEY_UP_ARROW;
			nStartPointY = nEndPointY;
		} else if (nEndPointY < nStartPointY - nLineH) {
			select = KEY_DOWN_ARROW;
			nStartPointY = nEndPointY;
		}

		if (select != 0) {
			nOffset = runLRUD(nOffset, maxLine, select, 2);
			switch (select) {
			// Back sets PressKey, and updateWorld then returns to nOldStatus.
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			}
		}
	}

	/**
	 * Options screen: picks a row by key or tap and changes that row's value with left and right,
	 * applying and saving it at once.
	 */
	public void runOption(int select, int position) {
		int rect[] = { 0, decHeight - 75, 75, 75 };
		setPointerRect(0, rect[0], rect[1], rect[2], rect[3], KEY_SOFTKEY1);

		short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 4);
		setPointerRect(1, MeunXY[0] - 20, MeunXY[1] - 20, 40, 40, KEY_SOFTKEY2);

		short Menu[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 0);

		if (position != 0) {
			final int px = position >> 16, py = position & 0xffff;
			int idd = PointerArea(px, py);
			// Tap rows are 360 by 60 starting 10 pixels below part 0 of frame 14, matching the
			// rows paint draws.
			idd = getPointerNum(px, py, 4, 1, decWidth / 2 - 180, Menu[1] + 10, 360, 60, 0, 0);

			if (idd != -1) {
				nOffsetY = (short) idd;
			}
			// Arrow slots follow the selected row, so one tap can select a row and hit its arrow
			// in the same frame.
			setPointerRect(2, decWidth / 2 + 4 - 20 - 10, Menu[1] + 37 + nOffsetY * 60 - 10, 60, 60, KEY_LEFT_ARROW);
			setPointerRect(3, decWidth / 2 + 81 - 10, Menu[1] + 37 + nOffsetY * 60 - 10, 60, 60, KEY_RIGHT_ARROW);
			select = PointerArea(px, py);
		}

		if (select != 0) {
			// Up and down change rows with wrap; left and right change the value of the row.
			nOffsetY = runLRUD(nOffsetY, 4, select, 6);
			switch (nOffsetY) {
			case 0:
				// Music has values 0 and 1 with wrap. bSound is forced true around playSound(-1,
				// -1) because playSound does nothing while bSound is false.
				nOffsetX1 = runLRUD(nOffsetX1, 2, select, 5);
				soundLevel = (byte) nOffsetX1;
				if (soundLevel > 0) {
					savedSoundLevel = soundLevel;
					bSound = true;
					// Turning music on replays the menu track when options came from the menu,
					// otherwise the current map's track from sound.
					if (nOldStatus == STMenu) {
						playSound(0, -1);
					} else {
						playSound(sound[game.TollGate], -1);
					}
				} else {
					savedSoundLevel = soundLevel;
					bSound = true;
					playSound(-1, -1);
					bSound = false;
				}
				break;
			case 1:
				nOffsetX5 = runLRUD(nOffsetX5, 2, select, 5);
				soundEffectsLevel = (byte) nOffsetX5;
				if (soundEffectsLevel > 0) {
					bSoundEffect = true;
				} else {
					bSoundEffect = false;
				}
				break;
			case 2:
				// Cursor 0..9 stored as 0..90 percent; wrap 5 makes right from 9 go to 0.
				nOffsetX2 = runLRUD(nOffsetX2, 10, select, 5);
				game.AutoDrink[0] = (byte) (nOffsetX2 * 10);
				break;
			case 3:
				nOffsetX3 = runLRUD(nOffsetX3, 10, select, 5);
				game.AutoDrink[1] = (byte) (nOffsetX3 * 10);
				break;
			}

			// Settings are saved on every handled input.
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
			clearKey();
			clearPointer();
			switch (select) {
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 0x7f;
				break;
			}
		}
	}

	/**
	 * Save-slot screen with three slots: confirming an occupied slot loads it, an empty one starts
	 * a new game, back returns. The decision goes to updateWorld in nOffsetX2: 3 loaded, 1 new
	 * game, 2 back.
	 */
	public void runSelectPlayer(int select, int position) {
		int count = SelectPlayerInfo.length;
		// Scroll positions: lines + 3 minus the lines that fit below deltaY, not below 0.
		count = count + 3 - (decHeight - deltaY) / nLineH;
		nMaxH = (short) (count < 0 ? 0 : count);
		if (position != 0) {
			final int px = position >> 16, py = position & 0xffff;
			short MeunXY[] = null;
			if (SelectPlayerType == 1) {
			} else if (SelectPlayerType == 0) {
				MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 1, 2);
				// Slot 0 is the back button around part 2 of frame 1.
				setPointerRect(0, MeunXY[0] - 20, MeunXY[1] - 20, 40, 40, KEY_SOFTKEY2);
				select = PointerArea(px, py);

				for (int i = 0; i < 3; i++) {
					MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i + 5);
					// A tap inside a slot's 150 by 240 box selects and confirms it.
					if (px <= MeunXY[0] + 75 && px >= MeunXY[0] - 75 && py <= MeunXY[1] + 120
							&& py >= MeunXY[1] - 120) {
						nOffsetY = i;
						select = KEY_SOFTKEY1;
						clearPointer();
					}
				}
				for (int i = 0; i < 3; i++) {
					if (!RMSMg.nStrSave[i].equals(game.StrWords[81])) {

						// Occupied slots have a 100 by 40 delete button at part i * 4 + 10;
						// confirming the dialog marks the slot empty and saves the settings
						// through the Rms that doSelect created.
						MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 1, i * 4 + 10);

						if (px <= MeunXY[0] + 50 && px >= MeunXY[0] - 50 && py <= MeunXY[1] + 20
								&& py >= MeunXY[1] - 20) {
							clearPointer();
							if (Dialog.getInstance(game).ask("是否删除存档？", 0)) {
								clearPointer();
								RMSMg.nStrSave[i] = game.StrWords[81];
								Rms.saveSetting();
							}
						}

					}
				}
			}
		}
		if (select != 0) {
			if (SelectPlayerType == 1) {

			} else if (SelectPlayerType == 0) {
				// Keys move between the three slots horizontally with wrap.
				nOffsetY = runLRUD(nOffsetY, 3, select, 5);
				clearKey();
				clearPointer();
				switch (select) {
				case KEY_CLEAR:
				case KEY_SOFTKEY2:
					PressKey = true;
					nOffsetX2 = 2;
					clearKey();
					clearPointer();
					game.bUpdate = 0x7f;
					break;
				case KEY_SOFTKEY1:
				case KEY_NUM5:
				case KEY_SOFTKEY3:
					PressKey = true;
					if (!RMSMg.nStrSave[nOffsetY].equals(game.StrWords[81])) {
						nOffsetX2 = 3;
						BIsLoading = true;
						// Rms.pass records 1 for a load that succeeded and 2 for one that failed.
						if (!Rms.loadGame(nOffsetY + 1)) {
							Rms.pass = 2;
							Dialog.getInstance(game).alert("读取存档失败", null, 2);
						} else {
							Rms.pass = 1;
							Rms.loadSetting();
						}
						BIsLoading = false;
					} else {
						PressKey = true;
						nOffsetX2 = 1;
					}
					clearKey();
					clearPointer();
					game.bUpdate = 0x7f;
					break;
				}

			}
		}
	}

	/**
	 * Stores a slot as edges, right = x + width and bottom = y + height; key 0 disables it.
	 */
	void setPointerRect(int index, int x, int y, int width, int height, int key) {
		pointerRect[index][0] = x;
		pointerRect[index][1] = y;
		pointerRect[index][2] = x + width;
		pointerRect[index][3] = y + height;
		pointerRect[index][4] = key;
	}

	/**
	 * Per-frame input step: reads the key and the touch once each, stores the position in
	 * currentPoint and runs the handler of the current screen.
	 */
	public void updateKeyStates() {
		int key = getKey();
		int position = getPointer();
		currentPoint = position;

		switch (nStatus) {
		case STStart:
			break;
		case STLogo:
			break;
		case MOption:
			runOption(key, position);
			break;
		case MHelp: {
			short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 0);
			short MeunX = MeunXY[0], MeunY = MeunXY[1];
			MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 1);
			MeunXY[0] -= MeunX;
			MeunXY[1] -= MeunY;
			// Help scroll range: lines + 3 minus the lines that fit the box; 20 lines, a box 300
			// high and line height 18 give 20 + 3 - 16 = 7.
			int count = strHelp.length;
			count = count + 3 - (MeunXY[1]) / nLineH;
			runLoop(count < 0 ? 0 : count, key, position);
			break;
		}
		case MAbout: {
			int count = strAbout.length;
			// About uses + 5 and the full screen height.
			count = count + 5 - (decHeight) / nLineH;
			runLoop(count < 0 ? 0 : count, key, position);
			break;
		}
		case STMenu:
			// Menu items come from group 0 when MoreGame is on and group 11 otherwise; input is
			// cleared every frame.
			nOffset = getMenu(splitString(strGameData[MainMIDlet.MoreGame ? 0 : 11], '\n'), 3, -1,
					decHeight - nLineH * 3 - 10, false, key, position);
			clearKey();
			clearPointer();
			break;
		case STRun:
			// Tutorial guides: each running guide advances its counter every frame and at
			// multiples of nBasicOperateTime injects a scripted key and may show a hint; on all
			// other frames key is forced to 0, so the player's key is ignored while a guide runs.
			if (game.player.SkillGuide) {
				// With nBasicOperateTime 10 the steps fall on ticks 10, 20, 30 and so on, about
				// 0.4 s apart at 40 ms frames; the last step clears the guide flag.
				if (game.player.SkillGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入技能菜单", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("点击选择技能", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("打开详细菜单，可以进行加点和设置快捷键", null, 2);
					key = KEY_NUM8;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 4) {
					key = KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 5) {
					Dialog.getInstance(game).alert("快捷键设置完后可按屏幕下方对应的按键释放技能", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 6) {
					key = KEY_SOFTKEY2;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 7) {
					key = KEY_SOFTKEY2;
					game.player.SkillGuide = false;
				} else {
					key = 0;
				}
				game.player.SkillGuideTime++;
			}
			// Guides are checked in this order, so when several run at once the later one's key
			// wins.
			if (game.player.CombineGuide) {
				if (game.player.CombineGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入合成菜单", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("点击选中想合成的装备", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("打开详细菜单，选择合成", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 4) {
					key = KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 5) {
					key = KEY_SOFTKEY2;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 6) {
					key = KEY_SOFTKEY2;
					game.player.CombineGuide = false;
				} else {
					key = 0;
				}
				game.player.CombineGuideTime++;
			}
			if (game.player.EquipGuide) {
				if (game.player.EquipGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入物品菜单", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 2) {
					key = KEY_NUM8;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("点击选中装备", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("打开详细菜单，选择装备", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 5) {
					key = KEY_SOFTKEY2;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 6) {
					key = KEY_SOFTKEY2;
					game.player.EquipGuide = false;
				} else {
					key = 0;
				}
				game.player.EquipGuideTime++;
			}
			if (game.player.FMGuide) {
				if (game.player.FMGuideTime == nBasicOperateTime) {
					key = KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("进入物品菜单，选择武器", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("打开详细菜单，选择附魔", null, 2);
					key = KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 4) {
					key = KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 5) {
					key = KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 6) {
					key = KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 7) {
					Dialog.getInstance(game).alert("选择卷轴，确认", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 8) {
					key = KEY_SOFTKEY2;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 9) {

					key = KEY_SOFTKEY2;
					game.player.FMGuide = false;
				} else {
					key = 0;
				}
				game.player.FMGuideTime++;
			}
			if (game.player.JingLianGuide) {
				if (game.player.JingLianGuideTime == nBasicOperateTime) {
					key = KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("进入物品菜单，选择某件装备", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("打开详细菜单，选择精炼", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("选择精炼石，确认", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 5) {
					key = KEY_SOFTKEY2;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 6) {

					key = KEY_SOFTKEY2;
					game.player.JingLianGuide = false;
				} else {
					key = 0;
				}
				game.player.JingLianGuideTime++;
			}
			if (game.player.StatusGuide) {
				if (game.player.StatusGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入属性菜单", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("可选中4属性，确认加点，菜单下方显示属性详细说明", null, 2);
					key = KEY_SOFTKEY2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 3) {
					key = KEY_SOFTKEY2;
					game.player.StatusGuide = false;
				} else {
					key = 0;
				}
				game.player.StatusGuideTime++;
			}
			// Shows three hints without keys and presses SOFTKEY1 only at the fourth step.
			if (game.player.PetJJCGuide) {
				if (game.player.PetJJCGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("这里是可以挑战的怪物名字", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("这里是挑战需要的金钱", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("每次打赢都可以获得一定奖励", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("下面进入战斗界面，你可以等待战斗信息显示完毕或者点击返回键直接跳过看结果", null, 2);
					key = KEY_SOFTKEY1;
					game.player.PetJJCGuide = false;
				} else {
					key = 0;
				}
				game.player.PetJJCGuideTime++;
			}
			if (game.player.PetGuide) {
				if (game.player.PetGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入精灵菜单", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("这里可以召唤或者解散精灵", null, 2);
					key = KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 3) {
					key = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("这里可选中精灵4属性，确认加点", null, 2);
					key = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 5) {
					key = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 6) {
					key = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 7) {
					key = KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 8) {
					Dialog.getInstance(game).alert("这里可以使用精灵果实，增加精灵属性", null, 2);
					key = KEY_SOFTKEY2;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 9) {
					key = KEY_SOFTKEY2;
					game.player.PetGuide = false;
				} else {
					key = 0;
				}
				game.player.PetGuideTime++;
			}
			// game.run returning true ends the game: map, buffers, dialogs, player and data sets
			// are freed, magics get nPos[3] = -1, and the start menu, cover and music are
			// restored.
			if (game.run(key, position)) {
				nStatus = STMenu;
				GrayScreen = false;

				freeMap(game);
				if (game.bufferMap != null) {
					game.bufferMap = null;
				}

				if (game.miniMapBuffer1 != null) {
					game.miniMapBuffer1 = null;
				}
				if (game.miniMapBuffer2 != null) {
					game.miniMapBuffer2 = null;
				}
				Dialog.getInstance(game).freeDialog();
				game.player = null;

				for (int i = 0; i < game.gamesData.magics.size(); i++) {
					Magic magic = (Magic) game.gamesData.magics.elementAt(i);
					magic.nPos[3] = -1;
				}

				Fin_freeData();

				GameUI.nDrawClass = -1;

				game.TollGate = -1;
				playSound(0, -1);
				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);
				try {
					cover = (Image.createImage("/cover.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			} else {
				// A hidden game menu ignores these keys.
				if (key != 0 && !game.isMenuHide()) {
					switch (key) {
					case KEY_MENU:
					case KEY_SOFTKEY1:
						// Calls game.getSetStatus(0, 6, true), clears game.nother, stops the
						// player timer and records 4 in nSaveStatus.
						game.getSetStatus(0, 6, true);
						game.nother.removeAllElements();
						game.nother.trimToSize();
						nSaveStatus = 4;
						game.player.GetsetGameTimer(true);
						clearKey();
						clearPointer();
						break;
					case KEY_SOFTKEY2:
						// nKey is 0 when nothing is held or tapped, so a SOFTKEY2 injected by a
						// guide alone never opens the shop.
						if (nKey != 0 && !ShopOpen) {
							Dialog.getInstance(game).alert("游戏商城尚未开放。", null, 2);
						} else {
							if (nKey != 0) {
								UI_SMS.returnStatus = 1;
								game.getSetStatus(0, 15, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							}
						}
						clearKey();
						clearPointer();
						break;
					}
				}
			}
			break;
		case STRms:
			// STRms input goes to Rms.runkey; updateWorld reads Rms.getResult once PressKey is
			// set.
			Rms.runkey(RmsSave, key, position);
			break;
		case STLoading:
			break;
		case STLink:
			// Exit-link screens: on the first, SOFTKEY1 shows the last image and SOFTKEY2 returns
			// to the menu; on the second both keys exit the activity, SOFTKEY1 after a
			// platformRequest.
			switch (num) {
			case 0:
				bSound = true;
				playSound(-1, -1);
				bSound = false;
				if (key == KEY_SOFTKEY1) {
					try {
						lastImg = Image.createImage("/logo/last.png");
					} catch (IOException e) {
					}

					exitImg = null;
					System.gc();
					num = 1;
					clearKey();
					clearPointer();
				}

				if (key == KEY_SOFTKEY2) {
					link_show = false;
					exitImg = null;
					System.gc();
					clearKey();
					clearPointer();
					// Music comes back only if it was on before this screen.
					if (savedSoundLevel > 0) {
						bSound = true;
						soundLevel = (byte) savedSoundLevel;
						playSound(0, -1);
					} else {
						bSound = false;

					}
					nStatus = STMenu;
				}
				break;
			case 1:

				if (key == KEY_SOFTKEY1) {
					try {
						GameActivity.getInstance().platformRequest("http://wapgame.189.cn");

					} catch (Exception e) {

					}
					GameActivity.getInstance().exit();
					clearKey();
					clearPointer();
				}

				if (key == KEY_SOFTKEY2) {

					GameActivity.getInstance().exit();
					clearKey();
					clearPointer();
				}
				break;
			}
			break;
		case STMusic: {
			// Touch pads for left, right and SOFTKEY1; the cursor moves horizontally over 5
			// entries with wrap.
			setPointerRect(0, decWidth / 2 - 22 - 15 - 75, (decHeight - 60) / 2 + 35 - 25, 100, 50, KEY_LEFT_ARROW);
			setPointerRect(1, decWidth / 2 + 22 + 15 - 25, (decHeight - 60) / 2 + 35 - 25, 100, 50, KEY_RIGHT_ARROW);
			setPointerRect(2, 0, decHeight - 25, 50, 25, KEY_SOFTKEY1);

			if (position != 0) {
				key = PointerArea(position >> 16, position & 0xffff);
			}

			if (key != 0) {
				nOffset = runLRUD(nOffset, 5, key, 0x5);
				clearKey();
				clearPointer();
				switch (key) {
				case KEY_SOFTKEY1:
				case KEY_NUM5:
				case KEY_SOFTKEY3:
					PressKey = true;
					clearKey();
					clearPointer();
					break;
				}
			}
		}
			break;
		case STAnimation:
			// The intro ends on its last tick, length * 3 - 1, or on SOFTKEY2.
			if (nAnimationTime == nAnimationLength * 3 - 1) {
				PressKey = true;
				clearKey();
				clearPointer();
			}
			switch (key) {
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				break;
			}
			break;
		case MSelectPlayer:
			runSelectPlayer(key, position);
			break;
		}
	}

	/**
	 * Resumes from STPause when key is KEY_PAUSE: restores the saved status, wakes the loop,
	 * restarts the remembered music, reinitialises the map buffer and player timer and ORs 2 into
	 * game.bUpdate. With Bversion false it also stops the loop. Input and touch slots are cleared
	 * in every case.
	 */
	void Fin_turnStatus(final int key) {
		if (!Bversion) {
			bStopThread = true;
		}
		if (key == KEY_PAUSE) {
			System.gc();
			nStatus = nSaveMainStatus;
			bSleepThread = false;
			playSound(nSoundIndex, nSoundCount);
			if (game != null) {

				if (game.bufferMap != null) {
					game.bufferMap.init();
					game.bufferMap.cntShow = true;
				}

				if (game.player != null) {
					game.player.GetsetGameTimer(false);

				}
				game.bUpdate |= 2;

			}

		}

		clearKey();
		clearPointer();
		ClearPointerRect();
	}

	/**
	 * Plays effect index (21 and up) once in slot index - 20, loading it on first use; an effect
	 * already playing is not restarted. An index whose slot falls outside the 17-slot array
	 * throws, and the exception is swallowed.
	 */
	void playSound(int index) {
		try {
			if (bSoundEffect) {
				if (nplayer[index - 20] == null) {
					Fin_LoadMusic(index);
				}
				if (nplayer[index - 20].getState() != Player.STARTED) {
					nplayer[index - 20].setLoopCount(1);
					nplayer[index - 20].realize();
					nplayer[index - 20].start();
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Loads the in-game UI sets and data tables that are still empty, so only the first map load
	 * after Fin_freeData reads them; data set numbers 0 to 8 fill the Vectors in the order
	 * checked.
	 */
	protected void Fin_LoadData() {

		if (uiSTStatus.size() == 0) {
			resLoadUI(5, uiSTStatus, false);
		}
		if (uiSTRole.size() == 0) {
			resLoadUI(3, uiSTRole, false);
		}
		if (uiNumValue.size() == 0) {
			resLoadUI(7, uiNumValue, false);
		}
		if (uiBigNumValue.size() == 0) {
			resLoadUI(8, uiBigNumValue, false);
		}
		if (uiTitle.size() == 0) {
			resLoadUI(10, uiTitle, false);
		}
		if (nSkillData.size() == 0) {
			resLoadData(0, nSkillData);
		}
		if (nCharacterData.size() == 0) {
			resLoadData(1, nCharacterData);
		}
		if (nAttackData.size() == 0) {
			resLoadData(2, nAttackData);
		}
		if (nFurnishmentData.size() == 0) {
			resLoadData(3, nFurnishmentData);
		}
		if (nCompountData.size() == 0) {
			resLoadData(4, nCompountData);
		}
		if (nItemData.size() == 0) {
			resLoadData(5, nItemData);
		}
		if (nPotionsData.size() == 0) {
			resLoadData(6, nPotionsData);
		}
		if (nTaskData.size() == 0) {
			resLoadData(7, nTaskData);
		}
		if (nPetData.size() == 0) {
			resLoadData(8, nPetData);
		}
	}

	@Override
	public void run() {

		long temp;

		bLoadShow = false;
		nTimer = 5;
		// nTimer counts down from 5, repainting four times before uiMenu is loaded on the fifth
		// pass.
		while (nTimer > 0) {
			nTimer--;
			nLogoTime++;
			if (nTimer <= 0) {
				resLoadUI(2, uiMenu, false);
				nStatus = STStart;
				startCover = 1;
				break;
			}
			update();
		}

		// E.g. a 1280-wide screen over decWidth 800 gives px 1.6.
		px = (float) screenWidth / (float) decWidth;
		py = (float) screenHeight / (float) decHeight;

		System.gc();
		bLoadShow = true;

		resLoadUI(0, uiAnimation, false);
		resLoadUI(1, uiImg, false);
		resLoadUI(9, uiLoading, false);
		// Only this last load syncs, so all four sets' sheets are read in one pass.
		resLoadUI(4, uiStartMenuA, true);

		clearKey();
		clearPointer();

		nStatus = STMusic;
		PressKey = true;

		// The map count comes from the length of table 5.
		int number = nResPos[5] != null ? nResPos[5].length : 0;
		game = new Games(this, number);

		Rms = new RMSMg(game);
		Rms.Fin_init();
		Rms.loadSetting();
		// Settings are read before the loop; nOffset starts at the saved music level.
		nOffset = soundLevel;

		initGame = true;
		try {
			temp = System.currentTimeMillis();
			while (!bStopThread) {

				updateKeyStates();
				if (bSleepThread) {
					// Paused: only input is read, so a key or touch can resume through
					// Fin_turnStatus.
					sleep(FRAME_TIME);
				} else {
					updateWorld();
					update();
				}

				long l = System.currentTimeMillis();
				// Sleeps only for the rest of the frame; a frame that overruns starts the next at
				// once.
				if (l - temp < FRAME_TIME)
					Thread.sleep(FRAME_TIME - (l - temp));
				temp = System.currentTimeMillis();

				nTimer++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception ex) {
		}
	}

	/**
	 * Reference counting for sheets and frames. Bit 0 of nAdd increments the counts of the given
	 * ids, else decrements; out-of-range ids are skipped. Bit 1 then syncs all: entries at 0 or
	 * less are dropped and positive ones not yet loaded are read, so callers can change several
	 * sets and sync once.
	 */
	void resetDib(short nIds[], short nFra[], int nAdd) {
		if (nIds != null) {
			for (int i = 0; i < nIds.length; i++) {
				if (nIds[i] < 0 || nIds[i] >= drawImg.length) {
					continue;
				}
				if ((nAdd & 0x01) != 0) {
					nImgCount[nIds[i]]++;
				} else {
					nImgCount[nIds[i]]--;
				}
			}
		}
		if (nFra != null)
		{
			for (int i = 0; i < nFra.length; i++) {
				if ((nFra[i] < 0 || nFra[i] >= nFramePos.length))
					continue;

				if ((nAdd & 0x01) != 0) {
					nFramCount[nFra[i]]++;
				} else {
					nFramCount[nFra[i]]--;
				}
			}
		}

		if ((nAdd & 0x02) != 0) {

			int nCou = 0;

			for (int i = 0; i < nFramCount.length; i++) {
				if (nFramCount[i] <= 0) {
					nFramePos[i] = null;
				} else if (nFramePos[i] == null) {
					nCou++;
				}
			}
			if (nCou > 0) {
				int nCount;
				DataInputStream dis2;

				try {
					nCount = 0;

					InputStream is2 = GameActivity.getInstance().getAssets().open(resFrame);
					dis2 = new DataInputStream(is2);
					// Frame records sit back to back from nResPos[6][0]; each is either read or
					// skipped by the gap to the next offset, so the stream stays aligned on record
					// i + 1.
					dis2.skipBytes(nResPos[6][0]);

					for (int i = 0; i < nFramCount.length; i++) {
						if (nFramCount[i] > 0 && nFramePos[i] == null) {
							nFramePos[i] = (int[]) loadData(dis2, 0, DT_INT);
							nCount++;
						} else if (i + 1 < nFramCount.length) {
							dis2.skipBytes(nResPos[6][i + 1] - nResPos[6][i]);
						}
					}
					dis2.close();

				} catch (Exception e) {
				}
			}

			nCou = 0;
			for (int i = 0; i < nImgCount.length; i++) {
				if (nImgCount[i] <= 0) {
					drawImg[i] = null;
				} else if (drawImg[i] == null) {
					nCou++;
				}
			}
			if (nCou > 0) {
				// Progress is shown only from STStart upward, starting at 10 when nothing was
				// shown.
				if (nStatus >= STStart) {
					if (nLoadPecent <= 0 && bDrawLoad) {
						nLoadPecent = 10;
					}
				}
				int nLoaded = 0;
				// Spreads the remaining percent over the sheets to load: from 10 with 6 sheets,
				// after 3 it is 100 - 90 + 90 * 3 / 6 = 55.
				int nCur = 100 - nLoadPecent;
				try {
					for (int i = 0; i < nImgCount.length; i++) {
						if (nImgCount[i] > 0 && drawImg[i] == null) {
							drawImg[i] = Image.createImage("/" + i + ".png");
							nLoaded++;

							if (nStatus >= STStart) {
								if (bDrawLoad) {
									nLoadPecent = (byte) (100 - nCur + nCur * nLoaded / nCou);
									update();
								}
							}

						}
					}

					if (nLoadPecent >= 0) {
						if (bDrawLoad && !BIsLoading) {
							nLoadPecent = -1;
						}
					}
					nLoadPecent = -1;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Empties the map's object lists and arrays and releases its sheet and frame references
	 * without syncing, so a following load that acquires them again avoids rereading.
	 */
	void freeMap(Games buffer) {
		buffer.drawObjs.removeAllElements();
		buffer.buildings.removeAllElements();
		buffer.npcs.removeAllElements();
		resetDib(buffer.dibInfo, buffer.frameInfo, 0);
		buffer.dibInfo = null;
		buffer.frameInfo = null;
		buffer.strName = null;
		buffer.mapInfo = null;
		buffer.nMask = null;
		buffer.mapItem = null;
		buffer.strItemInfo = null;
		buffer.nItemInfo = null;
		buffer.nMapData = null;
	}

	void freeImg() {
	}

	/**
	 * Loads map nMap from "resmap<n>.bin" into buffer after freeing the previous map. Returns
	 * false only for a map number outside table 5; read errors keep the fields read so far and
	 * still return true.
	 */
	boolean resLoadMap(int nMap, Games buffer, boolean bReset) {

		this.nMap = nMap;
		freeMap(buffer);
		freeImg();

		int nCou = 0;
		nLoadPecent = -1;

		if (nResPos[5] == null || nMap < 0 || nMap >= nResPos[5].length) {
			return false;
		}

		String strName = "resmap";
		strName += nMap;
		strName += ".bin";
		if (nStatus >= STStart) {
			// A random tip is chosen for the loading overlay.
			TipsNum = (byte) game.getRand(8);
			nLoadPecent = 10;
		}

		InputStream is5 = null;
		try {
			is5 = GameActivity.getInstance().getAssets().open(strName);

		} catch (final IOException e1) {
			e1.printStackTrace();
		}

		DataInputStream dis5 = new DataInputStream(is5);

		try {

			// Record order: name, sheet ids, frame ids, the map's own strings and ints, 12
			// map-info bytes, 5 mask ints, map items as a count and count pairs of shorts, two
			// object lists, more item records, then width, height and cell rows.
			buffer.strName = dis5.readUTF();
			buffer.dibInfo = (short[]) loadData(dis5, 0, DT_SHORT);
			buffer.frameInfo = (short[]) loadData(dis5, 0, DT_SHORT);
			String strData[] = (String[]) loadData(dis5, 0, DT_STRING);
			int nData[] = (int[]) loadData(dis5, 0, DT_INT);
			buffer.mapInfo = new byte[12];
			dis5.read(buffer.mapInfo);
			buffer.nMask = (int[]) loadData(dis5, 5, DT_INT);
			nCou = dis5.readShort();
			if (nCou > 0) {
				buffer.mapItem = (short[]) loadData(dis5, nCou << 1, DT_SHORT);
			}
			for (int i = 0; i < 2; i++) {
				nCou = dis5.readShort();
				buffer.nObjItem[i] = new short[nCou];
				for (int j = 0; j < nCou; j++) {
					buffer.nObjItem[i][j] = dis5.readShort();
				}
			}
			nCou = dis5.readShort();
			// Entry 0 of the item tables is the map's own record, so there are count + 1 entries.
			buffer.strItemInfo = new String[nCou + 1][];
			buffer.nItemInfo = new int[nCou + 1][];

			buffer.strItemInfo[0] = strData;
			buffer.nItemInfo[0] = nData;

			for (int i = 0; i < nCou; i++) {
				buffer.strItemInfo[i + 1] = (String[]) loadData(dis5, 0, DT_STRING);
				buffer.nItemInfo[i + 1] = (int[]) loadData(dis5, 0, DT_INT);
			}
			short sw = dis5.readByte();
			short sh = dis5.readByte();
			// Width and height are unsigned bytes, e.g. a read of -56 means 200.
			int nW = sw;
			if (nW < 0)
				nW += 256;
			int nH = sh;
			if (nH < 0)
				nH += 256;

			buffer.nMapData = new int[nH][];
			for (int i = 0; i < nH; i++) {
				buffer.nMapData[i] = (int[]) loadData(dis5, nW, DT_INT);
			}
			// Derived extents combine map-info bytes 6 to 9 with the cell counts.
			buffer.nWorkData[8] = (short) (buffer.mapInfo[6] * nW + buffer.mapInfo[9] * nH);
			buffer.nWorkData[9] = (short) (buffer.mapInfo[8] * nH + buffer.mapInfo[7] * nW);
			buffer.nWorkData[10] = (short) nW;
			buffer.nWorkData[11] = (short) nH;
		} catch (Exception e) {
		}

		try {
			dis5.close();
			Fin_LoadData();

			// References are always acquired; the sync runs only with bReset.
			resetDib(buffer.dibInfo, buffer.frameInfo, 0x01 | (bReset ? 0x02 : 0));
			if (nLoadPecent != -1) {
				nLoadPecent = 100;
				nLoadPecent = -1;
			}
		} catch (Exception e2) {
		}
		return true;
	}

	void Fin_LoadMusic(int index) {
		try {
			// Raw resource ids: sound effects follow the background music tracks
			if (index > 20) {
				// E.g. effect 21 goes to slot 1; music always goes to slot 0.
				nplayer[index - 20] = Manager.createPlayer(2130968587 + index - 21);
			} else {
				nplayer[0] = Manager.createPlayer(2130968576 + index);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Controls music in slot 0. div -1 stops and releases it; another div reuses the player when
	 * it already holds that track, else replaces it. Starting records div and count for resume.
	 * Nothing happens while bSound is false, and errors are swallowed.
	 */
	public void playSound(int div, int count) {
		try {
			if (bSound) {
				if (div == -1) {
					if (nplayer[0] != null) {
						nplayer[0].stop();
						nplayer[0].close();
						nplayer[0] = null;
					}
				} else {
					if (nplayer[0] == null) {
						Fin_LoadMusic(div);
					} else {
						if (nSoundIndex != div) {
							nplayer[0].deallocate();
							nplayer[0].close();
							nplayer[0] = null;
							Fin_LoadMusic(div);
						}
					}
					if (nplayer[0].getState() != Player.STARTED) {
						nSoundIndex = (byte) div;
						nSoundCount = (byte) count;
						nplayer[0].setLoopCount(count);
						nplayer[0].realize();
						nplayer[0].start();
						sleep(10);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the block at offset nResPos[2][div] of resFiles.bin, stored as a short length and
	 * then the bytes; null when it cannot be read.
	 */
	byte[] resLoadRes(int div) {
		InputStream is6 = null;
		try {
			is6 = GameActivity.getInstance().getAssets().open(strFiles);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		DataInputStream dis6 = new DataInputStream(is6);

		byte[] temp = null;
		try {
			dis6.skip(nResPos[2][div]);
			temp = new byte[dis6.readShort()];
			dis6.read(temp);
		} catch (Exception e) {
		}
		try {
			dis6.close();
		} catch (Exception e2) {
		}
		return temp;
	}

	/**
	 * On first use scans every map file for its item count and sets game.nNPCStatus for that map
	 * to count + 1 entries of 1, entry 0 matching the map's own item record. It walks the layout
	 * resLoadMap reads, discarding what precedes the count.
	 */
	void resLoadTri(boolean first) {
		int nCou = 0;
		if (nResPos[5] != null && first) {
			for (int k = 0; k < nResPos[5].length; k++) {
				String strName = "resmap";
				strName += k;
				strName += ".bin";
				InputStream is5 = null;
				try {
					is5 = GameActivity.getInstance().getAssets().open(strName);
				} catch (final IOException e1) {
					e1.printStackTrace();
				}

				DataInputStream dis5 = new DataInputStream(is5);

				try {
					dis5.readUTF();
					loadData(dis5, 0, DT_SHORT);
					loadData(dis5, 0, DT_SHORT);
					loadData(dis5, 0, DT_STRING);
					loadData(dis5, 0, DT_INT);
					loadData(dis5, 12, DT_BYTE);
					loadData(dis5, 5, DT_INT);
					nCou = dis5.readShort();
					if (nCou > 0) {
						loadData(dis5, nCou << 1, DT_SHORT);
					}
					for (int i = 0; i < 2; i++) {
						nCou = dis5.readShort();
						for (int j = 0; j < nCou; j++) {
							dis5.readShort();
						}
					}
					nCou = dis5.readShort();
					game.nNPCStatus[k] = new byte[nCou + 1];
					for (int j = 0; j < game.nNPCStatus[k].length; j++) {
						game.nNPCStatus[k][j] = 1;
					}
				} catch (Exception e) {
				}

				try {
					dis5.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Replaces the set in vet with UI set div: the old set's references are released, the new ids
	 * read and acquired, and bUpdate also syncs. vet becomes [sheet ids, frame list, frame ids],
	 * the order freeUI and drawUI expect. Progress rises by 5 while below 95.
	 */
	boolean resLoadUI(int div, Vector vet, boolean bUpdate) {
		freeUI(vet, 0);

		InputStream is3 = null;
		try {
			is3 = GameActivity.getInstance().getAssets().open(strUIResource);
		} catch (IOException e) {
			e.printStackTrace();
		}

		DataInputStream dis3 = new DataInputStream(is3);
		short nIds[] = null;
		short nFra[] = null;
		try {
			dis3.skip(nResPos[4][div]);
			nIds = (short[]) loadData(dis3, 0, DT_SHORT);
			nFra = (short[]) loadData(dis3, 0, DT_SHORT);
			short nFrames[] = (short[]) loadData(dis3, 0, DT_SHORT);
			vet.addElement(nIds);
			vet.addElement(nFrames);
			vet.addElement(nFra);
		} catch (Exception e) {
		}
		try {
			if (nStatus >= STStart) {
				if (bDrawLoad) {
					if (nLoadPecent + 5 < 100) {
						nLoadPecent += 5;
					}
				}
			}
			dis3.close();
			resetDib(nIds, nFra, 0x01 | (bUpdate ? 0x02 : 0));
		} catch (Exception e2) {
		}
		return true;
	}

	/**
	 * Reads data set nNum into vet as [header strings, header ints, then a string and an int array
	 * per record]. The s header entries are field descriptors for vecGetSetData; each of c records
	 * has nStrCount strings and nIntCount ints.
	 */
	boolean resLoadData(int nNum, Vector vet) {
		vet.removeAllElements();
		InputStream is4 = null;
		try {
			is4 = GameActivity.getInstance().getAssets().open(strDataSets);
		} catch (IOException e) {
			e.printStackTrace();
		}

		DataInputStream dis4 = new DataInputStream(is4);
		try {
			dis4.skip(nResPos[1][nNum]);
			short s = dis4.readShort();
			short c = dis4.readShort();
			// An s of 0 or less makes loadData read its own count prefix.
			String strData[] = (String[]) loadData(dis4, s, DT_STRING);
			int nData[] = (int[]) loadData(dis4, s, DT_INT);
			vet.addElement(strData);
			vet.addElement(nData);
			short nStrCount = dis4.readShort();
			short nIntCount = dis4.readShort();
			for (int i = 0; i < c; i++) {
				strData = new String[nStrCount];
				for (int j = 0; j < nStrCount; j++) {
					strData[j] = dis4.readUTF();
				}
				vet.addElement(strData);
				nData = new int[nIntCount];
				for (int j = 0; j < nIntCount; j++) {
					nData[j] = dis4.readInt();
				}
				vet.addElement(nData);
			}
		} catch (Exception e) {
		}
		try {
			dis4.close();
		} catch (Exception e2) {
		}
		return true;
	}

	/**
	 * Releases the set's sheet and frame references with nAdd (2 also syncs at once) and empties
	 * it.
	 */
	void freeUI(Vector vet, int nAdd)
	{
		if (vet.size() > 0) {
			resetDib((short[]) vet.elementAt(0), (short[]) vet.elementAt(2), nAdd);
		}
		vet.removeAllElements();
	}

	/**
	 * Releases the in-game UI sets without syncing and empties the data tables, so Fin_LoadData
	 * reloads them for the next game.
	 */
	protected void Fin_freeData() {
		freeUI(uiSTStatus, 0);
		freeUI(uiSTRole, 0);
		freeUI(uiNumValue, 0);
		freeUI(uiBigNumValue, 0);
		freeUI(uiTitle, 0);
		for (int i = 0; i < vctUI.length; i++) {
			freeUI(vctUI[i], 0);
		}
		nSkillData.removeAllElements();
		nCharacterData.removeAllElements();
		nAttackData.removeAllElements();
		nFurnishmentData.removeAllElements();
		nCompountData.removeAllElements();
		nPotionsData.removeAllElements();
		nItemData.removeAllElements();
		nTaskData.removeAllElements();
		nPetData.removeAllElements();
	}

	/**
	 * Reads an array of DataType; a non-positive nCount means a short count prefix is read first.
	 * A count still not above 0 gives null, which writeData writes back as a 0 count.
	 */
	protected Object loadData(DataInputStream dis, int nCount, int DataType) throws Exception {
		Object Data = null;
		if (nCount <= 0)
			nCount = dis.readShort();
		if (nCount > 0) {
			switch (DataType) {
			case DT_STRING: {
				String strData[] = new String[nCount];
				for (int i = 0; i < nCount; i++) {
					strData[i] = dis.readUTF();
				}
				Data = strData;
				break;
			}
			case DT_INT: {
				int nData[] = new int[nCount];
				Data = nData;
				for (int i = 0; i < nCount; i++) {
					nData[i] = dis.readInt();
				}
				break;
			}
			case DT_SHORT: {
				short nDatas[] = new short[nCount];
				Data = nDatas;
				for (int i = 0; i < nCount; i++) {
					nDatas[i] = dis.readShort();
				}
				break;
			}
			case DT_BYTE: {
				byte nDatass[] = new byte[nCount];
				Data = nDatass;
				dis.read(nDatass);
				break;
			}
			}
		}
		return Data;
	}

	/**
	 * Writes a short length and then the elements, the format loadData reads with nCount 0.
	 */
	protected void writeData(DataOutputStream dos, Object Data, int DataType) throws Exception {
		if (Data == null) {
			dos.writeShort(0);
			return;
		}
		switch (DataType) {
		case DT_STRING:
			String strData[] = (String[]) Data;
			dos.writeShort(strData.length);
			for (int i = 0; i < strData.length; i++) {
				dos.writeUTF(strData[i]);
			}
			break;
		case DT_INT:
			int nData[] = (int[]) Data;
			dos.writeShort(nData.length);
			for (int i = 0; i < nData.length; i++) {
				dos.writeInt(nData[i]);
			}
			break;
		case DT_SHORT:
			short nDatas[] = (short[]) Data;
			dos.writeShort(nDatas.length);
			for (int i = 0; i < nDatas.length; i++) {
				dos.writeShort(nDatas[i]);
			}
			break;
		case DT_BYTE:
			byte[] nDatass = (byte[]) Data;
			dos.writeShort(nDatass.length);
			dos.write(nDatass);
			break;
		}
	}

	/**
	 * Reads or writes field nField of record nIndex of a data set. Its descriptor packs type in
	 * bits 0-7 (0 string), slot in 8-15, shift in 16-23 and width in 24-31; 0x08040301 reads
	 * (ints[3] >> 4) & 0xff. Returns the value for an int read, otherwise 0; strings pass through
	 * strValue[0].
	 */
	int vecGetSetData(Vector vec, int nIndex, int nField, int nValue, String[] strValue, boolean bSet) {
		// Record i sits at 2i + 2 for its strings and 2i + 3 for its ints.
		int nPos = nIndex * 2 + 2;
		if (nPos + 1 >= vec.size()) {
			return 0;
		}
		int nInfo[] = (int[]) vec.elementAt(1);
		if (nField >= nInfo.length) {
			return 0;
		}
		int nData = nInfo[nField];
		int nSlot = (nData >> 8) & 0xff;
		int nShift = (nData >> 16) & 0xff;
		int nBits = (nData >> 24) & 0xff;
		if ((nData & 0xff) == 0) {
			if (strValue != null) {
				if (bSet) {
					((String[]) vec.elementAt(nPos))[nSlot] = strValue[0];
				} else {
					strValue[0] = ((String[]) vec.elementAt(nPos))[nSlot];
				}
			}
		} else {
			int nValues[] = (int[]) vec.elementAt(nPos + 1);
			if (!bSet) {
				int nResult = nValues[nSlot] >> nShift;
				if (nBits < 32) {
					nResult &= (1 << nBits) - 1;
				}
				return nResult;
			}
			// Widths of 32 or more replace the whole int; narrower ones clear the field and insert
			// the value's low bits, e.g. width 8, shift 4 writes (v & 0xff) << 4.
			if (nBits >= 32) {
				nValues[nSlot] = nValue;
			} else {
				int nMask = (1 << nBits) - 1;
				nValues[nSlot] &= ~(nMask << nShift);
				nValues[nSlot] |= (nValue & nMask) << nShift;
			}
		}
		return 0;
	}

	/**
	 * Rectangle of image part nImg centred on (x, y), using width in bits 12-23 and height in bits
	 * 0-11 of its second int; 40 by 20 at (100, 50) gives {80, 40, 120, 60}.
	 */
	void getItemRect(int x, int y, int nImg, short nRect[]) {
		int nPos = nImg << 1;
		int w = (nDrawPos[nPos + 1] >> 12) & 0xfff;
		int h = (nDrawPos[nPos + 1] & 0xfff);

		nRect[0] = (short) (x - (w >> 1));
		nRect[1] = (short) (y - (h >> 1));
		nRect[2] = (short) (nRect[0] + w);
		nRect[3] = (short) (nRect[1] + h);
	}

	void getItemRect(int x, int y, Vector vec, int nFrame, short nRect[]) {
		if (vec.size() >= 2) {
			short nPos[] = (short[]) vec.elementAt(1);
			getFrameRect(x, y, nPos[nFrame % nPos.length], nRect, -1);
		}
	}

	/**
	 * Bounding box of a frame's parts. Each part int packs the part index in bits 20-31 and x and
	 * y in bits 10-19 and 0-9, biased by 512 (530 means +18); entries with top byte 0xff are
	 * skipped, and nData of 0 or more limits it to that part.
	 */
	void getFrameRect(int x, int y, int nFrame, short nRect[], int nData) {
		int nPos[] = nFramePos[nFrame];
		short nTemp[] = new short[4];
		int nImg;
		boolean bFirst = false;
		int i, dx, dy;
		if (nPos.length > 0) {
			for (i = 0; i < nPos.length; i++) {
				if (nData >= 0 && i != nData) {
					continue;
				}

				if (((nPos[i] >> 24) & 0xff) == 0xff)
					continue;
				nImg = (nPos[i] >> 20) & 0xfff;
				dx = ((nPos[i] >> 10) & 0x3ff) - 512;
				dy = ((nPos[i]) & 0x3ff) - 512;
				if (!bFirst) {
					getItemRect(x + dx, y + dy, nImg, nRect);
					bFirst = true;
					continue;
				}
				getItemRect(x + dx, y + dy, nImg, nTemp);
				if (nRect[0] > nTemp[0]) {
					nRect[0] = nTemp[0];
				}
				if (nRect[1] > nTemp[1]) {
					nRect[1] = nTemp[1];
				}
				if (nRect[2] < nTemp[2]) {
					nRect[2] = nTemp[2];
				}
				if (nRect[3] < nTemp[3]) {
					nRect[3] = nTemp[3];
				}
			}
		}
	}

	short[] Fin_getFrame(short nPos[], Vector vec, int x, int y, int nFrame, int nData) {
		return Fin_getFrame_Auto(nPos, vec, x, y, nFrame, nData, false);
	}

	/**
	 * Returns width and height of the last part matching nData; parts overwrite rather than union.
	 * Null when the list is empty or nData is past its end.
	 */
	short[] Fin_getFrameWH(short nPos[], Vector vec, int x, int y, int nFrame, int nData) {
		short nRect[] = new short[4];
		if (nPos == null) {
			if (vec.size() < 2) {
				return null;
			}
			nPos = (short[]) vec.elementAt(1);
		}
		int nPos2[] = nFramePos[nPos[nFrame % nPos.length]];
		if (nPos2.length <= 0 || nData > nPos2.length - 1) {
			return null;
		}
		for (int i = 0; i < nPos2.length; i++) {
			if ((nData < 0 || i == nData) && ((nPos2[i] >> 24) & 0xff) != 0xff) {
				int nImg = (nPos2[i] >> 20) & 0xfff;
				getItemRect(x + (((nPos2[i] >> 10) & 0x3ff) - 512), y + ((nPos2[i] & 0x3ff) - 512), nImg, nRect);
			}
		}
		return new short[] { (short) (nRect[2] - nRect[0]), (short) (nRect[3] - nRect[1]) };
	}

	// With bAuto set, the point is shifted by half a screen toward the other half
	public short[] Fin_getFrame_Auto(short nPos[], Vector vec, int x, int y, int nFrame, int nData, boolean bAuto) {
		// Returns the screen point of part nData of the frame; nData must be 0 or more.
		if (nPos == null) {
			if (vec.size() < 2) {
				return null;
			}
			nPos = (short[]) vec.elementAt(1);
		}
		int nPos2[] = nFramePos[nPos[nFrame % nPos.length]];
		if (nPos2.length <= 0 || nData > nPos2.length - 1) {
			return null;
		}
		int fx = x + ((nPos2[nData] >> 10) & 0x3ff) - 512;
		int fy = y + (nPos2[nData] & 0x3ff) - 512;
		// With decWidth 800, x 100 becomes 500 and 600 becomes 200; a point exactly at the centre
		// stays.
		if (bAuto) {
			if (fx > decWidth >> 1) {
				fx -= decWidth >> 1;
			} else if (fx < decWidth >> 1) {
				fx += decWidth >> 1;
			}
			if (fy > decHeight >> 1) {
				fy -= decHeight >> 1;
			} else if (fy < decHeight >> 1) {
				fy += decHeight >> 1;
			}
		}
		return new short[] { (short) fx, (short) fy };
	}

	/**
	 * Draws str one glyph per part of the frame, part i placing character i, shifted left by
	 * str.length() * space / 2 plus 7. The glyph frame depends on the part's sheet number: 3 uses
	 * 11, 4 uses 12, 5 uses 13, others 7.
	 */
	void Fin_GetXY(Graphics g, Vector vec, int x, int y, int nFrame, String str, short clip[]) {
		if (vec.size() >= 2) {
			short nPos[] = (short[]) vec.elementAt(1);
			int nPos2[] = nFramePos[nPos[nFrame % nPos.length]];
			if (nPos2.length > 0) {
				for (int i = 0; i < nPos2.length && i < str.length(); i++) {
					int imgInfo = (nPos2[i] >> 20) & 0xfff;
					int ox = ((nPos2[i] >> 10) & 0x3ff) - 512;
					int oy = ((nPos2[i]) & 0x3ff) - 512;
					int nImgPos = imgInfo << 1;
					int space = (nDrawPos[nImgPos + 1] >> 12) & 0xfff;
					int imgNum = (nDrawPos[nImgPos] >> 22) & 0x3ff;
					int frame = 7;
					if (imgNum == 3) {
						frame = 11;
					}
					if (imgNum == 4) {
						frame = 12;
					}
					if (imgNum == 5) {
						frame = 13;
					}
					drawString(g, x + ox - str.length() * space / 2 - 7, y + oy, "" + str.charAt(i), false, clip,
							frame, space);
				}
			}
		}
	}

	/**
	 * Draws image part img centred on (x, y) with its spin, clipped to clip and to nClipW by
	 * nClipH. Its first int packs sheet number in bits 22-31 and source x and y in bits 11-21 and
	 * 0-10, biased by 1024; nTrans shifts the source x.
	 */
	void drawImg(Graphics g, int img, int x, int y, short clip[], int nTrans, int nClipW, int nClipH) {

		int nPos = img << 1;
		int imgNum = (nDrawPos[nPos] >> 22) & 0x3ff;

		// While the player's first equipment entry is 0, parts from the first replacement group's
		// base sheet are not drawn.
		if (game.player != null && game.player.nFurnishment != null && game.player.nFurnishment[0][0] == 0) {
			if (huanImageId[0][0] == imgNum) {
				return;
			}
		}

		if (huanImageId != null) {

			// A group with a chosen variant redirects its base sheet to that variant.
			for (int j = 0; j < huanImageId.length; j++) {
				if (huanImageIndex[j] > 0 && huanImageId[j][0] == imgNum) {
					imgNum = huanImageId[j][huanImageIndex[j]];
				}

			}
		}

		Image nImg = drawImg[imgNum];
		int ox = ((nDrawPos[nPos] >> 11) & 0x7ff) - 1024 + nTrans;
		int oy = ((nDrawPos[nPos]) & 0x7ff) - 1024;

		int nSpin = (nDrawPos[nPos + 1] >> 24) & 0xff;
		int w = (nDrawPos[nPos + 1] >> 12) & 0xfff;
		int h = (nDrawPos[nPos + 1] & 0xfff);

		int nW = w;
		int nH = h;
		if (nImg != null) {

			// Spins 1, 3, 6 and 7 swap width and height for the destination box.
			if (nSpin == 1 || nSpin == 3 || nSpin == 6 || nSpin == 7) {
				nW = h;
				nH = w;
			}

			x -= (nW >> 1);
			y -= (nH >> 1);

			int nClipX = x;
			int nClipY = y;
			int nClipR = nClipX + nW;
			int nClipB = nClipY + nH;

			if (clip != null) {
				if ((short) Math.min(nClipR, clip[2]) <= (short) Math.max(nClipX, clip[0]))
					return;
				if ((short) Math.min(nClipB, clip[3]) <= (short) Math.max(nClipY, clip[1]))
					return;
				if (nClipX < clip[0])
					nClipX = clip[0];
				if (nClipY < clip[1])
					nClipY = clip[1];
				if (nClipR > clip[2])
					nClipR = clip[2];
				if (nClipB > clip[3])
					nClipB = clip[3];
			}

			// Nothing is drawn when the clipped box is empty, starts past the limits or ends at or
			// before 0.
			if (nClipX >= nClipR || nClipY >= nClipB || nClipX >= nClipW || nClipY >= nClipH) {
				return;
			}
			if (nClipR <= 0 || nClipB <= 0) {
				return;
			}
			// Negative source offsets and overhang past the sheet edges are trimmed from the
			// source region.
			if (ox < 0) {
				w += ox;
				x -= ox;
				ox = 0;
			}
			if (oy < 0) {
				h += oy;
				y -= oy;
				oy = 0;
			}
			if (ox + w > nImg.getWidth()) {
				w = nImg.getWidth() - ox;
			}
			if (oy + h > nImg.getHeight()) {
				h = nImg.getHeight() - oy;
			}

			g.setClip(nClipX, nClipY, nClipR - nClipX, nClipB - nClipY);

			switch (nSpin) {
			case 0:
				g.drawRegion(nImg, ox, oy, w, h, 0, x, y, 20);
				break;
			// Spins 1 and 3 widen the clip to the whole limit area.
			case 1:
				g.setClip(0, 0, nClipW, nClipH);
				g.drawRegion(nImg, ox, oy, w, h, 6, x, y, 20);
				break;
			case 2:
				g.drawRegion(nImg, ox, oy, w, h, 3, x, y, 20);
				break;
			case 3:
				g.setClip(0, 0, nClipW, nClipH);
				g.drawRegion(nImg, ox, oy, w, h, 5, x, y, 20);
				break;
			case 4:
				g.drawRegion(nImg, ox, oy, w, h, 2, x, y, 20);
				break;
			case 5:
				g.drawRegion(nImg, ox, oy, w, h, 1, x, y, 20);
				break;
			case 6:
				g.drawRegion(nImg, ox, oy, w, h, 7, x, y, 20);
				break;
			case 7:
				g.drawRegion(nImg, ox, oy, w, h, 4, x, y, 20);
				break;
			}
			// The clip returns to the full logical screen for later drawing.
			g.setClip(0, 0, decWidth, decHeight);

		}
	}

	/**
	 * Draws a panel: type 0 a filled rectangle inset by 2, type 1 tiles of menu frame nFrame.
	 * border of 0 or more then adds edge parts every stepX or stepY pixels and corner parts 0 to 3
	 * of frame border.
	 */
	protected void drawFrame(Graphics g, int x, int y, int width, int height, int color, int stepX, int stepY,
			int type, int nFrame, int border) {
		switch (type) {
		case 0:
			g.setColor(color);
			g.fillRect(x + 2, y + 2, width - 4, height - 4);
			break;
		case 1: {
			short nPos[] = (short[]) uiMenu.elementAt(1);
			int frame = nFrame % nPos.length;
			int nPos2[] = nFramePos[nPos[frame]];
			if (nPos2.length <= 0) {
				return;
			}
			int nImgPos = ((nPos2[0] >> 20) & 0xfff) << 1;
			int w = (nDrawPos[nImgPos + 1] >> 12) & 0xfff;
			if (frame > 8) {
				w -= 2;
			}
			int h = nDrawPos[nImgPos + 1] & 0xfff;
			// Ceiling division: width 100 with 24-pixel tiles gives 4 + (4 + 23) / 24 = 5 columns.
			int cols = width / w + (width % w + (w - 1)) / w;
			int rows = height / h + (height % h + (h - 1)) / h;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					// Whole tiles draw unclipped and partial ones are clipped to the panel; frames
					// above 8 use part 1 after the first column and draw partial tiles at width -
					// 24.
					if ((i + 1) * h <= height && (j + 1) * w <= width) {
						if (frame > 8 && j != 0) {
							drawUI(g, uiMenu, x + j * w, y + i * h, frame, 1, null);
						} else {
							drawUI(g, uiMenu, x + j * w, y + i * h, frame, 0, null);
							if (width <= 24 && frame > 8) {
								break;
							}
						}
					} else if (frame > 8) {
						drawUI(g, uiMenu, x + width - 24, y + i * h, frame, 0, new short[] { (short) (j * w + x),
								(short) (i * h + y), (short) (x + width), (short) (y + height) });
					} else {
						drawUI(g, uiMenu, x + j * w, y + i * h, frame, 0, new short[] { (short) (j * w + x),
								(short) (i * h + y), (short) (x + width), (short) (y + height) });
					}
				}
			}
			break;
		}
		}
		if (border >= 0) {
			// Edges: part 4 top, 6 bottom, 5 left, 7 right.
			for (int i = stepX; i < width - stepX; i += stepX) {
				drawUI(g, uiMenu, i + x, y, border, 4, null);
				drawUI(g, uiMenu, i + x, y + height, border, 6, null);
			}
			for (int i = stepY; i < height - stepY; i += stepY) {
				drawUI(g, uiMenu, x, y + i, border, 5, null);
				drawUI(g, uiMenu, width + x, y + i, border, 7, null);
			}
			drawUI(g, uiMenu, x, y, border, 0, null);
			drawUI(g, uiMenu, x + width, y, border, 1, null);
			drawUI(g, uiMenu, x + width, y + height, border, 2, null);
			drawUI(g, uiMenu, x, y + height, border, 3, null);
		}
	}

	/**
	 * Draws each part of frame nPos[nFrame % length], or only part nData when it is 0 or more, at
	 * its packed offset; clip's right and bottom, or the screen, bound drawImg.
	 */
	void drawFrame(Graphics g, short nPos[], int x, int y, int nFrame, int nData, short clip[]) {
		int no[] = new int[1];
		no[0] = nPos[nFrame % nPos.length];
		int nPos2[] = nFramePos[no[0]];

		for (int i = 0; i < nPos2.length; i++) {
			if (nData >= 0 && i != nData) {
				continue;
			}
			if (((nPos2[i] >> 24) & 0xff) == 0xff)
				continue;
			int imgInfo = (nPos2[i] >> 20) & 0xfff;
			int ox = ((nPos2[i] >> 10) & 0x3ff) - 512;
			int oy = ((nPos2[i]) & 0x3ff) - 512;
			int nClipR, nClipB;
			if (clip != null) {
				nClipR = clip[2];
				nClipB = clip[3];
			} else {
				nClipR = decWidth;
				nClipB = decHeight;
			}

			drawImg(g, imgInfo, x + ox, y + oy, clip, 0, nClipR, nClipB);
		}
	}

	/**
	 * Width of str without the markup splitString skips: '&', '|' and the character after '&'.
	 */
	int getMaxWidth(String str) {
		int nWidth = 0;
		int nWord;
		if (str == null) {

			return 0;
		}
		for (int i = 0; i < str.length(); i++) {

			if (str.charAt(i) != '&' && str.charAt(i) != '|' && (i <= 0 || str.charAt(i - 1) != '&')) {
				nWord = 1;
				nWidth += (font.stringWidth("" + str.charAt(i)) * nWord);
			}

		}
		return nWidth;
	}

	/**
	 * Widest string, filling nWidths per entry when given; str must have at least one entry.
	 */
	int getMaxWidth(String str[], int[] nWidths) {
		int nWidth = 0;
		if (str == null) {
			return 0;
		}
		nWidth = font.stringWidth(str[0]);
		if (nWidths != null) {
			nWidths[0] = nWidth;
		}
		for (int i = 1; i < str.length; i++) {
			int nLen = font.stringWidth(str[i]);
			if (nWidths != null) {
				nWidths[i] = nLen;
			}
			if (nWidth < nLen) {
				nWidth = nLen;
			}
		}
		return nWidth;
	}

	/**
	 * A set that is not loaded (fewer than two entries) draws nothing.
	 */
	void drawUI(Graphics g, Vector vec, int x, int y, int nFrame, int nData, short clip[]) {
		if (vec.size() >= 2)
			drawFrame(g, (short[]) vec.elementAt(1), x, y, nFrame, nData, clip);
	}

	/**
	 * Draws digits as glyph parts of frame nFrame of uiSTRole, advancing space per character:
	 * '0'-'9' use parts 0-9, '@' and '%' 10, '-', ':' and '/' 11, '*' and '+' 12. Others,
	 * including '$' mapped to 18, leave a gap; bDraw centres on x.
	 */
	protected void drawString(Graphics g, int x, int y, String str, boolean bDraw, short clip[], int nFrame, int space) {
		if (bDraw) {
			x -= str.length() * space / 2;
		}
		int c;
		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
			case '@':
				c = 10;
				break;

			case '-':
				c = 11;
				break;

			case ':':
				c = 11;
				break;

			case '/':
				c = 11;
				break;

			case '*':
				c = 12;
				break;

			case '+':
				c = 12;
				break;

			case '%':
				c = 10;
				break;

			case '$':
				c = 18;
				break;

			default:
				c = str.charAt(i) - '0';
				break;
			}
			if (c < 0 || c > 17) {
				x += space;
				continue;
			}
			drawUI(g, uiSTRole, x, y, nFrame, c, clip);
			x += space;
		}
	}

	/**
	 * Same mapping as drawString, drawn from uiStartMenuA.
	 */
	protected void drawString2(Graphics g, int x, int y, String str, boolean bDraw, short clip[], int nFrame,
			int space) {
		if (bDraw) {
			x -= str.length() * space / 2;
		}
		int c;
		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
			case '@':
				c = 10;
				break;

			case '-':
				c = 11;
				break;

			case ':':
				c = 11;
				break;

			case '/':
				c = 11;
				break;

			case '*':
				c = 12;
				break;

			case '+':
				c = 12;
				break;

			case '%':
				c = 10;
				break;

			case '$':
				c = 18;
				break;

			default:
				c = str.charAt(i) - '0';
				break;
			}
			if (c < 0 || c > 17) {
				x += space;
				continue;
			}
			drawUI(g, uiStartMenuA, x, y, nFrame, c, clip);
			x += space;
		}
	}

	/**
	 * Replaces %0 to %9 with para entries, dropping missing or null ones; '%' before any other
	 * character emits that character, so "%%" gives "%". "Lv%0" with {"5"} gives "Lv5".
	 */
	String format(String str, String para[]) {
		String s = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if (c != '%') {
				s += c;
				continue;
			}
			c = str.charAt(++i);
			switch (c) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				c -= '0';
				if (c < para.length && para[c] != null) {
					s += para[c];
				}
				continue;
			default:
				s += c;
				continue;
			}
		}
		return s;
	}

	/**
	 * Finds the cell of a row by col grid of w by h cells starting at initX + offsetX, initY +
	 * offsetY; returns row * col + column or -1. Rows 60 high from y 100 put y 230 in row 2.
	 */
	int getPointerNum(int x, int y, int row, int col, int initX, int initY, int w, int h, int offsetX,
			int offsetY) {
		int rect[] = new int[4];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				rect[0] = initX + offsetX + w * j;
				rect[1] = initY + offsetY + h * i;
				rect[2] = rect[0] + w;
				rect[3] = rect[1] + h;
				if (isInRect(rect, x, y)) {
					return i * col + j;
				}
			}
		}
		return -1;
	}

	/**
	 * Acts on PressKey for the current status, then places the touch controls once the in-game UI
	 * is loaded.
	 */
	public void updateWorld() {
		switch (nStatus) {
		case STLogo:
			break;
		case MOption:
			// Closing a sub-screen returns to nOldStatus with the cursor on the item that opened
			// it.
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MOption;
				PressKey = false;
			}
			break;
		case MHelp:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MHelp;
				PressKey = false;
			}
			break;
		case MAbout:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MAbout;
				PressKey = false;
			}

			break;
		case STLoading:
			break;
		case STStart:

			break;
		case STMenu:
			if (PressKey) {
				doSelect(nOffset, 0);
				PressKey = false;
			}
			break;
		case STRms:
			if (PressKey) {
				PressKey = false;
				nStatus = nOldStatus;
				if (nOldStatus == STMenu) {
					nOffset = MLoadGame;
				}
				// Load results: 2 starts a new game, 1 enters the loaded game and reopens
				// nSaveStatus. Freeing uiStartMenuA with nAdd 2 syncs, dropping the uiImg sheets
				// released just before too.
				if (!RmsSave) {
					byte select;
					select = Rms.getResult();
					if (select == 2) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);

						cover = null;

						strMenu = null;
						System.gc();

						// If newGame fails, the menu images and cover are restored and the status
						// stays on the screen returned to.
						if (!game.newGame()) {

							resLoadUI(1, uiImg, true);
							try {
								cover = (Image.createImage("/cover.png"));
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						nStatus = STRun;

					} else if (select == 1) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);

						cover = null;

						strMenu = null;
						System.gc();
						nStatus = STRun;
						if (nSaveStatus != 0) {
							game.getSetStatus(0, nSaveStatus, true);

							GameUI.nDrawClass = -1;
							GameUI.nUIOldStatus = 0;
							GameUI.nUILayer = 0;
							game.nother.removeAllElements();
							clearKey();
							clearPointer();
							if (game.player != null) {
								game.player.GetsetGameTimer(false);

							}
						}
					}
				}
				Rms = null;
			}
			break;
		case MQuit:
			break;
		case STMusic:
			if (PressKey) {

				// Runs on the first confirm after run(): AutoDrink defaults to 50 percent when
				// settings were never read, and the help, about and payment texts are wrapped to
				// their boxes.
				if (initGame) {

					if (!bFirstReadInfo) {
						game.AutoDrink[0] = 50;
						game.AutoDrink[1] = 50;
						bFirstReadInfo = true;
						Rms.saveSetting();
					}
					Rms = null;
					short MeunXY[] = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 0);

					short MeunX = MeunXY[0], MeunY = MeunXY[1];
					MeunXY = Fin_getFrame(null, uiStartMenuA, decWidth / 2, decHeight / 2, 14, 1);

					startCover = 0;

					strHelp = splitString(strGameData[3], MeunXY[0] - MeunX, false, 0, true);
					strAbout = splitString(strGameData[12], decWidth - 20, false, 0, true);

					strSending = splitString(
							"正在发送短信，请勿退出和切出游戏，请勿手动回复短信，否则将无法购买该功能，请耐心等待在游戏中完成所有付费操作。", decWidth - 20, false,
							0, true);
					strSendFail = splitString(
							"用户您好！此手机帐号暂时无法完成通信账户支付，请稍后再试或使用其他支付方式购买，感谢您的支持！详情请咨询4000000000，按任意键继续", decWidth - 20, false,
							0, true);
				}

				// Sound follows GameActivity.isSoundOn.
				if (!GameActivity.isSoundOn) {
					bSound = false;
					soundLevel = 0;
					savedSoundLevel = 0;
					bSoundEffect = false;
					soundEffectsLevel = 0;
				} else {
					bSound = true;
					soundLevel = 1;
					savedSoundLevel = 1;
					playSound(0, -1);
					bSoundEffect = true;
					soundEffectsLevel = 1;
				}

				nAnimationLength = ((short[]) uiAnimation.elementAt(1)).length;

				// An intro of one frame or none goes straight to the menu.
				if (nAnimationLength <= 1) {
					nStatus = STMenu;
					freeUI(uiAnimation, 2);
				} else {
					nStatus = STAnimation;
				}

				if (!initGame) {
					nOffset = 107;
				} else {
					nOffset = 0;
				}

				PressKey = false;
				initGame = false;

			}

			break;
		case STRun:
			break;
		case STAnimation:
			if (PressKey) {
				PressKey = false;
				nStatus = STMenu;
				freeUI(uiAnimation, 2);
			}
			break;
		case STHiScore:
			break;
		case MSelectPlayer:
			// nOffsetX2 from runSelectPlayer: 3 a load finished, 1 start a new game in slot
			// nOffsetY, 2 back.
			if (PressKey) {

				if (nOffsetX2 == 3)
				{
					PressKey = false;
					nStatus = nOldStatus;
					Log.e("nStatus", nStatus + "");
					if (nOldStatus == STMenu) {
						nOffset = 0;
					}

					byte select = Rms.getResult();
					if (select == 1) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);
						cover = null;
						strMenu = null;
						System.gc();
						nStatus = STRun;
						if (nSaveStatus != 0) {
							game.getSetStatus(0, nSaveStatus, true);

							GameUI.nDrawClass = -1;
							GameUI.nUIOldStatus = 0;
							GameUI.nUILayer = 0;
							game.nother.removeAllElements();
							game.inUI = false;
							clearKey();
							clearPointer();
							if (game.player != null) {
								game.player.GetsetGameTimer(false);

							}
						}
					}

					Rms = null;
				} else if (nOffsetX2 == 1) {
					Rms = null;
					freeUI(uiImg, 0);
					freeUI(uiStartMenuA, 0);
					cover = null;
					strMenu = null;
					System.gc();
					game.decSel = nOffsetY;
					if (game.newGame()) {
						Rms = new RMSMg(game);
						Rms.loadSetting();
						Rms = null;
						nStatus = STRun;
					}

				} else if (nOffsetX2 == 2) {
					Rms = null;
					nStatus = nOldStatus;
					nOffset = 0;
				}

				PressKey = false;
			}

			break;
		case STLink:
			break;
		}
		// While the first GameThread control point is unset and uiSTRole is loaded, the control
		// points are placed at parts 14 and 13 of frame 0 of uiSTRole, shifted when isAuto_Screen;
		// the first is skipped when RandomPoint is set.
		if (GameThread.instance.摇盘原点位置 == null && game != null && uiSTRole.size() > 0) {

			if (!GameThread.instance.RandomPoint) {
				final short[] piont = Fin_getFrame_Auto(null, uiSTRole, decWidth / 2, decHeight / 2, 0, 14,
						isAuto_Screen);
				GameThread.instance.摇盘原点位置 = new Point(piont[0], piont[1]);
				GameThread.instance.摇杆点位置 = new Point(GameThread.instance.摇盘原点位置.x,
						GameThread.instance.摇盘原点位置.y);

				Games.DrawYPPoint = new Point(GameThread.instance.摇杆点位置.x, GameThread.instance.摇杆点位置.y);
			}

			final short[] piont2 = Fin_getFrame_Auto(null, uiSTRole, decWidth / 2, decHeight / 2, 0, 13, isAuto_Screen);
			GameThread.instance.攻击原点位置 = new Point(piont2[0], piont2[1]);

			// Devices below screen_middle get fixed radii and margins.
			if (screen_device < screen_middle) {
				GameThread.instance.摇杆活动范围半径 = 60;
				GameThread.instance.攻击活动范围半径 = 35;
				GameThread.instance.leftW = GameThread.instance.摇杆活动范围半径;
				GameThread.instance.topH = 150;
				GameThread.instance.bottomH = GameThread.instance.摇杆活动范围半径;
			}

		}
	}
}
