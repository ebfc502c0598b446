/*
 * Saves and loads the settings file and three save slots in the app's files directory, and runs
 * the slot-select screen. record() is the one serializer: the helpers z, b, s, i, l and a() write
 * when out is set and read when in is set, so a single field order serves both directions.
 * saveGame wraps the bytes with marker, version, length and CRC32. loadGame checks the whole file
 * before newGame() and record() replace the live state. A slot counts as used when its nStrSave
 * label differs from StrWords[81]; saveSetting stores those flags, and loadSetting restores them
 * along with each slot's level and map.
 */
package com.yc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import com.ycgame.t31.GameActivity;

import sevn.android.api.lcdui.Graphics;

/**
 * 存档：设置存在 setting.dat，三个存档各一个文件 save1..3.dat（应用自己的 files 目录）。
 * 存档文件 = 标记、版本、长度、内容、CRC32；读不全或校验不对就算读取失败，游戏不动。
 * 存档内容由 record() 一处写出和读回，字段顺序两边一样。
 */
public class RMSMg {
	/**
	 * Per-slot label; StrWords[81] marks an empty slot, and used(), saveSetting and the save
	 * screen all rely on that.
	 */
	static String[] nStrSave;
	/**
	 * Outcome read through getResult(): 0 backed out, 1 slot loaded, 2 empty slot chosen for a new
	 * game; only runkey sets it.
	 */
	byte pass;

	/**
	 * The marker heads both files, but only save files also carry and check VERSION.
	 */
	private static final int MAGIC = 0x59435356, VERSION = 1;

	private Games game;
	private MainDisp disp;
	private int nSel; // STRms 画面选中的存档
	private DataOutputStream out; // record() 写时
	private DataInputStream in; // record() 读时

	RMSMg(Games game) {
		this.game = game;
		disp = game.disp;
	}

	void Fin_init() {
		getFile("").mkdirs();
		if (nStrSave == null) {
			nStrSave = new String[3];
		}
		// Every slot starts as empty until loadSetting reads the saved flags back.
		for (int i = 0; i < 3; i++) {
			nStrSave[i] = game.StrWords[81];
		}
	}

	void draw(Graphics g) {
		if (disp.cover != null) {
			g.drawImage(disp.cover, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, 3);
		}
		int cx = MainDisp.decWidth / 2, cy = MainDisp.decHeight / 2;
		for (int i = 0; i < 8; i++) {
			disp.drawUI(g, disp.uiStartMenuA, cx, cy, 1, i, null);
		}
		for (int i = 0; i < 3; i++) {
			if (used(i)) {
				disp.drawUI(g, disp.uiStartMenuA, cx, cy, 1, i * 4 + 9, null);
				disp.drawUI(g, disp.uiStartMenuA, cx, cy, 1, i * 4 + 11, null);
				// The animation index steps every two timer ticks through i*4+2..i*4+5; nTimer 6
				// gives 3 % 4 = 3, so i*4+5.
				disp.drawUI(g, disp.uiStartMenuA, cx, cy, i * 4 + 2 + disp.nTimer / 2 % 4, -1, null);
				disp.drawUI(g, disp.uiStartMenuA, cx, cy, 1, i + 20, null);
				short[] p = disp.Fin_getFrame(null, disp.uiStartMenuA, cx, cy, 1, i + 20);
				// Two-digit levels shift 6 px left to stay centred; level 12 is drawn at p[0]+21.
				disp.drawString2(g, p[0] + 27 - (game.RmsLevel[i] < 10 ? 0 : 6), p[1], "" + game.RmsLevel[i], false,
						null, 15, 12);
				String name = disp.getSubString(disp.strGameData[7], game.RmsMap[i]);
				g.setColor(0xffffff);
				g.drawString(name, p[0] + 15 - MainDisp.font.stringWidth(name) / 2, p[1] + 20, 0);
			} else {
				disp.drawUI(g, disp.uiStartMenuA, cx, cy, 1, i * 4 + 8, null);
			}
		}
		// 选中的存档框
		short[] p = disp.Fin_getFrame(null, disp.uiStartMenuA, cx, cy, 1, nSel + 5);
		g.setColor(0xf0a020);
		// Draws the 150x240 px box twice, the second pass one pixel inside, for a 2 px border
		// around the chosen slot.
		for (int k = 0; k < 2; k++) {
			g.drawLine(p[0] - 75 + k, p[1] - 120 + k, p[0] + 75 - k, p[1] - 120 + k);
			g.drawLine(p[0] - 75 + k, p[1] + 120 - k, p[0] + 75 - k, p[1] + 120 - k);
			g.drawLine(p[0] - 75 + k, p[1] - 120 + k, p[0] - 75 + k, p[1] + 120 - k);
			g.drawLine(p[0] + 75 - k, p[1] - 120 + k, p[0] + 75 - k, p[1] + 120 - k);
		}
	}

