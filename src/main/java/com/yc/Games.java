package com.yc;


import java.util.Vector;
import android.graphics.Point;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

public class Games {
	public static Point DrawYPPoint;
	MainDisp disp;
	Player player;
	XObj pet;
	GamesData gamesData;
	BufferMap bufferMap;
	Image miniMapBuffer1;
	Image miniMapBuffer2;
	Vector drawObjs;
	Vector buildings;
	Vector npcs;
	Vector nother;
	short[] dibInfo;
	short[] frameInfo;
	String strName;
	byte[] mapInfo;
	int[] nMask;
	short[] mapItem;
	String[][] strItemInfo;
	int[][] nItemInfo;
	int[][] nMapData;
	short[][] nObjItem;
	short[] nWorkData;
	short[] nWorkClip;
	short[] nUiWorkClip;
	byte[][] nNPCStatus;
	short nTurn;
	short nTurnY;
	byte bUpdate;
	int[] nGameStatus;
	int TollGate;
	int decSel;
	byte[] AutoDrink;
	String[] StrWords;
	byte[] RmsLevel;
	byte[] RmsMap;
	boolean autoSaveFail;
	boolean autoSaveOk;
	boolean autoSaveShow;
	boolean inUI;
	boolean isKey;
	boolean combineOk;
	boolean showTitle;
	int showTitleIndex;
	int showTitleName;
	/** Titles (成就): name, how it is won, won flag; TitlePoint = points of the titles won. */
	String[] nTitleName = { "小有积蓄", "家财万贯", "富甲一方", "神兵铸造", "精益求精" };
	String[] nTitleInfo = { "拥有500金币。", "拥有5000金币。", "拥有50000金币。", "合成传说中的神兵。", "进阶一件身上的装备。" };
	byte[] nTitle = new byte[5];
	short TitlePoint;
	/**
	 * Per title: the CheckTitleLevel number that tests it, the gold it needs (0: the event itself), its points.
	 * 32 and 41 come from UI_Combining upgrading a worn piece (32 also from a paid combine); nothing puts a piece on yet.
	 */
	private static final int[][] TITLE_RULE = { { 3, 500, 10 }, { 4, 5000, 20 }, { 5, 50000, 30 }, { 32, 0, 30 }, { 41, 0, 10 } };
	/** Play status: 4 play, 6 menu page, 10 map view, 15 shop. */
	private byte nPlayStatus = 4;
	byte[] LeiGuang;
	byte[][] nGameTask;
	byte nTaskType;
	byte nTaskMap;
	byte QTEButton;
	byte lastButton;
	byte SkillIndex;
	byte[] SkillNum;
	int SkillButtonTime;

	Games(MainDisp disp, int mapCount) {
		this.disp = disp;
		gamesData = new GamesData(this);
		gamesData.magics = new Vector();
		drawObjs = new Vector();
		buildings = new Vector();
		npcs = new Vector();
		nother = new Vector();
		nWorkData = new short[12];
		nWorkClip = new short[] { 0, 0, MainDisp.decWidth, MainDisp.decHeight };
		nUiWorkClip = new short[] { 0, 0, MainDisp.decWidth, MainDisp.decHeight };
		nObjItem = new short[2][];
		nNPCStatus = new byte[mapCount][];
		nGameStatus = new int[4];
		AutoDrink = new byte[2];
		RmsLevel = new byte[3];
		RmsMap = new byte[3];
		LeiGuang = new byte[4];
		nGameTask = new byte[1][5];
		TollGate = -1;
		StrWords = new String[97];
		java.util.Arrays.fill(StrWords, "");
		StrWords[40] = "数量已达上限";
		StrWords[81] = "空";
		StrWords[82] = "存档一";
		StrWords[83] = "存档二";
		StrWords[84] = "存档三";
		StrWords[88] = "合成成功，";
		StrWords[90] = "技能已重置";
		StrWords[93] = "技能点不足，需要";
		StrWords[94] = "技能已达最高等级";
		StrWords[96] = "未学会的技能不能设为快捷键";
	}

	// ---- world: rand, grid, camera, blocking ----

	/** Object kinds (nObjSpeed bits 4..9): walls block walking and are drawn into the background; the player; drops. */
	static final int KIND_WALL = 40, KIND_PLAYER = 1, KIND_DROP = 54;
	/** Map item types in nItemInfo[i][0]: {type, gx, gy, a, b, c}; NPC a=object b=dir c=character,
	 * exit a=map b,c=target cell, enemy a=object kind (createEnemy) b=dir c=character. */
	static final int ITEM_NPC = 0, ITEM_EXIT = 1, ITEM_ENEMY = 2;
	private final java.util.Random rand = new java.util.Random();
	/** Ticks of the grey death screen, and ticks until the next auto-drink. */
	private int nDeadTick, nDrinkTick;

	/** One tick of play; true when the session is over (a key or tap on the grey death screen). */
	boolean run(int key, int position) {
		// a key or tap closes an alert shown for a few ticks (not the alerts of a guide script)
		if (Dialog.strInfo == null || Dialog.strInfo != strAlert) {
			strAlert = Dialog.strInfo;
			nAlertTick = 0;
		} else if (++nAlertTick > 5 && (key != 0 || position != 0) && guidePage() < 0)
			Dialog.strInfo = null;
		// An open page takes the whole tick, so the world stands still behind it.
		if (runUI(key, position))
			return false;
		if (player == null || nMapData == null)
			return false;
		nGameStatus[0]++;
		if (disp.GrayScreen)
			return ++nDeadTick > 10 && (key != 0 || position != 0);
		runPlayer(key, position);
		runPet();
		// The scan runs backwards so removing a dead enemy (state 9) does not skip the next one.
		for (int i = npcs.size() - 1; i >= 0; i--) {
			XObj e = (XObj) npcs.elementAt(i);
			runEnemy(e);
			if (e.nByteData[10] == 9)
				npcs.removeElementAt(i);
		}
		Vector m = gamesData.magics;
		// Magics are copied out and the list is emptied before running. Each one run is handed
		// back to Fin_MagicInsert, and magics created during the run wait until the next tick.
		Object[] a = new Object[m.size()];
		m.copyInto(a);
		m.removeAllElements();
		for (int i = 0; i < a.length; i++) {
			((Magic) a[i]).run();
			gamesData.Fin_MagicInsert((Magic) a[i], true);
		}
		autoDrink();
		// Death is checked after the whole tick. Input is cleared so the death screen's 10-tick
		// wait starts without stale keys.
		if (player.nByteData[10] == 9) {
			disp.GrayScreen = true;
			disp.clearKey();
			disp.clearPointer();
			nDeadTick = 0;
		}
		sortObjs();
		bufferMap.PlayerCenter(player);
		startGuide();
		return false;
	}

