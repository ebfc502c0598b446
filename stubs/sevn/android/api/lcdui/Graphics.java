// Stand-in for the J2ME-on-Android layer's Graphics (sevn.android.api.lcdui), outside code that no
// registry serves; written from its callers. MIDP 2.0 drawing (anchors, transforms, clip, translate)
// done on an android.graphics.Canvas.
package sevn.android.api.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
	// MIDP anchor bits
	private static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32, BASELINE = 64;
	// Sprite transforms 0..7 (NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270,
	// MIRROR_ROT90) as {a, b, d, e}: source pixel (u, v) goes to (a*u + b*v, d*u + e*v) + shift
	private static final int[][] TRANS = { { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
			{ 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 } };

	private final Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final float[] fMatrix = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private final Rect rectSrc = new Rect();
	private final RectF rectDst = new RectF();
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int nTransX, nTransY;
	private int nSave;

	public Graphics(Canvas c) {
		canvas = c;
		nSave = c.save();
		paint.setColor(0xff000000);
		setFont(font);
	}

	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public void setColor(int r, int g, int b) {
		setColor((r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff));
	}

	public void setFont(Font f) {
		font = f;
		paint.setTextSize(f.paint.getTextSize());
		paint.setTypeface(f.paint.getTypeface());
	}

	// Replaces the clip; the rectangle is in translated coordinates
	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(nSave);
		nSave = canvas.save();
		canvas.clipRect(x + nTransX, y + nTransY, x + nTransX + Math.max(w, 0), y + nTransY + Math.max(h, 0));
	}

	public void translate(int x, int y) {
		nTransX += x;
		nTransY += y;
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x + nTransX, y + nTransY, x + nTransX + w, y + nTransY + h, paint);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setAntiAlias(false);
		float ox = nTransX + 0.5f, oy = nTransY + 0.5f;
		canvas.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy, paint);
		canvas.drawPoint(x1 + ox, y1 + oy, paint); // MIDP includes both end points
		canvas.drawPoint(x2 + ox, y2 + oy, paint);
		paint.setAntiAlias(true);
	}

	public void drawString(String str, int x, int y, int anchor) {
		x -= (anchor & HCENTER) != 0 ? font.stringWidth(str) / 2 : (anchor & RIGHT) != 0 ? font.stringWidth(str) : 0;
		int d = font.getHeight() - font.nAscent;
		y += (anchor & BASELINE) != 0 ? 0 : (anchor & BOTTOM) != 0 ? -d : (anchor & VCENTER) != 0
				? (font.nAscent - d) / 2 : font.nAscent;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str, x + nTransX, y + nTransY, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// A transform outside 0..7 throws ArrayIndexOutOfBoundsException here, and BASELINE works
		// as BOTTOM; MIDP throws IllegalArgumentException for both.
		int[] t = TRANS[transform];
		int dw = transform < 4 ? w : h, dh = transform < 4 ? h : w;
		x -= (anchor & HCENTER) != 0 ? dw / 2 : (anchor & RIGHT) != 0 ? dw : 0;
		y -= (anchor & VCENTER) != 0 ? dh / 2 : (anchor & (BOTTOM | BASELINE)) != 0 ? dh : 0;
		// maps the source region (0..w, 0..h) onto the destination box dw x dh at (x, y)
		x += nTransX + (t[0] < 0 ? w : 0) + (t[1] < 0 ? h : 0);
		y += nTransY + (t[2] < 0 ? w : 0) + (t[3] < 0 ? h : 0);
		fMatrix[0] = t[0];
		fMatrix[1] = t[1];
		fMatrix[2] = x;
		fMatrix[3] = t[2];
		fMatrix[4] = t[3];
		fMatrix[5] = y;
		matrix.setValues(fMatrix);
		rectSrc.set(sx, sy, sx + w, sy + h);
		rectDst.set(0, 0, w, h);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(img.getBitmap(), rectSrc, rectDst, null);
		canvas.restore();
	}

	public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean processAlpha) {
		canvas.drawBitmap(rgb, offset, scan, x + nTransX, y + nTransY, w, h, processAlpha, null);
	}
}
