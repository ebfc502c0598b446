// Data pack generator. Writes every asset MainDisp reads (layouts as MainDisp's loaders read them):
// res.png (binary master index, not an image), resUI.bin, resFrame.bin, resDataSets.bin, resmapN.bin,
// the images N.png, cover.png and logo/last.png.
// Build and run headless:
//   javac -d /tmp/packgen tools/*.java && java -Djava.awt.headless=true -cp /tmp/packgen PackGen src/main/assets
// The CJK font comes from `apt-get install -y fonts-wqy-microhei` (falls back to Dialog).
// PackWorld.build(this) adds the world part (maps, objects, world frames, characters) through the API below.

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class PackGen {

	// ---------------------------------------------------------------- API for PackWorld

	/** strGameData entries (index = id); PackGen fills 0..25 with defaults, PackWorld sets 7, 9, 16, 18+t. */
	public List<String> str = new ArrayList<String>();
	/** Image of the player's weapon piece = cloth group 0 base (hidden while no weapon is worn). -1: PackGen makes one. */
	public int weaponImage = -1;
	/** Cloth group bases 1..3 (head, armor, shield); -1: PackGen makes one. Variants are tinted copies. */
	public int[] clothImage = { -1, -1, -1, -1 };

	/** New image id (file id.png): w x h filled rect in rgb, with word (may be null) in white. */
	public int image(String name, int w, int h, int rgb, String word) {
		return image(name, w, h, rgb, word, false);
	}

	/** Same, a filled circle (ellipse) when circle is true. */
	public int image(String name, int w, int h, int rgb, String word, boolean circle) {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = gfx(bi);
		g.setColor(new Color(rgb));
		if (circle)
			g.fillOval(0, 0, w, h);
		else
			g.fillRect(0, 0, w, h);
		if (word != null && word.length() > 0)
			word(g, word, 0, 0, w, h, 0xffffff);
		g.dispose();
		return image(bi);
	}

	/** New image id for a ready image (e.g. a strip of several shapes). */
	public int image(BufferedImage bi) {
		// The id is the index in vImg, and write() saves image i as i.png. A piece can address
		// only ids 0..1023, its 10-bit image field.
		vImg.add(bi);
		return vImg.size() - 1;
	}

	/** New piece index into nDrawPos: source rect (sx,sy,w,h) of image img, transform 0..7. */
	public int piece(int img, int sx, int sy, int w, int h, int trans) {
		// Packs two ints. a holds the image in bits 22..31, sx+1024 in bits 11..21 and sy+1024 in
		// bits 0..10. b holds trans from bit 24, w in bits 12..23 and h in bits 0..11. So sx and
		// sy must lie in -1024..1023. Example: image 3, source (10,0), 32x16 gives a = 0xE05400
		// and b = 0x20010.
		if (img < 0 || img > 0x3ff || w <= 0 || h <= 0 || w > 0xfff || h > 0xfff)
			throw new IllegalArgumentException("piece " + img + " " + w + "x" + h);
		int a = (img << 22) | ((sx + 1024) << 11) | (sy + 1024);
		int b = (trans << 24) | (w << 12) | h;
		vPiece.add(new int[] { a, b });
		// The check runs after the add, so the last index handed out is 0xfef. That is the largest
		// piece entry() accepts; write() reads it back through a 12-bit field.
		if (vPiece.size() > 0xff0)
			throw new IllegalStateException("too many pieces");
		return vPiece.size() - 1;
	}

	/** Piece covering the whole image. */
	public int piece(int img) {
		BufferedImage bi = vImg.get(img);
		return piece(img, 0, 0, bi.getWidth(), bi.getHeight(), 0);
	}

	/** New global frame id; entries built with entry(); never empty. */
	public int frame(int[] entries) {
		if (entries == null || entries.length == 0)
			throw new IllegalArgumentException("empty frame");
		// The entries are copied, so the caller may reuse or change its array afterwards.
		vFrame.add(entries.clone());
		return vFrame.size() - 1;
	}

	/** Frame entry: piece drawn centred at (dx,dy); dx,dy in -512..511. */
	public static int entry(int piece, int dx, int dy) {
		// Layout: piece in bits 20..31, dx+512 in bits 10..19, dy+512 in bits 0..9. With piece
		// below 0xff0 the top byte stays below 0xff, the value write() skips as carrying no image.
		// Example: entry(5, -1, 2) = 0x57FE02.
		if (dx < -512 || dx > 511 || dy < -512 || dy > 511 || piece < 0 || piece >= 0xff0)
			throw new IllegalArgumentException("entry " + piece + " " + dx + "," + dy);
		return (piece << 20) | ((dx + 512) << 10) | (dy + 512);
	}

	/** New object index into nObjSpeed/nObjPos: speed int and animations (each a frame-number list). */
	public int object(int speed, short[][] anims) {
		// The anims arrays are kept, not copied. write() stores the animation count in one byte,
		// so an object holds at most 255.
		vObj.add(new Object[] { speed, anims });
		return vObj.size() - 1;
	}

	/** Appends resmap<N>.bin (N = call order). */
	public void map(byte[] bytes) {
		vMap.add(bytes);
	}

	/** Sets strGameData[id], growing the list with "0" entries. */
	public void text(int id, String s) {
		// Ids not yet set read "0", the same filler finish() pads with.
		while (str.size() <= id)
			str.add("0");
		str.set(id, s);
	}

	/**
	 * Data set n (MainDisp.vecGetSetData reads it): headers.length == descriptors.length (>= 1); per record strs[r]
	 * (nStrCount strings) and ints[r] (nIntCount ints). Descriptors: fStr(slot) / fInt(slot) / fBits(..).
	 */
	public void dataSet(int n, String[] headers, String[][] strs, int[][] ints, int[] descriptors) {
		// A repeated n replaces the earlier set. write() takes the string and int counts from
		// record 0, so every record must have the same counts.
		if (headers.length < 1 || headers.length != descriptors.length || strs.length != ints.length)
			throw new IllegalArgumentException("dataSet " + n);
		sets.put(n, new Object[] { headers, strs, ints, descriptors });
	}

	/** Data set n from rows of field values in field order: a String is a string field, a Number an int field. */
	public void dataSet(int n, Object[][] rows) {
		// Row 0 fixes each field's kind and slot, so rows must not be empty. Every row must hold a
		// String or a Number in the same places, or the casts below throw. Example: row {"a", 5,
		// "b"} gives {fStr(0), fInt(0), fStr(1)}, which is two strings and one int per record.
		int f = rows[0].length;
		int[] d = new int[f];
		String[] h = new String[f];
		int ns = 0, ni = 0;
		for (int i = 0; i < f; i++) {
			h[i] = "f" + i;
			d[i] = rows[0][i] instanceof String ? fStr(ns++) : fInt(ni++);
		}
		String[][] s = new String[rows.length][ns];
		int[][] v = new int[rows.length][ni];
		for (int r = 0; r < rows.length; r++) {
			if (rows[r].length != f)
				throw new IllegalArgumentException("set " + n + " row " + r + " has " + rows[r].length + " fields");
			for (int i = 0; i < f; i++) {
				// The slot sits in bits 8..15, and a zero low byte marks a string field.
				int slot = (d[i] >> 8) & 0xff;
				if ((d[i] & 0xff) == 0)
					s[r][slot] = (String) rows[r][i];
				else
					v[r][slot] = ((Number) rows[r][i]).intValue();
			}
		}
		dataSet(n, h, s, v, d);
	}

	/** Descriptor of a string field in slot. */
	public static int fStr(int slot) {
		// Low byte 0 marks a string field; the slot is in bits 8..15.
		return slot << 8;
	}

	/** Descriptor of a whole-int field in slot. */
	public static int fInt(int slot) {
		// Low byte 1 marks an int field; width 32 in the top byte with shift 0 takes the whole
		// int. fInt(2) = 0x20000201.
		return (32 << 24) | (slot << 8) | 1;
	}

	/** Descriptor of bits [shift, shift+bits) of int slot. */
	public static int fBits(int slot, int shift, int bits) {
		// Example: fBits(1, 4, 3) = 0x03040101, which is bits 4..6 of int slot 1.
		return (bits << 24) | (shift << 16) | (slot << 8) | 1;
	}

	// ---------------------------------------------------------------- state

	static final int W = 800, H = 480;
	/**
	 * Images, pieces, frames and objects are referred to by list index in every file written, so
	 * these lists are only ever appended to.
	 */
	final List<BufferedImage> vImg = new ArrayList<BufferedImage>();
	final List<int[]> vPiece = new ArrayList<int[]>();
	final List<int[]> vFrame = new ArrayList<int[]>();
	final List<Object[]> vObj = new ArrayList<Object[]>();
	final List<byte[]> vMap = new ArrayList<byte[]>();
	/**
	 * A TreeMap keeps set numbers in order; write() casts it to read the highest key.
	 */
	final Map<Integer, Object[]> sets = new TreeMap<Integer, Object[]>();
	/**
	 * Index = UI set number 0..10. Every slot must be set before write(), which reads each one.
	 */
	final int[][] uiSets = new int[11][]; // frame list of each UI set
	static String fontName;

	public static void main(String[] args) throws Exception {
		// This is set before any AWT drawing, so fonts and images work without a display.
		System.setProperty("java.awt.headless", "true");
		PackGen p = new PackGen();
		// Order matters. buildUI makes the blank piece and the defaults PackWorld builds on.
		// finish() fills what PackWorld left unset and builds the cloth table write() needs.
		p.buildUI();
		PackWorld.build(p);
		p.finish();
		p.write(new File(args.length > 0 ? args[0] : "src/main/assets"));
	}

	// ---------------------------------------------------------------- drawing helpers

	static Graphics2D gfx(BufferedImage bi) {
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	static Font font(int size) {
		// The lookup runs once and is cached in fontName; Dialog is used when the CJK font is not
		// installed.
		if (fontName == null) {
			fontName = "Dialog";
			for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
				if (f.equals("WenQuanYi Micro Hei"))
					fontName = f;
		}
		return new Font(fontName, Font.PLAIN, size);
	}

	/** Draws word centred in the box, as large as fits, with a dark shadow. */
	static void word(Graphics2D g, String s, int x, int y, int w, int h, int rgb) {
		// Start at 3/4 of the box height, at least 8 and at most 30, then shrink one point at a
		// time until the text fits w - 2. At 8 it stops even if still too wide. A 40-high box
		// starts at 30.
		int size = Math.max(8, Math.min(h * 3 / 4, 30));
		FontMetrics fm;
		while (true) {
			g.setFont(font(size));
			fm = g.getFontMetrics();
			if (fm.stringWidth(s) <= w - 2 || size <= 8)
				break;
			size--;
		}
		// ty centres the ascent+descent block in the box. The shadow is drawn first, 1 px down and
		// right.
		int tx = x + (w - fm.stringWidth(s)) / 2, ty = y + (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
		g.setColor(new Color(0, 0, 0, 160));
		g.drawString(s, tx + 1, ty + 1);
		g.setColor(new Color(rgb));
		g.drawString(s, tx, ty);
	}

	/**
	 * New image + whole-image piece. kind: rect, circle, ring (3 px outline), text (word only),
	 * panel (fill + light border), l/r/u/d (triangle), ptr (cursor, tip top-left), tl/tr/br/bl (L corner).
	 */
	int pc(String kind, int w, int h, int rgb, String s) {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = gfx(bi);
		// A zero top byte means opaque; any other top byte is used as alpha, so 0x80506070 is
		// about half transparent. A fully transparent colour therefore cannot be asked for.
		Color c = new Color(rgb, (rgb >>> 24) != 0);
		g.setColor(c);
		// t is the arm thickness of the L corners.
		int t = 4;
		if (kind.equals("rect"))
			g.fillRect(0, 0, w, h);
		else if (kind.equals("circle"))
			g.fillOval(0, 0, w - 1, h - 1);
		else if (kind.equals("ring")) {
			// A 3 px stroke centred on a rect inset by 1 keeps the outline inside the image.
			g.setStroke(new BasicStroke(3));
			g.drawRect(1, 1, w - 3, h - 3);
		} else if (kind.equals("panel")) {
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(0xa0b0c0));
			g.setStroke(new BasicStroke(2));
			g.drawRect(1, 1, w - 3, h - 3);
		} else if (kind.equals("l"))
			g.fillPolygon(new int[] { w, 0, w }, new int[] { 0, h / 2, h }, 3);
		else if (kind.equals("r"))
			g.fillPolygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3);
		else if (kind.equals("u"))
			g.fillPolygon(new int[] { 0, w / 2, w }, new int[] { h, 0, h }, 3);
		else if (kind.equals("d"))
			g.fillPolygon(new int[] { 0, w / 2, w }, new int[] { 0, h, 0 }, 3);
		else if (kind.equals("ptr"))
			g.fillPolygon(new int[] { 0, w, w * 2 / 5 }, new int[] { 0, h * 2 / 5, h }, 3);
		else if (kind.equals("tl"))
			g.fillPolygon(new int[] { 0, w, w, t, t, 0 }, new int[] { 0, 0, t, t, h, h }, 6);
		else if (kind.equals("tr"))
			g.fillPolygon(new int[] { 0, w, w, w - t, w - t, 0 }, new int[] { 0, 0, h, h, t, t }, 6);
		else if (kind.equals("br"))
			g.fillPolygon(new int[] { w, w, 0, 0, w - t, w - t }, new int[] { 0, h, h, h - t, h - t, 0 }, 6);
		else if (kind.equals("bl"))
			g.fillPolygon(new int[] { 0, t, t, w, w, 0 }, new int[] { 0, 0, h - t, h - t, h, h }, 6);
		if (s != null && s.length() > 0)
			word(g, s, 0, 0, w, h, kind.equals("text") ? rgb : 0xffffff);
		g.dispose();
		return piece(image(bi));
	}

	/** A font for drawString: one strip image, one piece per glyph 0..17 (0-9 % / + = > ? @ A). */
	int glyphFrame(int cw, int ch, int size, int rgb, char g10) {
		// Glyph 10 is the caller's g10; the other 17 are fixed.
		String chars = "0123456789" + g10 + "/+=>?@A";
		// One cw-wide cell per glyph: glyph i is cut from x = i*cw and becomes entry i of the
		// frame.
		BufferedImage bi = new BufferedImage(cw * 18, ch, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = gfx(bi);
		g.setFont(font(size));
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < 18; i++) {
			String s = "" + chars.charAt(i);
			int x = i * cw + (cw - fm.stringWidth(s)) / 2, y = (ch - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
			g.setColor(new Color(0, 0, 0, 200));
			g.drawString(s, x + 1, y + 1);
			g.setColor(new Color(rgb));
			g.drawString(s, x, y);
		}
		g.dispose();
		int img = image(bi);
		int[] e = new int[18];
		for (int i = 0; i < 18; i++)
			e[i] = entry(piece(img, i * cw, 0, cw, ch, 0), 0, 0);
		return frame(e);
	}

	/** Entry at screen point (x,y) of a frame drawn at the screen centre. */
	static int at(int piece, int x, int y) {
		// The frame is drawn at (W/2, H/2) = (400,240), so point (700,380) becomes offset
		// (300,140). Points must stay within 512 px of the centre horizontally and vertically.
		return entry(piece, x - W / 2, y - H / 2);
	}

	/** Frame of points (screen coordinates {x,y} or {x,y,piece}); blank pieces by default. */
	int points(int[][] p) {
		// Every row must be set; a null row throws.
		int[] e = new int[p.length];
		for (int i = 0; i < p.length; i++)
			e[i] = at(p[i].length > 2 ? p[i][2] : blank, p[i][0], p[i][1]);
		return frame(e);
	}

	int blank, fBlank;
	/** uiSTRole frames PackWorld may use: HUD art (see buildUI). */
	static final int ROLE_HUD = 19;

	// ---------------------------------------------------------------- UI part

	static final int C_BTN = 0x4870a0, C_SEL = 0xf0a020, C_OFF = 0x707070, C_PANEL = 0x283848, C_CHIP = 0x3a5070;

	void buildUI() {
		// This is made first, because points() and the blank-filled defaults below use blank and
		// fBlank.
		blank = piece(image(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)));
		fBlank = frame(new int[] { entry(blank, 0, 0) });

		// uiMenu (set 2): borders 0,1,3 (TL,TR,BR,BL,top,left,bottom,right), arrows/cells 4, fill 5, ribbon 17
		int[] menu = new int[18];
		// Unused menu slots still name a valid frame.
		Arrays.fill(menu, fBlank);
		// bc[2] is never read, so border set 2 stays blank.
		int[] bc = { 0xa0b0c0, 0xc0d0e0, 0, 0xe0c080 };
		for (int b : new int[] { 0, 1, 3 }) {
			int c = bc[b];
			menu[b] = frame(new int[] { entry(pc("tl", 46, 46, c, null), 21, 21), entry(pc("tr", 46, 46, c, null), -21, 21),
					entry(pc("br", 46, 46, c, null), -21, -21), entry(pc("bl", 46, 46, c, null), 21, -21),
					entry(pc("rect", 48, 4, c, null), 0, 0), entry(pc("rect", 4, 48, c, null), 0, 0),
					entry(pc("rect", 48, 4, c, null), 0, 0), entry(pc("rect", 4, 48, c, null), 0, 0) });
		}
		// 4.0/4.1 option arrows: drawn at row centre+38 / +82, moved into the 60x60 tap boxes at +4 / +101
		menu[4] = frame(new int[] { entry(pc("l", 24, 28, 0xffe060, null), -34, 0), entry(pc("r", 24, 28, 0xffe060, null), 19, 0),
				entry(pc("u", 18, 16, 0xffe060, null), 0, 0), entry(pc("d", 18, 16, 0xffe060, null), 0, 0),
				entry(pc("rect", 32, 32, 0x3a4a5a, null), 0, 0), entry(pc("ring", 36, 36, C_SEL, null), 0, 0) });
		menu[5] = frame(new int[] { entry(pc("rect", 32, 32, C_PANEL, null), 16, 16) });
		menu[17] = frame(new int[] { entry(pc("rect", 140, 26, 0x8a5a10, "说明"), 0, 0) });
		uiSets[2] = menu;

		buildRole();
		buildStartMenu();
		buildStatus();

		// uiLoading (set 9): 12 frames, a bright dot walking round a ring of dim dots
		int dim = pc("circle", 8, 8, 0x506070, null), lit = pc("circle", 10, 10, 0xffc000, null);
		uiSets[9] = new int[12];
		for (int f = 0; f < 12; f++) {
			int[] e = new int[12];
			for (int j = 0; j < 12; j++) {
				double a = Math.PI * 2 * j / 12;
				// Dot j sits at 30j degrees on a radius-18 ring centred 30 px above the origin. j
				// = 0 gives (0,-48) and j = 3 gives (18,-30).
				e[j] = entry(j == f ? lit : dim, (int) Math.round(Math.sin(a) * 18), -30 - (int) Math.round(Math.cos(a) * 18));
			}
			uiSets[9][f] = frame(e);
		}
		// uiTitle (set 10): a growing gold badge above the title banner, 8 x 3 frames (shown 3 ticks each)
		int[] tf = { frame(new int[] { entry(pc("circle", 40, 40, 0xffc000, "称号"), 0, -90) }),
				frame(new int[] { entry(pc("circle", 50, 50, 0xffc000, "称号"), 0, -90) }),
				frame(new int[] { entry(pc("circle", 60, 60, 0xffc000, "称号"), 0, -90) }) };
		uiSets[10] = new int[24];
		for (int i = 0; i < 24; i++)
			uiSets[10][i] = tf[i % 3];
		uiSets[0] = new int[] { fBlank }; // uiAnimation: one frame -> straight to the menu
		uiSets[1] = new int[] { fBlank }; // uiImg: must load for the cover to show
		uiSets[6] = new int[] { fBlank };
		// These need uiSets[3] from buildRole, so they must stay after that call.
		uiSets[7] = new int[] { uiSets[3][6] }; // uiNumValue, uiBigNumValue: never drawn
		uiSets[8] = new int[] { uiSets[3][10] };

		buildText();
		buildData();
	}

	/**
	 * uiSTRole (set 3), 28 frames.
	 * Frame 0 = HUD points; each entry's piece is drawn centred at its point (for 13/14 draw the
	 * entry at the on-screen point, e.g. at (x - dx, y - dy) with (dx,dy) read at origin 0,0):
	 *   0..12 blank placeholders;
	 *   13 attack button (piece "攻击", 96) and 14 joystick base (140): stored mirrored per MainDisp's
	 *      Fin_getFrame_Auto(..,true) rule, on screen at (700,380) and (110,370);
	 *   15..19 skill buttons 1..5 (56, words "1".."5") in an arc round the attack button, plain points;
	 *   20 fly button "飞行" (740,190);
	 *   21 / 22 HP / MP bar centres in the top-left of the screen, (100,40) / (100,62), piece = bar
	 *      background 160x16 (fill 156x12 from x-78,y-6);
	 *   23 menu hot-corner icon "菜单" (733,22) and 24 shop icon "商城" (778,22) = centres of MainDisp's
	 *      STRun hot zones (W-90..W-45 and W-45..W, 0..45).
	 * Frame 19 = more HUD art, entries at 0,0: 0 joystick base, 1 joystick knob (56), 2 attack
	 *   button, 3 bar background 160x16, 4 HP fill / 5 MP fill 156x12 (clip from the left for a part).
	 */
	void buildRole() {
		int[] r = new int[28];
		Arrays.fill(r, fBlank);
		int[][] hud = new int[25][];
		// The screen centre becomes offset (0,0) under at().
		for (int i = 0; i < 13; i++)
			hud[i] = new int[] { W / 2, H / 2 };
		int base = pc("circle", 140, 140, 0x80506070, null), knob = pc("circle", 56, 56, 0xc0a0b0c0, null), attack = pc("circle", 96, 96, 0xd03030, "攻击"),
				bar = pc("rect", 160, 16, 0x202020, null);
		hud[13] = new int[] { 300, 140, attack }; // -> (700,380) after the mirror
		hud[14] = new int[] { 510, 130, base }; // -> (110,370)
		int[][] sk = { { 610, 443 }, { 590, 380 }, { 610, 317 }, { 662, 277 }, { 728, 274 } };
		for (int i = 0; i < 5; i++)
			hud[15 + i] = new int[] { sk[i][0], sk[i][1], pc("circle", 56, 56, C_BTN, "" + (i + 1)) };
		hud[20] = new int[] { 740, 190, pc("circle", 60, 60, 0xa040e0, "飞行") };
		hud[21] = new int[] { 100, 40, bar };
		hud[22] = new int[] { 100, 62, bar };
		hud[23] = new int[] { W - 67, 22, pc("rect", 42, 40, C_BTN, "菜单") };
		hud[24] = new int[] { W - 22, 22, pc("rect", 42, 40, C_SEL, "商城") };
		// points() needs all 25 rows set.
		r[0] = points(hud);
		r[ROLE_HUD] = frame(new int[] { entry(base, 0, 0), entry(knob, 0, 0), entry(attack, 0, 0), entry(bar, 0, 0),
				entry(pc("rect", 156, 12, 0xe03030, null), 0, 0), entry(pc("rect", 156, 12, 0x3060e0, null), 0, 0) });
		// 1.3 title banner (text is drawn over it at y 200..230)
		r[1] = frame(new int[] { entry(blank, 0, 0), entry(blank, 0, 0), entry(blank, 0, 0), entry(pc("rect", 320, 32, 0x8a5a10, null), 0, 15) });
		// 5.2 cursor (tip at the point), 5.3 / 5.4 Combining category arrows
		r[5] = frame(new int[] { entry(blank, 0, 0), entry(blank, 0, 0), entry(pc("ptr", 22, 22, C_SEL, null), 11, 11),
				entry(pc("l", 20, 22, 0xffe060, null), 12, 11), entry(pc("r", 20, 22, 0xffe060, null), 10, 11) });
		// digit fonts: frame, cell w, h, size, colour
		int[][] fonts = { { 6, 10, 16, 14, 0xffffff }, { 7, 9, 14, 13, 0xe0e0e0 }, { 10, 11, 18, 16, 0xffd040 }, { 11, 12, 18, 16, 0xffa040 },
				{ 12, 12, 18, 16, 0x60ff60 }, { 13, 12, 18, 16, 0xff6060 }, { 14, 8, 13, 12, 0xffffff }, { 17, 8, 13, 12, 0x40ff40 },
				{ 18, 8, 13, 12, 0xff5050 } };
		// Fonts 17 and 18 use ▲ and ▼ as glyph 10; the rest use %.
		for (int[] f : fonts)
			r[f[0]] = glyphFrame(f[1], f[2], f[3], f[4], f[0] == 17 ? '▲' : f[0] == 18 ? '▼' : '%');
		// 8.0..13 skill icons, 8.15 slot background, 8.16 lock
		int[] e8 = new int[17];
		// The icon colour comes from the skill's type, SKILLS[k][0]; the word is the name's first
		// character.
		for (int k = 0; k < 14; k++)
			e8[k] = entry(pc("circle", 28, 28, SKILL_RGB[SKILLS[k][0]], SKILL_NAME[k].substring(0, 1)), 0, 0);
		e8[14] = entry(blank, 0, 0);
		e8[15] = entry(pc("rect", 34, 34, 0x1e2a36, null), 0, 0);
		e8[16] = entry(pc("rect", 30, 30, 0xb0000000, "锁"), 0, 0);
		r[8] = frame(e8);
		// 9.x icons (goods [10]), drawn at cell-7 -> entries at +7,+7
		int[] e9 = new int[ICON.length];
		for (int i = 0; i < ICON.length; i++)
			e9[i] = entry(pc("rect", 26, 26, ICON_RGB[i], ICON[i]), 7, 7);
		r[9] = frame(e9);
		// 16.x stat widgets
		int[] e = new int[32];
		// Slots not set below (26) keep a blank entry.
		Arrays.fill(e, entry(blank, 0, 0));
		String[] lab = { "等级", "经验", "体力", "魔法", "力量", "勇气", "灵感", "脑力", "物攻", "魔攻", "暴击", "闪避" };
		for (int i = 0; i < 12; i++) {
			if (i == 2 || i == 3)
				e[i] = entry(pc("rect", 28, 20, C_CHIP, lab[i]), 8, 3);
			else if (i >= 4 && i <= 7)
				e[i] = entry(pc("rect", 38, 20, C_CHIP, lab[i]), 19, 5);
			else
				e[i] = entry(pc("rect", 44, 20, C_CHIP, lab[i]), 22, 3);
		}
		e[12] = entry(pc("rect", 140, 34, C_BTN, null), 0, 16);
		e[13] = entry(pc("rect", 28, 28, C_SEL, "+"), 13, 13);
		e[14] = entry(pc("rect", 28, 28, C_OFF, "+"), 13, 13);
		String[] lab2 = { "破甲", "命中", "恢复", "抵抗" };
		for (int i = 0; i < 4; i++)
			e[15 + i] = entry(pc("rect", 44, 20, C_CHIP, lab2[i]), 22, 3);
		e[19] = entry(pc("rect", 110, 24, 0x1e2a36, null), 52, 3);
		e[20] = entry(pc("text", 64, 20, 0xffe9bd, "剩余点数"), 32, 3);
		e[21] = entry(pc("rect", 44, 20, C_CHIP, "天赋:"), 26, 3);
		e[22] = entry(pc("rect", 72, 24, C_BTN, null), 36, 6);
		e[23] = entry(pc("text", 72, 24, 0xffffff, "重置"), 36, 6);
		e[24] = entry(pc("rect", 44, 20, C_CHIP, "格挡"), 22, 3);
		e[25] = entry(pc("text", 72, 24, 0xffffff, "合成"), 36, 6);
		e[27] = entry(pc("rect", 96, 26, C_OFF, "宠物:隐藏"), -12, 16);
		e[28] = entry(pc("rect", 96, 26, C_SEL, "宠物:显示"), -12, 16);
		e[29] = entry(pc("rect", 44, 20, C_CHIP, "回避"), 22, 3);
		e[30] = entry(pc("rect", 130, 28, 0x1e2a36, null), 60, 6);
		e[31] = entry(pc("ring", 130, 28, C_SEL, null), 60, 6);
		r[16] = frame(e);
		// 22.(ButtonType) action labels, drawn at (W/2, row top+8); the cursor sits at W/2+6
		String[] act = { "装备", "学习", "使用", "快捷", "卸下", "出售", "丢弃", "合成", "描述", "取消" };
		int[] e22 = new int[act.length];
		for (int i = 0; i < act.length; i++)
			e22[i] = entry(pc("rect", 90, 24, C_BTN, act[i]), -38, 7);
		r[22] = frame(e22);
		// 25..27 System entries (drawn whole over 16.12, 6 px lower)
		String[] sys = { "设置", "帮助", "退出" };
		for (int i = 0; i < 3; i++)
			r[25 + i] = frame(new int[] { entry(pc("text", 120, 28, 0xffffff, sys[i]), 0, 10) });
		uiSets[3] = r;
	}

	/** uiStartMenuA (set 4): 0 main menu, 1 save slots, 2..13 slot animations, 14 options/help panel, 15 digits. */
	void buildStartMenu() {
		int[] s = new int[16];
		String[] m = { "新游戏", "设置", "帮助", "退出", "更多游戏" };
		int[] e = new int[10];
		// one row, as LEFT/RIGHT walk it; each button inside its 140x60 tap box
		for (int i = 0; i < 5; i++) {
			// x = 100 + 150i gives 100, 250, 400, 550, 700.
			e[i] = at(pc("rect", 132, 52, C_BTN, null), 100 + 150 * i, 300);
			e[i + 5] = at(pc("text", 124, 40, 0xffffff, m[i]), 100 + 150 * i, 300);
		}
		s[0] = frame(e);
		// save screen: slot i box centred at (180+220i, 250), 150x240 (tap +-75/+-120)
		int[][] p = new int[23][];
		p[0] = new int[] { W / 2, H / 2, pc("panel", 760, 440, C_PANEL, null) };
		p[1] = new int[] { W / 2, 45, pc("text", 200, 34, 0xffe9bd, "选择存档") };
		p[2] = new int[] { W - 45, 45, pc("rect", 40, 40, C_BTN, "X") };
		p[3] = new int[] { W / 2, H / 2 };
		p[4] = new int[] { W / 2, H / 2 };
		int slot = pc("rect", 150, 240, 0x38506a, null), empty = pc("text", 140, 40, 0xc0c0c0, "空存档"), del = pc("rect", 96, 36, 0xc04040, "删除"),
				pedestal = pc("circle", 70, 20, 0x506070, null);
		for (int i = 0; i < 3; i++) {
			// The slot centres are x = 180, 400, 620.
			int x = 180 + 220 * i;
			p[5 + i] = new int[] { x, 250, slot };
			p[8 + 4 * i] = new int[] { x, 250, empty };
			p[9 + 4 * i] = new int[] { x, 150, pc("text", 130, 30, 0xffe9bd, "存档" + (i + 1)) };
			p[10 + 4 * i] = new int[] { x, 398, del }; // below the slot tap box (250+-120)
			p[11 + 4 * i] = new int[] { x, 232, pedestal };
			p[20 + i] = new int[] { x - 20, 268, pc("rect", 36, 20, C_CHIP, "Lv") };
		}
		s[1] = points(p);
		int hero = pc("circle", 44, 44, 0x3060ff, null);
		// The hero's vertical offset per frame, a four-frame up-and-back cycle.
		int[] bob = { 0, -3, -6, -3 };
		for (int i = 0; i < 3; i++)
			for (int f = 0; f < 4; f++)
				s[2 + 4 * i + f] = frame(new int[] { at(hero, 180 + 220 * i, 205 + bob[f]) });
		// 14: 0/1 help box TL/BR, 2 panel, 3 title, 4 close button (40x40)
		s[14] = points(new int[][] { { 110, 80 }, { 690, 400 }, { W / 2, H / 2, pc("panel", 640, 400, C_PANEL, null) }, { W / 2, H / 2 },
				{ 695, 65, pc("rect", 40, 40, C_BTN, "X") } });
		s[15] = glyphFrame(12, 18, 16, 0xffffff, '%');
		uiSets[4] = s;
	}

	/** uiSTStatus (set 5): page frames 0..9, 10 map page, 11 task bullet, 12 panel art, 13/14 tab labels. */
	void buildStatus() {
		int[] s = new int[15];
		// Panel corners shared by every page; they are rows 0 and 1 of each page frame.
		int[] P0 = { 50, 40 }, P1 = { 750, 440 };
		// 0 Status
		int[][] p = new int[35][];
		p[0] = P0;
		p[1] = P1;
		p[2] = new int[] { 60, 85 };
		p[3] = new int[] { 740, 430 };
		p[4] = new int[] { 70, 240 };
		p[7] = new int[] { 70, 265 };
		p[5] = new int[] { 70, 290 };
		p[6] = new int[] { 70, 315 };
		for (int i = 0; i < 4; i++) {
			p[8 + i] = new int[] { 290, 130 + 36 * i };
			p[13 + i] = new int[] { 400, 122 + 36 * i };
		}
		p[12] = new int[] { 290, 282 };
		for (int i = 0; i < 12; i++)
			p[17 + i] = new int[] { i < 6 ? 520 : 635, 100 + 26 * (i % 6) };
		p[29] = new int[] { 100, 345 };
		p[30] = new int[] { 700, 425 };
		p[31] = new int[] { 290, 316 };
		p[32] = p[33] = new int[] { W / 2, H / 2 };
		p[34] = new int[] { 160, 160 };
		s[0] = points(p);
		// 2 Skill: 4..17 icon of skill k (skill 0 must sit at (355,178) for the link lines)
		p = new int[20][];
		p[0] = P0;
		p[1] = P1;
		p[2] = new int[] { 60, 85 };
		p[3] = new int[] { 740, 300 };
		// SKILL_POS also drives near(), so moving an icon also changes set 0's neighbour field.
		for (int k = 0; k < 14; k++)
			p[4 + k] = SKILL_POS[k];
		p[18] = new int[] { 60, 312 };
		p[19] = new int[] { 740, 395 };
		s[2] = points(p);
		// 3 Combining
		p = new int[32][];
		p[0] = P0;
		p[1] = P1;
		p[2] = new int[] { 60, 85 };
		p[3] = new int[] { 740, 430 };
		p[4] = new int[] { 60, 215 };
		p[5] = new int[] { 740, 318 };
		for (int i = 0; i < 8; i++)
			p[6 + i] = new int[] { 260 + 40 * i, 100 };
		for (int i = 14; i < 18; i++)
			p[i] = new int[] { W / 2, H / 2 };
		p[18] = new int[] { 285, 130 };
		p[19] = new int[] { 520, 190 };
		for (int i = 0; i < 12; i++)
			p[20 + i] = new int[] { 110 + 230 * (i / 4), 335 + 25 * (i % 4) };
		s[3] = points(p);
		// 5 Task (1 and 4 reuse it)
		s[5] = points(new int[][] { P0, P1, { 70, 90 }, { 730, 175 }, { 70, 185 }, { 730, 395 } });
		// Pages 1 and 4 share this frame id.
		s[1] = s[4] = s[5];
		// 6 Pet
		p = new int[32][];
		// Every row starts at the centre; only the rows set below differ.
		for (int i = 0; i < 32; i++)
			p[i] = new int[] { W / 2, H / 2 };
		p[0] = P0;
		p[1] = P1;
		p[2] = p[4] = new int[] { 60, 85 };
		p[3] = p[5] = new int[] { 740, 430 };
		p[6] = new int[] { 520, 120 };
		p[7] = new int[] { 679, 185 };
		p[8] = new int[] { 500, 205 };
		p[9] = new int[] { 740, 330 };
		for (int i = 0; i < 5; i++)
			p[12 + i] = new int[] { 70, 250 + 25 * i };
		for (int i = 0; i < 4; i++) {
			p[18 + i] = new int[] { 290, 140 + 36 * i };
			p[23 + i] = new int[] { 400, 132 + 36 * i };
		}
		p[22] = new int[] { 400, 96 };
		p[27] = new int[] { 290, 322 };
		p[28] = new int[] { 290, 288 };
		p[31] = new int[] { 160, 160 };
		s[6] = points(p);
		// 7 Title, 8 System
		s[7] = points(new int[][] { P0, P1, { 70, 90 }, { 730, 195 }, { 70, 215 }, { 730, 395 } });
		s[8] = points(new int[][] { P0, P1, { 70, 100 }, { 250, 230 }, { 270, 100 }, { 730, 400 } });
		// 9 Shop: 2/3 list box, 8..13 product cards as rows (UP/DOWN walk them), 60 apart so each
		// 40 px card lies in its own tap box (+-104/+-40; a later row wins the overlap)
		p = new int[14][];
		p[0] = P0;
		p[1] = P1;
		p[2] = new int[] { 70, 90 };
		p[3] = new int[] { 730, 350 };
		for (int i = 4; i < 8; i++)
			p[i] = new int[] { W / 2, H / 2 };
		String[] goods = { "升级", "金币", "飞行", "打折", "宠物经验丹", "神兽经验丹" };
		// Rows lie at y = 100, 160, ..., 400.
		for (int i = 0; i < 6; i++)
			p[8 + i] = new int[] { W / 2, 100 + 60 * i, pc("rect", 200, 40, C_BTN, goods[i]) };
		s[9] = points(p);
		// 10 map page: panel TL/BR, map area TL/BR
		s[10] = points(new int[][] { P0, P1, { 80, 90 }, { 720, 420 } });
		s[11] = frame(new int[] { entry(pc("circle", 10, 10, 0xffc000, null), 0, 0) });
		// 12 panel art: 0 panel 700x400, 1 close button at rect 1, 2 map button at rect 0
		s[12] = points(new int[][] { { W / 2, H / 2, pc("panel", 700, 400, C_PANEL, null) }, { 725, 65, pc("rect", 40, 40, C_BTN, "X") },
				{ 70, 420, pc("rect", 40, 40, C_BTN, "图") } });
		// 13 / 14 tab labels by page number, normal / selected
		String[] tab = { "属性", "背包", "技能", "合成", "地图", "任务", "宠物", "称号", "系统", "商城" };
		// Index = page number; frame 13 holds the normal labels and frame 14 the selected ones.
		int[] tn = new int[10], ts = new int[10];
		for (int i = 0; i < 10; i++) {
			tn[i] = entry(pc("rect", 80, 30, C_BTN, tab[i]), 0, 0);
			ts[i] = entry(pc("rect", 80, 30, C_SEL, tab[i]), 0, 0);
		}
		s[13] = frame(tn);
		s[14] = frame(ts);
		uiSets[5] = s;
	}

	// ---------------------------------------------------------------- strings (strGameData)

	void buildText() {
		// Lines within one entry are separated by newlines.
		text(0, "新游戏\n设置\n帮助\n退出\n更多游戏");
		text(1, "继续游戏\n设置\n帮助\n退出");
		text(2, "勇者传说");
		text(3, "【操作】\n左下角的摇杆控制勇者移动，右下角的攻击键发动普通攻击，攻击键周围的五个按钮释放已设为快捷的技能。\n"
				+ "右上角的菜单按钮打开游戏菜单，商城按钮打开商城。键盘上方向键移动，确定键攻击，左软键打开菜单。\n"
				+ "【属性】\n每升一级获得属性点。力量提高物理攻击，勇气提高暴击与闪避，灵感提高体力上限，脑力提高魔法上限。\n"
				+ "【技能】\n升级获得天赋点，在技能页面学习和升级技能。满足前置条件的技能才能学习，学会的技能可以设为快捷技能。\n"
				+ "【合成】\n收集材料与灵魂，在合成页面把低级装备合成为高级装备。装备可以镶嵌宝石、附魔，提高各项属性。\n"
				+ "【宠物】\n完成剧情后获得宠物。宠物也有属性点，喂食果实可以提高宠物的属性。\n"
				+ "【任务】\n和村里的人对话可以接到任务，在任务页面查看任务的内容和进度。完成任务获得经验、金钱和道具。\n"
				+ "【存档】\n在游戏菜单的系统页面选择“退出”离开游戏时，游戏自动保存到开始时选的存档位置，共有三个存档位置。\n"
				+ "【提示】\n药水不足时记得到商店补充，打开自动补血和自动补蓝可以在危险时自动喝药。");
		text(4, "存档\n读档\n删除\n请稍候\n保存成功\n保存失败\n是否覆盖存档？");
		text(5, "确定\n返回");
		text(6, "读取中");
		text(7, "新手村\n村外小路\n幽暗森林");
		text(8, "0");
		text(9, "多和村民对话，可以接到新的任务。\n升级后记得分配属性点和天赋点。\n合成高级装备需要材料和灵魂。\n"
				+ "自动补血可以在系统页面设置。\n击败怪物会掉落金钱和道具。\n宠物可以帮助你战斗。\n技能等级达到5级后可以连击。\n"
				+ "装备上的宝石孔可以镶嵌宝石。");
		text(10, "0");
		text(11, "新游戏\n设置\n帮助\n退出");
		text(12, "勇者传说\n版本 1.0\n一款动作角色扮演游戏。\n感谢您的游玩！");
		text(13, "0");
		text(14, "0");
		text(15, "0");
		text(16, "0\n1\n3");
		text(17, "力量：每点提高2点物理攻击。\n勇气：提高暴击和闪避的几率。\n灵感：每点提高5点体力上限。\n脑力：每点提高5点魔法上限，并提高魔法攻击。");
		String[] task = { "初入村庄", "清理小路", "森林探险", "收集矿石", "宠物伙伴", "勇者试炼", "古老传说", "最终决战" };
		// Task ids are 18..25; finish() pads str to 26 entries for them.
		for (int t = 0; t < task.length; t++)
			text(18 + t, task[t] + "\n找到村长，听他讲述任务的详情。\n完成后回到村长那里领取奖励。");
	}

	// ---------------------------------------------------------------- data sets

	static final String[] SKILL_NAME = { "烈焰斩", "冰霜刺", "雷霆击", "旋风斩", "疾风刃", "金刚掌", "回春诀", "会心一击", "破军", "铁壁", "天火燎原",
			"寒冰地狱", "万雷天罚", "剑气纵横" };
	// type (0..5 actives 9..14, one shot object of that kind each in PackWorld; 6..9 passives 0: recovery, crit, pen, block;
	// 10..13 closed, max level 0), MP, power %, cooldown, max level
	static final int[][] SKILLS = { { 11, 10, 150, 20, 10 }, { 12, 12, 140, 24, 10 }, { 13, 15, 200, 30, 10 }, { 14, 12, 130, 24, 10 },
			{ 10, 8, 110, 16, 10 }, { 9, 20, 250, 60, 10 }, { 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 5 }, { 0, 0, 0, 0, 5 },
			{ 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	static final String[] SKILL_REQ = { "-1", "0/1", "1/2", "0/1", "3/2", "2/2", "3/1", "0/3", "1/3", "5/3", "0/5", "5/5", "2/5", "3/5" };
	static final String[] SKILL_LINK = { "", "0", "1", "0", "3", "2", "3", "0", "1", "5", "0", "5", "2", "3" };
	// what the code does: a shot (PackWorld) flying its cells ahead, hitting the first enemy on its way for power % of
	// magic + courage + inspiration, +10 % a level; from level 5 the lit button chains once more (+50 %), type 10 twice
	// from level 10, type 9 never (GamesData.Fin_UsedSkill, Games.castShortcut)
	static final String[] SKILL_DESC = { "向前方射出一团火球，飞6格，击中路上第一个敌人，造成150%法术伤害，每升一级+10%。5级起施放后按钮亮起，再按一次连击，伤害+50%。",
			"射出一枚飞得较快的冰刺，飞9格，击中路上第一个敌人，造成140%法术伤害，每升一级+10%。5级起可连击一次，伤害+50%。",
			"在身前劈出一道雷电，只飞3格，击中第一个敌人，造成200%法术伤害，每升一级+10%。5级起可连击一次，伤害+50%。",
			"放出一团缓缓向前的旋风，飞4格，击中路上第一个敌人，造成130%法术伤害，每升一级+10%。5级起可连击一次，伤害+50%。",
			"射出一道极快的风刃，飞15格，击中路上第一个敌人，造成110%法术伤害，每升一级+10%。5级起可连击，10级起可连击两次，每次伤害+50%。",
			"向面前推出一掌真气，只飞2格，击中第一个敌人，造成250%法术伤害，每升一级+10%。不能连击。", "被动技能：每级提高1%恢复。",
			"被动技能：每级提高1%暴击。", "被动技能：每级提高1%破甲。", "被动技能：每级提高1%格挡。", "尚未开启。", "尚未开启。", "尚未开启。", "尚未开启。" };
	// icon positions on the Skill page (uiSTStatus 2.(4+k)); skill 0 at (355,178) keeps the link lines on the icons.
	// Each active stands under (or beside) what it needs; the skill guide enters on skill 2 and its step down lands
	// on skill 1, which a level-2 hero can learn.
	static final int[][] SKILL_POS = { { 355, 178 }, { 445, 178 }, { 445, 118 }, { 265, 178 }, { 265, 118 }, { 535, 178 }, { 265, 238 },
			{ 355, 238 }, { 445, 238 }, { 535, 238 }, { 355, 118 }, { 625, 178 }, { 535, 118 }, { 175, 178 } };
	/**
	 * Indexed by skill type 0..14. Only 0 and 9..14 get a colour; the others stay 0, which pc()
	 * draws as opaque black.
	 */
	static final int[] SKILL_RGB = new int[15];
	static {
		int[] c = { 0x8080ff, 0x30b0b0, 0xe05020, 0x4090ff, 0xc0b020, 0x40b040 };
		for (int t = 9; t <= 14; t++)
			SKILL_RGB[t] = c[t - 9];
		SKILL_RGB[0] = 0xa070c0;
	}
	// uiSTRole 9.x icons: 0..7 equipment categories 1..8, then potions, gems, items (13 = soul, MainDisp.IconHun)
	static final String[] ICON = { "武", "盔", "甲", "靴", "手", "戒", "链", "翼", "血", "蓝", "宝", "魔", "精", "魂", "袋", "复", "果", "宠", "兽", "矿",
			"皮", "晶" };
	static final int[] ICON_RGB = { 0x9098a8, 0x8090a0, 0x7080a0, 0x806040, 0x907050, 0xc0a030, 0xb09050, 0x80a0c0, 0xd03030, 0x3050d0, 0x30b0b0,
			0xa040e0, 0x909090, 0x6040a0, 0xc08040, 0xb0b070, 0xe0c020, 0xe0a020, 0xc08020, 0x707070, 0x906030, 0x50a0d0 };

	/** Neighbour of skill k towards (dx,dy) on the page, itself if none: field 6 "down/right/up/left". */
	static int near(int k, int dx, int dy) {
		// A candidate must lie ahead (along > 0), with its sideways offset at most twice the
		// forward one. The score counts sideways distance double. From skill 0 (355,178) going
		// down, skill 7 (355,238) scores 60 and skill 6 (265,238) scores 60 + 2*90 = 240, so 7
		// wins.
		int best = k, bd = Integer.MAX_VALUE;
		for (int j = 0; j < 14; j++) {
			int x = SKILL_POS[j][0] - SKILL_POS[k][0], y = SKILL_POS[j][1] - SKILL_POS[k][1];
			int along = x * dx + y * dy, across = Math.abs(x * dy - y * dx);
			if (j == k || along <= 0 || across > along * 2)
				continue;
			int d = along + 2 * across;
			if (d < bd) {
				bd = d;
				best = j;
			}
		}
		// Returning k means there is no neighbour that way.
		return best;
	}

	/**
	 * PackGen's data sets (record index = id; strings "name/description"):
	 * 0 skills: 0 name, 1 type, 2 MP cost, 3 power %, 4 cooldown (byte), 5 link icons "a/b", 6 neighbours
	 *   "down/right/up/left", 7 description, 8 points per level, 9 max level, 10 prerequisites "idx/lvl%idx/lvl".
	 * 3 furnishment (category 1..8; tiers 1..3): 0 name/desc, 1 category, 2 icon (uiSTRole 9.x), 3 price,
	 *   4 level, 5 phys attack, 6 卓越 bonus (/10 to phys), 7 magic attack, 8 卓越 mask (bit j -> nEspecial[j]),
	 *   9 HP, 10 MP, 11 crit %, 12 dodge %, 13 armType = name colour, 14 gem holes, 15 cloth variant.
	 * 4 compound (recipes): 0 result name/desc, 1 result category (1..8, the page's tabs), 2 result id (its set), then 3 materials
	 *   as kind,id,amount at 3..5, 6..8, 9..11 (kind 1 equipment set 3, 2 item set 5, 3 potion set 6,
	 *   4 souls, 0 none), 12 gold, 13 result icon.
	 * 5 items (category 16 materials, 17 souls): 0 name/desc, 1 category, 2 icon, 3 price, 4 value.
	 *   Bag id = record + nGoodsOffset (= record count of set 6).
	 * 6 potions and other stackables (category 9..15, bag id = record): 0 name/desc, 1 category, 2 icon,
	 *   3 HP restored, 4 MP restored, 5 resist, 6 crit, 7 pen, 8 block, 9 dodge (enchant %),
	 *   10 ENCHANT_FIRST (= nFMOffset) and 11 GEM_FIRST (= nBaoshiOffset) in every record, 12 gem stat
	 *   (0 phys, 1 magic, 2 HP, 3 MP, -1 none), 13 name colour, 14 gem amount, 15 price. Rows: 0..3
	 *   HP/MP potions, 4..7 gems, 8..12 enchant scrolls, 13 refine stone, 14 lucky bag, 15..20 pet goods.
	 * 8 pet goods, rows aligned with set 6 (only its category-15 rows are real): 0 name/desc,
	 *   1 category, 2 icon, 3 price, 4 name colour, 5 unused, 6 strength, 7 courage, 8 inspiration,
	 *   9 mind, 10 pet exp, 11 beast exp.
	 * 1 characters, 2 attacks, 7 tasks: PackWorld's (one empty record unless PackWorld sets them).
	 */
	static final int GEM_FIRST = 4, ENCHANT_FIRST = 8, PET_FIRST = 15;

	void buildData() {
		Object[][] s0 = new Object[14][];
		for (int k = 0; k < 14; k++) {
			int[] v = SKILLS[k];
			// For skill 0 this gives "7/1/10/3".
			String nb = near(k, 0, 1) + "/" + near(k, 1, 0) + "/" + near(k, 0, -1) + "/" + near(k, -1, 0);
			// The field order must match set 0's layout; the 1 is the points per level.
			s0[k] = new Object[] { SKILL_NAME[k], v[0], v[1], v[2], v[3], SKILL_LINK[k], nb, SKILL_DESC[k], 1, v[4], SKILL_REQ[k] };
		}
		dataSet(0, s0);

		String[][] eq = { { "铁剑", "精钢剑", "龙鳞剑" }, { "皮帽", "铁盔", "龙鳞盔" }, { "布衣", "锁子甲", "龙鳞甲" }, { "布靴", "铁靴", "龙鳞靴" },
				{ "皮护手", "铁护手", "龙鳞护手" }, { "铜戒指", "银戒指", "金戒指" }, { "木项链", "银项链", "宝石项链" }, { "羽翼", "天使之翼", "龙翼" } };
		// per category: phys, magic, HP, MP, crit, dodge at tier 1 (x3 at tier 2, x8 at tier 3)
		int[][] base = { { 10, 0, 0, 0, 1, 0 }, { 0, 0, 30, 0, 0, 0 }, { 0, 5, 50, 0, 0, 0 }, { 0, 0, 10, 0, 0, 1 }, { 3, 0, 0, 0, 1, 0 },
				{ 0, 3, 0, 10, 1, 0 }, { 0, 5, 0, 20, 0, 0 }, { 5, 5, 20, 10, 0, 1 } };
		int[] mul = { 1, 3, 8 };
		// 166 rows, so that 神兵 keeps record id 165.
		Object[][] s3 = new Object[166][];
		for (int c = 0; c < 8; c++)
			for (int t = 0; t < 3; t++) {
				int[] b = base[c];
				int m = mul[t];
				// Tier t of category c is row c*3 + t. For 精钢剑 (c 0, t 1): price 1000, level 11,
				// phys 10*3 = 30, 卓越 40, mask 1<<1 = 2, crit 1*2 = 2, colour 2, 1 gem hole, cloth
				// variant 1. Only categories 0, 1, 2 and 4 carry a cloth variant.
				s3[c * 3 + t] = new Object[] { eq[c][t] + "/" + (t + 1) + "阶" + new String[] { "武器", "头盔", "胸甲", "靴子", "手套", "戒指", "项链", "翅膀" }[c]
						+ "，需要等级" + (t * 10 + 1) + "。", c + 1, c, new int[] { 100, 1000, 5000 }[t], t * 10 + 1, b[0] * m, 20 * (t + 1), b[1] * m,
						1 << t, b[2] * m, b[3] * m, b[4] * (t + 1), b[5] * (t + 1), t + 1, t, (c == 0 || c == 1 || c == 2 || c == 4) ? t : 0 };
			}
		// rows 24..164 unused; 165 神兵, the weapon of UI_Combining's title 32
		for (int i = 24; i < 165; i++)
			s3[i] = new Object[] { "无/无", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		s3[165] = new Object[] { "神兵/传说中的神兵，需要等级21。", 1, 0, 10000, 21, 120, 60, 40, 7, 50, 20, 10, 5, 6, 3, 2 };
		dataSet(3, s3);

		// 0 name/desc, 1 category, 2 icon, 3 HP, 4 MP, 5..9 enchant %, 10 ENCHANT_FIRST, 11 GEM_FIRST, 12 gem stat, 13 colour, 14 gem amount, 15 price
		Object[][] s6 = {
				{ "小红药/恢复100点体力。", 9, 8, 100, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 20 },
				{ "大红药/恢复500点体力。", 9, 8, 500, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 100 },
				{ "小蓝药/恢复50点魔法。", 10, 9, 0, 50, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 20 },
				{ "大蓝药/恢复200点魔法。", 10, 9, 0, 200, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 100 },
				{ "红宝石/物攻+10", 11, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 10, 500 },
				{ "蓝宝石/魔攻+10", 11, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 10, 500 },
				{ "绿宝石/体力+50", 11, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 50, 500 },
				{ "黄宝石/魔法+30", 11, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 30, 500 },
				{ "抵抗卷轴/抵抗+5%", 12, 11, 0, 0, 5, 0, 0, 0, 0, 0, 0, -1, 4, 0, 800 },
				{ "暴击卷轴/暴击+5%", 12, 11, 0, 0, 0, 5, 0, 0, 0, 0, 0, -1, 4, 0, 800 },
				{ "破甲卷轴/破甲+5%", 12, 11, 0, 0, 0, 0, 5, 0, 0, 0, 0, -1, 4, 0, 800 },
				{ "格挡卷轴/格挡+5%", 12, 11, 0, 0, 0, 0, 0, 5, 0, 0, 0, -1, 4, 0, 800 },
				{ "闪避卷轴/闪避+5%", 12, 11, 0, 0, 0, 0, 0, 0, 5, 0, 0, -1, 4, 0, 800 },
				{ "精炼石/用于精炼装备。", 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 300 },
				{ "福袋/打开获得随机道具。", 14, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 200 },
				{ "力量果/宠物力量+1", 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 500 },
				{ "勇气果/宠物勇气+1", 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 500 },
				{ "灵感果/宠物灵感+1", 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 500 },
				{ "智慧果/宠物脑力+1", 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 0, 500 },
				{ "宠物经验丹/宠物获得500点经验。", 15, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 3, 0, 1000 },
				{ "神兽经验丹/神兽获得500点经验。", 15, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 3, 0, 1000 } };
		// This overwrites the zeros in columns 10 and 11. GEM_FIRST, ENCHANT_FIRST and PET_FIRST
		// must follow s6's row order: gems 4..7, scrolls 8..12, pet goods 15..20.
		for (Object[] r : s6) {
			r[10] = ENCHANT_FIRST;
			r[11] = GEM_FIRST;
		}
		dataSet(6, s6);

		Object[][] s5 = { { "铁矿石/合成材料，野外怪物掉落。", 16, 19, 50, 1 }, { "兽皮/合成材料，野外怪物掉落。", 16, 20, 50, 1 },
				{ "魔晶/珍贵的合成材料。", 16, 21, 200, 1 }, { "灵魂碎片/使用后获得10点灵魂。", 17, 13, 0, 10 } };
		dataSet(5, s5);

		// set 8 rows line up with set 6 (a pet goods' id is its set-6 row); rows of other categories are unused
		Object[][] s8 = new Object[s6.length][];
		for (int r = 0; r < s6.length; r++) {
			// k is 0..5 only on pet rows. Fruits 0..3 give +1 to strength, courage, inspiration or
			// mind; 4 and 5 give 500 pet or beast exp. Other rows get zeros.
			boolean pet = (Integer) s6[r][1] == 15;
			int k = r - PET_FIRST;
			s8[r] = new Object[] { pet ? s6[r][0] : "无/无", s6[r][1], s6[r][2], s6[r][15], s6[r][13], 0, k == 0 ? 1 : 0, k == 1 ? 1 : 0, k == 2 ? 1 : 0,
					k == 3 ? 1 : 0, k == 4 ? 500 : 0, k == 5 ? 500 : 0 };
		}
		dataSet(8, s8);

		java.util.List<Object[]> s4 = new ArrayList<Object[]>();
		for (int c = 0; c < 8; c++)
			for (int t = 1; t < 3; t++) {
				// Tier t is made from tier t-1 of the same category. For example 精钢剑 (id 1) = 铁剑
				// (id 0) + 3 铁矿石 (set 5 row 0) + 50 souls + 500 gold. Tier 3 takes 2 魔晶 (row 2),
				// 200 souls and 2000 gold.
				int id = c * 3 + t;
				s4.add(new Object[] { s3[id][0], c + 1, id, 1, id - 1, 1, 2, t == 1 ? 0 : 2, t == 1 ? 3 : 2, 4, 0, t == 1 ? 50 : 200, t == 1 ? 500 : 2000, c });
			}
		// 神兵 = 精钢剑 + 5 铁矿石 + 150 souls
		s4.add(new Object[] { s3[165][0], 1, 165, 1, 1, 1, 2, 0, 5, 4, 0, 150, 5000, 0 });
		dataSet(4, s4.toArray(new Object[0][]));
	}

	// ---------------------------------------------------------------- after PackWorld

	void finish() {
		// Sets PackWorld did not supply get one record holding a single int.
		for (int n : new int[] { 1, 2, 7 })
			if (!sets.containsKey(n))
				dataSet(n, new Object[][] { { 0 } });
		// At least one object, showing the blank frame.
		if (vObj.isEmpty())
			object(0, new short[][] { { (short) fBlank } });
		// cloth groups 0..3 (weapon, head, armor, shield): base + tinted tier-2 / tier-3 copies
		if (weaponImage < 0)
			weaponImage = image("weapon", 40, 10, 0xb0b0c0, null);
		clothImage[0] = weaponImage;
		String[] w = { "盔", "甲", "盾" };
		for (int i = 1; i < 4; i++)
			if (clothImage[i] < 0)
				clothImage[i] = image("cloth", 24, 24, 0x8090a0, w[i - 1]);
		// Each group holds the base image id, then two tinted copies; write() stores these ids as
		// shorts. This must run after PackWorld, so its images are the ones tinted.
		cloth = new int[4][];
		for (int i = 0; i < 4; i++)
			cloth[i] = new int[] { clothImage[i], image(tint(vImg.get(clothImage[i]), 0x39e7ef)), image(tint(vImg.get(clothImage[i]), 0xc100d8)) };
		if (vMap.isEmpty())
			map(fallbackMap());
		// Task strings 18..25 must exist even when PackWorld adds none.
		while (str.size() < 18 + 8)
			str.add("0");
	}

	int[][] cloth;

	static BufferedImage tint(BufferedImage src, int rgb) {
		BufferedImage bi = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < bi.getHeight(); y++)
			for (int x = 0; x < bi.getWidth(); x++) {
				// Each channel is averaged with rgb and alpha is kept, so transparent pixels stay
				// transparent. 0x8090a0 with 0x39e7ef gives 0x5cbbc7.
				int p = src.getRGB(x, y), a = p >>> 24;
				int r = (((p >> 16) & 255) + ((rgb >> 16) & 255)) / 2, g = (((p >> 8) & 255) + ((rgb >> 8) & 255)) / 2, b = ((p & 255) + (rgb & 255)) / 2;
				bi.setRGB(x, y, (a << 24) | (r << 16) | (g << 8) | b);
			}
		return bi;
	}

	/** Only while PackWorld is a stub: a 4x4 empty map so that the game can start. */
	byte[] fallbackMap() {
		// The byte layout must match the game's map reader field for field; writeUTF prefixes a
		// 2-byte length.
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			o.writeUTF("新手村");
			o.writeShort(0);
			o.writeShort(0);
			o.writeShort(1);
			o.writeUTF("0");
			o.writeShort(1);
			o.writeInt(0);
			o.write(new byte[] { 0, 0, 8, 0, 0, 0, 16, 0, 16, 0, 16, 16 });
			for (int m : new int[] { 0xff, 0xff, 0, 0, 0 })
				o.writeInt(m);
			o.writeShort(0);
			o.writeShort(1);
			o.writeShort(0);
			o.writeShort(1);
			o.writeShort(0);
			o.writeShort(0);
			o.writeByte(4);
			o.writeByte(4);
			for (int i = 0; i < 16; i++)
				o.writeInt(0);
			return bo.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- writers

	static void table(DataOutputStream o, int[] v) throws IOException {
		// A short count, then the ints.
		o.writeShort(v.length);
		for (int x : v)
			o.writeInt(x);
	}

	void write(File dir) throws IOException {
		dir.mkdirs();
		new File(dir, "logo").mkdirs();
		// Removes numbered images and maps left from a prior run, so a pack with fewer of them
		// leaves no stale files.
		for (File f : dir.listFiles())
			if (f.getName().matches("\\d+\\.png|resmap\\d+\\.bin"))
				f.delete();
		for (int i = 0; i < vImg.size(); i++)
			ImageIO.write(vImg.get(i), "png", new File(dir, i + ".png"));
		ImageIO.write(cover("勇者传说", 0x1a2838), "png", new File(dir, "cover.png"));
		ImageIO.write(cover("勇者传说", 0x101010), "png", new File(dir, "logo/last.png"));
		for (int i = 0; i < vMap.size(); i++)
			try (FileOutputStream f = new FileOutputStream(new File(dir, "resmap" + i + ".bin"))) {
				f.write(vMap.get(i));
			}

		// resFrame.bin: frame i = short n + n ints, at off[i]
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		DataOutputStream of = new DataOutputStream(bf);
		int[] frameOff = new int[vFrame.size()];
		for (int i = 0; i < vFrame.size(); i++) {
			// The offset is the byte count so far; a frame of n entries takes 2 + 4n bytes.
			frameOff[i] = of.size();
			int[] e = vFrame.get(i);
			of.writeShort(e.length);
			for (int x : e)
				of.writeInt(x);
		}
		save(dir, "resFrame.bin", bf);

		// resUI.bin: per set: image ids, frames to load, frame list
		ByteArrayOutputStream bu = new ByteArrayOutputStream();
		DataOutputStream ou = new DataOutputStream(bu);
		int[] uiOff = new int[uiSets.length];
		for (int n = 0; n < uiSets.length; n++) {
			uiOff[n] = ou.size();
			// Sorted, duplicate-free lists of the frames and images the set uses.
			TreeSet<Integer> fr = new TreeSet<Integer>(), im = new TreeSet<Integer>();
			for (int f : uiSets[n]) {
				fr.add(f);
				// Entries with top byte 0xff carry no piece, and entry() never makes one. The
				// image id is the top 10 bits of the piece's first int.
				for (int e : vFrame.get(f))
					if ((e >>> 24) != 0xff)
						im.add(vPiece.get((e >> 20) & 0xfff)[0] >>> 22);
			}
			shorts(ou, im);
			shorts(ou, fr);
			// Ids go out through writeShort, which keeps only the low 16 bits.
			ou.writeShort(uiSets[n].length);
			for (int f : uiSets[n])
				ou.writeShort(f);
		}
		save(dir, "resUI.bin", bu);

		// resDataSets.bin
		ByteArrayOutputStream bd = new ByteArrayOutputStream();
		DataOutputStream od = new DataOutputStream(bd);
		// Sets are numbered 0..highest key, and gaps get a one-int placeholder. sets is never
		// empty here, because finish() adds 1, 2 and 7.
		int nSets = ((TreeMap<Integer, Object[]>) sets).lastKey() + 1;
		int[] setOff = new int[nSets];
		for (int n = 0; n < nSets; n++) {
			setOff[n] = od.size();
			Object[] d = sets.containsKey(n) ? sets.get(n) : new Object[] { new String[] { "f0" }, new String[1][0], new int[][] { { 0 } }, new int[] { fInt(0) } };
			String[] h = (String[]) d[0];
			String[][] s = (String[][]) d[1];
			int[][] v = (int[][]) d[2];
			int[] desc = (int[]) d[3];
			od.writeShort(h.length);
			od.writeShort(s.length);
			for (String x : h)
				od.writeUTF(x);
			for (int x : desc)
				od.writeInt(x);
			// String and int counts per record come from row 0.
			od.writeShort(s.length > 0 ? s[0].length : 0);
			od.writeShort(v.length > 0 ? v[0].length : 0);
			for (int r = 0; r < s.length; r++) {
				for (String x : s[r])
					od.writeUTF(x);
				for (int x : v[r])
					od.writeInt(x);
			}
		}
		save(dir, "resDataSets.bin", bd);

		// res.png: the master index
		ByteArrayOutputStream br = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(br);
		o.writeInt((7 << 24) | (1 << 23));
		table(o, new int[] { 0 });
		table(o, setOff);
		table(o, new int[] { 0 });
		table(o, new int[vImg.size()]);
		table(o, uiOff);
		table(o, new int[vMap.size()]);
		table(o, frameOff);
		o.writeUTF("勇者传说");
		// Each string must stay within 65535 bytes of modified UTF-8 (3 bytes per Chinese
		// character), or writeUTF throws.
		o.writeShort(str.size());
		for (String x : str)
			o.writeUTF(x);
		table(o, new int[] { 0 }); // nGameData
		table(o, new int[] { 0 }); // nArea
		o.writeShort(1); // nUIRplcmt
		o.writeShort(0);
		o.writeShort(vPiece.size());
		for (int[] p : vPiece) {
			o.writeInt(p[0]);
			o.writeInt(p[1]);
		}
		o.writeShort(vObj.size());
		for (Object[] ob : vObj) {
			o.writeInt((Integer) ob[0]);
			short[][] a = (short[][]) ob[1];
			// The animation count fits one byte; each animation is a short count, then its frame
			// numbers.
			o.writeByte(a.length);
			for (short[] x : a) {
				o.writeShort(x.length);
				for (short y : x)
					o.writeShort(y);
			}
		}
		o.writeByte(0); // decID
		o.writeShort(W);
		o.writeShort(H);
		o.writeByte(0); // no key table
		// Group entries are image ids from vImg.
		o.writeShort(cloth.length);
		for (int[] c : cloth) {
			o.writeShort(c.length);
			for (int x : c)
				o.writeShort(x);
		}
		save(dir, "res.png", br);
		System.out.println("PackGen: " + vImg.size() + " images, " + vPiece.size() + " pieces, " + vFrame.size() + " frames, " + vObj.size()
				+ " objects, " + vMap.size() + " maps, " + str.size() + " strings, " + nSets + " data sets");
	}

	static void shorts(DataOutputStream o, Collection<Integer> v) throws IOException {
		o.writeShort(v.size());
		for (int x : v)
			o.writeShort(x);
	}

	static void save(File dir, String name, ByteArrayOutputStream b) throws IOException {
		try (FileOutputStream f = new FileOutputStream(new File(dir, name))) {
			b.writeTo(f);
		}
	}

	static BufferedImage cover(String title, int rgb) {
		// An opaque full-screen W x H image; the title is drawn in a 90 px band starting at y 40.
		BufferedImage bi = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = gfx(bi);
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, W, H);
		word(g, title, 0, 40, W, 90, 0xffd040);
		g.dispose();
		return bi;
	}
}