	/** Keys: arrows / 2 4 6 8 walk, 5 or centre attacks, 1 3 7 9 0 (or a tap on the HUD) cast shortcut 1..5. */
	private void runPlayer(int key, int position) {
		Player p = player;
		// This relies on the four arrow codes being consecutive in the order up, down, left,
		// right.
		int dir = key >= MainDisp.KEY_UP_ARROW && key <= MainDisp.KEY_RIGHT_ARROW ? key - MainDisp.KEY_UP_ARROW : key == MainDisp.KEY_NUM2 ? 0 : key == MainDisp.KEY_NUM8 ? 1 : key == MainDisp.KEY_NUM4 ? 2 : key == MainDisp.KEY_NUM6 ? 3 : -1;
		int b = key == MainDisp.KEY_NUM1 ? 1 : key == MainDisp.KEY_NUM3 ? 2 : key == MainDisp.KEY_NUM7 ? 3 : key == MainDisp.KEY_NUM9 ? 4 : key == MainDisp.KEY_NUM0 ? 5 : 0;
		boolean fly = key == KEY_FLY;
		if (position != 0) {
			int x = position >> 16, y = position & 0xffff;
			short[] f = hudPoint(HUD_FLY);
			fly |= Math.abs(x - f[0]) <= 30 && Math.abs(y - f[1]) <= 30;
			for (int i = 1; i <= 5 && b == 0; i++) {
				short[] pt = hudPoint(HUD_SKILL + i - 1);
				if (Math.abs(x - pt[0]) <= 36 && Math.abs(y - pt[1]) <= 36)
					b = i;
			}
		}
		// When the QTE window runs out, the chained skill and every lit button reset.
		if (SkillButtonTime > 0 && --SkillButtonTime == 0) {
			SkillNum = null;
			lastButton = QTEButton = 0;
			disp.QTEButton1 = disp.QTEButton2 = disp.QTEButton3 = disp.QTEButton4 = disp.QTEButton5 = false;
		}
		// tick and strike run every tick, in the air and mid-action too, before any input is
		// handled.
		boolean arrived = p.tick();
		strike(p);
		if (fly) {
			fly();
			return;
		}
		if (p.nByteData[10] == 12) {
			flyMove(dir);
			return;
		}
		// Exits are checked only on the tick a step ends.
		if (arrived && takeExit())
			return;
		// The remaining input acts only while the player is idle (state 0).
		if (p.nByteData[10] != 0)
			return;
		pickUp();
		// 5 or centre talks to the NPC ahead rather than attacking. A tap talks only when it hit
		// no skill button.
		XObj n = key == MainDisp.KEY_NUM5 || key == MainDisp.KEY_SOFTKEY3 ? npcAhead() : position != 0 && b == 0 ? npcAt(position) : null;
		if (b > 0)
			castShortcut(b);
		else if (n != null)
			talk(n);
		else if (key == MainDisp.KEY_NUM5 || key == MainDisp.KEY_SOFTKEY3) {
			if (p.AnswerAttack())
				p.setAction(p.nByteData[9], p.nByteData[9], 2, false);
		} else if (dir >= 0)
			p.step(dir);
	}

	/** The fly key (#) and the HUD fly button (uiSTRole frame 0 point 20); the flight speed in px a tick. */
	static final int KEY_FLY = MainDisp.KEY_POUND, HUD_FLY = 20, FLY_SPEED = 8;

	/**
	 * Fly control: on the ground takes off (GamesData.FlyCrossMap, action 12) where the map allows
	 * flight (not MainDisp.cannotFly) and the story (TryFlyTime != 10) or a purchase (nSMSEver[7])
	 * opened it, else says why not; in the air lands on the cell ahead (getNewPos) and takes the
	 * drops there, or says the cell is blocked.
	 */
	private void fly() {
		Player p = player;
		Dialog d = Dialog.getInstance(this);
		if (!GamesData.FlyCrossMap) {
			if (disp.cannotFly())
				d.alert("这里不能飞行", null, 2);
			else if (p.TryFlyTime == 10 && disp.nSMSEver[7] != 1)
				d.alert("飞行尚未开启", null, 2);
			else {
				gamesData.FlyCrossMap(p.nByteData[9]);
				if (GamesData.FlyCrossMap)
					p.nByteData[22] = FLY_SPEED;
			}
			return;
		}
		short[] to = getNewPos(p.nShortData[0], p.nShortData[1], p.nByteData[22], p.nByteData[9]);
		// Called while flying, this tries to land. If FlyCrossMap stays set, the landing was
		// refused.
		gamesData.FlyCrossMap(p.nByteData[9]);
		if (GamesData.FlyCrossMap) {
			d.alert("这里无法降落", null, 2);
			return;
		}
		// to is one flight step (nByteData[22] px) ahead; >>4 turns pixels into 16 px cells.
		p.place(to[0] >> 4, to[1] >> 4);
		pickUp();
	}

	/** In the air: the keys move the player over everything but the map's edge; his cell follows. */
	private void flyMove(int dir) {
		Player p = player;
		if (dir < 0)
			return;
		p.nByteData[9] = (byte) dir;
		short[] to = getNewPos(p.nShortData[0], p.nShortData[1], p.nByteData[22], dir);
		// The position is clamped 8 px inside the map's pixel size nWorkData[8..9]. Walls and
		// objects are ignored in the air.
		p.nShortData[0] = (short) Math.max(8, Math.min(nWorkData[8] - 8, to[0]));
		p.nShortData[1] = (short) Math.max(8, Math.min(nWorkData[9] - 8, to[1]));
		// The cell follows the pixels so pet distance and landing use the current cell.
		p.nByteData[0] = (byte) (p.nShortData[0] >> 4);
		p.nByteData[1] = (byte) (p.nShortData[1] >> 4);
	}

	/** The NPC on the cell in front of the player, or null. */
	private XObj npcAhead() {
		short[] pt = getNewPos(player.nShortData[0], player.nShortData[1], 16, player.nByteData[9]);
		Object o = passAble(pt[0], pt[1], 0, 0, player, true, null, 1);
		// Only NPCs (nByteData[5] 0) count; enemies are 1.
		return o instanceof XObj && ((XObj) o).nByteData[5] == 0 ? (XObj) o : null;
	}

