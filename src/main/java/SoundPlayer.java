/*
 * Loads each sound resource into a realized and prefetched MMAPI Player and sets its volume,
 * keeping the players in an array. Replacement and playback act only on the player at position 0,
 * and starting it first stops every player. Every failure is caught and printed, never thrown, so
 * a missing or bad sound leaves a null or stale slot instead of an error for the caller.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundPlayer.java
 * <p>
 * The sound player
 */
public final class SoundPlayer {
	/**
	 * enabled is checked only when starting a sound; clearing it does not stop one already
	 * playing.
	 */
	public boolean enabled = true;
	/**
	 * Passed to VolumeControl.setLevel, whose range is 0 to 100; changing it takes effect only on
	 * the next setAllVolumes or setSound.
	 */
	public int volume = 100;
	private Player[] players;

	public SoundPlayer(String[] filepaths, String[] fileTypes) {
		initPlayers(filepaths, fileTypes);
	}

	private void initPlayers(String[] filepaths, String[] fileTypes) {
		// One slot per path; a path that fails to load leaves its slot null, and fileTypes must be
		// at least as long as filepaths.
		players = new Player[filepaths.length];
		for (int index = 0; index < filepaths.length; index++) {
			try {
				// The resource is looked up through Object's class, so a path not starting with
				// "/" would resolve relative to Object's package.
				InputStream resourceAsStream = new Object().getClass().getResourceAsStream(filepaths[index]);
				players[index] = Manager.createPlayer(resourceAsStream, fileTypes[index]);
				// Realizing and prefetching here acquires the resources up front so that a later
				// start has less work to do.
				players[index].realize();
				players[index].prefetch();
			} catch (Exception e) {
				System.out.println("Exception:SoundPlayer:SoundPlayer(String[],String[]) : 'index' : " + index + " : " + e);
			}
		}
		setAllVolumes();
	}

	/**
	 * Whatever index is passed, the player in slot 0 is the one replaced.
	 */
	public final void setSound(int index, String filepath, String fileType) {
		try {
			InputStream resourceAsStream = new Object().getClass().getResourceAsStream(filepath);
			try {
				// The old player is stopped, deallocated and closed before its slot is reused, and
				// a failure there is only printed, so creating the new player is still tried.
				if (0 < players.length) {
					if (players[0] != null) {
						players[0].stop();
						players[0].deallocate();
						players[0].close();
						players[0] = null;
					}
				} else {
					System.out.println("Exception:SoundPlayer:removeSound(int) : 'index' : 0 : Sound Not Found");
				}
			} catch (Exception e) {
				System.out.println("Exception:SoundPlayer:removeSound(int) : 'index' : 0 : " + e);
			}
			// With an empty array this assignment throws, and the outer catch prints it.
			players[0] = Manager.createPlayer(resourceAsStream, fileType);
			players[0].realize();
			players[0].prefetch();
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:setSound(int,String,String) : 'index' : 0 : " + e);
		}
		try {
			if (0 < players.length) {
				// The new player gets the current volume; if slot 0 is null here the cast call
				// throws and is printed.
				VolumeControl volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
				volumeControl.setLevel(volume);
				return;
			}
			System.out.println("Exception:SoundPlayer:setVolume(int,int) : 'index' : 0 : Sound Not Found");
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:setVolume(int,int) : " + e);
		}
	}

	public final void playSound() {
		try {
			if (0 < players.length) {
				// A player already started is left alone, so repeated calls do not restart it;
				// otherwise every player is stopped first.
				if (players[0].getState() != Player.STARTED && enabled) {
					stopSounds();
					players[0].start();
				}
			} else {
				System.out.println("Exception:SoundPlayer:playSound(int) : 'index' : 0 : Sound Not Found");
			}
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:playSound(int) : 'index' : 0 : " + e);
		}
	}

	public final void playSoundLooped(int loopCount) {
		try {
			if (0 < players.length) {
				if (players[0].getState() != Player.STARTED && enabled) {
					// Per Player.setLoopCount, -1 loops without end and 0 is rejected with an
					// exception, which the catch below prints.
					players[0].setLoopCount(loopCount);
					stopSounds();
					players[0].start();
				}
			} else {
				System.out.println("Exception:SoundPlayer:playSound(int,int) : 'index' : 0 : Sound Not Found");
			}
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:playSound(int,int) : 'index' : 0 : " + e);
		}
	}

	public final void setAllVolumes() {
		try {
			// The catch sits outside the loop, so one player failing leaves the remaining players
			// at their old volume.
			for (int index = 0; index < players.length; index++) {
				if (players[index] != null) {
					VolumeControl volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
					volumeControl.setLevel(volume);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:setAllVolumes(int) : " + e);
		}
	}

	public final void stopSounds() {
		try {
			// As with volumes, one failing stop ends the loop and leaves later players running.
			for (int index = 0; index < players.length; index++) {
				if (players[index] != null) {
					players[index].stop();
				}
			}
		} catch (Exception e) {
			System.out.println("Exception:SoundPlayer:stopSounds() : " + e);
		}
	}
}
