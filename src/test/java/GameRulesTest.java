import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen rules: a barrier ahead in each direction, the own-train collision, the level-end sum (one frame each) */
public class GameRulesTest {
	/**
	 * Frozen for the whole class: only the update calls in frame() advance the game.
	 */
	@BeforeClass
	public static void play() throws Exception {
		Phone.play();
		Phone.freeze(true);
	}

	/** Runs one frame of play from the train given (head first) heading the given way; the lives left */
	private static int frame(int heading, int... train) throws Exception {
		// Clears the flags a previous crash or level end left, so each frame starts in play.
		Phone.set("GameScreen", "crashing", false);
		Phone.setGame("levelEnding", false);
		Phone.setGame("levelComplete", false);
		Phone.train(train);
		// mode is static on Sprite, so it is the heading of the whole train.
		Phone.set("Sprite", "mode", (byte) heading);
		Phone.call(Phone.get("GameCanvas", "gameScreen"), "update");
		return Phone.n(Phone.game("lives"));
	}

	@Test
	public void aBarrierAheadCrashesInEachDirection() throws Exception {
		// Each row is heading, head x, head y. The next cell (0 up, 1 right, 2 down, 3 left, 16
		// pixels) is a barrier.
		int[][] toTheWall = { { 0, 144, 288 }, { 2, 144, 256 }, { 1, 112, 272 }, { 3, 224, 272 } };
		for (int[] t : toTheWall) {
			Phone.setGame("lives", (byte) 3);
			assertEquals("heading " + t[0], 2, frame(t[0], t[1], t[2]));
		}
	}

	@Test
	public void runningIntoTheOwnTrainCrashesButNotIntoTheTailMovingOn() throws Exception {
		Phone.setGame("lives", (byte) 3);
		// Heading 0 takes the head to 96,176, which the tail leaves in the same frame. With 80,176
		// added, that cell stays taken.
		assertEquals("tail moves away", 3, frame(0, 96, 192, 112, 192, 112, 176, 96, 176));
		assertEquals("one trailer more", 2, frame(0, 96, 192, 112, 192, 112, 176, 96, 176, 80, 176));
	}

	@Test
	public void levelEndAddsScoreAndLivesTimes100ToTheTotal() throws Exception {
		Phone.set("GameScreen", "level", 1);
		Phone.set("GameScreen", "score", 90);
		Phone.setGame("totalScore", 50);
		Phone.setGame("lives", (byte) 2);
		Phone.setGame("targetX", 96);
		Phone.setGame("targetY", 176);
		frame(0, 96, 192, 96, 208);
		// The head collects the target at 96,176, so the score goes from 90 to 100; 50 + 100 +
		// 2*100 = 350.
		assertEquals(50 + 100 + 2 * 100, Phone.n(Phone.game("totalScore")));
		assertEquals(2, Phone.n(Phone.get("GameScreen", "level")));
	}
}