	/** The NPC drawn under a tap, if the player stands within 3 cells of it. */
	private XObj npcAt(int position) {
		// The camera offset nWorkData[6..7] is taken off the tap to turn screen pixels into map
		// pixels.
		int x = (position >> 16) - nWorkData[6], y = (position & 0xffff) - nWorkData[7];
		for (int i = 0; i < npcs.size(); i++) {
			XObj o = (XObj) npcs.elementAt(i);
			// The hit box spans 16 px to each side and from 32 px above to 16 px below the NPC's
			// point. The player must also stand within 3 cells (Manhattan distance).
			if (o.nByteData[5] == 0 && Math.abs(x - o.nShortData[0]) <= 16 && y - o.nShortData[1] >= -32 && y - o.nShortData[1] <= 16
					&& Math.abs(o.nByteData[0] - player.nByteData[0]) + Math.abs(o.nByteData[1] - player.nByteData[1]) <= 3)
				return o;
		}
		return null;
	}

	/** Field f of task t (data set 7, see PackWorld). */
	private int task(int t, int f) {
		return disp.vecGetSetData(disp.nTaskData, t, f, 0, null, false);
	}

	/** Progress of task t: the items held (goal 1), the equipment held or worn (3), else the count in [4]. */
	private int have(int t) {
		byte[] k = nGameTask[t];
		// Goal 1 counts stackables at k[2]+nGoodsOffset, and goal 3 counts equipment in the bag
		// and worn. Other goals use the counter in [4] that taskKill raises.
		return k[1] == 1 ? ItemAmount(k[2] + player.nGoodsOffset, false, false) : k[1] == 3 ? ItemAmount(k[2], true, true) : k[4];
	}

	/**
	 * Talking to an NPC (it turns to the player): the task it gives (task field 4 = its character
	 * row) not yet taken shown alone in UI_Task (nTaskType), where confirm takes it; a held task
	 * shows its progress, or once its goal is reached is reported: done (state 2) and rewarded; a
	 * done one, thanks.
	 */
	private void talk(XObj npc) {
		// Directions pair 0/1 and 2/3, so xor 1 gives the opposite direction.
		npc.nByteData[9] = (byte) (player.nByteData[9] ^ 1);
		String[] name = { "" };
		disp.vecGetSetData(disp.nCharacterData, npc.nByteData[8], 0, 0, name, false);
		// Only the first task whose giver is this NPC is handled.
		for (int t = 0; t < nGameTask.length; t++) {
			if (task(t, 4) != npc.nByteData[8])
				continue;
			if (nGameTask[t][0] == 2)
				Dialog.getInstance(this).alert(name[0] + "：谢谢你，勇者！", null, 2);
			else if (nGameTask[t][0] == 1 && have(t) >= nGameTask[t][3])
				finishTask(t);
			else if (nGameTask[t][0] == 1)
				Dialog.getInstance(this).alert(taskName(t) + " " + have(t) + "/" + nGameTask[t][3], null, 2);
			else {
				nTaskType = (byte) t;
				GameUI.nDrawClass = 5;
				// Status 6 marks a page open without clearing the stack. The stack is then no
				// longer empty, so runUI runs this page instead of opening the menu.
				getSetStatus(0, 6, true);
				nother.addElement(new UI_Task(this));
				GameUI.nUILayer = 1; // the offer: one confirm takes it
				player.GetsetGameTimer(true);
			}
			return;
		}
		Dialog.getInstance(this).alert(name[0] + "：你好，勇者。", null, 2);
	}

	/** Title of task t (its text's first line). */
	private String taskName(int t) {
		return MainDisp.splitString(disp.strGameData[18 + t], '\n')[0];
	}

	/** The mark over the giver of task t (row of the kind-53 object): 0 open to take, 1 goal reached and not reported, none else. */
	void taskMark(int t) {
		int s = nGameTask[t][0];
		// The mark passed is 0 for open to take, 1 for ready to report, and 5 for none.
		gamesData.EventTask(player, 0, task(t, 4), s == 0 ? 0 : s == 1 && have(t) >= nGameTask[t][3] ? 1 : 5, 0);
	}

	/** Task t done: its reward (task fields 6..11) and a message saying what it was. */
	private void finishTask(int t) {
		Player p = player;
		// State 2 is set before taskMark so the mark is removed.
		nGameTask[t][0] = 2;
		taskMark(t);
		StringBuffer s = new StringBuffer("任务完成！获得经验" + task(t, 6));
		p.addExp(task(t, 6), true);
		if (task(t, 7) > 0) {
			p.addObj(task(t, 7), 4, 1, true);
			s.append("，金币" + task(t, 7));
		}
		int kind = task(t, 8);
		// The reward item is named in the message only when addObj took it.
		if (kind >= 0 && p.addObj(task(t, 9), kind, task(t, 10), true)) {
			String[] name = { "" };
			disp.vecGetSetData(kind == 0 ? disp.nFurnishmentData : kind == 6 ? disp.nItemData : disp.nPotionsData, task(t, 9), 0, 0, name, false);
			s.append("，" + MainDisp.splitString(name[0], '/')[0] + "×" + task(t, 10));
		}
		// Bit 1 of field 11 unlocks the pet once. Bit 2 opens flight only while TryFlyTime is
		// still 10, the locked value.
		if ((task(t, 11) & 1) != 0 && !p.petZhaohuan) {
			p.petZhaohuan = p.petDraw = true;
			placePet();
			guide(GUIDE_PET);
			s.append("，精灵加入了队伍");
		}
		if ((task(t, 11) & 2) != 0 && p.TryFlyTime == 10) {
			p.TryFlyTime = 0;
			s.append("，可以飞行了（#键或飞行按钮）");
		}
		Dialog.getInstance(this).alert(s.toString(), null, 2);
	}

	/** An enemy of character row r fell: the kill tasks held for it count up to their need. */
	void taskKill(int r) {
		for (int t = 0; t < nGameTask.length; t++) {
			byte[] k = nGameTask[t];
			// Progress rises only while below the need, so the alert fires once, on the kill that
			// reaches it.
			if (k[0] == 1 && k[1] == 2 && k[2] == r && k[4] < k[3] && ++k[4] == k[3]) {
				Dialog.getInstance(this).alert(taskName(t) + "：目标达成，回去报告吧", null, 2);
				taskMark(t);
			}
		}
	}

	/** The pet: object kind 2, character row PET_ROW of data set 1; in the world while unlocked and shown. */
	static final int KIND_PET = 2, PET_ROW = 1;

	/** Puts the pet on a free cell beside the player (on his cell if none is free). */
	private void placePet() {
		int gx = player.nByteData[0], gy = player.nByteData[1];
		for (int d = 0; d < 4; d++) {
			// The centre pixel of a cell is cell*16+8.
			short[] pt = getNewPos(gx * 16 + 8, gy * 16 + 8, 16, d);
			if (passAble(pt[0], pt[1], 0, 0, pet, false, null, 0) == null) {
				pet.place(pt[0] >> 4, pt[1] >> 4);
				return;
			}
		}
		pet.place(gx, gy);
	}

