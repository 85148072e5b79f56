package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The SoundManager Class supports Game Sound playback: background music and
 * individual sounds on request
 */

public class SoundManager implements Serializable {
	/**
	 * Allows up to 32 simultaneous streams on the music stream.
	 */
	private SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 100);
	/**
	 * Maps a raw resource id to the id returned by SoundPool.load.
	 */
	private HashMap<Integer, Integer> soundIds = new HashMap<>();
	/**
	 * Maps a raw resource id to the stream id of its latest playback, which stop takes.
	 */
	private HashMap<Integer, Integer> streamIds = new HashMap<>();
	private Context context;
	public boolean soundEnabled;
	public boolean musicEnabled;
	MediaPlayer musicPlayer;

	/**
	 * SoundManager Constructor
	 */
	public SoundManager(Context context) {
		this.context = context;
		this.recreateSoundPool();
		soundEnabled = GameView.getInstance().settings.soundOn;
		musicEnabled = GameView.getInstance().settings.musicOn;
	}

	public void recreateSoundPool() {
		// The old pool's sound and stream ids mean nothing in the new one.
		soundPool.release();
		soundIds.clear();
		streamIds.clear();
		soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 100);
	}

	/**
	 * Replaces and releases any previous player. Playback begins only with startMusic, and only
	 * when musicEnabled is set.
	 */
	public void playMusic(int id) {
		if (musicPlayer != null) {
			releaseMusicPlayer();
			musicPlayer.release();
		}
		musicPlayer = MediaPlayer.create(context, id);
	}

	/**
	 * Play a given sound
	 * 
	 * @param sound
	 *            resource id of a loaded sound
	 * @param loop
	 *            loop mode passed to the sound pool
	 */

	public void playSound(int sound, int loop) {
		if (soundEnabled && soundPool != null) {
			AudioManager mgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Sounds never passed to loadSound are skipped silently.
			if (soundIds.get(sound) != null) {
				streamIds.put(sound, soundPool.play(soundIds.get(sound), streamVolume,
						streamVolume, 1, loop, 1.0f));
			}
		}
	}

	/**
	 * Turn Sound on or off depending on Boolean State
	 * 
	 * @param turnSoundOn
	 *            State of Sound
	 */
	public void setSoundEnabled(boolean turnSoundOn) {
		this.soundEnabled = turnSoundOn;
		if (!turnSoundOn) {
			for (Integer streamId : streamIds.values()) {
				soundPool.stop(streamId);
			}
		}
	}

	public int loadSound(int soundMapID) {
		// Each resource is loaded into the pool only once.
		if (soundIds.containsKey(soundMapID)) {
			return soundIds.get(soundMapID);
		} else {
			int soundId = soundPool.load(context, soundMapID, 1);
			soundIds.put(soundMapID, soundId);
			return soundId;
		}
	}

	/**
	 * Start jukebox playback
	 */
	public void startMusic() {
		if (musicEnabled && musicPlayer != null) {
			// A failure to set looping is logged, and playback still starts.
			try {
				musicPlayer.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			musicPlayer.start();
		}
	}

	public void setMusicEnabled(boolean on) {
		musicEnabled = on;
		if (!on && musicPlayer != null) {
			musicPlayer.stop();
		}
	}

	/**
	 * Stop background music playback
	 */
	public void stopMusic() {
		releaseMusicPlayer();
	}

	/**
	 * Stop Sound Playback
	 */
	public void stopAllSounds() {
		stopMusic();
		for (Integer streamId : streamIds.values()) {
			soundPool.stop(streamId);
		}
	}

	/**
	 * Stops the music if it is playing and resets the music player.
	 */
	public void releaseMusicPlayer() {
		if (musicPlayer != null) {
			try {
				if (musicPlayer.isPlaying()) {
					musicPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// reset runs even if stop throws and returns the player to idle. Call playMusic
				// again before startMusic.
				musicPlayer.reset();
			}
		}
	}
}
