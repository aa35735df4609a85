/*
 * Opens Settings (page 5) from main menu entry 3 and drives the sound player held in
 * GameMenu.soundPlayer with the keys. After each step it reads the player's volume and enabled
 * fields. A settingsSelection of 0 is the volume row and 1 is the mute row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sound settings: left/right step the volume by 10 within 0..100 (0 mutes), up/down pick volume or mute, fire toggles mute; BACK */
public class SoundSettingsTest {
	private Object sound;

	@Test
	public void volumeAndMute() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// The selection starts at 0 on reaching the main menu, so three DOWNs land on index 3.
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue("Settings", Phone.onPage(5));
		sound = Phone.get("GameMenu", "soundPlayer");
		// The volume starts at 100 here, so RIGHT hits the upper limit and only turns sound on.
		Phone.press(Phone.RIGHT);
		assertSound("right at 100 stays 100 and unmutes", 100, true);
		Phone.press(Phone.LEFT);
		assertSound("left steps down by 10", 90, true);
		// The volume is set straight to 10 so that one LEFT step reaches 0, which must also mute.
		Phone.field(sound.getClass(), "volume").set(sound, 10);
		Phone.press(Phone.LEFT);
		assertSound("down to 0 mutes", 0, false);
		Phone.press(Phone.LEFT);
		assertSound("stays at 0", 0, false);
		// From 0, RIGHT gives 10 and turns sound back on.
		Phone.press(Phone.RIGHT);
		assertSound("right steps up by 10 and unmutes", 10, true);
		Phone.press(Phone.DOWN);
		assertEquals("down moves to mute", (byte) 1, Phone.get("GameCanvas", "settingsSelection"));
		// On the mute row LEFT leaves the volume at 10, and fire toggles enabled off and then on
		// again.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertSound("fire mutes; left leaves the volume", 10, false);
		Phone.press(Phone.FIRE);
		assertSound("fire unmutes", 10, true);
		Phone.press(Phone.UP);
		assertEquals("up moves to volume", (byte) 0, Phone.get("GameCanvas", "settingsSelection"));
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("BACK", Phone.onPage(2));
	}

	private void assertSound(String message, int volume, boolean enabled) throws Exception {
		assertEquals(message, volume, Phone.field(sound.getClass(), "volume").get(sound));
		assertEquals(message, enabled, Phone.field(sound.getClass(), "enabled").get(sound));
	}
}