	/** The shown pet: attacks an enemy in reach, goes for one within 4 cells, else follows the player; far from him (a flight) it jumps back. */
	private void runPet() {
		XObj o = pet;
		if (o == null || !player.petZhaohuan || !player.petDraw)
			return;
		o.tick();
		strike(o);
		if (o.nByteData[10] != 0)
			return;
		if (o.nByteData[21] > 0)
			o.nByteData[21]--;
		int dx = player.nByteData[0] - o.nByteData[0], dy = player.nByteData[1] - o.nByteData[1];
		// More than 8 cells away the pet jumps back to the player. While the player flies (state
		// 12) the pet waits.
		if (Math.abs(dx) + Math.abs(dy) > 8 || player.nByteData[10] == 12) {
			if (Math.abs(dx) + Math.abs(dy) > 8)
				placePet();
			return;
		}
		XObj e = null;
		// Starting best at 5 keeps only enemies within 4 cells.
		int best = 5;
		for (int i = 0; i < npcs.size(); i++) {
			XObj n = (XObj) npcs.elementAt(i);
			int d = Math.abs(n.nByteData[0] - o.nByteData[0]) + Math.abs(n.nByteData[1] - o.nByteData[1]);
			if (n.nByteData[5] == 1 && n.alive() && d < best) {
				best = d;
				e = n;
			}
		}
		if (e != null) {
			int ex = e.nByteData[0] - o.nByteData[0], ey = e.nByteData[1] - o.nByteData[1];
			// The pet attacks only along a row or column, within attack field 1 (at least 1 cell).
			// Each attack costs 4 plus field 4 ticks of wait.
			if ((ex == 0 || ey == 0) && best <= Math.max(1, disp.vecGetSetData(disp.nAttackData, o.nByteData[20], 1, 0, null, false))) {
				if (o.nByteData[21] == 0) {
					int dir = dirTo(ex, ey);
					o.setAction(dir, dir, 2, false);
					o.nByteData[21] = (byte) (4 + disp.vecGetSetData(disp.nAttackData, o.nByteData[20], 4, 0, null, false));
				}
			} else
				chase(o, ex, ey);
		} else if (Math.abs(dx) + Math.abs(dy) > 1)
			chase(o, dx, dy);
	}

	/** Direction (0 up, 1 down, 2 left, 3 right) of the longer axis of (dx,dy). */
	private static int dirTo(int dx, int dy) {
		// Ties go vertical.
		return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
	}

