/*
 * Plays numbered sounds from soundFiles through a cache of four realized Players. playSoundAt
 * finds the player already holding the sound or loads the sound into the least recently used slot,
 * then starts it and records it as currentPlayer. playerUpdate restarts looping sounds at end of
 * media, and pauseOrResume stops the current player and restarts it on resume. playerSound maps
 * each slot to its sound index, with -1 meaning none.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	int playCount;
	int loadCount;
	boolean lowVolume = false;
	boolean soundOn = true;

	static String[] soundFiles = {"/fwd.mid", "/back.mid", "/fanfare.mid",
		"/build.wav",
		"/title.mid", "/win.mid", "/lose.mid", "/setback.mid"};
	/**
	 * Indexed like soundFiles: only /build.wav and /title.mid loop.
	 */
	static boolean[] loopFlags = {false, false, false, true, true, false, false, false};

	private Player[] players = new Player[4];
	private long[] lastUsed = new long[4];
	private int[] playerSound = new int[4];
	private int[] useCount = new int[4];
	private int currentPlayer, pendingPlayer = -1;

	final void pauseOrResume(boolean bWantToPause) {
		if (bWantToPause) {
			if (currentPlayer >= 0) {
				pendingPlayer = currentPlayer;
				stopAllSounds();
				return;
			}
		} else {
			if (pendingPlayer >= 0) {
				try {
					players[pendingPlayer].start();
				} catch(Exception exception) {}
				currentPlayer = pendingPlayer;
			}
		}
		// Pausing with nothing playing also reaches this line, so a later resume starts nothing.
		pendingPlayer = -1;
	}

	public final void playerUpdate(Player p, String event, Object eventData) {
		try {
			if ("endOfMedia" == event) {
				int i = 0;
				while (players[i] != p) i++;
				if (loopFlags[playerSound[i]]) {
					p.setMediaTime(0L);
					p.start();
				} else {
					p.stop();
					currentPlayer = -1;
				}
			}
		} catch (Exception mediaexception) {}
	}

	public final void stopAndReset() {
		for(int i = 0; i < 4; i++) playerSound[i] = -1;
		currentPlayer = -1;
		// Forgets the sound held by every slot, then preloads sound 4 into the least recently used
		// slot.
		loadSound(4);
	}

	private int loadSound(int paramInt)
	{
		loadCount++;
		int i = -1;
		try
		{
			// Slots that have never been played keep lastUsed 0 and are taken first; a slot's time
			// is set only when it is played.
			long l = Long.MAX_VALUE;
			// reuse the least recently used player
			for(int j = 0; j < players.length; j++)
				if (lastUsed[j] < l) {
					l = lastUsed[j];
					i = j;
				}
			if(players[i] != null) {
				players[i].removePlayerListener(this);
				players[i].stop();
				players[i].close();
			}
			InputStream sound = "a".getClass().getResourceAsStream(soundFiles[paramInt]);
			if(soundFiles[paramInt].endsWith(".wav")) players[i] = Manager.createPlayer(sound,  "audio/x-wav");
			else if(soundFiles[paramInt].endsWith(".mid")) players[i] = Manager.createPlayer(sound, "audio/midi"); 
			playerSound[i] = paramInt;
			useCount[i] = 0;
			players[i].realize();
			players[i].prefetch();
		}
		catch (Exception exception )
		{
			System.out.println("loadSound: " + exception);
		}
		return i;
	}

	final void playSound2 (int paramInt )
	{	playSoundAt(paramInt, 1); }

	final void playSoundAt (int paramInt1, int playerIndex)
	{
		playCount++;
		if((soundOn) && (paramInt1 >= 0)) {
			try
			{
				int i = -1;
				for(int j = 0; j < playerSound.length; j++) {
					if(playerSound[j] == paramInt1) {
						i = j;
						// The 11th play of a cached sound reloads it, possibly into a different
						// slot.
						if(++useCount[j] > 10) {
							playerSound[j] = -1;
							i = loadSound(paramInt1);
						}
						break;
					}
				}

				// try to load the sound if not loaded already
				if (i == -1) {
					i = loadSound(paramInt1);
				} else
					if (i == currentPlayer) return;

				if(i > -1) {
					// Starting a looping sound stops the current one first; one-shot sounds start
					// without stopping it.
					if (loopFlags[paramInt1]) stopAllSounds();

					lastUsed[i] = System.currentTimeMillis();

					players[i].addPlayerListener(this);
					players[i].start();
					if (lowVolume)  {
						VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
						// VolumeControl levels run from 0 to 100.
						vc.setLevel(65);
					}

					currentPlayer = i;
				}
				return;
			}
			catch (Exception exception)
			{
				// On failure, the slot holding this sound is closed and marked free. Its lastUsed
				// is set to 0, so loadSound picks it first next time.
				stopAllSounds();
				for(int i = 0; i < playerSound.length; i++) {
					if(playerSound[i] == paramInt1) {
						playerSound[i] = -1;
						lastUsed[i] = 0L;
						try {
							players[i].close();
						} catch (Exception e) {}
						players[i] = null;
						break;
					}
				}
				return;
			}
		}
	}

	final void stopSound(int paramInt) {
		if(currentPlayer < 0) return;
		try {
			// The player is stopped only if it is playing this sound, but currentPlayer is cleared
			// either way.
			if(paramInt == playerSound[currentPlayer]) players[currentPlayer].stop();
		} catch(Exception exception) {
			System.out.println("stopSound: " + exception);
		}
		currentPlayer = -1;
	}

	final void stopAllSounds() {
		try {
			if(currentPlayer < 0) return;
			players[currentPlayer].stop();
		} catch(Exception exception) {
			System.out.println("stopAllSounds: " + exception);
		}
		currentPlayer = -1;
	}
}