	byte getResult() {
		return pass;
	}

	// STRms：方向键选存档，确定读档（空存档则新游戏），返回键退出；bSave 时确定存到选中的存档
	void runkey(boolean bSave, int key, int pos) {
		int cx = MainDisp.decWidth / 2, cy = MainDisp.decHeight / 2;
		if (pos != 0) {
			// A touch packs x in the high 16 bits and y in the low 16; (100<<16)|200 gives x 100,
			// y 200.
			int x = pos >> 16, y = pos & 0xffff;
			short[] p = disp.Fin_getFrame(null, disp.uiStartMenuA, cx, cy, 1, 2);
			// A tap within 20 px of frame 2 acts as the back key.
			if (Math.abs(x - p[0]) <= 20 && Math.abs(y - p[1]) <= 20) {
				key = MainDisp.KEY_SOFTKEY2;
			}
			for (int i = 0; i < 3; i++) {
				p = disp.Fin_getFrame(null, disp.uiStartMenuA, cx, cy, 1, i + 5);
				// A tap inside a slot's box selects it and confirms at once; if boxes overlapped,
				// the later slot would win.
				if (Math.abs(x - p[0]) <= 75 && Math.abs(y - p[1]) <= 120) {
					nSel = i;
					key = MainDisp.KEY_SOFTKEY1;
				}
			}
			disp.clearPointer();
		}
		switch (key) {
		case 0:
			// No key: returns before clearKey().
			return;
		case MainDisp.KEY_SOFTKEY2:
		case MainDisp.KEY_CLEAR:
			pass = 0;
			disp.PressKey = true;
			break;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			if (bSave) {
				game.decSel = nSel;
				// Slots are 1-based on disk; the label and setting.dat change only after a
				// successful save, so the stored used flags match the files.
				if (saveGame(nSel + 1)) {
					nStrSave[nSel] = game.StrWords[nSel + 82];
					saveSetting();
				}
				disp.PressKey = true;
			} else if (!used(nSel)) {
				// decSel records which slot the new game belongs to.
				game.decSel = nSel;
				pass = 2;
				disp.PressKey = true;
			} else if (loadGame(nSel + 1)) {
				pass = 1;
				loadSetting();
				disp.PressKey = true;
			} else {
				// On failure pass stays as it was and PressKey is not set, so the screen stays
				// open.
				Dialog.getInstance(game).alert("读取存档失败", null, 2);
			}
			break;
		default:
			// Other keys move the selection among the three slots.
			nSel = MainDisp.runLRUD(nSel, 3, key, 5);
		}
		disp.clearKey();
	}

	// 读档：先整份校验，再像新游戏那样建好世界，读回存档，进存档时的地图和格子
	boolean loadGame(int slot) {
		// A missing, short or mismatched file returns null here, before newGame() touches the
		// current game.
		byte[] data = readRecord(slot);
		if (data == null || !game.newGame()) {
			return false;
		}
		try {
			in = new DataInputStream(new ByteArrayInputStream(data));
			record();
			// The saved grid column and row are stored as bytes; & 0xff reads them as 0..255.
			if (!game.loadMap(game.TollGate, game.player.nByteData[0] & 0xff, game.player.nByteData[1] & 0xff)) {
				return false;
			}
			game.decSel = slot - 1;
			// Refreshes the level and map shown on the save screen for this slot.
			game.RmsLevel[slot - 1] = (byte) game.player.nShortData[25];
			game.RmsMap[slot - 1] = (byte) game.TollGate;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			in = null;
		}
	}

