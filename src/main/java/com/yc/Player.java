package com.yc;


import java.util.Vector;

/**
 * The player (character row 0 of data set 1). Bag: nGoods holds one goods record short[11] per
 * used slot (layout of nFurnishment rows, but [0] = id without the +1); stackable goods
 * (categories over 8) keep their total in nArrayGoods[gid] = {category, icon, count} and one
 * record whose [2] is that count. gid of a potion/enchant/gem = its row in data set 6, of an item
 * nGoodsOffset + its row in data set 5; equipment ids are rows of data set 3.
 */
public class Player extends XObj {
	Player(Games game) {
		super(game);
	}

	int nMoney;
	byte[][] nSkill;
	short nSkillValue;
	byte[] nShortcut;
	short[][] nFurnishment;
	Vector nGoods;
	short[][] nArrayGoods;
	short nCurrentTotal;
	short nGoodsTotal;
	short nGoodsOffset;
	short nFMOffset;
	short nBaoshiOffset;
	short nSoul;
	short nStatusPoint;
	short nPetStatusPoint;
	short[] nAddStatusPoint;
	short[] nAddPetStatusPoint;
	int[] nLevelExp;
	boolean nDraw;
	boolean petDraw;
	boolean petZhaohuan;
	short TryFlyTime;
	boolean SkillGuide;
	boolean PetGuide;
	boolean CombineGuide;
	boolean EquipGuide;
	boolean FMGuide;
	boolean JingLianGuide;
	boolean StatusGuide;
	boolean PetJJCGuide;
	short SkillGuideTime;
	short PetGuideTime;
	short CombineGuideTime;
	short EquipGuideTime;
	short FMGuideTime;
	short JingLianGuideTime;
	short StatusGuideTime;
	short PetJJCGuideTime;
	/** Play time in ms, and when the running part started (0 while stopped). */
	long nPlayTime, nTimerStart;

	/** A new level-1 hero with an empty bag; skill 0 learned and on shortcut 1, the skills without levels closed. */
	void newPlayer() {
		init(true);
		nByteData[8] = 0;
		nByteData[9] = 1;
		setLevel(1, 2, 0, true);
		nShortData[7] = nShortData[8] = nShortData[9] = nShortData[24] = 5;
		// {experience into this level, experience the next level needs}.
		nLevelExp = new int[] { 0, needExp(1) };
		nSkill = new byte[14][6];
		for (int i = 0; i < nSkill.length; i++) {
			nSkill[i][3] = (byte) disp.vecGetSetData(disp.nSkillData, i, 1, 0, null, false);
			nSkill[i][2] = nSkill[i][4] = (byte) disp.vecGetSetData(disp.nSkillData, i, 4, 0, null, false);
			nSkill[i][5] = (byte) (disp.vecGetSetData(disp.nSkillData, i, 9, 0, null, false) > 0 ? 1 : 0); // open unless it has no levels
		}
		nSkill[0][1] = 1;
		nShortcut = new byte[] { 0, -1, -1, -1, -1, -1 };
		nFurnishment = new short[8][11];
		nGoods = new Vector();
		nGoodsOffset = (short) count(disp.nPotionsData);
		// Potions, enchants and gems take the first nGoodsOffset rows; items follow.
		nArrayGoods = new short[nGoodsOffset + count(disp.nItemData)][3];
		nFMOffset = (short) disp.vecGetSetData(disp.nPotionsData, 0, 10, 0, null, false);
		nBaoshiOffset = (short) disp.vecGetSetData(disp.nPotionsData, 0, 11, 0, null, false);
		nGoodsTotal = 32;
		nAddStatusPoint = new short[4];
		nAddPetStatusPoint = new short[4];
		TryFlyTime = 10;
		nPlayTime = 0;
		GetsetGameTimer(false);
	}

	static int count(Vector set) {
		// Size 10 gives (10 - 2) / 2 = 4; fewer than 2 entries gives 0.
		return set.size() < 2 ? 0 : (set.size() - 2) / 2;
	}

	static int needExp(int level) {
		// Level 1 needs 60, level 5 needs 540.
		return 40 + level * level * 20;
	}

	/** Whether the player may start an attack or a skill now. */
	boolean AnswerAttack() {
		return nIntData[0] > 0 && alive() && nByteData[10] != 3 && nByteData[10] != 2 && nByteData[10] != 5;
	}

	/** true stops the play-time clock (menus), false runs it. */
	void GetsetGameTimer(boolean bStop) {
		long now = System.currentTimeMillis();
		// Only a running clock adds time, so stopping twice counts nothing extra.
		if (nTimerStart != 0)
			nPlayTime += now - nTimerStart;
		nTimerStart = bStop ? 0 : now;
	}

