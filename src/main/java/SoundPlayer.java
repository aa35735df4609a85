import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundPlayer.java
 * <p>
 * The sound player
 */
public final class SoundPlayer {
	public boolean enabled = true;
	public int volume = 100;
	private Player[] players;

	public SoundPlayer(String[] filepaths, String[] fileTypes) {
		initPlayers(filepaths, fileTypes);
	}

	private void initPlayers(String[] filepaths, String[] fileTypes) {
		players = new Player[filepaths.length];
		for (int index = 0; index < filepaths.length; index++) {
			try {
				InputStream resourceAsStream = new Object().getClass().getResourceAsStream(filepaths[index]);
				players[index] = Manager.createPlayer(resourceAsStream, fileTypes[index]);
				players[index].realize();
				players[index].prefetch();
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Exception:SoundPlayer:SoundPlayer(String[],String[]) : 'index' : ").append(index).append(" : ").append(e)
						.toString());
			}
		}
		setAllVolumes2();
	}

	public final void setSound2(int index, String filepath, String fileType) {
		try {
			InputStream resourceAsStream = new Object().getClass().getResourceAsStream(filepath);
			SoundPlayer soundPlayer = this;
			try {
				if (0 < soundPlayer.players.length) {
					if (soundPlayer.players[0] != null) {
						soundPlayer.players[0].stop();
						soundPlayer.players[0].deallocate();
						soundPlayer.players[0].close();
						soundPlayer.players[0] = null;
					}
				} else {
					System.out.println(new StringBuffer().append("Exception:SoundPlayer:removeSound(int) : 'index' : ").append(0).append(" : ").append(
							"Sound Not Found").toString());
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Exception:SoundPlayer:removeSound(int) : 'index' : ").append(0).append(" : ").append(e).toString());
			}
			players[0] = Manager.createPlayer(resourceAsStream, fileType);
			players[0].realize();
			players[0].prefetch();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:setSound(int,String,String) : 'index' : ").append(0).append(" : ").append(e)
					.toString());
		}
		int volume = this.volume;
		SoundPlayer soundPlayer1 = this;
		try {
			if (0 < soundPlayer1.players.length) {
				VolumeControl volumeControl = (VolumeControl) ((Controllable) soundPlayer1.players[0]).getControl("VolumeControl");
				volumeControl.setLevel(volume);
				return;
			}
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:setVolume(int,int) : 'index' : ").append(0).append(" : ").append("Sound Not Found").toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:setVolume(int,int) : ").append(e).toString());
		}
	}

	public final void playSound2() {
		try {
			if (0 < players.length) {
				if (players[0].getState() != 400 && enabled) {
					stopSounds2();
					players[0].start();
				}
			} else {
				System.out.println(new StringBuffer().append("Exception:SoundPlayer:playSound(int) : 'index' : ").append(0).append(" : ").append("Sound Not Found").toString());
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:playSound(int) : 'index' : ").append(0).append(" : ").append(e).toString());
		}
	}

	public final void playSoundLooped(int i) {
		try {
			if (0 < players.length) {
				if (players[0].getState() != 400 && enabled) {
					players[0].setLoopCount(i);
					stopSounds2();
					players[0].start();
				}
			} else {
				System.out.println(new StringBuffer().append("Exception:SoundPlayer:playSound(int,int) : 'index' : ").append(0).append(" : ").append(
						"Sound Not Found").toString());
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:playSound(int,int) : 'index' : ").append(0).append(" : ").append(e).toString());
		}
	}

	public final void setAllVolumes2() {
		try {
			for (int index = 0; index < players.length; index++) {
				if (players[index] != null) {
					VolumeControl volumeControl = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
					volumeControl.setLevel(volume);
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:setAllVolumes(int) : ").append(e).toString());
		}
	}

	public final void stopSounds2() {
		try {
			for (int index = 0; index < players.length; index++) {
				if (players[index] != null) {
					players[index].stop();
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Exception:SoundPlayer:stopSounds() : ").append(e).toString());
		}
	}
}
