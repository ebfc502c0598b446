// World part of the data pack, called by PackGen.main after the UI part.
// Adds world images, pieces, frames, objects, the three maps, map names strGameData[7], advice
// levels [16], tips [9] when PackGen left none, task 0 text [18], data sets 1 (characters),
// 2 (attacks) and 7 (tasks). Layouts read by Games/XObj/Magic:
//  * object int (nObjSpeed): bits 0..3 speed px/tick, 4..9 kind, 10..15 magic life in ticks,
//    16..23 / 24..31 passAble sizes. Kinds: 1 player, 2 pet, 3 NPC, 40 wall (blocks, drawn in the
//    background), 41 exit portal, 50/51 enemies (createEnemy), 9..14 skill shots (kind = skill type), 53 task
//    marks, 54 drop.
//  * character animations: row 4 * pose + direction, poses stand, walk, attack, hurt, cast;
//    directions up, down, left, right. Each list entry lasts one tick.
//  * map cell: bits 0..7 tile (1-based into mapItem), 8..15 object (1-based into nObjItem[0]).
//  * map header nItemInfo[0] = {start gx, start gy}; items {type, gx, gy, a, b, c}: type 0 NPC
//    (a object, b direction, c character row), 1 exit (a map, b/c target cell), 2 enemy (a object
//    kind, b direction, c character row); strItemInfo[i] = {name}.
//  * data set 1 fields: 0 name, 1 level, 2 HP, 3 MP, 4 physical, 5 magic, 6 crit %, 7 dodge %,
//    8 block %, 9 exp given, 10 attack row, 11 sight (cells), 12..16 drop kinds (GamesData.ObjDownGoods:
//    0 gold, 1 equipment, 2 potion, 3 item, 4 enchant, 5 souls, 9 none), 17..21 drop chance %,
//    22..26 drop id/amount, 27..29 HP/MP/attack per level.
//  * data set 2 fields: 0 name, 1 reach (cells), 2 damage %, 3 ticks, 4 pause after (ticks).
//    Character rows: 0 hero, 1 the pet (Games.PET_ROW), 2 slime, 3 wolf, 4 village head (not 1: GamesData.EventTask
//    takes 1 for the player).
//  * data set 7 (tasks, row t = nGameTask[t], text strGameData[18+t]): 0 name, 1 goal type (1 items
//    of set 5, 2 kills, 3 equipment), 2 target (item row / character row / equipment id), 3 need,
//    4 giver (the NPC's character row), 5 map of its place, 6 reward exp, 7 gold, 8 item type
//    (Player.addObj, -1 none), 9 item id, 10 count, 11 unlocks (bit 0 pet, bit 1 flight).

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PackWorld {
	static PackGen p;
	static List<Integer> imgs = new ArrayList<Integer>(), frames = new ArrayList<Integer>();

	static int img(String name, int w, int h, int rgb, boolean circle) {
		int i = p.image(name, w, h, rgb, null, circle);
		imgs.add(i);
		return p.piece(i);
	}

	/** A floor tile: solid colour with a darker edge so the grid shows when the camera moves. */
	static int tile(int rgb) {
		BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 16, 16);
		g.setColor(new Color(rgb).darker());
		g.drawLine(0, 15, 15, 15);
		g.drawLine(15, 0, 15, 15);
		g.dispose();
		int i = p.image(bi);
		imgs.add(i);
		return p.piece(i);
	}

	static short frame(int... e) {
		int f = p.frame(e);
		frames.add(f);
		return (short) f;
	}

	static short[] list(int... f) {
		short[] s = new short[f.length];
		for (int i = 0; i < f.length; i++)
			s[i] = (short) f[i];
		return s;
	}

	static int eye, foot, bladeV, bladeH, star, glow;

	/** 20 animation rows of a character with a body piece of w x h. */
	static short[][] character(int body, int w, int h) {
		// Five poses by four directions: row 4 * pose + d.
		short[][] a = new short[20][];
		int[] ex = { 0, 0, -1, 1 }, ey = { -1, 1, 0, 0 };
		for (int d = 0; d < 4; d++) {
			// The body offset follows its height while the feet stay at fy = 9. For h = 28, by is
			// -6.
			int by = -h / 2 + 8, fy = 9;
			// face: two eyes looking down, none from behind, one on the side
			int[] face = d == 1 ? new int[] { PackGen.entry(eye, -4, by - 4), PackGen.entry(eye, 4, by - 4) }
					: d == 0 ? new int[0] : new int[] { PackGen.entry(eye, ex[d] * (w / 2 - 4), by - 4) };
			short stand = frame(cat(new int[] { PackGen.entry(body, 0, by), PackGen.entry(foot, -5, fy), PackGen.entry(foot, 5, fy) }, face));
			short walkA = frame(cat(new int[] { PackGen.entry(body, 0, by - 2), PackGen.entry(foot, -5, fy + 2), PackGen.entry(foot, 5, fy - 3) }, face));
			short walkB = frame(cat(new int[] { PackGen.entry(body, 0, by), PackGen.entry(foot, -5, fy - 3), PackGen.entry(foot, 5, fy + 2) }, face));
			int blade = d < 2 ? bladeV : bladeH;
			short wind = frame(cat(new int[] { PackGen.entry(body, -ex[d] * 3, by - ey[d] * 3), PackGen.entry(foot, -5, fy), PackGen.entry(foot, 5, fy) }, face));
			short hit = frame(cat(new int[] { PackGen.entry(body, ex[d] * 2, by + ey[d] * 2), PackGen.entry(foot, -5, fy), PackGen.entry(foot, 5, fy),
					PackGen.entry(blade, ex[d] * (w / 2 + 9), by + ey[d] * (h / 2 + 9)) }, face));
			short hurt = frame(cat(new int[] { PackGen.entry(body, -ex[d] * 3, by - ey[d] * 3 - 2), PackGen.entry(foot, -5, fy), PackGen.entry(foot, 5, fy),
					PackGen.entry(star, 0, by - h / 2 - 6) }, face));
			short cast = frame(cat(new int[] { PackGen.entry(body, 0, by), PackGen.entry(foot, -5, fy), PackGen.entry(foot, 5, fy),
					PackGen.entry(glow, 0, by - h / 2 - 8) }, face));
			a[d] = list(stand);
			a[4 + d] = list(walkA, walkA, walkB, walkB);
			// Eight ticks, three winding up and five striking, the same as the 8 ticks of 普通攻击 in
			// data set 2.
			a[8 + d] = list(wind, wind, wind, hit, hit, hit, hit, hit);
			a[12 + d] = list(hurt);
			a[16 + d] = list(cast);
		}
		return a;
	}

	static int[] cat(int[] a, int[] b) {
		int[] c = new int[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** A PackGen.pc shape (rect, circle, ring, u/d/l/r) whose image loads with the maps. */
	static int shape(String kind, int w, int h, int rgb) {
		return shape(kind, w, h, rgb, null);
	}

	static int shape(String kind, int w, int h, int rgb, String word) {
		int pc = p.pc(kind, w, h, rgb, word);
		// The piece's first word holds its image index from bit 22 up. It is recorded so the image
		// loads with the maps.
		imgs.add(p.vPiece.get(pc)[0] >>> 22);
		return pc;
	}

	static int obj(int speed, int kind, int life, short[][] anims) {
		// Fields are OR-ed without masking. Speed must stay within 0..15, and kind and life within
		// 0..63, or they spill into the next field.
		return p.object(speed | (kind << 4) | (life << 10) | (16 << 16) | (16 << 24), anims);
	}

	static void build(PackGen pg) throws IOException {
		p = pg;
		eye = img("eye", 4, 4, 0xffffff, false);
		foot = img("foot", 6, 4, 0x202020, false);
		bladeV = img("blade", 4, 16, 0xe0e0e0, false);
		bladeH = img("bladeh", 16, 4, 0xe0e0e0, false);
		star = img("hurt", 8, 8, 0xffffff, true);
		glow = img("glow", 12, 12, 0xa0e0ff, true);
		int oPlayer = obj(4, 1, 0, character(img("player", 20, 28, 0x3060ff, false), 20, 28));
		int oNpc = obj(2, 3, 0, character(img("npc", 20, 28, 0x30b050, false), 20, 28));
		obj(4, 2, 0, character(img("pet", 14, 14, 0xe0c020, true), 14, 14)); // the pet (kind 2), for the pet pages
		int oSlime = obj(2, 50, 0, character(img("slime", 22, 18, 0xd03030, true), 22, 18));
		int oWolf = obj(2, 51, 0, character(img("wolf", 26, 22, 0x505868, false), 26, 22));
		int wall = img("wall", 16, 16, 0x6b4a2a, false), tree = img("tree", 16, 16, 0x6b4a2a, true);
		int portal = img("portal", 16, 16, 0xa040e0, true), portal2 = img("portal2", 10, 10, 0xa040e0, true);
		int oWall = obj(0, 40, 0, new short[][] { list(frame(PackGen.entry(wall, 0, 0))) });
		int oTree = obj(0, 40, 0, new short[][] { list(frame(PackGen.entry(tree, 0, 0))) });
		// Two frames, each lasting one tick, so the portal flickers.
		int oPortal = obj(0, 41, 0, new short[][] { list(frame(PackGen.entry(portal, 0, 0)), frame(PackGen.entry(portal2, 0, 0))) });
		// skill shots, kind = skill type 9..14 (GamesData.Fin_CreatMagic), rows by direction; each its own shape in its
		// skill's colour; speed and life give the cells it flies (PackGen.SKILL_DESC)
		int[] c = PackGen.SKILL_RGB;
		String[] arrow = { "u", "d", "l", "r" };
		int palm = shape("rect", 14, 14, c[9]), barV = shape("rect", 4, 20, c[10]), barH = shape("rect", 20, 4, c[10]);
		int fire = shape("circle", 12, 12, c[11]), gust = shape("ring", 16, 16, c[14]);
		short[][][] shot = new short[6][4][];
		for (int d = 0; d < 4; d++) {
			shot[0][d] = list(frame(PackGen.entry(palm, 0, -6)));
			shot[1][d] = list(frame(PackGen.entry(d < 2 ? barV : barH, 0, -6)));
			shot[2][d] = list(frame(PackGen.entry(fire, 0, -6)));
			// A new arrow shape per direction, pointing the way it flies.
			shot[3][d] = list(frame(PackGen.entry(shape(arrow[d], 14, 14, c[12]), 0, -6)));
			// One cross of two bars is built for direction 0 and shared by the others.
			shot[4][d] = d > 0 ? shot[4][0] : list(frame(PackGen.entry(shape("rect", 4, 18, c[13]), 0, -6), PackGen.entry(shape("rect", 18, 4, c[13]), 0, -6)));
			shot[5][d] = list(frame(PackGen.entry(gust, 0, -6)));
		}
		// Each pair is {speed, life}. For example, {4, 8} flies 4 px for 8 ticks, which is 32 px
		// or two 16 px tiles.
		int[][] move = { { 4, 8 }, { 15, 16 }, { 8, 12 }, { 12, 12 }, { 8, 6 }, { 4, 16 } };
		short[] objs1 = new short[10];
		for (int t = 0; t < 6; t++)
			objs1[t] = (short) obj(move[t][0], 9 + t, move[t][1], shot[t]);
		// kind 53, the task marks over its giver (GamesData.EventTask row, Games.taskMark): 0 a task to take, 1 done, to report
		int oEffect = obj(0, 53, 0, new short[][] { list(frame(PackGen.entry(shape("d", 20, 20, 0xffd020, "!"), 0, -34))),
				list(frame(PackGen.entry(shape("circle", 20, 20, 0x40d040, "?"), 0, -34))) });
		int oDrop = obj(0, 54, 0, new short[][] { list(frame(PackGen.entry(img("goods", 10, 10, 0xffc000, false), 0, 0))),
				list(frame(PackGen.entry(img("coin", 10, 10, 0xffc000, true), 0, 0))) });
		short[] objs0 = { (short) oWall, (short) oTree, (short) oPortal };
		objs1[6] = (short) oSlime;
		objs1[7] = (short) oWolf;
		objs1[8] = (short) oEffect;
		objs1[9] = (short) oDrop;
		int[] tiles = { tile(0x6a8a4a), tile(0x7a9a5a), tile(0x8a7a4a), tile(0x9a8a5a), tile(0xb8a878) };

		// map 0 town: walls around, a house, trees, the village head, exit east to the field
		int[][] m = field(60, 36, 1, 2);
		block(m, 14, 6, 8, 5);
		for (int i = 0; i < 12; i++)
			m[4 + (i * 7) % 26][30 + (i * 11) % 24] |= 2 << 8;
		// The road runs after the trees so it clears any that landed on row 18, such as i = 2 at
		// column 52. It stops at 58, keeping the border walls at 0 and 59.
		road(m, 18, 1, 58);
		// The NPC faces down (1) with character row 4. The exit leads to map 2 cell (3, 20), the
		// field's start, next to its west exit.
		map("新手村", m, 10, 18, tiles, objs0, objs1, new int[][] { { 0, 20, 12, oNpc, 1, 4 }, { 1, 58, 18, 2, 3, 20 } },
				new String[] { "村长", "出口" });
		// map 1 passage: a small clearing north of the field with one wolf
		m = field(52, 30, 3, 4);
		for (int i = 0; i < 10; i++)
			m[3 + (i * 5) % 22][4 + (i * 13) % 44] |= 2 << 8;
		map("林间小径", m, 26, 26, tiles, objs0, objs1, new int[][] { { 1, 26, 28, 2, 40, 3 }, { 2, 26, 8, 51, 1, 3 } },
				new String[] { "出口", "野狼" });
		// map 2 field: trees, slimes and wolves, exits west (town) and north (passage)
		m = field(80, 50, 3, 4);
		for (int i = 0; i < 40; i++) {
			int y = 3 + (i * 17) % 44, x = 6 + (i * 29) % 70;
			// Trees stay off the road row 20 and the north exit column 40.
			if (Math.abs(y - 20) > 1 && Math.abs(x - 40) > 1)
				m[y][x] |= 2 << 8;
		}
		road(m, 20, 1, 78);
		// Each exit's target lies just inside the matching portal on the other map, for example
		// town (57, 18) beside its exit at 58.
		map("荒野", m, 3, 20, tiles, objs0, objs1, new int[][] { { 1, 1, 20, 0, 57, 18 }, { 1, 40, 1, 1, 26, 27 },
				{ 2, 12, 16, 50, 1, 2 }, { 2, 18, 24, 50, 1, 2 }, { 2, 30, 12, 50, 1, 2 }, { 2, 36, 30, 50, 1, 2 },
				{ 2, 50, 18, 51, 1, 3 }, { 2, 60, 26, 51, 1, 3 }, { 2, 66, 10, 50, 1, 2 }, { 2, 22, 40, 51, 1, 3 } },
				new String[] { "出口", "出口", "史莱姆", "史莱姆", "史莱姆", "史莱姆", "野狼", "野狼", "史莱姆", "野狼" });

		p.text(7, "新手村\n林间小径\n荒野");
		p.text(16, "0\n4\n2");
		// Tips are written only when index 9 is missing, "0" or empty.
		if (p.str.size() <= 9 || p.str.get(9).equals("0") || p.str.get(9).length() == 0)
			p.text(9, "方向键或摇杆移动，走到紫色传送点可以换地图。\n攻击键攻击面前的敌人。\n技能键释放快捷栏上的技能，会消耗魔法。\n"
					+ "技能按钮亮起时再按一次可以连招。\n打倒敌人获得经验和掉落的金币物品。\n走到掉落物上即可拾取。\n"
					+ "在系统设置中可以设置自动喝药。\n荒野的敌人比较危险，注意体力。");
		p.text(18, "清理荒野\n村长：荒野里的史莱姆越来越多了。\n请帮忙打倒三只史莱姆。\n奖励：经验100，金币500，小红药3个，精灵伙伴和飞行。");
		// drops: slime gold, 小红药, 铁剑, 15 souls, 小蓝药; wolf gold, 大红药, 铁矿石, 抵抗卷轴, 精炼石
		p.dataSet(1, new Object[][] {
				row("勇者", 1, 200, 60, 20, 25, 5, 5, 5, 0, 0, 0, 9, 9, 9, 9, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 10, 4),
				row("精灵", 1, 100, 0, 12, 5, 5, 5, 0, 0, 0, 4, 9, 9, 9, 9, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 3),
				row("史莱姆", 1, 60, 0, 8, 0, 0, 5, 0, 20, 1, 6, 0, 2, 1, 5, 2, 100, 40, 30, 100, 30, 30, 0, 0, 15, 2, 0, 0, 0),
				row("野狼", 3, 120, 0, 15, 0, 5, 10, 5, 45, 1, 8, 0, 2, 3, 4, 2, 100, 30, 60, 10, 10, 60, 1, 0, 8, 13, 0, 0, 0),
				row("村长", 5, 100, 0, 0, 0, 0, 0, 0, 0, 1, 0, 9, 9, 9, 9, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0) });
		p.dataSet(2, new Object[][] { { "普通攻击", 1, 100, 8, 0 }, { "撕咬", 1, 100, 12, 16 } });
		// Goal 2 (kills) of row 2 (slime), 3 needed, given by row 4 on map 2. It rewards 100 exp,
		// 500 gold and item type 5 id 0 ×3. Unlocks 3 sets bit 0 and bit 1: pet and flight.
		p.dataSet(7, new Object[][] { { "清理荒野", 2, 2, 3, 4, 2, 100, 500, 5, 0, 3, 3 } });
	}

	static Object[] row(Object... v) {
		return v;
	}

	/** W x H cells of floor tile a with walls around. */
	static int[][] field(int w, int h, int a, int b) {
		int[][] m = new int[h][w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				m[y][x] = (x + y) % 7 == 0 ? b : a;
		block(m, 0, 0, w, h);
		return m;
	}

	/** Walls on the border of the box. */
	static void block(int[][] m, int x0, int y0, int w, int h) {
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if (y == y0 || x == x0 || y == y0 + h - 1 || x == x0 + w - 1)
					m[y][x] = (m[y][x] & 0xff) | (1 << 8);
	}

	/** A sandy path on row y from x0 to x1 (tile 5), no objects. */
	static void road(int[][] m, int y, int x0, int x1) {
		for (int x = x0; x <= x1; x++)
			m[y][x] = 5;
	}

	static void map(String name, int[][] m, int sx, int sy, int[] tiles, short[] objs0, short[] objs1, int[][] items, String[] names) throws IOException {
		for (int[] it : items)
			if (it[0] == 1)
				m[it[2]][it[1]] = (m[it[2]][it[1]] & 0xff) | (3 << 8);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeUTF(name);
		// Every map lists all images and frames recorded so far. All img, shape and frame calls
		// therefore come before the first map call, or earlier maps would miss them.
		shorts(o, imgs.stream().mapToInt(Integer::intValue).toArray());
		shorts(o, frames.stream().mapToInt(Integer::intValue).toArray());
		o.writeShort(1);
		o.writeUTF(name);
		o.writeShort(2);
		o.writeInt(sx);
		o.writeInt(sy);
		o.write(new byte[] { 0, 0, 8, 0, 0, 0, 16, 0, 16, 0, 32, 48 });
		for (int v : new int[] { 0xff, 0xff, 0, 0, 0 })
			o.writeInt(v);
		o.writeShort(tiles.length);
		for (int t : tiles) {
			o.writeShort(t);
			o.writeShort(0);
		}
		shorts(o, objs0);
		shorts(o, objs1);
		o.writeShort(items.length);
		for (int i = 0; i < items.length; i++) {
			// A count of 1 then the name, matching strItemInfo[i] = {name}.
			o.writeShort(1);
			o.writeUTF(names[i]);
			o.writeShort(items[i].length);
			for (int v : items[i])
				o.writeInt(v);
		}
		// Width and height go out as single bytes, so a map may be at most 255 cells each way.
		o.writeByte(m[0].length);
		o.writeByte(m.length);
		for (int[] r : m)
			for (int v : r)
				o.writeInt(v);
		p.map(bo.toByteArray());
	}

	static void shorts(DataOutputStream o, int[] v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeShort(x);
	}

	static void shorts(DataOutputStream o, short[] v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeShort(x);
	}
}
