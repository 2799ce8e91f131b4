package at.jps.mailserver;

import java.applet.AudioClip;
import java.net.URL;

/**
 * Plays a sound for a new message.
 */

class PlaySound {

	URL ivURL;
	AudioClip ivSound;
	boolean ivErrorHappened;

	/**
	 * Only the URL is stored and nothing sets ivSound, so play() returns without sound.
	 */
	PlaySound(URL url) {
		
		ivURL = url;
	} // constructor

	public final void play() {
		if (ivSound == null) // no sound loaded
			return;

		if (ivErrorHappened)
			return;
      ivSound.play();
	}
}