	/**
	 * Takes goods dropped or given: type 0 equipment id, 4 gold amount, 5/7 potion/enchant/gem
	 * row of data set 6, 6 item row of data set 5, 8 souls amount; count for stackables.
	 * Returns false (nothing taken) when the bag is full. Gold may win a title; goods found
	 * (bShow) start the guide they concern (equipment, materials, enchant scrolls, refine stones).
	 */
	boolean addObj(int id, int type, int count, boolean bShow) {
		boolean b = addGoods(id, type, count);
		if (b && type == 4)
			for (int n = 3; n <= 5; n++)
				game.CheckTitleLevel(n, true);
		// Equipment always counts as category 1, so it always starts the equipment guide; gold and
		// souls start none.
		int cat = type == 0 ? 1 : type == 6 ? disp.vecGetSetData(disp.nItemData, id, 1, 0, null, false)
				: type == 5 || type == 7 ? disp.vecGetSetData(disp.nPotionsData, id, 1, 0, null, false) : 0;
		if (b && bShow && (cat <= 8 && cat > 0 || cat >= 12 && cat <= 13 || cat == 16))
			game.guide(cat <= 8 ? Games.GUIDE_EQUIP : cat == 12 ? Games.GUIDE_FM : cat == 13 ? Games.GUIDE_JINGLIAN : Games.GUIDE_COMBINE);
		return b;
	}

	private boolean addGoods(int id, int type, int count) {
		switch (type) {
		case 4:
			// For gold and souls id is the amount; gold is capped at 99999999.
			nMoney = Math.min(99999999, nMoney + id);
			return true;
		case 8:
			nSoul += id;
			return true;
		case 0: {
			int cat = disp.vecGetSetData(disp.nFurnishmentData, id, 1, 0, null, false);
			// Checked before the record is built, so a full bag leaves nothing added.
			if (!game.gamesData.GoodsCounter(id, cat, 1, false))
				return false;
			short[] g = new short[11];
			g[0] = (short) id;
			g[2] = 1;
			g[3] = (short) cat;
			g[10] = (short) disp.vecGetSetData(disp.nFurnishmentData, id, 2, 0, null, false);
			nGoods.addElement(g);
			return true;
		}
		}
		Vector set = type == 6 ? disp.nItemData : disp.nPotionsData;
		int gid = type == 6 ? id + nGoodsOffset : id;
		// A gid outside the table is refused like a full bag.
		if (gid < 0 || gid >= nArrayGoods.length)
			return false;
		short[] a = nArrayGoods[gid];
		a[0] = (short) disp.vecGetSetData(set, id, 1, 0, null, false);
		a[1] = (short) disp.vecGetSetData(set, id, 2, 0, null, false);
		if (!game.gamesData.GoodsCounter(gid, a[0], count, false))
			return false;
		// A stack holds at most 99; the rest is lost but still reported as taken.
		a[2] = (short) Math.min(99, a[2] + count);
		// One record per stackable: an existing one only gets the new count.
		for (int i = 0; i < nGoods.size(); i++) {
			short[] g = (short[]) nGoods.elementAt(i);
			if (g[0] == gid && g[3] == a[0]) {
				g[2] = a[2];
				return true;
			}
		}
		short[] g = new short[11];
		g[0] = (short) gid;
		g[2] = a[2];
		g[3] = a[0];
		g[10] = a[1];
		nGoods.addElement(g);
		return true;
	}

	/** Whether box {l,t,r,b} (pixels) touches the player's position. */
	boolean hitObj(short[] box) {
		// Edges count as touching.
		return nShortData[0] >= box[0] && nShortData[0] <= box[2] && nShortData[1] >= box[1] && nShortData[1] <= box[3];
	}

	/** Adds experience; each level reached gives 5 status points (5 pet points too once the pet joined), 1 skill point and full HP/MP (and their guides). */
	void addExp(int n, boolean bShow) {
		nLevelExp[0] += n;
		// May climb several levels at once and stops at 255. At level 1 with 200 exp, 60 and then
		// 120 are spent, leaving 20 of 220 at level 3.
		while (nLevelExp[0] >= nLevelExp[1] && nShortData[25] < 255) {
			nLevelExp[0] -= nLevelExp[1];
			nShortData[25]++;
			nLevelExp[1] = needExp(nShortData[25]);
			nIntData[1] += disp.vecGetSetData(disp.nCharacterData, 0, 27, 0, null, false);
			nShortData[6] += disp.vecGetSetData(disp.nCharacterData, 0, 28, 0, null, false);
			nShortData[23] += disp.vecGetSetData(disp.nCharacterData, 0, 29, 0, null, false);
			nShortData[12] += disp.vecGetSetData(disp.nCharacterData, 0, 29, 0, null, false);
			nStatusPoint += 5;
			if (petZhaohuan)
				nPetStatusPoint += 5;
			nSkillValue++;
			nIntData[0] = nIntData[1];
			nShortData[4] = nShortData[6];
			game.guide(Games.GUIDE_STATUS);
			game.guide(Games.GUIDE_SKILL);
		}
	}
}