	/** A step toward (dx,dy) cells away, along the other axis when blocked. */
	private void chase(XObj o, int dx, int dy) {
		int dir = dirTo(dx, dy);
		// Only a diagonal approach sidesteps when blocked; a straight one just stays blocked.
		if (!o.step(dir) && dx != 0 && dy != 0)
			o.step(dir < 2 ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1));
	}

	/** Guides in the order they start; bit i of nGuideWait: guide i waits for its turn (the situation arose). */
	static final int GUIDE_STATUS = 0, GUIDE_SKILL = 1, GUIDE_PET = 2, GUIDE_EQUIP = 3, GUIDE_COMBINE = 4, GUIDE_FM = 5, GUIDE_JINGLIAN = 6;
	private int nGuideWait;
	private String strAlert;
	private int nAlertTick;

	/** Guide i's situation arose: it will start unless it ran before (its saved timer is not 0). */
	void guide(int i) {
		Player p = player;
		short[] t = { p.StatusGuideTime, p.SkillGuideTime, p.PetGuideTime, p.EquipGuideTime, p.CombineGuideTime, p.FMGuideTime, p.JingLianGuideTime };
		// A saved timer of 0 means the guide never ran; only then is its bit set.
		if (t[i] == 0)
			nGuideWait |= 1 << i;
	}

	/** In play with no guide running and no message up: the first waiting guide starts (MainDisp runs its script). */
	private void startGuide() {
		Player p = player;
		// A guide starts only with none running, no message up, the player idle and no page open.
		if (nGuideWait == 0 || guidePage() >= 0 || Dialog.strInfo != null || p.nByteData[10] != 0 || !nother.isEmpty())
			return;
		int i = 0;
		// The lowest bit goes first, which is the order of the GUIDE_ constants.
		while ((nGuideWait & 1 << i) == 0)
			i++;
		nGuideWait &= ~(1 << i);
		if (i == GUIDE_STATUS)
			p.StatusGuide = true;
		else if (i == GUIDE_SKILL)
			p.SkillGuide = true;
		else if (i == GUIDE_PET)
			p.PetGuide = true;
		else if (i == GUIDE_EQUIP)
			p.EquipGuide = true;
		else if (i == GUIDE_COMBINE)
			p.CombineGuide = true;
		else if (i == GUIDE_FM)
			p.FMGuide = true;
		else
			p.JingLianGuide = true;
	}

	/**
	 * The menu page the running guide speaks of: Status 0, Skill 2, Pet 6; the item guides
	 * (equipment, enchant, refine: "物品菜单", a page this game has not) and Combine use Combining 3;
	 * -1 when no guide runs.
	 */
	int guidePage() {
		Player p = player;
		return p == null ? -1 : p.StatusGuide ? 0 : p.SkillGuide ? 2 : p.PetGuide ? 6
				: p.CombineGuide || p.EquipGuide || p.FMGuide || p.JingLianGuide ? 3 : -1;
	}

	/** Casts the active skill on shortcut b-1 (MP field 2, power % field 3 of data set 0, +10 % a level, +50 % a chained stage); the lit button within SkillButtonTime chains the next stage. */
	private void castShortcut(int b) {
		Player p = player;
		int k = p.nShortcut[b - 1];
		// A cast needs a shortcut set, a learned skill (level above 0), and [3] of 9 or more.
		if (k < 0 || p.nSkill[k][1] <= 0 || p.nSkill[k][3] < 9)
			return;
		boolean lit = b == 1 ? disp.QTEButton1 : b == 2 ? disp.QTEButton2 : b == 3 ? disp.QTEButton3 : b == 4 ? disp.QTEButton4 : disp.QTEButton5;
		// The chain continues only within the window, on the same skill array (by identity), from
		// a lit button. Otherwise the cast is stage 0.
		int idx = SkillButtonTime > 0 && SkillNum == p.nSkill[k] && lit ? SkillIndex + 1 : 0;
		int cost = disp.vecGetSetData(disp.nSkillData, k, 2, 0, null, false);
		// MP is checked first but spent only if Fin_UsedSkill accepts the cast.
		if (p.nShortData[4] < cost || !gamesData.Fin_UsedSkill(p, p.nSkill[k], p.nByteData[9], b, idx))
			return;
		p.nShortData[4] -= cost;
		int pct = disp.vecGetSetData(disp.nSkillData, k, 3, 0, null, false);
		// Example: a stat sum of 100, power 120 %, level 3 and stage 1 give 100*(120+20+50)/100 =
		// 190.
		if (pct > 0)
			gamesData.Fin_CreatMagic(p.nShortData[0], p.nShortData[1], p.nByteData[9], p.nSkill[k][3],
					(p.nShortData[12] + p.nShortData[8] + p.nShortData[9]) * (pct + 10 * (p.nSkill[k][1] - 1) + 50 * idx) / 100, p);
	}

	/** A melee attack lands 3 ticks after it starts, on the first object within its reach. */
	private void strike(XObj o) {
		int row = o.nByteData[20];
		// The blow lands on the first tick of action 2 with [12] at most field 3 minus 3. Setting
		// [7] keeps it to one hit per attack.
		if (o.nByteData[10] != 2 || o.nByteData[7] != 0
				|| o.nByteData[12] > disp.vecGetSetData(disp.nAttackData, row, 3, 0, null, false) - 3)
			return;
		o.nByteData[7] = 1;
		// Example: [23] 50 and [7] 10 with field 2 at 120 give (50+20)*120/100 = 84.
		int dmg = (o.nShortData[23] + o.nShortData[7] * 2) * disp.vecGetSetData(disp.nAttackData, row, 2, 0, null, false) / 100;
		// The crit chance is a percentage; for the player it also grows with [8]/28, [24]/14 and
		// the level of skill 7. A roll under it doubles the damage.
		int crit = o.Critical + o.nEspecial[0] + (o == player ? o.nShortData[8] / 28 + o.nShortData[24] / 14 + player.nSkill[7][1] : 0);
		if (getRand(100) < crit)
			dmg *= 2;
		short[] pt = new short[2];
		gridToPos(o.nByteData[0], o.nByteData[1], pt);
		// The blow walks out cell by cell up to the reach. The first blocker of any kind stops it,
		// and only an object of the other side is hurt.
		for (int r = Math.max(1, disp.vecGetSetData(disp.nAttackData, row, 1, 0, null, false)); r > 0; r--) {
			pt = getNewPos(pt[0], pt[1], 16, o.nByteData[9]);
			Object t = passAble(pt[0], pt[1], 0, 0, o, true, null, 1);
			if (t instanceof XObj && ((XObj) t).nByteData[5] != o.nByteData[5])
				((XObj) t).hurt(o, dmg);
			if (t != null)
				return;
		}
	}

	/** Enemies: wander until the player is in sight, then walk to him and attack in reach. */
	private void runEnemy(XObj e) {
		e.tick();
		strike(e);
		if (e.nByteData[5] != 1 || e.nByteData[10] != 0 || !player.alive())
			return;
		if (e.nByteData[21] > 0) {
			e.nByteData[21]--;
			return;
		}
		int dx = player.nByteData[0] - e.nByteData[0], dy = player.nByteData[1] - e.nByteData[1];
		int dist = Math.abs(dx) + Math.abs(dy);
		// nByteData[23] is the sight range in cells. Outside it the enemy steps in a random
		// direction, then waits 10..39 ticks.
		if (dist > e.nByteData[23]) {
			e.nByteData[21] = (byte) (10 + getRand(30));
			e.step(getRand(4));
			return;
		}
		int dir = dirTo(dx, dy);
		if ((dx == 0 || dy == 0) && dist <= Math.max(1, disp.vecGetSetData(disp.nAttackData, e.nByteData[20], 1, 0, null, false))) {
			e.setAction(dir, dir, 2, false);
			e.nByteData[21] = (byte) disp.vecGetSetData(disp.nAttackData, e.nByteData[20], 4, 0, null, false);
		} else
			chase(e, dx, dy);
	}

	/** Walking onto a drop (within 7 px) takes it, unless the bag is full. */
	private void pickUp() {
		Vector d = gamesData.downGoods;
		// The scan runs backwards so taking a drop does not skip the next one.
		for (int k = d.size() - 1; k >= 0; k--) {
			short[] dg = (short[]) d.elementAt(k);
			// A drop is taken when the player's box meets the 14x14 box around it; it stays if
			// addObj refuses.
			if (player.hitObj(new short[] { (short) (dg[1] - 7), (short) (dg[2] - 7), (short) (dg[1] + 7), (short) (dg[2] + 7) })
					&& player.addObj(dg[0], dg[3], dg[4], true))
				d.removeElementAt(k);
		}
	}

	/** Below AutoDrink[0] % HP (AutoDrink[1] % MP) drinks the first potion of data set 6 that restores it (field 3 HP, 4 MP). */
	private void autoDrink() {
		Player p = player;
		// At most one potion per 25 ticks, though HP and MP may each take one on the same tick.
		if (nDrinkTick > 0 && --nDrinkTick > 0 || !p.alive())
			return;
		for (int t = 0; t < 2; t++) {
			int cur = t == 0 ? p.nIntData[0] : p.nShortData[4], max = t == 0 ? p.nIntData[1] : p.nShortData[6];
			// Example: a 30 % setting with 500 max HP drinks below 150 HP. A setting of 0 turns it
			// off.
			if (AutoDrink[t] <= 0 || cur * 100 >= max * AutoDrink[t])
				continue;
			// Potions are the ids below nGoodsOffset.
			for (int id = 0; id < p.nGoodsOffset; id++) {
				int v = disp.vecGetSetData(disp.nPotionsData, id, 3 + t, 0, null, false);
				if (v <= 0 || p.nArrayGoods[id][2] <= 0)
					continue;
				gamesData.GoodsCounter(id, p.nArrayGoods[id][0], -1, false);
				p.nArrayGoods[id][2]--;
				for (int i = p.nGoods.size() - 1; i >= 0; i--) {
					short[] g = (short[]) p.nGoods.elementAt(i);
					// Every bag record of this potion takes the new count, and records at 0 are
					// removed.
					if (g[0] == id && g[3] == p.nArrayGoods[id][0] && (g[2] = p.nArrayGoods[id][2]) <= 0)
						p.nGoods.removeElementAt(i);
				}
				if (t == 0)
					p.nIntData[0] = Math.min(max, cur + v);
				else
					p.nShortData[4] = (short) Math.min(max, cur + v);
				nDrinkTick = 25;
				break;
			}
		}
	}

	/** Standing on an exit item loads its map. */
	private boolean takeExit() {
		// Entry 0 holds the start cell, not an item.
		for (int i = 1; i < nItemInfo.length; i++) {
			int[] it = nItemInfo[i];
			if (it[0] == ITEM_EXIT && it[1] == player.nByteData[0] && it[2] == player.nByteData[1])
				return loadMap(it[3], it[4], it[5]);
		}
		return false;
	}

	/**
	 * Loads map n (TollGate n) and puts the player on (gx,gy), or on the map's start cell
	 * (nItemInfo[0] = {gx, gy}) when gx < 0; NPCs and enemies from the map items; its music;
	 * the loading screen shows while resLoadMap loads. RMSMg.loadGame uses it too.
	 */
	boolean loadMap(int n, int gx, int gy) {
		TollGate = n;
		// TollGate is set before the load, even when the load fails.
		if (!disp.resLoadMap(n, this, true) || nMapData == null)
			return false;
		// Drops and magics belong to the old map.
		gamesData.downGoods.removeAllElements();
		gamesData.magics.removeAllElements();
		if (gx < 0) {
			gx = nItemInfo[0][0];
			gy = nItemInfo[0][1];
		}
		player.place(gx, gy);
		// The ground speed in [32] replaces the flight speed.
		player.nByteData[22] = player.nByteData[32]; // a new map starts on the ground
		GamesData.FlyCrossMap = false;
		for (int i = 1; i < nItemInfo.length; i++) {
			int[] it = nItemInfo[i];
			if (it[0] == ITEM_NPC) {
				XObj o = new XObj(this);
				o.init(true);
				o.setData(it[1], it[2], disp.nObjPos[it[3]], disp.nObjSpeed[it[3]], 0, it[3]);
				o.nByteData[8] = (byte) it[5];
				o.nByteData[13] = (byte) it[4];
				o.setLevel(1, 0, 0, false);
				o.setAction(it[4], it[4], 0, false);
				npcs.addElement(o);
			} else if (it[0] == ITEM_ENEMY)
				gamesData.createEnemy(it[3], it[5], it[4], it[1], it[2], 1);
		}
		for (int t = 0; t < nGameTask.length; t++)
			taskMark(t);
		if (pet != null)
			placePet();
		sortObjs();
		nTurn = player.nShortData[0];
		nTurnY = player.nShortData[1];
		setCenter(nTurn, nTurnY, true, true);
		if (bufferMap != null)
			bufferMap.init();
		disp.playSound(disp.sound[n], -1);
		return true;
	}

	/** drawObjs = player, the shown pet and living NPCs by row ascending, then column descending (BufferMap.drawItem). */
	private void sortObjs() {
		drawObjs.removeAllElements();
		for (int i = -2; i < npcs.size(); i++) {
			XObj o = i == -2 ? player : i == -1 ? pet : (XObj) npcs.elementAt(i);
			if (o == null || o.nByteData[10] == 9 || o == pet && !(player.petZhaohuan && player.petDraw))
				continue;
			int j = drawObjs.size();
			// Insertion keeps objects on the same cell in the order added, so the player comes
			// before the pet and NPCs.
			for (XObj q; j > 0 && ((q = (XObj) drawObjs.elementAt(j - 1)).nByteData[1] > o.nByteData[1]
					|| q.nByteData[1] == o.nByteData[1] && q.nByteData[0] < o.nByteData[0]); j--)
				;
			drawObjs.insertElementAt(o, j);
		}
	}

	/** World, drops, objects in depth order, then the HUD. */
	void draw(Graphics g) {
		if (player == null || nMapData == null || bufferMap == null)
			return;
		bufferMap.drawBuffer(g);
		int obj = -1;
		// The first drop-kind object of the map draws every drop; a map without one shows no
		// drops.
		for (int i = 0; i < nObjItem[1].length && obj < 0; i++)
			if (((disp.nObjSpeed[nObjItem[1][i]] >> 4) & 0x3f) == KIND_DROP)
				obj = nObjItem[1][i];
		for (int k = 0; obj >= 0 && k < gamesData.downGoods.size(); k++) {
			short[] dg = (short[]) gamesData.downGoods.elementAt(k);
			short[][] an = disp.nObjPos[obj];
			// Gold (category 4) uses animation 1 when there is one.
			disp.drawFrame(g, an[dg[3] == 4 && an.length > 1 ? 1 : 0], dg[1] + nWorkData[6], dg[2] + nWorkData[7], nGameStatus[0] / 2, -1, nWorkClip);
		}
		bufferMap.drawItem(g);
		drawHud(g);
		drawUI(g);
	}

	/** uiSTRole frame 0 points of the HUD: skill buttons 1..5, HP / MP bars, menu and shop corners; frame 19 = HUD art. */
	static final int HUD_SKILL = 15, HUD_HP = 21, HUD_MP = 22, HUD_MENU = 23, HUD_ART = 19;

	/** Point k of uiSTRole frame 0 on the screen. */
	private short[] hudPoint(int k) {
		return disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, k);
	}

	/** HP / MP bars with their numbers and level, joystick, attack button, skill buttons (lit for the QTE) with the skill names, menu and shop corners. */
	private void drawHud(Graphics g) {
		Player p = player;
		int cx = MainDisp.decWidth / 2, cy = MainDisp.decHeight / 2;
		for (int t = 0; t < 2; t++) {
			short[] pt = hudPoint(t == 0 ? HUD_HP : HUD_MP);
			int cur = t == 0 ? p.nIntData[0] : p.nShortData[4], max = Math.max(1, t == 0 ? p.nIntData[1] : p.nShortData[6]);
			disp.drawUI(g, disp.uiSTRole, cx, cy, 0, t == 0 ? HUD_HP : HUD_MP, null);
			disp.drawUI(g, disp.uiSTRole, pt[0], pt[1], HUD_ART, 4 + t,
					new short[] { (short) (pt[0] - 78), (short) (pt[1] - 6), (short) (pt[0] - 78 + 156 * cur / max), (short) (pt[1] + 6) });
			MainDisp.draw5DString((t == 0 ? "体力 " : "魔法 ") + cur + "/" + max, pt[0], pt[1] - 8, g, 0xffffff, 0, 17);
		}
		short[] pt = hudPoint(HUD_HP);
		MainDisp.draw5DString("Lv" + p.nShortData[25], pt[0] + 84, pt[1] - 8, g, 0xffff60, 0, 20);
		com.ycgame.t31.GameThread gt = com.ycgame.t31.GameThread.instance;
		if (gt != null && gt.摇盘原点位置 != null) {
			disp.drawUI(g, disp.uiSTRole, gt.摇盘原点位置.x, gt.摇盘原点位置.y, HUD_ART, 0, null);
			if (DrawYPPoint != null)
				disp.drawUI(g, disp.uiSTRole, DrawYPPoint.x, DrawYPPoint.y, HUD_ART, 1, null);
		}
		if (gt != null && gt.攻击原点位置 != null)
			disp.drawUI(g, disp.uiSTRole, gt.攻击原点位置.x, gt.攻击原点位置.y, HUD_ART, 2, null);
		boolean[] lit = { disp.QTEButton1, disp.QTEButton2, disp.QTEButton3, disp.QTEButton4, disp.QTEButton5 };
		for (int i = 0; i < 5; i++) {
			pt = hudPoint(HUD_SKILL + i);
			if (lit[i]) {
				g.setColor(0xf0a020);
				g.fillRect(pt[0] - 32, pt[1] - 32, 64, 64);
			}
			disp.drawUI(g, disp.uiSTRole, cx, cy, 0, HUD_SKILL + i, null);
			String[] s = { "" };
			if (p.nShortcut[i] >= 0)
				disp.vecGetSetData(disp.nSkillData, p.nShortcut[i], 0, 0, s, false);
			MainDisp.draw5DString(s[0], pt[0] - 30, pt[1] - 10, g, 0xffffff, 0, 24);
		}
		disp.drawUI(g, disp.uiSTRole, cx, cy, 0, HUD_FLY, null);
		// The menu and shop corners show only in play.
		if (getSetStatus(0, 0, false) == 4)
			for (int i = HUD_MENU; i <= HUD_MENU + 1; i++)
				disp.drawUI(g, disp.uiSTRole, cx, cy, 0, i, null);
	}

	/** New game in slot decSel: a level-1 hero on his start cell of map 0. */
	boolean newGame() {
		player = null;
		disp.Fin_LoadData();
		Player p = new Player(this);
		p.newPlayer();
		for (int i = 0; i < disp.nObjSpeed.length; i++)
			if (((disp.nObjSpeed[i] >> 4) & 0x3f) == KIND_PLAYER) {
				p.setData(0, 0, disp.nObjPos[i], disp.nObjSpeed[i], 0, i);
				break;
			}
		player = p;
		SkillButtonTime = 0;
		// tasks from data set 7 (state 0, goal, target, need, progress 0), no titles, on the ground, the pet not yet unlocked
		nGameTask = new byte[Math.max(1, Player.count(disp.nTaskData))][5];
		for (int t = 0; t < Player.count(disp.nTaskData); t++)
			for (int f = 1; f <= 3; f++)
				nGameTask[t][f] = (byte) task(t, f);
		nTaskType = nTaskMap = -1;
		nTitle = new byte[nTitleName.length];
		TitlePoint = 0;
		showTitle = false;
		GamesData.FlyCrossMap = false;
		nGuideWait = 0;
		pet = null;
		for (int i = 0; i < disp.nObjSpeed.length && pet == null; i++)
			if (((disp.nObjSpeed[i] >> 4) & 0x3f) == KIND_PET) {
				pet = new XObj(this);
				pet.init(true);
				pet.setData(0, 0, disp.nObjPos[i], disp.nObjSpeed[i], 0, i);
				pet.nByteData[8] = PET_ROW;
				pet.setLevel(1, 2, 0, true);
				pet.nShortData[10] = pet.nShortData[23]; // the pet page shows [10] as its physical base
			}
		getSetStatus(0, 4, true);
		bufferMap = new BufferMap(this);
		if (!loadMap(0, -1, -1))
			return false;
		bufferMap.init();
		return true;
	}

	/** Ends the session from the in-game System page: autosaves it into its slot, then frees the map, the world and the data sets, as run()'s end does in MainDisp. */
	boolean quitGame() {
		disp.AutoSave();
		disp.freeMap(this);
		bufferMap = null;
		miniMapBuffer1 = miniMapBuffer2 = null;
		Dialog.getInstance(this).freeDialog();
		player = null;
		gamesData.magics.removeAllElements();
		gamesData.downGoods.removeAllElements();
		getSetStatus(0, 4, true);
		disp.GrayScreen = false;
		disp.Fin_freeData();
		return true;
	}

	/** True while STRun must not open the menu or shop: a UI page is up, loading, or dead. */
	boolean isMenuHide() {
		return inUI || player == null || disp.GrayScreen || disp.nLoadPecent > 0;
	}

	/**
	 * type 0: the play status (4 play, 6 menu, 10 map view, 15 shop; its page opens on the next
	 * tick, setting 4 closes every page); type 2: the map id (TollGate). Returns the value.
	 */
	public int getSetStatus(int type, int value, boolean bSet) {
		if (type == 2) {
			if (bSet)
				TollGate = value;
			return TollGate;
		}
		if (type != 0)
			return 0;
		if (bSet) {
			nPlayStatus = (byte) value;
			// inUI is true for every status but 4, and 4 also empties the page stack.
			inUI = value != 4;
			if (value == 4) {
				nother.removeAllElements();
				GameUI.nUILayer = 0;
			}
		}
		return nPlayStatus;
	}

	/** UI stack: runs the top page of nother (opening the page status 6, 10 or 15 asks for); true while a page is open. */
	private boolean runUI(int key, int position) {
		if (nother.isEmpty()) {
			if (nPlayStatus == 6)
				nother.addElement(GameUI.newPage(this, guidePage() >= 0 ? guidePage() : GameUI.nDrawClass == 9 ? 0 : GameUI.nDrawClass));
			else if (nPlayStatus == 15)
				nother.addElement(GameUI.newPage(this, 9));
			else if (nPlayStatus == 10)
				nother.addElement(new UI_Map(this));
			else
				return false;
		}
		GameUI ui = (GameUI) nother.lastElement();
		ui.doKey(key, 0, position);
		// a page the tab bar or left/right just opened sets its own class now
		if (!nother.isEmpty() && nother.lastElement() != ui)
			((GameUI) nother.lastElement()).doKey(0, 0, 0);
		return true;
	}

	/** Draws the open UI page over the world (a page may leave its clip set). */
	private void drawUI(Graphics g) {
		if (!nother.isEmpty())
			((GameUI) nother.lastElement()).drawUI(g, 0);
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
	}

	/** 0..n-1 (0 when n <= 0). */
	int getRand(int n) {
		// Random.nextInt needs a positive bound, hence the guard.
		return n <= 0 ? 0 : rand.nextInt(n);
	}

	/** Pixel centre of cell (gx,gy) into out[0..1]. */
	void gridToPos(int gx, int gy, short[] out) {
		out[0] = (short) (gx * 16 + 8);
		out[1] = (short) (gy * 16 + 8);
	}

	/** Wins the titles that test number n and are reached (gold); bShow announces the last one. */
	void CheckTitleLevel(int n, boolean bShow) {
		for (int i = 0; i < nTitle.length; i++) {
			if (TITLE_RULE[i][0] != n || nTitle[i] == 1 || player.nMoney < TITLE_RULE[i][1])
				continue;
			nTitle[i] = 1;
			TitlePoint += TITLE_RULE[i][2];
			if (bShow) {
				showTitle = true;
				showTitleIndex = 0;
				showTitleName = i;
			}
		}
	}

	/**
	 * Buys goods of type (3 flight, 4 level, 5 gold, 8 half price, 9 a combine, 10/11 exp pills)
	 * through the billing SDK at pay point "0tt" (type 4 -> "004"). Paid: the open shop / combining
	 * page grants them (10, 11 put the pet / beast exp pill of data set 6 in the bag, on the ground
	 * when it is full) and saves. Unpaid: strSendFail's message, nothing granted.
	 */
	void Fin_SMSSend(final int type, String str, int count, int data) {
		cn.cmgame.billing.api.GameInterface.doBilling(com.ycgame.t31.GameActivity.getInstance(), true, true,
				String.valueOf(1000 + type).substring(1), null, new cn.cmgame.billing.api.GameInterface.IPayCallback() {
					public void onResult(int result, String code, Object obj) {
						Dialog dlg = Dialog.getInstance(Games.this);
						if (result != cn.cmgame.billing.api.GameInterface.BILLING_RESULT_SUCCESS) {
							dlg.alert(String.join("", disp.strSendFail), null, 2);
							return;
						}
						Object ui = null; // the page that asked, on the UI stack
						// The last matching page on the stack is used.
						for (int i = 0; i < nother.size(); i++)
							if ((type == 9 ? UI_Combining.class : UI_SMS.class).isInstance(nother.elementAt(i)))
								ui = nother.elementAt(i);
						if (type == 9) {
							if (ui != null) {
								((UI_Combining) ui).payForCombine();
								dlg.alert(((UI_Combining) ui).combineGain, null, 2);
							}
							return;
						}
						// With no shop page open, a page that is never pushed grants the goods.
						UI_SMS sms = ui != null ? (UI_SMS) ui : new UI_SMS(Games.this);
						if (type == 3)
							sms.payForFly();
						else if (type == 4)
							sms.payForLevel();
						else if (type == 5)
							sms.payForGold();
						else if (type == 8)
							sms.payForHalfPrice();
						else {
							String[] s = new String[1];
							// Each potion row named with the prefix gives one; when the bag is
							// full it drops on the player's cell.
							for (int id = 0; id < (disp.nPotionsData.size() - 2) / 2; id++) {
								disp.vecGetSetData(disp.nPotionsData, id, 0, 0, s, false);
								if (s[0] != null && s[0].startsWith(type == 10 ? "宠物经验丹" : "神兽经验丹")
										&& !player.addObj(id, 5, 1, true)) {
									short[] pt = new short[2];
									gridToPos(player.nByteData[0], player.nByteData[1], pt);
									gamesData.downGoods.addElement(new short[] { (short) id, pt[0], pt[1], 5, 1 });
								}
							}
							disp.AutoSave();
						}
						dlg.alert("购买成功", null, 2);
					}
				});
	}

	/** Camera centred on pixel (x,y), kept inside the map: nWorkData[6..7] offset, [2..5] cell window. */
	void setCenter(int x, int y, boolean b1, boolean b2) {
		int w = MainDisp.decWidth, h = nWorkClip[3];
		// The camera stays inside the map. On a map smaller than the screen the offset is 0.
		int cx = Math.max(0, Math.min(x - w / 2, nWorkData[8] - w));
		int cy = Math.max(0, Math.min(y - h / 2, nWorkData[9] - h));
		nWorkData[6] = (short) -cx;
		nWorkData[7] = (short) -cy;
		nWorkData[2] = (short) (cx >> 4);
		// The cell window reaches one extra row above the screen.
		nWorkData[3] = (short) Math.max(0, (cy >> 4) - 1);
		nWorkData[4] = (short) Math.min(nWorkData[10] - 1, (cx + w) >> 4);
		nWorkData[5] = (short) Math.min(nWorkData[11] - 1, (cy + h) >> 4);
	}

	/** Pixel (x,y) moved by step in dir (0 up, 1 down, 2 left, 3 right). */
	short[] getNewPos(int x, int y, int step, int dir) {
		return new short[] { (short) (x + (dir == 2 ? -step : dir == 3 ? step : 0)),
				(short) (y + (dir == 0 ? -step : dir == 1 ? step : 0)) };
	}

	/**
	 * What stops obj at pixel (x,y): Boolean.TRUE off the map or on a wall object, the living
	 * XObj standing on that cell, or null when free.
	 */
	Object passAble(int x, int y, int w, int h, XObj obj, boolean b, Object other, int mode) {
		int gx = x >> 4, gy = y >> 4;
		// Anything off the map blocks.
		if (x < 0 || y < 0 || nMapData == null || gy >= nMapData.length || gx >= nMapData[0].length)
			return Boolean.TRUE;
		int o = (nMapData[gy][gx] >> mapInfo[2]) & nMask[1];
		if (o > 0 && ((disp.nObjSpeed[nObjItem[0][o - 1]] >> 4) & 0x3f) == KIND_WALL)
			return Boolean.TRUE;
		for (int i = -1; i < npcs.size(); i++) {
			XObj e = i < 0 ? player : (XObj) npcs.elementAt(i);
			// Objects in the air (state 12) do not block; the player is checked first.
			if (e != null && e != obj && e.alive() && e.nByteData[10] != 12 && e.nByteData[0] == gx && e.nByteData[1] == gy)
				return e;
		}
		return null;
	}

	/** Stack count of gid id, or (bEquip) pieces of equipment id in the bag, plus worn ones when bWorn. */
	int ItemAmount(int id, boolean bEquip, boolean bWorn) {
		if (player == null)
			return 0;
		if (!bEquip)
			return id >= 0 && id < player.nArrayGoods.length ? player.nArrayGoods[id][2] : 0;
		int n = 0;
		for (int i = 0; i < player.nGoods.size(); i++) {
			short[] g = (short[]) player.nGoods.elementAt(i);
			if (g[3] <= 8 && g[0] == id)
				n++;
		}
		for (int u = 0; bWorn && u < 8; u++)
			if (player.nFurnishment[u][0] - 1 == id)
				n++;
		return n;
	}
}
