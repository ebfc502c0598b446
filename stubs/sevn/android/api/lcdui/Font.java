// Stand-in for the J2ME-on-Android layer's Font (sevn.android.api.lcdui), outside code that no
// registry serves; written from its callers. MIDP constant values; measures with an android Paint.
package sevn.android.api.lcdui;

import android.graphics.Paint;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int nAscent; // distance from the top to the baseline
	private final int nHeight;

	private Font(int size) {
		paint.setTextSize(size);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		nAscent = Math.max(-fm.ascent, size * 4 / 5);
		nHeight = Math.max(fm.descent - fm.ascent, size);
	}

	// Text sizes in px at the 800x480 design size: small 18, medium 22, large 26
	public static Font getFont(int face, int style, int size) {
		return new Font(size == SIZE_SMALL ? 18 : size == 16 ? 26 : 22);
	}

	public int getHeight() {
		return nHeight;
	}

	public int stringWidth(String str) {
		return Math.round(paint.measureText(str));
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}
}
