// Stand-in for the J2ME-on-Android layer's media Manager (sevn.android.api.media), outside code
// that no registry serves; written from its callers. The argument is an Android raw resource id.
package sevn.android.api.media;

import android.media.MediaPlayer;

import com.ycgame.t31.GameActivity;

public class Manager {

	public static Player createPlayer(int rawId) {
		MediaPlayer mp = null;
		try {
			mp = MediaPlayer.create(GameActivity.getInstance(), rawId);
		} catch (Exception e) {
		}
		return new Player(mp);
	}
}
