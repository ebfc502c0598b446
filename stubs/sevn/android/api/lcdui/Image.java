// Stand-in for the J2ME-on-Android layer's Image (sevn.android.api.lcdui), outside code that no
// registry serves; written from its callers. Wraps an android Bitmap; "/a/b.png" is asset a/b.png.
package sevn.android.api.lcdui;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ycgame.t31.GameActivity;

public class Image {
	private final Bitmap bmp;

	public Image(Bitmap bitmap) {
		bmp = bitmap;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public static Image createImage(String name) throws IOException {
		GameActivity act = GameActivity.getInstance();
		if (act == null) {
			throw new IOException("no activity for " + name);
		}
		InputStream is = act.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try {
			Bitmap b = BitmapFactory.decodeStream(is);
			if (b == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(b);
		} finally {
			is.close();
		}
	}

	// Mutable image, white as in MIDP
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		return new Image(b);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (processAlpha) {
			b.setPixels(rgb, 0, width, 0, 0, width, height);
		} else {
			int[] opaque = new int[width * height];
			for (int i = 0; i < opaque.length; i++) {
				opaque[i] = rgb[i] | 0xff000000;
			}
			b.setPixels(opaque, 0, width, 0, 0, width, height);
		}
		return new Image(b);
	}

	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(bmp));
	}

	public int getWidth() {
		return bmp.getWidth();
	}

	public int getHeight() {
		return bmp.getHeight();
	}

	public void getRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height) {
		bmp.getPixels(rgb, offset, scan, x, y, width, height);
	}
}