	boolean saveGame(int slot) {
		if (game.player == null || slot < 1 || slot > 3) {
			return false;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			out = new DataOutputStream(bos);
			record();
			out.flush();
			byte[] data = bos.toByteArray();
			CRC32 crc = new CRC32();
			crc.update(data);
			// The full file, CRC included, is written and closed under .tmp first; the .dat is
			// replaced only by the rename, and a failed rename returns false.
			File tmp = getFile("save" + slot + ".tmp");
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(tmp));
			try {
				dos.writeInt(MAGIC);
				dos.writeShort(VERSION);
				dos.writeInt(data.length);
				dos.write(data);
				// The CRC covers only the content, not the marker, version or length.
				dos.writeLong(crc.getValue());
			} finally {
				dos.close();
			}
			if (!tmp.renameTo(getFile("save" + slot + ".dat"))) {
				return false;
			}
			game.RmsLevel[slot - 1] = (byte) game.player.nShortData[25];
			game.RmsMap[slot - 1] = (byte) game.TollGate;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			out = null;
		}
	}

	// 设置：音乐/音效、自动补血补蓝、nSMSEver、首次运行标记、三个存档是否有档
	void loadSetting() {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(getFile("setting.dat")));
			try {
				// A wrong marker returns from the method, so the slot level/map loop below does
				// not run either.
				if (dis.readInt() != MAGIC) {
					return;
				}
				disp.soundLevel = dis.readByte();
				disp.soundEffectsLevel = dis.readByte();
				disp.savedSoundLevel = dis.readByte();
				disp.bSound = disp.soundLevel > 0;
				disp.bSoundEffect = disp.soundEffectsLevel > 0;
				// STMusic 按 isSoundOn 开关声音，让它跟着存下的音乐设置
				GameActivity.isSoundOn = disp.soundLevel > 0;
				game.AutoDrink[0] = dis.readByte();
				game.AutoDrink[1] = dis.readByte();
				// readFully needs nSMSEver to have the same length it had when written.
				dis.readFully(disp.nSMSEver);
				MainDisp.bFirstReadInfo = dis.readBoolean();
				for (int i = 0; i < 3; i++) {
					nStrSave[i] = game.StrWords[dis.readBoolean() ? 82 + i : 81];
				}
			} finally {
				dis.close();
			}
		} catch (IOException e) {
			// 还没有设置：第一次运行
			MainDisp.bFirstReadInfo = false;
			GameActivity.isSoundOn = true;
			return;
		}
		// 存档画面的等级和地图
		for (int i = 0; i < 3; i++) {
			byte[] data = used(i) ? readRecord(i + 1) : null;
			if (data != null) {
				// record() writes the level as a big-endian short and then the TollGate byte, so
				// bytes 00 0C 03 give level 12, map 3.
				game.RmsLevel[i] = (byte) ((data[0] & 0xff) << 8 | data[1] & 0xff); // record(): 等级、地图在最前
				game.RmsMap[i] = data[2];
			}
		}
	}

	void saveSetting() {
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(getFile("setting.dat")));
			try {
				// Field order must match loadSetting exactly.
				dos.writeInt(MAGIC);
				dos.writeByte(disp.soundLevel);
				dos.writeByte(disp.soundEffectsLevel);
				dos.writeByte(disp.savedSoundLevel);
				dos.writeByte(game.AutoDrink[0]);
				dos.writeByte(game.AutoDrink[1]);
				dos.write(disp.nSMSEver);
				dos.writeBoolean(MainDisp.bFirstReadInfo);
				for (int i = 0; i < 3; i++) {
					dos.writeBoolean(used(i));
				}
			} finally {
				dos.close();
			}
			// 删除的存档不留文件
			for (int i = 0; i < 3; i++) {
				if (!used(i)) {
					getFile("save" + (i + 1) + ".dat").delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean used(int i) {
		return !nStrSave[i].equals(game.StrWords[81]);
	}

	private static File getFile(String name) {
		return new File(GameActivity.getInstance().getFilesDir(), name);
	}

	// 整个存档文件读出并校验，返回内容；读不了返回 null
	private byte[] readRecord(int slot) {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(getFile("save" + slot + ".dat")));
			try {
				// A negative stored length makes the array allocation throw, which also ends in
				// null.
				if (dis.readInt() != MAGIC || dis.readShort() != VERSION) {
					return null;
				}
				byte[] data = new byte[dis.readInt()];
				dis.readFully(data);
				CRC32 crc = new CRC32();
				crc.update(data);
				// Content is returned only when its CRC matches the stored one.
				return crc.getValue() == dis.readLong() ? data : null;
			} finally {
				dis.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// 存档内容：写时 out != null，读时 in != null；每个 x = v(x) 写出或读回同一个字段。改了字段就把 VERSION 加一
	private void record() throws IOException {
		Player p = game.player;
		// Level and map must stay first: loadSetting reads them from bytes 0..2 without parsing
		// the rest.
		p.nShortData[25] = s(p.nShortData[25]); // 等级、地图在最前，存档画面直接读
		game.TollGate = b(game.TollGate);
		p.nByteData = a(p.nByteData);
		p.nShortData = a(p.nShortData);
		p.nIntData = a(p.nIntData);
		p.nEspecial = a(p.nEspecial);
		p.Critical = s(p.Critical);
		p.nLevelExp = a(p.nLevelExp);
		p.nMoney = i(p.nMoney);
		p.nSoul = s(p.nSoul);
		p.nStatusPoint = s(p.nStatusPoint);
		p.nAddStatusPoint = a(p.nAddStatusPoint);
		p.nPetStatusPoint = s(p.nPetStatusPoint);
		p.nAddPetStatusPoint = a(p.nAddPetStatusPoint);
		p.nSkill = a(p.nSkill);
		p.nSkillValue = s(p.nSkillValue);
		p.nShortcut = a(p.nShortcut);
		p.nFurnishment = a(p.nFurnishment);
		p.nArrayGoods = a(p.nArrayGoods);
		p.nCurrentTotal = s(p.nCurrentTotal);
		p.nGoodsTotal = s(p.nGoodsTotal);
		// The Vector becomes an array so a() can handle it; on read, rows whose length matches are
		// filled in place, then the Vector is refilled with the result.
		short[][] goods = new short[p.nGoods.size()][];
		p.nGoods.copyInto(goods);
		goods = a(goods);
		if (in != null) {
			p.nGoods.removeAllElements();
			for (int k = 0; k < goods.length; k++) {
				p.nGoods.addElement(goods[k]);
			}
		}
		p.petDraw = z(p.petDraw);
		p.petZhaohuan = z(p.petZhaohuan);
		p.TryFlyTime = s(p.TryFlyTime);
		p.nPlayTime = l(p.nPlayTime);
		p.SkillGuide = z(p.SkillGuide);
		p.PetGuide = z(p.PetGuide);
		p.CombineGuide = z(p.CombineGuide);
		p.EquipGuide = z(p.EquipGuide);
		p.FMGuide = z(p.FMGuide);
		p.JingLianGuide = z(p.JingLianGuide);
		p.StatusGuide = z(p.StatusGuide);
		p.PetJJCGuide = z(p.PetJJCGuide);
		p.SkillGuideTime = s(p.SkillGuideTime);
		p.PetGuideTime = s(p.PetGuideTime);
		p.CombineGuideTime = s(p.CombineGuideTime);
		p.EquipGuideTime = s(p.EquipGuideTime);
		p.FMGuideTime = s(p.FMGuideTime);
		p.JingLianGuideTime = s(p.JingLianGuideTime);
		p.StatusGuideTime = s(p.StatusGuideTime);
		p.PetJJCGuideTime = s(p.PetJJCGuideTime);
		XObj pet = game.pet;
		// A presence flag precedes the pet; on read, if a pet was saved but game.pet is null, its
		// fields go into a throwaway XObj so later fields stay aligned.
		if (z(pet != null)) {
			if (pet == null) {
				pet = new XObj(game); // 还没有宠物时读到一边，保持后面的字段对齐
			}
			pet.nByteData = a(pet.nByteData);
			pet.nShortData = a(pet.nShortData);
			pet.nIntData = a(pet.nIntData);
			pet.nEspecial = a(pet.nEspecial);
			pet.Critical = s(pet.Critical);
		}
		game.nGameTask = a(game.nGameTask);
		// b() writes only the low 8 bits, and the value read back is sign-extended.
		game.nTaskType = (byte) b(game.nTaskType);
		game.nTaskMap = (byte) b(game.nTaskMap);
		game.nTitle = a(game.nTitle);
		game.TitlePoint = s(game.TitlePoint);
		game.LeiGuang = a(game.LeiGuang);
		game.nNPCStatus = a(game.nNPCStatus);
	}

	/**
	 * Each helper writes v and returns it unchanged, or ignores v and returns the value read, so x
	 * = z(x) works both ways.
	 */
	private boolean z(boolean v) throws IOException {
		if (out != null) {
			out.writeBoolean(v);
			return v;
		}
		return in.readBoolean();
	}

	private int b(int v) throws IOException {
		if (out != null) {
			out.writeByte(v);
			return v;
		}
		return in.readByte();
	}

	private short s(short v) throws IOException {
		if (out != null) {
			out.writeShort(v);
			return v;
		}
		return in.readShort();
	}

	private long l(long v) throws IOException {
		if (out != null) {
			out.writeLong(v);
			return v;
		}
		return in.readLong();
	}

	private int i(int v) throws IOException {
		if (out != null) {
			out.writeInt(v);
			return v;
		}
		return in.readInt();
	}

	// 数组：长度（-1 = null）再逐个元素；读回时长度相同就填进原数组
	private int len(Object v, int n) throws IOException {
		if (out != null) {
			out.writeShort(v == null ? -1 : n);
			return v == null ? -1 : n;
		}
		return in.readShort();
	}

	private byte[] a(byte[] v) throws IOException {
		int n = len(v, v == null ? 0 : v.length);
		if (n < 0) {
			return null;
		}
		// When lengths match, the existing array is filled in place, so other references to it see
		// the loaded values; otherwise a fresh array is made.
		byte[] r = v != null && v.length == n ? v : new byte[n];
		for (int k = 0; k < n; k++) {
			r[k] = (byte) b(r[k]);
		}
		return r;
	}

	private short[] a(short[] v) throws IOException {
		int n = len(v, v == null ? 0 : v.length);
		if (n < 0) {
			return null;
		}
		short[] r = v != null && v.length == n ? v : new short[n];
		for (int k = 0; k < n; k++) {
			r[k] = s(r[k]);
		}
		return r;
	}

	private int[] a(int[] v) throws IOException {
		int n = len(v, v == null ? 0 : v.length);
		if (n < 0) {
			return null;
		}
		int[] r = v != null && v.length == n ? v : new int[n];
		for (int k = 0; k < n; k++) {
			r[k] = i(r[k]);
		}
		return r;
	}

	private byte[][] a(byte[][] v) throws IOException {
		int n = len(v, v == null ? 0 : v.length);
		if (n < 0) {
			return null;
		}
		// Each row goes through a() with its own length prefix, so rows may differ in length or be
		// null.
		byte[][] r = v != null && v.length == n ? v : new byte[n][];
		for (int k = 0; k < n; k++) {
			r[k] = a(r[k]);
		}
		return r;
	}

	private short[][] a(short[][] v) throws IOException {
		int n = len(v, v == null ? 0 : v.length);
		if (n < 0) {
			return null;
		}
		short[][] r = v != null && v.length == n ? v : new short[n][];
		for (int k = 0; k < n; k++) {
			r[k] = a(r[k]);
		}
		return r;
	}
}
