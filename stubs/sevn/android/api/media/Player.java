// Stand-in for the J2ME-on-Android layer's media Player (sevn.android.api.media), outside code that
// no registry serves; written from its callers. JSR-135 states over an android.media.MediaPlayer;
// without one (no sound device) the states still change, and a finite play ends at once.
package sevn.android.api.media;

import android.media.MediaPlayer;

public class Player {
	public static final int STARTED = 400;
	private static final int CLOSED = 0, UNREALIZED = 100, REALIZED = 200, PREFETCHED = 300;

	private MediaPlayer mp;
	private volatile int nState = UNREALIZED;
	private int nLoop = 1; // -1 forever
	private int nLeft;

	Player(MediaPlayer player) {
		mp = player;
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer p) {
					if (--nLeft > 0) {
						p.seekTo(0);
						p.start();
					} else {
						nState = PREFETCHED;
					}
				}
			});
		}
	}

	public int getState() {
		return nState;
	}

	public void setLoopCount(int count) {
		nLoop = count;
		if (mp != null) {
			mp.setLooping(count == -1);
		}
	}

	public void realize() {
		if (nState == UNREALIZED) {
			nState = REALIZED;
		}
	}

	public void start() {
		if (nState == CLOSED || nState == STARTED) {
			return;
		}
		nLeft = nLoop;
		if (mp != null) {
			mp.start();
			nState = STARTED;
		} else {
			nState = nLoop == -1 ? STARTED : PREFETCHED;
		}
	}

	public void stop() {
		if (nState == STARTED) {
			if (mp != null) {
				mp.pause();
			}
			nState = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (nState != CLOSED && nState != UNREALIZED) {
			nState = REALIZED;
		}
	}

	public void close() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		nState = CLOSED;
	}
}
