/*
 * Runs the game's own screens, selected by the static screen number: loading, level select, level
 * intro, play, pause menu, crash-out, game-over and scoreboard. Each tick, update() advances the
 * current screen from the GameCanvas.keysPressed bit mask, and render(Graphics) draws it. Both
 * switch on screen, and setScreen() is the one place that changes it, rebuilding any wrapped text
 * the next screen shows. During play, trainSegments holds the head Sprite at index 0 followed by
 * its trailers. Reaching the target cell scores points and grows the train, while hitting a
 * trailer or a nonnegative map cell costs a life. loadLevel() sets a level's start layout, speed
 * value and targets, and loadMap() fills the 18 by 15 barrier grid; much of the state is static
 * and shared with GameCanvas, GameMenu and Sprite.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mixes static state, which stays alive across instances and is package-visible to other classes
 * (level, screen, score, crashing, lastTurn, the head and trailer images), with per-instance state
 * for the current run. Nothing here works until screen 0 has loaded the images, because play and
 * most screens draw them without null checks.
 */
final class GameScreen {
    /**
     * Current level, 1 to 15. During play it is incremented as soon as the level's score threshold
     * is met, so the scoreboard on screen 20 already sees the next level and prints level - 1.
     * setScreen(9) wraps values above 15 back to 1.
     */
    protected static int level = 1;
    /**
     * Screen number that both update() and render() switch on: 0 loading, 1 level select, 2 level
     * intro, 3 play, 4 pause menu, 6 game over, 7 and 8 end-of-run summaries, 9 top scores, 20
     * level scoreboard, 21 play drawn with a resume banner. Change it only through setScreen() so
     * any text the screen needs is rebuilt.
     */
    protected static int screen;
    /**
     * Frame counter on the loading screen. Values 0 to 15 each load one image group, 25 finishes
     * the first load, and on later entries the screen waits until it reaches 26. It also sets the
     * width of the loading bar.
     */
    private static int loadStep;
    /**
     * Selected pause-menu row, 0 to 2, indexing menuLabels; it wraps at both ends.
     */
    private static int menuIndex;
    /**
     * Points of the current level only. It is zeroed when a level starts from its intro screen and
     * is added, together with the lives bonus, to totalScore when the level is completed.
     */
    protected static int score;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Set when a new game is chosen from the pause menu or after game over. The loading screen
     * then reloads the level and opens level select instead of the intro. While it is set,
     * pause-menu input is ignored.
     */
    protected static boolean levelPending;
    /**
     * Labels for the three pause-menu rows, in the order that menuIndex and the confirm switch in
     * update() use.
     */
    private static String[] menuLabels;
    private Image lockImage;
    /**
     * Sprites of the train in order from the front. Index 0 is the head, which Sprite.mode steers,
     * and each later entry copies the one before it on every follow step. loadLevel always
     * rebuilds it as three segments stacked vertically 16 px apart.
     */
    private Vector trainSegments = new Vector();
    /**
     * The static images from here through boggiDwnLeftFrame1Image are loaded by loadStep groups 0
     * to 3 and 7 to 9 and are package-visible. Of them, this class draws only boggiRightImage and
     * boggiFrame2Image itself (the lives icon and the waiting trailer).
     */
    static Image headUpImage;
    static Image headDownImage;
    static Image headRightImage;
    static Image headLeftImage;
    static Image boggiImage;
    static Image boggiRightImage;
    static Image headRgtAltImage;
    static Image headDwnLeftImage;
    static Image headLeftAltImage;
    static Image headDwnRightImage;
    static Image boggiRightTurnImage;
    static Image boggiLeftImage;
    static Image boggiDwnRightImage;
    static Image boggiDwnLeftImage;
    static Image boggiFrame1Image;
    static Image boggiFrame2Image;
    static Image boggiRightFrame1Image;
    static Image boggiLeftFrame1Image;
    static Image boggiDwnRightFrame1Image;
    static Image boggiDwnLeftFrame1Image;
    /**
     * Loaded by loadLevel only while null, so the level-select and intro confirms set it to null
     * first to get the new level's picture. A crash restart calls loadLevel with the field still
     * set, so the picture is not reloaded.
     */
    private Image backgroundImage;
    private Image panelImage;
    private Image scoreTextImage;
    private Image shadowImage;
    /**
     * Follow steps since the last turn. Every turn check requires at least 1, and a turn resets it
     * to 0, so one update accepts at most one turn and the train must advance once between turns.
     * It also gates the puff start and the copy of Sprite.mode into the head's variant.
     */
    private long idleTicks;
    /**
     * Sprite.mode as it was just before the latest turn; setCrashPosition reads it to place the
     * blast when the head shows a corner frame 4 to 7.
     */
    static byte lastTurn;
    /**
     * Updates left before the train may move. It is set to 12 at level start, on resume, on
     * main-menu exit and after a crash restart, and is counted down once per play update.
     * Movement, turns, pickups and collisions all wait for it to reach 0.
     */
    private byte inputDelay = 12;
    private Image levelScreenImage;
    /**
     * Wrapped text lines drawn on the loading, intro and end screens. setScreen() replaces the
     * Vector each time it sets new text.
     */
    private Vector messageLines;
    /**
     * The two 16-entry patterns decide which dots of the puff trail drawPuff draws. An entry of 0
     * draws one shadowImage dot and 1 leaves a gap. A feeds the row offset 10 px across the track,
     * and puffPatternB feeds the row offset 4 px.
     */
    private byte[] puffPatternA = new byte[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1};
    private byte[] puffPatternB = new byte[]{0, 1, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1};
    /**
     * Lowest pattern index still drawn. drawPuff raises it by 4 per render once puffTick reaches
     * 4, so the trail shrinks through 0, 4, 8 and 12 and ends when it equals the pattern length of
     * 16.
     */
    private byte puffStep;
    /**
     * Pixel origin of the puff trail, copied from the second-to-last segment when the puff starts
     * and offset to that segment's leading edge.
     */
    private int puffX;
    private int puffY;
    /**
     * Render frames since the puff started, capped at 4; puffStep only begins advancing once it
     * reaches 4.
     */
    private byte puffTick;
    /**
     * Play updates since the last puff ended. A new puff may start once it reaches 20, and
     * drawPuff sets it back to 0 when a trail finishes.
     */
    private byte straightCount;
    private boolean puffActive;
    /**
     * Sign, +1 or -1, applied to each 2 px dot step so the trail runs backwards along the
     * segment's travel axis.
     */
    private byte puffDir;
    /**
     * Shared variant of the last two segments when the puff began. Values 0 and 2 lay the trail
     * vertically, and 1 and 3 lay it horizontally.
     */
    private byte puffType;
    /**
     * Pixel position of the waiting trailer. loadLevel sets it per level and spawnTarget() sets it
     * after each pickup or expired bonus. A pickup needs the head at exactly these coordinates.
     */
    private int targetX;
    private int targetY;
    /**
     * Plain pickups since the red bonus was last armed. When it equals redTarget, the red bonus is
     * armed and the count restarts at 0; a golden pickup also clears it.
     */
    private byte redCount;
    /**
     * Updates elapsed while the red bonus is armed, compared against redTimeout.
     */
    private byte redTimer;
    /**
     * While true, the waiting trailer is drawn red and is worth 30 points instead of 10.
     */
    private boolean redBonusReady;
    /**
     * Pickups needed to arm the red bonus. loadLevel resets it to 6 on each call, and levels 13
     * and 14 lower it to 5.
     */
    private byte redTarget = 6;
    /**
     * Updates the red bonus stays armed; loadLevel sets 25, or 35 on level 14.
     */
    private byte redTimeout = 25;
    private Image redBogieImage;
    private Image goldenBogieImage;
    private Image redBogieFrame1Image;
    private Image goldenBogieFrame1Image;
    /**
     * On level 3 and above, counts plain and red pickups toward the golden bonus, which arms when
     * this equals goldenTarget.
     */
    private byte goldenCount;
    private byte goldenTimer;
    private boolean goldenBonusReady;
    /**
     * Pickups needed to arm the golden bonus. loadLevel overwrites the initial 17 with 13, or 11
     * on levels 13 and 14.
     */
    private byte goldenTarget = 17;
    /**
     * Updates the golden bonus stays armed; loadLevel sets 30, or 45 on level 14.
     */
    private byte goldenTimeout = 20;
    /**
     * Grid size, set by loadMap to 18 rows by 15 columns of 16 px cells. That covers the 240 by
     * 288 px play area below the 32 px top panel.
     */
    private byte mapRows;
    private byte mapCols;
    /**
     * Tile index per cell, row-major. A negative entry is open road; an entry of 0 or more is both
     * drawn by drawMap and treated as a barrier by the collision check and by spawnTarget().
     */
    private int[][] map;
    private Image mapTileImage;
    /**
     * Pixel origin of the crash animation, chosen by setCrashPosition from the head's frame and
     * position at impact.
     */
    private int crashX;
    private int crashY;
    /**
     * Crash animation step, 0 to 5, advanced once per play update while crashing and read by
     * render() to pick the blast or crash picture.
     */
    private byte crashFrame;
    /**
     * True from impact until the crash animation finishes. While set, movement, turns, pickups,
     * puffs and bonus timers are all frozen.
     */
    static boolean crashing;
    private Image blastImage;
    private Image crashImage;
    /**
     * Lives left in the current level. The intro confirm resets it to 3, or 1 on level 15, and
     * each crash removes one. Lives left at completion add 100 points each to totalScore.
     */
    private byte lives = 3;
    /**
     * Chooses which of the two game-over pictures screen 6 draws.
     */
    private boolean gameOverSuccess;
    /**
     * Set when the score threshold is reached. It stops new trailers from being appended and turns
     * off collision checks until the next level starts from its intro.
     */
    private boolean levelComplete;
    /**
     * Sum over completed levels of score + lives * 100; end screens add it to score before the
     * high-score check.
     */
    private int totalScore;
    /**
     * Score shown as the level's goal on the intro and the panel for levels 1 to 14. The
     * completion checks in update() use the same numbers.
     */
    private int target;
    /**
     * Render counter whose parity alternates the two pictures of the red or golden trailer.
     */
    private byte flashFrame;
    /**
     * Column of exhaustImage drawn for the pickup effect, 0 to 4. exhaustLeft chooses whether the
     * last step uses column 4 (red pickup) or column 5 (golden pickup).
     */
    private byte exhaustFrame;
    private boolean exhaustLeft;
    private boolean exhaustActive;
    private Image exhaustImage;
    private int exhaustX;
    private int exhaustY;
    private Image arrow1Image;
    private Image arrow2Image;
    /**
     * Horizontal offset, 0 to 3 px, of the second arrow on level select; it cycles once per render
     * to make the arrow twitch.
     */
    private byte arrowFrame;
    /**
     * Updates since levelEnding was set; once it passes 7, the next level's map loads and the
     * scoreboard opens.
     */
    private byte levelEndTimer;
    /**
     * True between reaching the score threshold and leaving for the scoreboard. It freezes the
     * train and hides the logo and waiting trailer.
     */
    private boolean levelEnding;
    /**
     * Where logoImage is drawn on odd levels. Only some levels in loadLevel move it; the others
     * keep whatever the previous level left.
     */
    private int logoX;
    private int logoY;
    private Image logoImage;
    /**
     * When true, render() draws a black RESUME banner over the play view and returns early;
     * leaving screen 21 clears it.
     */
    static boolean pauseMenuOpen;
    private static Image gameOverSuccessImage;
    private static Image gameOverUnsuccessImage;
    /**
     * Main-menu choice from the pause menu is in progress. It blocks menu input until render's
     * slide animation hands control to the menu canvas and clears it.
     */
    public static boolean toMainMenu;
    /**
     * Resume choice is in progress; render's slide animation returns to play and clears it.
     */
    private static boolean resumeRequested;
    /**
     * New-game choice is in progress; render's slide animation sends the game to the loading
     * screen and clears it.
     */
    private static boolean newGameRequested;
    /**
     * Once a pause-menu choice is made, render() advances menuFlash every frame and draws smoke
     * next to the selected row.
     */
    private static boolean menuFlashing;
    /**
     * Base x of the smoke images on the pause menu; later smoke frames draw 54 and 104 px further
     * left.
     */
    private static int menuLabelX;
    /**
     * Render frames into the smoke sequence. Smoke shows on frame pairs 2 to 13, then at two
     * positions further left on pairs 17 to 28. Each transition resets it to 0.
     */
    private static int menuFlash;

    static {
        // Pause-menu labels and smoke state are set once per class load, not per instance, because
        // the fields are static.
        menuLabels = new String[]{"RESUME", "NEW GAME", "MAIN MENU"};
        menuLabelX = 170;
        menuFlash = 0;
    }

    /**
     * Starts on the loading screen with level 1's speed value, trailer position, logo position and
     * target. messageLines must be created before setScreen(0), which clears and replaces it.
     */
    public GameScreen(GameCanvas canvas) {
        GameCanvas.frameDelay = 190;
        this.targetX = 32;
        this.targetY = 224;
        this.logoX = 95;
        this.logoY = 100;
        this.messageLines = new Vector();
        setScreen(0);
        this.target = 100;
    }

    /**
     * Clears the loading counter, pause-menu selection and level score. The loadStep++ at the end
     * of the loading branch runs right after, so loadStep is 1 when the call returns to update().
     */
    private static void resetVariables() {
        System.out.println(" initialize all variables");
        loadStep = 0;
        menuIndex = 0;
        score = 0;
    }

    /**
     * Puts a level back to its starting layout; it is used at level start, after every crash and
     * for a pending new game. Per level it sets GameCanvas.frameDelay (190 for levels 1 to 5, 170
     * for 6 to 10, 150 for 11 to 15), the background if none is held, the first trailer cell, a
     * fresh three-segment train and the score target. It then clears puff, bonus, crash, exhaust
     * and level-end state. Score, lives and the barrier map are left alone, and level 15 keeps the
     * previous target value.
     */
    private void loadLevel(int level) {
        // Defaults come first so that only levels 13 and 14, which override them below, play with
        // different bonus thresholds or timeouts.
        this.redTarget = 6;
        this.goldenTarget = 13;
        this.redTimeout = 25;
        this.goldenTimeout = 30;
        switch (level) {
            case 1:
                GameCanvas.frameDelay = 190;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg1.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error in BG 1" + error);
                }
                this.targetX = 32;
                this.targetY = 224;
                this.trainSegments.removeAllElements();
                // The two-argument Sprite goes first as the head. The two trailers sit 16 and 32
                // px below it with variant 0, the variant whose barrier check looks one row up.
                this.trainSegments.addElement(new Sprite(96, 192));
                this.trainSegments.addElement(new Sprite(96, 208, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(96, 224, (byte) 0, false));
                this.target = 100;
                break;
            case 2:
                GameCanvas.frameDelay = 190;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg2.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error in BG 2" + error);
                }
                System.out.println("reading map 2 ");
                this.targetX = 160;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(96, 208));
                this.trainSegments.addElement(new Sprite(96, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(96, 240, (byte) 0, false));
                this.target = 200;
                break;
            case 3:
                GameCanvas.frameDelay = 190;
                this.logoX = 95;
                this.logoY = 140;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg3.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error in BG 2" + error);
                }
                System.out.println("reading map 3 ");
                this.targetX = 192;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(32, 208));
                this.trainSegments.addElement(new Sprite(32, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(32, 240, (byte) 0, false));
                this.target = 250;
                break;
            case 4:
                System.out.println("reading map 4 ");
                GameCanvas.frameDelay = 190;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg4.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 4" + error);
                }
                this.targetX = 176;
                this.targetY = 144;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                this.target = 300;
                break;
            case 5:
                System.out.println("reading map 5 ");
                GameCanvas.frameDelay = 190;
                this.logoX = 64;
                this.logoY = 250;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg5.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 5 " + error);
                }
                this.targetX = 176;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(32, 208));
                this.trainSegments.addElement(new Sprite(32, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(32, 240, (byte) 0, false));
                this.target = 350;
                break;
            case 6:
                System.out.println("reading map 6 ");
                GameCanvas.frameDelay = 170;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg3.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 6" + error);
                }
                this.targetX = 176;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(32, 208));
                this.trainSegments.addElement(new Sprite(32, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(32, 240, (byte) 0, false));
                this.target = 400;
                break;
            case 7:
                System.out.println("reading map 7 ");
                GameCanvas.frameDelay = 170;
                this.logoX = 95;
                this.logoY = 100;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg4.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 7 " + error);
                }
                this.targetX = 176;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(96, 208));
                this.trainSegments.addElement(new Sprite(96, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(96, 240, (byte) 0, false));
                this.target = 450;
                break;
            case 8:
                System.out.println("reading map8 ");
                GameCanvas.frameDelay = 170;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg5.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 8 " + error);
                }
                this.targetX = 176;
                this.targetY = 160;
                this.trainSegments.removeAllElements();
                // Level 8 starts its column one cell lower than the others, at y 240 to 272.
                this.trainSegments.addElement(new Sprite(64, 240));
                this.trainSegments.addElement(new Sprite(64, 256, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(64, 272, (byte) 0, false));
                this.target = 500;
                break;
            case 9:
                System.out.println("reading map 9 ");
                GameCanvas.frameDelay = 170;
                this.logoX = 95;
                this.logoY = 64;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg3.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 9 " + error);
                }
                this.targetX = 176;
                this.targetY = 144;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                this.target = 550;
                break;
            case 10:
                System.out.println("reading map 10 ");
                GameCanvas.frameDelay = 170;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg4.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 10 " + error);
                }
                this.targetX = 176;
                this.targetY = 128;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                this.target = 600;
                break;
            case 11:
                this.logoX = 48;
                this.logoY = 240;
                GameCanvas.frameDelay = 150;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg5.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 11 " + error);
                }
                this.targetX = 32;
                this.targetY = 224;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(48, 208));
                this.trainSegments.addElement(new Sprite(48, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(48, 240, (byte) 0, false));
                this.target = 650;
                System.out.println(" 0000 ");
                break;
            case 12:
                System.out.println("reading map 12 ");
                GameCanvas.frameDelay = 150;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg1.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 12 " + error);
                }
                this.targetX = 176;
                this.targetY = 128;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(80, 208));
                this.trainSegments.addElement(new Sprite(80, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(80, 240, (byte) 0, false));
                this.target = 700;
                break;
            case 13:
                this.logoX = 160;
                this.logoY = 280;
                GameCanvas.frameDelay = 150;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg2.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 13 " + error);
                }
                this.targetX = 176;
                this.targetY = 112;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                this.target = 750;
                this.redTarget = 5;
                this.goldenTarget = 11;
                break;
            case 14:
                System.out.println("reading map 14 ");
                GameCanvas.frameDelay = 150;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg3.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 14 " + error);
                }
                this.targetX = 176;
                this.targetY = 128;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                this.target = 800;
                this.redTarget = 5;
                this.goldenTarget = 11;
                this.redTimeout = 35;
                this.goldenTimeout = 45;
                break;
            case 15:
                this.logoX = 95;
                this.logoY = 140;
                GameCanvas.frameDelay = 150;
                try {
                    if (this.backgroundImage == null) {
                        this.backgroundImage = Image.createImage("/bg4.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error 15 " + error);
                }
                this.targetX = 176;
                this.targetY = 128;
                this.trainSegments.removeAllElements();
                this.trainSegments.addElement(new Sprite(16, 208));
                this.trainSegments.addElement(new Sprite(16, 224, (byte) 0, false));
                this.trainSegments.addElement(new Sprite(16, 240, (byte) 0, false));
                // Level 15 sets no target, so this.target keeps its earlier value; render() and
                // the completion checks skip level 15 anyway.
                break;
            default:
                break;
        }
        // Shared reset for every level, so a crash restart also disarms bonuses, drops any puff or
        // pickup effect and clears the static crashing flag. Sprite.mode is not set here.
        lastTurn = 0;
        this.puffStep = 0;
        this.puffX = 0;
        this.puffY = 0;
        this.puffTick = 0;
        this.straightCount = 0;
        this.puffActive = false;
        this.puffDir = 0;
        this.puffType = 0;
        this.redCount = 0;
        this.redTimer = 0;
        this.redBonusReady = false;
        this.goldenCount = 0;
        this.goldenTimer = 0;
        this.goldenBonusReady = false;
        crashing = false;
        this.exhaustFrame = 0;
        this.exhaustLeft = false;
        this.exhaustActive = false;
        this.levelEndTimer = 0;
        this.levelEnding = false;
        this.crashX = 0;
        this.crashY = 0;
    }

    /**
     * One tick of the current screen. It reads GameCanvas.keysPressed as a bit mask, and 16416
     * serves as the confirm mask on every screen. Screen 3 holds the whole play step: turns,
     * following, puff, pickups, collisions, bonus timers, crash recovery and level end, in that
     * order.
     */
    public final void update() {
        switch (screen) {
            case 0:
                // On the first entry, gameStarted is false and one image group is loaded per
                // frame. On later entries the images are kept and the screen only waits out the
                // counter.
                if (!GameCanvas.gameStarted) {
                    // resources are loaded one group per frame
                    try {
                        // Steps 16 to 24 match no case and only pass time while the bar grows. A
                        // failing image is caught below, so its field stays null and loading
                        // carries on with the next step.
                        switch (loadStep) {
                            case 0:
                                headUpImage = Image.createImage("/head_up.png");
                                headDownImage = Image.createImage("/head_Down.png");
                                headRightImage = Image.createImage("/head_Right.png");
                                headLeftImage = Image.createImage("/head_Left.png");
                                break;
                            case 1:
                                boggiImage = Image.createImage("/boggi.png");
                                boggiRightImage = Image.createImage("/boggi_right.png");
                                break;
                            case 2:
                                headRgtAltImage = Image.createImage("/head-rgt.png");
                                headDwnLeftImage = Image.createImage("/head-dwn_lft.png");
                                headLeftAltImage = Image.createImage("/head-lft.png");
                                headDwnRightImage = Image.createImage("/head-dwn_rgt.png");
                                break;
                            case 3:
                                boggiRightTurnImage = Image.createImage("/boggi_right_turn.png");
                                boggiLeftImage = Image.createImage("/boggi_left.png");
                                boggiDwnRightImage = Image.createImage("/boggi_dwn-right.png");
                                boggiDwnLeftImage = Image.createImage("/boggi_dwn-left.png");
                                break;
                            case 4:
                                this.shadowImage = Image.createImage("/shadow.png");
                                this.mapTileImage = Image.createImage("/map_tile_1.png");
                                this.panelImage = Image.createImage("/pannel.png");
                                this.scoreTextImage = Image.createImage("/score-text.png");
                                break;
                            case 5:
                                this.redBogieImage = Image.createImage("/boggi-red.png");
                                this.goldenBogieImage = Image.createImage("/boggi-golden.png");
                                break;
                            case 6:
                                this.crashImage = Image.createImage("/crash.png");
                                this.blastImage = Image.createImage("/blast.png");
                                break;
                            case 7:
                                boggiFrame1Image = Image.createImage("/boggi_1.png");
                                boggiFrame2Image = Image.createImage("/boggi_2.png");
                                break;
                            case 8:
                                boggiRightFrame1Image = Image.createImage("/boggi_right_1.png");
                                boggiLeftFrame1Image = Image.createImage("/boggi_left_1.png");
                                break;
                            case 9:
                                boggiDwnRightFrame1Image = Image.createImage("/boggi_dwn-right_1.png");
                                boggiDwnLeftFrame1Image = Image.createImage("/boggi_dwn-left_1.png");
                                break;
                            case 10:
                                this.redBogieFrame1Image = Image.createImage("/boggi-red_1.png");
                                this.goldenBogieFrame1Image = Image.createImage("/boggi-golden_1.png");
                                break;
                            case 11:
                                this.levelScreenImage = Image.createImage("/level-screen.png");
                                break;
                            case 12:
                                this.exhaustImage = Image.createImage("/collect-points.png");
                                break;
                            case 13:
                                this.arrow1Image = Image.createImage("/arrow1.png");
                                this.arrow2Image = Image.createImage("/arrow2.png");
                                break;
                            case 14:
                                this.lockImage = Image.createImage("/gX.png");
                                break;
                            case 15:
                                this.logoImage = Image.createImage("/logo2.png");
                                break;
                            // Final step of the first load. If level is already above 1, the
                            // player goes to level select; otherwise level 1's layout and map load
                            // directly and its intro opens.
                            case 25:
                                resetVariables();
                                levelPending = false;
                                GameCanvas.gameStarted = true;
                                if (level > 1) {
                                    setScreen(1);
                                    break;
                                }
                                loadLevel(1);
                                loadMap("01.tsp");
                                setScreen(2);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("exception in  g_iloadingCounter " + loadStep + " error is " + e);
                    }
                } else if (loadStep >= 26) {
                    if (levelPending) {
                        loadLevel(level);
                        resetVariables();
                        setScreen(1);
                        levelPending = false;
                    } else {
                        setScreen(2);
                    }
                }
                // Runs on every loading frame, including the one that switched away, so the
                // counter ends one past the step that acted.
                loadStep++;
                return;
            case 1:
                // 1028 steps down and 2304 steps up, both wrapping within 1..GameMenu.startLevel,
                // so locked levels cannot be chosen. With startLevel 4 and level 4, pressing 2304
                // gives 5, which is above 4, so level becomes 1.
                if ((GameCanvas.keysPressed & 1028) != 0) {
                    if (--level < 1) {
                        level = GameMenu.startLevel;
                    }
                } else if ((GameCanvas.keysPressed & 2304) != 0 && ++level > GameMenu.startLevel) {
                    level = 1;
                }
                // Confirm nulls the background so that loadLevel, run from the intro confirm,
                // loads this level's picture. It loads the barrier grid now and sets the target
                // the intro shows.
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    this.backgroundImage = null;
                    switch (level) {
                        case 1:
                            loadMap("01.tsp");
                            this.target = 100;
                            break;
                        case 2:
                            loadMap("02.tsp");
                            this.target = 200;
                            break;
                        case 3:
                            loadMap("03.tsp");
                            this.target = 250;
                            break;
                        case 4:
                            loadMap("04.tsp");
                            this.target = 300;
                            break;
                        case 5:
                            loadMap("05.tsp");
                            this.target = 350;
                            break;
                        case 6:
                            loadMap("06.tsp");
                            this.target = 400;
                            break;
                        case 7:
                            loadMap("07.tsp");
                            this.target = 450;
                            break;
                        case 8:
                            loadMap("08.tsp");
                            this.target = 500;
                            break;
                        case 9:
                            loadMap("09.tsp");
                            this.target = 550;
                            break;
                        case 10:
                            loadMap("10.tsp");
                            this.target = 600;
                            break;
                        case 11:
                            loadMap("11.tsp");
                            this.target = 650;
                            break;
                        case 12:
                            loadMap("12.tsp");
                            this.target = 700;
                            break;
                        case 13:
                            loadMap("13.tsp");
                            this.target = 750;
                            break;
                        case 14:
                            loadMap("14.tsp");
                            this.target = 800;
                            break;
                        case 15:
                            loadMap("15.tsp");
                            break;
                        default:
                            break;
                    }
                    setScreen(2);
                    return;
                }
                break;
            case 2:
                // Starting a level: clears the score and levelComplete, rebuilds the start layout
                // and restores lives. The train is then frozen for 12 updates and menu sounds are
                // stopped.
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    this.levelComplete = false;
                    score = 0;
                    this.backgroundImage = null;
                    loadLevel(level);
                    switch (level) {
                        case 15:
                            this.lives = 1;
                            break;
                        default:
                            this.lives = 3;
                            break;
                    }
                    setScreen(3);
                    this.inputDelay = 12;
                    GameMenu.soundPlayer.stopSounds();
                    return;
                }
                break;
            case 3:
                // 65536 opens the pause menu. It sets frameDelay to GameCanvas.FRAME_TIME and
                // resets the GameMenu slide animation that render() moves on screen 4. There is no
                // return here, so the play step below still runs once on this update.
                if ((GameCanvas.keysPressed & 65536) != 0) {
                    GameCanvas.frameDelay = GameCanvas.FRAME_TIME;
                    GameMenu.resetInput();
                    GameMenu.playRequested = false;
                    GameMenu.animTick = 0;
                    GameMenu.textX = 120;
                    GameMenu.selectionAnimating = false;
                    GameMenu.trainX = 47;
                    resumeRequested = false;
                    menuFlashing = false;
                    setScreen(4);
                }
                // Levels 1 to 15 all share the play step, which is wrapped in one try; any
                // exception inside it is logged and ends the step for this update.
                switch (level) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        try {
                            if (this.inputDelay > 0) {
                                this.inputDelay--;
                            }
                            // The head's position is read once here, before it moves. The turn
                            // checks, the edge reset and the barrier lookup all use these pre-move
                            // values, while the pickup and self-collision checks read the head
                            // again after its move.
                            Sprite head = (Sprite) this.trainSegments.elementAt(0);
                            int headX = head.getX();
                            int headY = head.getY();
                            // Turn check for mask 8. All eight turn checks share the same guard:
                            // at least one follow step since the last turn, no crash, no freeze,
                            // no level end, and the head fully on screen (x 0 to 224, y 0 to 304).
                            // A successful turn zeroes idleTicks, so every later check on this
                            // update fails and the first matching mask wins. This mask moves 0 to
                            // 1, 1 to 0, 2 to 1 and 3 to 0.
                            if ((GameCanvas.keysPressed & 8) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                // state 1 marks a turn on this update, which skips the follow step
                                // below; frames 4 to 7 are corner pictures for the head.
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                switch (Sprite.mode) {
                                    case 0:
                                        head.frame = 4;
                                        Sprite.mode = 1;
                                        break;
                                    case 1:
                                        head.frame = 4;
                                        Sprite.mode = 0;
                                        break;
                                    case 2:
                                        head.frame = 7;
                                        Sprite.mode = 1;
                                        break;
                                    case 3:
                                        head.frame = 5;
                                        Sprite.mode = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Mask 128 moves 0 to 3, 1 to 2, 2 to 3 and 3 to 2. Like the other
                            // three mode-relative masks, it always switches between the vertical
                            // pair 0/2 and the horizontal pair 1/3, so it can never reverse the
                            // train.
                            if ((GameCanvas.keysPressed & 128) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                switch (Sprite.mode) {
                                    case 0:
                                        head.frame = 5;
                                        Sprite.mode = 3;
                                        break;
                                    case 1:
                                        head.frame = 7;
                                        Sprite.mode = 2;
                                        break;
                                    case 2:
                                        head.frame = 6;
                                        Sprite.mode = 3;
                                        break;
                                    case 3:
                                        head.frame = 6;
                                        Sprite.mode = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Mask 2 moves 0 to 3, 1 to 0, 2 to 3 and 3 to 0.
                            if ((GameCanvas.keysPressed & 2) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                switch (Sprite.mode) {
                                    case 0:
                                        head.frame = 5;
                                        Sprite.mode = 3;
                                        break;
                                    case 1:
                                        head.frame = 4;
                                        Sprite.mode = 0;
                                        break;
                                    case 2:
                                        head.frame = 6;
                                        Sprite.mode = 3;
                                        break;
                                    case 3:
                                        head.frame = 5;
                                        Sprite.mode = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Mask 512 moves 0 to 1, 1 to 2, 2 to 1 and 3 to 2.
                            if ((GameCanvas.keysPressed & 512) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                switch (Sprite.mode) {
                                    case 0:
                                        head.frame = 4;
                                        Sprite.mode = 1;
                                        break;
                                    case 1:
                                        head.frame = 4;
                                        Sprite.mode = 2;
                                        break;
                                    case 2:
                                        head.frame = 7;
                                        Sprite.mode = 1;
                                        break;
                                    case 3:
                                        head.frame = 5;
                                        Sprite.mode = 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The four checks from here set an absolute direction instead. Mask
                            // 8256 sets mode 1 only while the train runs in mode 0 or 2, so
                            // pressing the current direction or its reverse does nothing. In these
                            // checks, frame 4 joins modes 0 and 1, 5 joins 0 and 3, 6 joins 2 and
                            // 3, and 7 joins 1 and 2.
                            if ((GameCanvas.keysPressed & 8256) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && Sprite.mode != 1 && Sprite.mode != 3
                                    && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                if (Sprite.mode == 0) {
                                    head.frame = 4;
                                }
                                if (Sprite.mode == 2) {
                                    head.frame = 7;
                                }
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                Sprite.mode = 1;
                            }
                            // Mask 4112 sets mode 3, again only from the vertical modes 0 or 2.
                            if ((GameCanvas.keysPressed & 4112) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && Sprite.mode != 3 && Sprite.mode != 1
                                    && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                if (Sprite.mode == 0) {
                                    head.frame = 5;
                                }
                                if (Sprite.mode == 2) {
                                    head.frame = 6;
                                }
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                Sprite.mode = 3;
                            }
                            // Mask 1028 sets mode 0, only from the horizontal modes 1 or 3. The
                            // same mask steps the pause-menu row and level-select number up or
                            // down.
                            if ((GameCanvas.keysPressed & 1028) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && Sprite.mode != 0 && Sprite.mode != 2
                                    && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                if (Sprite.mode == 3) {
                                    head.frame = 5;
                                }
                                if (Sprite.mode == 1) {
                                    head.frame = 4;
                                }
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                Sprite.mode = 0;
                            }
                            // Mask 2304 sets mode 2, only from modes 1 or 3.
                            if ((GameCanvas.keysPressed & 2304) != 0 && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding && Sprite.mode != 2 && Sprite.mode != 0
                                    && headX >= 0 && headX <= 224 && headY >= 0 && headY <= 304) {
                                if (Sprite.mode == 3) {
                                    head.frame = 6;
                                }
                                if (Sprite.mode == 1) {
                                    head.frame = 7;
                                }
                                head.state = 1;
                                this.idleTicks = 0L;
                                lastTurn = Sprite.mode;
                                Sprite.mode = 2;
                            }
                            // every segment follows the one in front of it
                            if (head.state != 1 && !crashing && this.inputDelay <= 0 && !this.levelEnding) {
                                for (int j = this.trainSegments.size() - 1; j > 0; j--) {
                                    Sprite previous = (Sprite) this.trainSegments.elementAt(j - 1);
                                    int prevX = previous.getX();
                                    int prevY = previous.getY();
                                    byte prevVariant = previous.variant;
                                    Sprite current = (Sprite) this.trainSegments.elementAt(j);
                                    current.setX(prevX);
                                    current.setY(prevY);
                                    current.variant = prevVariant;
                                }
                                this.idleTicks++;
                            }
                            // The head moves through Sprite.update(). From the first follow step
                            // after a turn, the head's variant takes Sprite.mode, so the trailers
                            // copy the new direction one cell at a time.
                            if (!crashing && this.inputDelay <= 0 && !this.levelEnding) {
                                Sprite first = (Sprite) this.trainSegments.elementAt(0);
                                first.update();
                                if (this.idleTicks >= 1L) {
                                    first.variant = Sprite.mode;
                                }
                            }
                            // Uses the pre-move position. Once the head has gone past the top or
                            // right edge, turns and puffs stay off until a follow step counts
                            // again.
                            if (headY < 0 || headX > 240) {
                                this.idleTicks = 0L;
                            }
                            // A puff starts only after 20 updates, with at least two segments and
                            // a head that is not mid-turn. The last two segments must share one of
                            // the straight variants 0 to 3.
                            if (this.straightCount >= 20 && this.trainSegments.size() >= 2 && !this.puffActive
                                    && this.idleTicks >= 1L && !crashing && this.inputDelay <= 0 && !this.levelEnding) {
                                Sprite beforeLast = (Sprite) this.trainSegments.elementAt(this.trainSegments.size() - 2);
                                byte beforeLastVariant = beforeLast.variant;
                                Sprite last = (Sprite) this.trainSegments.elementAt(this.trainSegments.size() - 1);
                                byte lastVariant = last.variant;
                                // Each trail starts at the leading edge of the second-to-last
                                // segment and runs backwards against travel. Variant 1 starts 16
                                // px right and runs left, 3 starts at x and runs right, 0 starts
                                // at y and runs down, and 2 starts 16 px lower and runs up.
                                // Sixteen dots 2 px apart make a trail of up to 30 px.
                                if (beforeLastVariant == 1 && lastVariant == 1) {
                                    this.puffX = beforeLast.getX() + 16;
                                    this.puffY = beforeLast.getY();
                                    this.puffType = 1;
                                    this.puffDir = -1;
                                    this.puffActive = true;
                                    this.puffStep = 0;
                                    this.puffTick = 0;
                                } else if (beforeLastVariant == 0 && lastVariant == 0) {
                                    this.puffX = beforeLast.getX();
                                    this.puffY = beforeLast.getY();
                                    this.puffType = 0;
                                    this.puffDir = 1;
                                    this.puffActive = true;
                                    this.puffStep = 0;
                                    this.puffTick = 0;
                                } else if (beforeLastVariant == 3 && lastVariant == 3) {
                                    this.puffX = beforeLast.getX();
                                    this.puffY = beforeLast.getY();
                                    this.puffType = 3;
                                    this.puffDir = 1;
                                    this.puffActive = true;
                                    this.puffStep = 0;
                                    this.puffTick = 0;
                                } else if (beforeLastVariant == 2 && lastVariant == 2) {
                                    this.puffX = beforeLast.getX();
                                    this.puffY = beforeLast.getY() + 16;
                                    this.puffType = 2;
                                    this.puffDir = -1;
                                    this.puffActive = true;
                                    this.puffStep = 0;
                                    this.puffTick = 0;
                                } else {
                                    this.straightCount = 15;
                                    this.puffActive = false;
                                    this.puffTick = 0;
                                }
                            } else {
                                // Also runs while a puff is on screen; drawPuff zeroes the count
                                // when the trail finishes.
                                this.straightCount++;
                            }
                            // the head reached the trailer to collect
                            if (head.getX() == this.targetX && head.getY() == this.targetY && !crashing && this.inputDelay <= 0
                                    && !this.levelEnding) {
                                // Level 1 gives 10 per pickup and arms no bonus. Level 2 adds the
                                // red bonus: 30 points, with no change to redCount. From level 3
                                // on, a red pickup also counts toward gold, a golden pickup gives
                                // 100 and clears redCount, and a plain pickup gives 10 and counts
                                // toward both.
                                switch (level) {
                                    case 1:
                                        score += 10;
                                        break;
                                    case 2:
                                        if (this.redBonusReady) {
                                            score += 30;
                                            this.redBonusReady = false;
                                            this.exhaustLeft = true;
                                            this.exhaustActive = true;
                                            this.exhaustX = this.targetX;
                                            this.exhaustY = this.targetY;
                                            if (GameMenu.soundPlayer.enabled) {
                                                GameMenu.playMusic("/Red Bogie.mid", "audio/midi");
                                                GameMenu.setMusicLoop(1);
                                            }
                                            break;
                                        }
                                        this.redCount++;
                                        score += 10;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        if (this.redBonusReady) {
                                            score += 30;
                                            this.redBonusReady = false;
                                            this.goldenCount++;
                                            this.exhaustLeft = true;
                                            this.exhaustActive = true;
                                            this.exhaustX = this.targetX;
                                            this.exhaustY = this.targetY;
                                            if (GameMenu.soundPlayer.enabled) {
                                                GameMenu.playMusic("/Red Bogie.mid", "audio/midi");
                                                GameMenu.setMusicLoop(1);
                                            }
                                            break;
                                        }
                                        if (this.goldenBonusReady) {
                                            score += 100;
                                            this.redCount = 0;
                                            this.goldenBonusReady = false;
                                            this.exhaustLeft = false;
                                            this.exhaustActive = true;
                                            this.exhaustX = this.targetX;
                                            this.exhaustY = this.targetY;
                                            if (GameMenu.soundPlayer.enabled) {
                                                GameMenu.playMusic("/Golden Bogie.mid", "audio/midi");
                                                GameMenu.setMusicLoop(1);
                                            }
                                            break;
                                        }
                                        this.redCount++;
                                        this.goldenCount++;
                                        score += 10;
                                        break;
                                    default:
                                        break;
                                }
                                // Same thresholds as target. Meeting one moves level on at once
                                // and banks score plus 100 per life: level 4 finished with 300
                                // points and 2 lives adds 500 to totalScore. Level 15 has no
                                // threshold, so it only ends by losing its life.
                                switch (level) {
                                    case 1:
                                        if (score >= 100) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 2:
                                        if (score >= 200) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 3:
                                        if (score >= 250) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 4:
                                        if (score >= 300) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 5:
                                        if (score >= 350) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 6:
                                        if (score >= 400) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 7:
                                        if (score >= 450) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 8:
                                        if (score >= 500) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 9:
                                        if (score >= 550) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 10:
                                        if (score >= 600) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 11:
                                        if (score >= 650) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 12:
                                        if (score >= 700) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 13:
                                        if (score >= 750) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    case 14:
                                        if (score >= 800) {
                                            level++;
                                            this.levelEnding = true;
                                            this.totalScore += score + this.lives * 100;
                                            this.levelComplete = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Arming one bonus disarms the other. With redTarget 6, the sixth
                                // plain pickup sets redCount to 6, so the next trailer is red. If
                                // both counts hit their targets on the same pickup, the golden
                                // check runs last and wins.
                                if (this.redCount == this.redTarget) {
                                    this.redBonusReady = true;
                                    this.goldenBonusReady = false;
                                    this.redTimer = 0;
                                    this.redCount = 0;
                                }
                                if (this.goldenCount == this.goldenTarget) {
                                    this.goldenBonusReady = true;
                                    this.redBonusReady = false;
                                    this.goldenTimer = 0;
                                    this.goldenCount = 0;
                                }
                                // A new trailer cell is picked before the train grows, so the
                                // check inside spawnTarget() sees the train as it stood before
                                // this pickup.
                                spawnTarget();
                                // a new trailer is coupled behind the last one
                                Sprite tail = (Sprite) this.trainSegments.lastElement();
                                int tailX = tail.getX();
                                int tailY = tail.getY();
                                switch (tail.variant) {
                                    case 0:
                                    case 4:
                                    case 5:
                                        if (!this.levelComplete) {
                                            this.trainSegments.addElement(new Sprite(tailX, tailY + 16, (byte) 0, true));
                                        }
                                        break;
                                    case 1:
                                    case 8:
                                    case 9:
                                        if (!this.levelComplete) {
                                            this.trainSegments.addElement(new Sprite(tailX - 16, tailY, (byte) 1, true));
                                        }
                                        break;
                                    case 2:
                                    case 6:
                                    case 7:
                                        if (!this.levelComplete) {
                                            this.trainSegments.addElement(new Sprite(tailX, tailY - 16, (byte) 2, true));
                                        }
                                        break;
                                    case 3:
                                    case 10:
                                    case 11:
                                        if (!this.levelComplete) {
                                            this.trainSegments.addElement(new Sprite(tailX + 16, tailY, (byte) 3, true));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // the head ran into its own train
                            if (!crashing && !this.levelComplete && this.inputDelay <= 0 && !this.levelEnding) {
                                // The head's moved position is compared with every trailer. The
                                // first match costs one life, places the blast from the head's
                                // frame and starts the crash animation.
                                for (int j = this.trainSegments.size() - 1; j > 0; j--) {
                                    Sprite segment = (Sprite) this.trainSegments.elementAt(j);
                                    int segmentX = segment.getX();
                                    int segmentY = segment.getY();
                                    Sprite first = (Sprite) this.trainSegments.elementAt(0);
                                    int firstX = first.getX();
                                    int firstY = first.getY();
                                    if (firstX == segmentX && firstY == segmentY) {
                                        this.lives--;
                                        setCrashPosition(first.frame, firstX, firstY);
                                        crashing = true;
                                        break;
                                    }
                                }
                            }
                            // the head ran into a barrier tile of the map
                            try {
                                // Looks one cell ahead of the pre-move head in the Sprite.mode
                                // direction. `headY - 32 >> 4` parses as (headY - 32) >> 4, the
                                // map row. For mode 0 at (96, 80), tx is 6 and ty is 3 - 1 = 2,
                                // the row above. At screen edges the head's own cell is used
                                // instead, and an index error is caught and logged without a
                                // crash.
                                if (headX >= 0 && headX <= 240 && headY >= 32 && headY < 320 && !crashing && !this.levelComplete
                                        && this.inputDelay <= 0 && !this.levelEnding) {
                                    int tx = 0;
                                    int ty = 0;
                                    switch (Sprite.mode) {
                                        case 0:
                                            if (headX == 240) {
                                                tx = (headX >> 4) - 1;
                                            } else {
                                                tx = headX >> 4;
                                            }
                                            if (headY == 32) {
                                                ty = headY - 32 >> 4;
                                            }
                                            if (headY < 320 && headY > 32) {
                                                ty = (headY - 32 >> 4) - 1;
                                            }
                                            break;
                                        case 1:
                                            if (headX < 224) {
                                                tx = (headX >> 4) + 1;
                                            } else if (headX == 224) {
                                                tx = headX >> 4;
                                            }
                                            if (headY < 320 && headY >= 32) {
                                                ty = headY - 32 >> 4;
                                            }
                                            break;
                                        case 2:
                                            if (headX == 240) {
                                                tx = (headX >> 4) - 1;
                                            } else {
                                                tx = headX >> 4;
                                            }
                                            if (headY < 304 && headY >= 32) {
                                                ty = (headY - 32 >> 4) + 1;
                                                break;
                                            }
                                            if (headY == 304) {
                                                ty = headY - 32 >> 4;
                                            }
                                            break;
                                        case 3:
                                            if (headX >= 16) {
                                                tx = (headX >> 4) - 1;
                                            } else if (headX == 16) {
                                                tx = headX >> 4;
                                            }
                                            if (headY < 320 && headY >= 32) {
                                                ty = headY - 32 >> 4;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (this.map[ty][tx] >= 0 && !this.levelComplete) {
                                        Sprite first = (Sprite) this.trainSegments.elementAt(0);
                                        int firstX = first.getX();
                                        int firstY = first.getY();
                                        this.lives--;
                                        setCrashPosition(first.frame, firstX, firstY);
                                        crashing = true;
                                        // A barrier crash returns here, so the bonus timers and
                                        // the first crash-animation step wait for the next update.
                                        return;
                                    }
                                }
                            } catch (Exception errorBound) {
                                System.out.println(" error in checting collision  " + errorBound);
                            }
                            // The timer counts while it is at or below the timeout, then the bonus
                            // lapses and a plain trailer is respawned. With redTimeout 25 it
                            // counts 0 through 25, so the 27th update after arming removes the red
                            // trailer.
                            if (this.redBonusReady && this.redTimer <= this.redTimeout && !crashing && !this.levelComplete
                                    && !this.levelEnding) {
                                this.redTimer++;
                            } else if (this.redBonusReady && !crashing && !this.levelComplete) {
                                this.redBonusReady = false;
                                spawnTarget();
                            }
                            if (this.goldenBonusReady && this.goldenTimer <= this.goldenTimeout && !crashing
                                    && !this.levelComplete && !this.levelEnding) {
                                this.goldenTimer++;
                            } else if (this.goldenBonusReady && !crashing && !this.levelComplete && !this.levelEnding) {
                                this.goldenBonusReady = false;
                                spawnTarget();
                            }
                            // Each crash-animation step takes one update. After step 5, the level
                            // restarts in place through loadLevel, with score kept and a 12-update
                            // freeze. With no lives left, intro music plays and the run ends on
                            // screen 7, or on screen 8 for level 15.
                            if (crashing && this.crashFrame < 5) {
                                this.crashFrame++;
                            } else if (crashing) {
                                crashing = false;
                                this.crashFrame = 0;
                                loadLevel(level);
                                this.inputDelay = 12;
                                if (this.lives <= 0) {
                                    GameMenu.playMusic("/intro.mid", "audio/midi");
                                    GameMenu.setMusicLoop(-1);
                                    if (level < 15) {
                                        this.gameOverSuccess = true;
                                        setScreen(7);
                                    } else {
                                        this.gameOverSuccess = false;
                                        setScreen(8);
                                    }
                                }
                            }
                            // levelEndTimer passes 7 on the ninth update after the completing
                            // pickup. Since level was already incremented, the map and target
                            // loaded here belong to the next level, and the scoreboard opens.
                            if (this.levelEnding && this.levelEndTimer > 7) {
                                switch (level) {
                                    case 1:
                                        loadMap("01.tsp");
                                        this.target = 100;
                                        break;
                                    case 2:
                                        loadMap("02.tsp");
                                        this.target = 200;
                                        break;
                                    case 3:
                                        loadMap("03.tsp");
                                        this.target = 250;
                                        break;
                                    case 4:
                                        loadMap("04.tsp");
                                        this.target = 300;
                                        break;
                                    case 5:
                                        loadMap("05.tsp");
                                        this.target = 350;
                                        break;
                                    case 6:
                                        loadMap("06.tsp");
                                        this.target = 400;
                                        break;
                                    case 7:
                                        loadMap("07.tsp");
                                        this.target = 450;
                                        break;
                                    case 8:
                                        loadMap("08.tsp");
                                        this.target = 500;
                                        break;
                                    case 9:
                                        loadMap("09.tsp");
                                        this.target = 550;
                                        break;
                                    case 10:
                                        loadMap("10.tsp");
                                        this.target = 600;
                                        break;
                                    case 11:
                                        loadMap("11.tsp");
                                        this.target = 650;
                                        break;
                                    case 12:
                                        loadMap("12.tsp");
                                        this.target = 700;
                                        break;
                                    case 13:
                                        loadMap("13.tsp");
                                        this.target = 750;
                                        break;
                                    case 14:
                                        loadMap("14.tsp");
                                        this.target = 800;
                                        break;
                                    case 15:
                                        loadMap("15.tsp");
                                        break;
                                    default:
                                        break;
                                }
                                setScreen(20);
                                this.levelEnding = false;
                                this.levelEndTimer = 0;
                                return;
                            }
                            if (this.levelEnding && this.levelEndTimer <= 7) {
                                this.levelEndTimer++;
                            }
                            return;
                        } catch (Exception error) {
                            System.out.println(" erorr  " + error);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 4:
                // Confirm acts only when no other choice is in progress. New game clears
                // totalScore, restores 3 lives and unlocks the current level by raising
                // GameMenu.startLevel. The transition itself runs in render().
                if ((GameCanvas.keysPressed & 16416) != 0 && !toMainMenu && !levelPending) {
                    switch (menuIndex) {
                        case 0:
                            resumeRequested = true;
                            this.inputDelay = 12;
                            break;
                        case 1:
                            levelPending = true;
                            this.totalScore = 0;
                            this.lives = 3;
                            if (level >= GameMenu.startLevel) {
                                GameMenu.startLevel = level;
                            }
                            newGameRequested = true;
                            break;
                        case 2:
                            toMainMenu = true;
                            this.inputDelay = 12;
                            break;
                        default:
                            break;
                    }
                }
                // The decrement sits inside the && chain, so it only happens when no choice is in
                // progress; it wraps from 0 to 2.
                if ((GameCanvas.keysPressed & 1028) != 0 && !resumeRequested && !levelPending && !toMainMenu && --menuIndex < 0) {
                    menuIndex = 2;
                }
                if ((GameCanvas.keysPressed & 2304) != 0 && !resumeRequested && !levelPending && !toMainMenu && ++menuIndex > 2) {
                    menuIndex = 0;
                    return;
                }
                break;
            case 5:
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    setScreen(2);
                    return;
                }
                break;
            case 6:
                // Game-over confirm. score already includes totalScore, added by screen 7 or 8,
                // when it goes to checkHighScore. The level reached is unlocked, control returns
                // to the menu canvas, and loadStep is zeroed so the next entry runs the full
                // 26-frame wait.
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    levelPending = true;
                    GameCanvas.frameDelay = GameCanvas.FRAME_TIME;
                    this.lives = 3;
                    GameCanvas.menuScreen.checkHighScore(score);
                    if (level >= GameMenu.startLevel) {
                        GameMenu.startLevel = level;
                    }
                    levelPending = true;
                    GameCanvas.screenIndex = GameCanvas.SCREEN_MENU;
                    loadStep = 0;
                    GameCanvas.frameDelay = GameCanvas.FRAME_TIME;
                    this.totalScore = 0;
                    score = 0;
                    setScreen(0);
                    return;
                }
                break;
            case 7:
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    // Folds banked level totals into score so that screen 6 records the whole run.
                    score += this.totalScore;
                    setScreen(6);
                    return;
                }
                break;
            case 8:
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    score += this.totalScore;
                    setScreen(6);
                }
                break;
            case 20:
                // The scoreboard continues to the intro of the level that was just unlocked.
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    setScreen(2);
                    return;
                }
                break;
            case 21:
                // Leaving the paused view returns to play and removes the banner.
                if ((GameCanvas.keysPressed & 16416) != 0) {
                    setScreen(3);
                    pauseMenuOpen = false;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the 240 by 320 screen to white and draws the current screen. Several counters advance
     * here rather than in update(): arrowFrame, puffTick, puffStep, flashFrame, exhaustFrame,
     * menuFlash and GameMenu.animTick. The pause-menu transitions also fire here, so animation
     * speed follows the render rate.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(-1);
        g.fillRect(0, 0, 240, 320);
        switch (screen) {
            case 0:
                GameMenu.drawBackground(g);
                // Anchor 17 is Graphics.HCENTER | TOP, so each wrapped line is centred at x 120,
                // one line every 15 px from y 55.
                for (int index = 0; index < this.messageLines.size(); index++) {
                    GameMenu.textRenderers[0].drawString(g, ((String) this.messageLines.elementAt(index)).toUpperCase(), 120, 55 + index * 15, 17, true);
                }
                GameMenu.textRenderers[0].drawString(g, "LOADING", 120, 270, 17, true);
                g.setColor(16777215);
                // A 2 px bar centred on x 120 and 2 * loadStep wide: at step 10 it spans x 110 to
                // 130.
                g.fillRect(120 - loadStep, 280, loadStep << 1, 2);
                return;
            case 1:
                GameMenu.drawBackground(g);
                // Rows for levels 1 to 15 at y 40 + 15 * i, so level 3 sits at y 85. The current
                // row gets both arrows, and any level above GameMenu.startLevel gets a lock image.
                for (int i = 1; i < 16; i++) {
                    if (i == level) {
                        g.setClip(0, 0, 240, 320);
                        GameMenu.textRenderers[0].drawString(g, "LEVEL " + i, 120, 40 + i * 15, 17, true);
                        g.drawImage(this.arrow1Image, 70, 40 + i * 15, 20);
                        g.drawImage(this.arrow2Image, 74 + this.arrowFrame, 40 + i * 15, 20);
                    } else {
                        GameMenu.textRenderers[0].drawString(g, "LEVEL " + i, 120, 40 + i * 15, 17, true);
                    }
                    if (i > GameMenu.startLevel) {
                        g.drawImage(this.lockImage, 72, 40 + i * 15, 20);
                    }
                }
                GameMenu.textRenderers[0].drawString(g, "SELECT LEVEL ", 120, 25, 17, true);
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                if (this.arrowFrame < 3) {
                    this.arrowFrame++;
                    return;
                }
                this.arrowFrame = 0;
                return;
            case 2:
                // The intro shows the level's wrapped message and, for levels 1 to 14, the score
                // target.
                g.drawImage(this.levelScreenImage, 0, 0, 20);
                for (int c = 0; c < this.messageLines.size(); c++) {
                    GameMenu.textRenderers[3].drawString(g, ((String) this.messageLines.elementAt(c)).toUpperCase(), 120, 55 + c * 15, 17, true);
                }
                GameMenu.textRenderers[3].drawString(g, "LEVEL : " + level, 120, 25, 17, true);
                if (level <= 14) {
                    GameMenu.textRenderers[3].drawString(g, "TARGET: " + this.target, 120, 180, 17, true);
                }
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                return;
            case 3:
            case 21:
                // Play view, drawn in layers: background, logo on odd levels, puff, train,
                // couplings, panel, numbers, lives, barrier tiles, waiting trailer, pickup effect,
                // crash and, last, the banner. Anything drawn later covers earlier layers.
                g.drawImage(this.backgroundImage, 0, 0, 20);
                if (level % 2 != 0 && !this.levelEnding) {
                    g.drawImage(this.logoImage, this.logoX, this.logoY, 20);
                }
                if (this.puffActive) {
                    drawPuff(g);
                    if (this.puffTick < 4) {
                        this.puffTick++;
                    }
                }
                g.setClip(0, 0, 240, 320);
                for (int sc = 0; sc < this.trainSegments.size(); sc++) {
                    Sprite segment = (Sprite) this.trainSegments.elementAt(sc);
                    segment.draw(g);
                }
                drawTrainLinks(g);
                g.drawImage(this.panelImage, 0, 0, 20);
                // Panel numbers: the level score at x 116 and, for levels 1 to 14, the target at x
                // 50, both in the bitmap digits of drawScore.
                drawScore(g, 116, 14, score);
                if (level <= 14) {
                    drawScore(g, 50, 14, this.target);
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(boggiRightImage, 207, 10, 20);
                g.setColor(0);
                g.setFont(font);
                g.drawString(this.lives + " X ", 185, 9, 20);
                drawMap(g);
                g.setClip(0, 0, 240, 320);
                // The plain trailer alternates with Sprite.animFrame. The red and golden trailers
                // alternate with flashFrame, which advances only while one of them shows.
                if (!this.redBonusReady && !this.goldenBonusReady && !this.levelEnding) {
                    if (Sprite.animFrame % 2 != 0) {
                        g.drawImage(boggiFrame2Image, this.targetX, this.targetY, 20);
                    } else {
                        g.drawImage(boggiRightImage, this.targetX, this.targetY, 20);
                    }
                } else if (this.redBonusReady && !this.levelEnding) {
                    if (this.flashFrame % 2 != 0) {
                        g.drawImage(this.redBogieFrame1Image, this.targetX, this.targetY, 20);
                        this.flashFrame++;
                    } else {
                        g.drawImage(this.redBogieImage, this.targetX, this.targetY, 20);
                        this.flashFrame++;
                    }
                } else if (this.goldenBonusReady && !this.levelEnding) {
                    if (this.flashFrame % 2 != 0) {
                        g.drawImage(this.goldenBogieFrame1Image, this.targetX, this.targetY, 20);
                        this.flashFrame++;
                    } else {
                        g.drawImage(this.goldenBogieImage, this.targetX, this.targetY, 20);
                        this.flashFrame++;
                    }
                }
                // The pickup effect shows one 23 px column of exhaustImage through a 23 by 67 clip
                // placed 7 px left of and 40 px above the collected cell. On step 2 the strip is
                // drawn 46 px left so that its third column falls in the window.
                if (this.exhaustActive) {
                    int ay = this.exhaustY - 40;
                    int ax = this.exhaustX - 7;
                    switch (this.exhaustFrame) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            g.setClip(ax, ay, 23, 67);
                            g.drawImage(this.exhaustImage, ax - this.exhaustFrame * 23, ay, 20);
                            break;
                        // The last step picks column 4 after a red pickup and column 5 after a
                        // golden one, then ends the effect.
                        case 4:
                            if (this.exhaustLeft) {
                                g.setClip(ax, ay, 23, 67);
                                g.drawImage(this.exhaustImage, ax - this.exhaustFrame * 23, ay, 20);
                            } else {
                                g.setClip(ax, ay, 23, 67);
                                g.drawImage(this.exhaustImage, ax - (this.exhaustFrame + 1) * 23, ay, 20);
                            }
                            this.exhaustFrame = 0;
                            this.exhaustLeft = false;
                            this.exhaustActive = false;
                            break;
                        default:
                            break;
                    }
                    this.exhaustFrame++;
                }
                // Steps 0 and 1 show successive 21 px columns of blastImage through a 21 by 24
                // clip. Steps 2 to 5 show crashImage unclipped, and the crash sound starts on step
                // 2 when sound is enabled.
                if (crashing) {
                    if (this.crashFrame == 2 && GameMenu.soundPlayer.enabled) {
                        GameMenu.playMusic("/Crash.amr", "audio/amr");
                        GameMenu.updateSound();
                    }
                    switch (this.crashFrame) {
                        case 0:
                            g.setClip(this.crashX, this.crashY, 21, 24);
                            g.drawImage(this.blastImage, this.crashX, this.crashY, 20);
                            break;
                        case 1:
                            g.setClip(this.crashX, this.crashY, 21, 24);
                            g.drawImage(this.blastImage, this.crashX - 21, this.crashY, 20);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // These crash positions come from heads at the screen's right, left or
                            // bottom edge, so the picture is shifted to stay mostly on screen;
                            // other positions use a 15 px left shift.
                            if (this.crashX == 222 || this.crashX == 220) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(this.crashImage, this.crashX - 35, this.crashY, 20);
                            } else if (this.crashX == -2) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(this.crashImage, -10, this.crashY, 20);
                            } else if (this.crashY == 300) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(this.crashImage, this.crashX - 25, this.crashY - 10, 20);
                            } else if (this.crashY == 296) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(this.crashImage, this.crashX - 30, this.crashY - 15, 20);
                            } else {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(this.crashImage, this.crashX - 15, this.crashY, 20);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Draws the banner over the play view and returns before the screen-21 fallthrough
                // break.
                if (pauseMenuOpen) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 145, 240, 30);
                    g.setColor(16777215);
                    g.drawRect(0, 145, 240, 30);
                    GameMenu.textRenderers[0].drawString(g, "RESUME", 120, 155, 17, true);
                    g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                    return;
                }
                break;
            // Only the selected row reacts to a pending choice. Between animTick 13 and 31, the
            // train and label slide 15 px left per frame, 285 px in all. At 32 the transition
            // fires. Unselected rows are drawn as plain menu items.
            case 4:
                GameMenu.drawBackground(g);
                for (int i = 0; i < 3; i++) {
                    if (i == menuIndex) {
                        if (resumeRequested) {
                            menuFlashing = true;
                            if (GameMenu.animTick > 12 && GameMenu.animTick < 32) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (GameMenu.animTick >= 32) {
                                GameMenu.animTick = 0;
                                setScreen(3);
                                resumeRequested = false;
                                // Restores the level's speed value, in the same bands that
                                // loadLevel uses, because opening the menu switched frameDelay to
                                // FRAME_TIME.
                                switch (level) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        GameCanvas.frameDelay = 190;
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                        GameCanvas.frameDelay = 170;
                                        break;
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        GameCanvas.frameDelay = 150;
                                        break;
                                    default:
                                        break;
                                }
                                menuFlash = 0;
                            }
                            GameMenu.animTick++;
                        }
                        if (newGameRequested) {
                            menuFlashing = true;
                            if (GameMenu.animTick > 12 && GameMenu.animTick < 32) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (GameMenu.animTick >= 32) {
                                GameMenu.animTick = 0;
                                GameCanvas.frameDelay = GameCanvas.FRAME_TIME;
                                setScreen(0);
                                menuFlash = 0;
                                newGameRequested = false;
                            }
                            GameMenu.animTick++;
                        }
                        // Main menu: leaves screen at 3, sends GameCanvas to its menu screen on
                        // page 2, and resets menu input.
                        if (toMainMenu) {
                            menuFlashing = true;
                            if (GameMenu.animTick > 12 && GameMenu.animTick < 32) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (GameMenu.animTick >= 32) {
                                GameCanvas.frameDelay = GameCanvas.FRAME_TIME;
                                setScreen(3);
                                GameCanvas.menuScreen.setPage(2);
                                GameMenu.resetInput();
                                GameCanvas.screenIndex = GameCanvas.SCREEN_MENU;
                                toMainMenu = false;
                                menuFlash = 0;
                            }
                            GameMenu.animTick++;
                        }
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(GameMenu.roadTrainImage, GameMenu.trainX, 62 + i * 50, 20);
                        GameMenu.textRenderers[1].drawString(g, menuLabels[i], GameMenu.textX, 67 + i * 50, 17, true);
                        // The prefix ++ sits in the left operand of &&, so menuFlash advances
                        // exactly once per frame whatever its value.
                        if (menuFlashing) {
                            if (++menuFlash >= 2 && menuFlash <= 3) {
                                g.drawImage(GameMenu.smokeImages[0], menuLabelX, 85 + i * 50, 20);
                            }
                            if (menuFlash >= 4 && menuFlash <= 5) {
                                g.drawImage(GameMenu.smokeImages[1], menuLabelX + 2, 83 + i * 50, 20);
                            }
                            if (menuFlash >= 6 && menuFlash <= 7) {
                                g.drawImage(GameMenu.smokeImages[2], menuLabelX, 81 + i * 50, 20);
                            }
                            if (menuFlash >= 8 && menuFlash <= 9) {
                                g.drawImage(GameMenu.smokeImages[0], menuLabelX, 85 + i * 50, 20);
                            }
                            if (menuFlash >= 10 && menuFlash <= 11) {
                                g.drawImage(GameMenu.smokeImages[1], menuLabelX + 2, 83 + i * 50, 20);
                            }
                            if (menuFlash >= 12 && menuFlash <= 13) {
                                g.drawImage(GameMenu.smokeImages[2], menuLabelX, 81 + i * 50, 20);
                            }
                            if (menuFlash >= 17 && menuFlash <= 18) {
                                g.drawImage(GameMenu.smokeImages[0], menuLabelX - 54, 85 + i * 50, 20);
                            }
                            if (menuFlash >= 19 && menuFlash <= 20) {
                                g.drawImage(GameMenu.smokeImages[1], menuLabelX - 54, 83 + i * 50, 20);
                            }
                            if (menuFlash >= 21 && menuFlash <= 22) {
                                g.drawImage(GameMenu.smokeImages[3], menuLabelX - 54, 81 + i * 50, 20);
                            }
                            if (menuFlash >= 23 && menuFlash <= 24) {
                                g.drawImage(GameMenu.smokeImages[0], menuLabelX - 104, 85 + i * 50, 20);
                            }
                            if (menuFlash >= 25 && menuFlash <= 26) {
                                g.drawImage(GameMenu.smokeImages[1], menuLabelX - 104, 83 + i * 50, 20);
                            }
                            if (menuFlash >= 27 && menuFlash <= 28) {
                                g.drawImage(GameMenu.smokeImages[3], menuLabelX - 104, 81 + i * 50, 20);
                            }
                        }
                        // Border and tyre-line images are drawn from inside the selected-row
                        // branch, which runs once per frame because exactly one row matches
                        // menuIndex.
                        for (int k = 0; k < 14; k++) {
                            g.drawImage(GameMenu.borderImage, 0, k * 24, 20);
                        }
                        for (int k = 0; k < 3; k++) {
                            g.drawImage(GameMenu.tyreLinesImage, 0, 30 + k * 60, 20);
                        }
                    } else {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(GameMenu.menuItemImage, 70, 60 + i * 50, 20);
                        GameMenu.textRenderers[2].drawString(g, menuLabels[i], 120, 65 + i * 50, 17, true);
                    }
                }
                return;
            case 5:
                g.setColor(-5242704);
                g.drawString("LVELUP_PAGE", 120, 160, 17);
                return;
            // Game over draws one of two full-screen pictures, chosen by gameOverSuccess, over the
            // intro picture when needed.
            case 6:
                g.setColor(-5242704);
                g.drawString("GAMEOVER_PAGE", 120, 160, 17);
                if (this.gameOverSuccess) {
                    g.drawImage(gameOverSuccessImage, 0, 0, 20);
                    return;
                }
                g.drawImage(GameMenu.introImage, 0, 0, 20);
                g.drawImage(gameOverUnsuccessImage, 0, 0, 20);
                return;
            // Crash-out screen: the crash picture, the wrapped message and the run's combined
            // score.
            case 7:
                g.drawImage(this.levelScreenImage, 0, 0, 20);
                g.drawImage(this.crashImage, 88, 20, 20);
                for (int i = 0; i < this.messageLines.size(); i++) {
                    GameMenu.textRenderers[3].drawString(g, ((String) this.messageLines.elementAt(i)).toUpperCase(), 120, 60 + i * 15, 17, true);
                }
                GameMenu.textRenderers[3].drawString(g, "SCORE : " + (score + this.totalScore), 120, 185, 17, true);
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                return;
            case 8:
                g.drawImage(this.levelScreenImage, 0, 0, 20);
                for (int i = 0; i < this.messageLines.size(); i++) {
                    GameMenu.textRenderers[3].drawString(g, ((String) this.messageLines.elementAt(i)).toUpperCase(), 120, 30 + i * 15, 17, true);
                }
                // The score lines appear only when either score passes 50, the same test that
                // setScreen(8) uses to choose the message.
                if (score > 50 || this.totalScore > 50) {
                    GameMenu.textRenderers[3].drawString(g, "YOU SCORED  : " + score, 120, 175, 17, true);
                    GameMenu.textRenderers[3].drawString(g, "TOTAL SCORE : " + (score + this.totalScore), 120, 195, 17, true);
                }
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                return;
            case 9:
                GameMenu.drawBackground(g);
                GameMenu.drawScoreTable(g);
                GameMenu.drawTitle(g, "Top Score");
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                break;
            // Scoreboard after a completed level. With score 120 and 2 lives it shows 200 for the
            // lives, 320 for the level and the updated running total. level - 1 is printed because
            // level was already incremented.
            case 20:
                g.drawImage(this.levelScreenImage, 0, 0, 20);
                GameMenu.textRenderers[3].drawString(g, "SCORE          -- " + score, 60, 70, 20, true);
                GameMenu.textRenderers[3].drawString(g, "LIVES X 100   -- " + (this.lives * 100), 60, 105, 20, true);
                GameMenu.textRenderers[3].drawString(g, "LEVEL SCORE  -- " + (this.lives * 100 + score), 60, 140, 20, true);
                GameMenu.textRenderers[3].drawString(g, "TOTAL SCORE -- " + this.totalScore, 60, 175, 20, true);
                GameMenu.textRenderers[3].drawString(g, "CRAZY SCOREBOARD", 120, 20, 17, true);
                GameMenu.textRenderers[3].drawString(g, "LEVEL : " + (level - 1), 120, 40, 17, true);
                g.drawImage(GameMenu.pressStartImage, 120, 302, 17);
                return;
            default:
                break;
        }
    }

    /**
     * The one writer of screen. Screens 0, 2, 7 and 8 first replace messageLines with freshly
     * wrapped text, at width 150 or 130, and hand it to GameMenu.setScroll with 72. Screen 2's
     * text depends on level, so level must already be set when it is called.
     */
    private void setScreen(int newScreen) {
        switch (newScreen) {
            case 0:
                screen = 0;
                if (this.messageLines.size() != 0) {
                    this.messageLines.removeAllElements();
                }
                this.messageLines = GameMenu.wrapText("THE MORE LIVES YOU HAVE LEFT AT THE END OF THE LEVEL, THE MORE BONUS POINTS YOU SCORE.", 150);
                GameMenu.setScroll(this.messageLines, 72);
                return;
            case 1:
                screen = 1;
                return;
            case 2:
                // Each level's message is chosen here; if level is outside 1..15, the previous
                // lines stay as they are.
                switch (level) {
                    case 1:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("GET READY TO HIT THE ROAD! COLLECT TRAILERS TO MAKE YOUR ROAD TRAIN LONGER. DON'T CRASH INTO THE BARRIERS.", 150);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 2:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("MOVE ON TO THE NEXT COURSE! COLLECT THE RED TRAILER FOR MORE POINTS.", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 3:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("YOU'VE GOT DRIVE! WATCH OUT FOR PARKED ROAD TRAINS! COLLECT THE GOLDEN TRAILER FOR BONUS POINTS!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 4:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("KEEP YOUR EYES ON THE ROAD AND YOUR HANDS UPON THE WHEEL!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 5:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("YOU'RE DRIVING REALLY WELL! KEEP ROLLING!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 6:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("IT'S TIME TO SPEED UP THE ROAD TRAIN, SO WATCH OUT!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 7:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("FANTASTIC! MOVE ON TO THE NEXT COURSE!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 8:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("YOU REALLY KNOW HOW TO HANDLE A CRAZY ROAD TRAIN! BUT IT'S NOT OVER YET!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 9:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("WERE YOU BORN WITH A STEERING WHEEL IN YOUR HAND? IT'S TIME FOR THE NEXT CHALLENGE.", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 10:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("GOING CRAZY? BUT HEY! THAT'S WHAT CRAZY ROAD TRAIN IS ALL ABOUT!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 11:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("VERY FEW HAVE MADE IT THIS FAR! LET'S SPEED UP THE CRAZY ROAD TRAIN AND MAKE THINGS CRAZIER!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 12:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("ONLY THE BEST ROAD TRAIN DRIVERS CAN GET THROUGH THIS COURSE!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 13:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("YOU'RE ONE HELLUVA CRAZY ROAD TRAIN DRIVER! KEEP DRIVING!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 14:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("YOU'RE JUST TWO STEPS AWAY FROM PROVING YOUR CRAZINESS!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    case 15:
                        if (this.messageLines.size() != 0) {
                            this.messageLines.removeAllElements();
                        }
                        this.messageLines = GameMenu.wrapText("BONUS LEVEL! DRIVE TILL YOU CRASH!", 130);
                        GameMenu.setScroll(this.messageLines, 72);
                        break;
                    default:
                        break;
                }
                screen = 2;
                return;
            case 3:
                screen = 3;
                return;
            case 4:
                screen = 4;
                return;
            case 5:
                screen = 5;
                return;
            case 6:
                try {
                    // The game-over pictures and the intro picture load on first use and are kept
                    // for later game-overs; a load failure is logged and the screen still opens.
                    if (gameOverSuccessImage == null || gameOverUnsuccessImage == null || GameMenu.introImage == null) {
                        gameOverUnsuccessImage = Image.createImage("/gameover-successful.png");
                        gameOverSuccessImage = Image.createImage("/gameover-unsuccessful.png");
                        GameMenu.introImage = Image.createImage("/intro.png");
                    }
                } catch (Exception error) {
                    System.out.println(" error in creating image of you loose page " + error);
                }
                screen = 6;
                return;
            case 7:
                if (this.messageLines.size() != 0) {
                    this.messageLines.removeAllElements();
                }
                this.messageLines = GameMenu.wrapText("CRASH BOOM BANG! YOU CRASHED WAY TOO MANY TIMES! LOOKS LIKE THE CRAZY ROAD TRAIN GOT A BIT TOO CRAZY FOR YOU!", 150);
                GameMenu.setScroll(this.messageLines, 72);
                screen = 7;
                return;
            case 8:
                if (this.messageLines.size() != 0) {
                    this.messageLines.removeAllElements();
                }
                // A run with both score and totalScore at 50 or below shows its combined score;
                // any higher run gets the long message.
                if (score <= 50 && this.totalScore <= 50) {
                    this.messageLines = GameMenu.wrapText("CRASH BOOM BANG! YOU SCORED : " + (score + this.totalScore), 150);
                } else {
                    this.messageLines = GameMenu.wrapText("CRAZY DUDE! YOU'VE DONE IT! YOU'RE THE CRAZIEST ROAD TRAIN DRIVER EVER! YOU SEEM TO HAVE BEEN ROAD TRAINED BEFORE YOU WERE TOILET TRAINED!", 150);
                }
                GameMenu.setScroll(this.messageLines, 72);
                screen = 8;
                return;
            case 9:
                // Wraps a level past 15 back to 1 before showing the top scores.
                if (level > 15) {
                    level = 1;
                }
                screen = 9;
                return;
            case 10:
                screen = 10;
                break;
            case 20:
                screen = 20;
                return;
            case 21:
                screen = 21;
                return;
            default:
                break;
        }
    }

    /**
     * Draws two black coupling lines between each segment a and the one behind it, b. Offsets
     * depend on a's variant: 0 to 3 straight, 4 to 11 the turn variants that the grow switch
     * groups with them. Index 0 uses its own offsets because the head picture differs. Range tests
     * skip pairs near or past the screen edges, and extra cases draw short stubs when a sits on
     * the top row or the left or right column.
     */
    private void drawTrainLinks(Graphics g) {
        for (int i = 0; i < this.trainSegments.size() - 1; i++) {
            Sprite a = (Sprite) this.trainSegments.elementAt(i);
            int ax = a.getX();
            int ay = a.getY();
            Sprite b = (Sprite) this.trainSegments.elementAt(i + 1);
            int bx = b.getX();
            int by = b.getY();
            g.setColor(0);
            switch (a.variant) {
                case 0:
                    if (ay > 32 && ay < 320 && by > 32 && by < 320) {
                        if (i != 0) {
                            g.drawLine(ax + 5, ay + 13, bx + 5, by + 3);
                            g.drawLine(ax + 10, ay + 13, bx + 10, by + 3);
                        } else {
                            g.drawLine(ax + 5, ay + 16, bx + 5, by + 3);
                            g.drawLine(ax + 10, ay + 16, bx + 10, by + 3);
                        }
                    }
                    if (ay == 32 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 5, ay + 3, bx + 5, ay);
                        g.drawLine(ax + 10, ay + 3, bx + 10, ay);
                        g.drawLine(ax + 5, ay + 13, bx + 5, ay + 16);
                        g.drawLine(ax + 10, ay + 13, bx + 10, ay + 16);
                    }
                    if (ay == 304 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 5, ay + 13, bx + 5, ay + 16);
                        g.drawLine(ax + 10, ay + 13, bx + 10, ay + 16);
                    }
                    break;
                case 1:
                    if (ax >= 16 && ax <= 240 && bx >= 0 && bx <= 240) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 3, ay + 5, bx + 13, by + 5);
                            g.drawLine(ax + 3, ay + 10, bx + 13, by + 10);
                        } else {
                            g.drawLine(ax, ay + 5, bx + 13, by + 5);
                            g.drawLine(ax, ay + 10, bx + 13, by + 10);
                        }
                    }
                    if (ax == 0 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 3, ay + 5, ax, ay + 5);
                        g.drawLine(ax + 3, ay + 10, ax, ay + 10);
                    }
                    break;
                case 2:
                    if (ay > 32 && ay <= 320 && by >= 32 && by <= 320) {
                        if (i != 0) {
                            g.drawLine(ax + 5, ay + 3, bx + 5, by + 13);
                            g.drawLine(ax + 10, ay + 3, bx + 10, by + 13);
                        } else {
                            g.drawLine(ax + 5, ay, bx + 5, by + 13);
                            g.drawLine(ax + 10, ay, bx + 10, by + 13);
                        }
                    }
                    if (ay == 32 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 5, ay + 3, bx + 5, ay);
                        g.drawLine(ax + 10, ay + 3, bx + 10, ay);
                    }
                    break;
                case 3:
                    if (ax >= 0 && ax <= 240 && bx >= 0 && bx <= 240 && ay >= 32 && ay < 320 && by >= 32 && by < 320) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 13, ay + 5, bx + 3, by + 5);
                            g.drawLine(ax + 13, ay + 10, bx + 3, by + 10);
                        } else {
                            g.drawLine(ax + 16, ay + 5, bx + 3, by + 5);
                            g.drawLine(ax + 16, ay + 10, bx + 3, by + 10);
                        }
                    }
                    if (ax == 224 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 13, ay + 5, ax + 16, ay + 5);
                        g.drawLine(ax + 13, ay + 10, ax + 16, ay + 10);
                    }
                    if (ax == 0 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 3, ay + 5, ax, ay + 5);
                        g.drawLine(ax + 3, ay + 10, ax, ay + 10);
                    }
                    break;
                case 4:
                    if (ay > 32 && ay < 320 && by > 32 && by < 320) {
                        if (i != 0) {
                            g.drawLine(ax + 5, ay + 11, bx + 5, by + 3);
                            g.drawLine(ax + 10, ay + 15, bx + 10, by + 3);
                        } else {
                            g.drawLine(ax + 3, ay + 14, bx + 3, by + 3);
                            g.drawLine(ax + 10, ay + 16, bx + 10, by + 3);
                        }
                    }
                    if (ay == 32 && i != 0) {
                        g.setColor(0);
                        g.drawLine(ax + 4, ay + 12, bx + 4, by + 4);
                        g.drawLine(ax + 9, ay + 14, bx + 9, by + 3);
                    }
                    break;
                case 5:
                    if (ay > 32 && ay < 320 && by > 32 && by < 320) {
                        if (i != 0) {
                            g.drawLine(ax + 10, ay + 12, bx + 10, by + 3);
                            g.drawLine(ax + 6, ay + 15, bx + 6, by + 3);
                            break;
                        }
                        g.drawLine(ax + 12, ay + 12, bx + 11, by + 3);
                        g.drawLine(ax + 8, ay + 15, bx + 8, by + 3);
                    }
                    break;
                case 6:
                    if (ax >= 0 && ax <= 240 && bx >= 0 && bx <= 240 && ay > 32 && ay < 320 && by > 32 && by < 320) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 6, ay + 2, bx + 6, by + 13);
                            g.drawLine(ax + 10, ay + 4, bx + 10, by + 13);
                        } else {
                            g.drawLine(ax + 11, ay + 3, bx + 5, by + 13);
                            g.drawLine(ax + 14, ay + 6, bx + 10, by + 13);
                        }
                    }
                    if (ay == 48 && i != 0) {
                        g.drawLine(ax + 6, ay + 2, bx + 6, by + 13);
                        g.drawLine(ax + 10, ay + 4, bx + 10, by + 13);
                    }
                    break;
                case 7:
                    if (ay > 32 && ay <= 320 && by > 32 && by <= 320) {
                        if (i != 0) {
                            g.drawLine(ax + 5, ay + 3, bx + 5, by + 13);
                            g.drawLine(ax + 10, ay + 3, bx + 10, by + 13);
                            break;
                        }
                        g.drawLine(ax + 5, ay, bx + 5, by + 13);
                        g.drawLine(ax + 10, ay, bx + 10, by + 13);
                    }
                    break;
                case 8:
                    if (ax >= 16 && ax <= 240 && bx >= 0 && bx <= 240) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 3, ay + 5, bx + 13, by + 5);
                            g.drawLine(ax + 3, ay + 10, bx + 13, by + 10);
                            break;
                        }
                        g.drawLine(ax + 3, ay + 8, bx + 13, by + 8);
                        g.drawLine(ax + 5, ay + 11, bx + 11, by + 11);
                    }
                    break;
                case 9:
                    if (ax >= 16 && ax <= 240 && bx >= 0 && bx <= 240) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 5, ay + 5, bx + 13, by + 5);
                            g.drawLine(ax + 3, ay + 8, bx + 13, by + 10);
                            break;
                        }
                        g.drawLine(ax + 4, ay + 3, bx + 13, by + 5);
                        g.drawLine(ax + 3, ay + 6, bx + 13, by + 7);
                    }
                    break;
                case 10:
                    if (ax >= 0 && ax <= 240 && bx >= 0 && bx <= 240) {
                        g.setColor(0);
                        g.drawLine(ax + 13, ay + 5, bx + 3, by + 5);
                        g.drawLine(ax + 13, ay + 10, bx + 3, by + 10);
                    }
                    break;
                case 11:
                    if (ax >= 0 && ax <= 240 && bx >= 0 && bx <= 240) {
                        g.setColor(0);
                        if (i != 0) {
                            g.drawLine(ax + 11, ay + 4, bx + 3, by + 4);
                            g.drawLine(ax + 14, ay + 8, bx + 3, by + 8);
                            break;
                        }
                        g.drawLine(ax + 11, ay + 4, bx + 3, by + 4);
                        g.drawLine(ax + 14, ay + 9, bx + 3, by + 9);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks the patterns from index 15 down to puffStep, placing each dot 2 px further along the
     * trail. With puffStep 0 that is 16 positions spanning 0 to 30 px; at puffStep 4 only indexes
     * 15 to 4 remain, 12 positions up to 22 px. The trail therefore shortens from its far end.
     */
    private void drawPuff(Graphics g) {
        int i;
        int count;
        if (this.puffType == 0 || this.puffType == 2) {
            i = this.puffPatternB.length - 1;
            count = 0;
            while (i >= this.puffStep) {
                if (this.puffPatternB[i] == 0) {
                    g.drawImage(this.shadowImage, this.puffX + 4, this.puffY + ((count << 1) * this.puffDir), 20);
                }
                if (this.puffPatternA[i] == 0) {
                    g.drawImage(this.shadowImage, this.puffX + 10, this.puffY + ((count << 1) * this.puffDir), 20);
                }
                i--;
                count++;
            }
        } else if (this.puffType == 1 || this.puffType == 3) {
            i = this.puffPatternB.length - 1;
            count = 0;
            while (i >= this.puffStep) {
                if (this.puffPatternB[i] == 0) {
                    g.drawImage(this.shadowImage, this.puffX + ((count << 1) * this.puffDir), this.puffY + 4, 20);
                }
                if (this.puffPatternA[i] == 0) {
                    g.drawImage(this.shadowImage, this.puffX + ((count << 1) * this.puffDir), this.puffY + 10, 20);
                }
                i--;
                count++;
            }
        }
        // Advances by 4 per call once puffTick reaches 4. Stepping by 4 from 0 reaches 16 exactly,
        // which the end check below relies on.
        if (this.puffTick >= 4 && this.puffStep >= 0 && this.puffStep != this.puffPatternB.length) {
            this.puffStep = (byte) (this.puffStep + 4);
        }
        // The trail is finished; clearing straightCount means the next puff needs another 20
        // updates.
        if (this.puffStep == this.puffPatternB.length) {
            this.puffActive = false;
            this.straightCount = 0;
        }
    }

    /**
     * Draws each nonnegative cell as a 16 px tile cut from mapTileImage. Row i sits at y 32 + 16i
     * and column j at x 16j. The cell value picks the tile: column value % mapCols and row value /
     * mapCols. A value of 17 with 15 columns picks tile (2, 1), so the image is drawn 32 px left
     * and 16 px up inside a 16 by 16 clip.
     */
    private void drawMap(Graphics g) {
        for (int i = 0; i < this.mapRows; i++) {
            for (int j = 0; j < this.mapCols; j++) {
                int value = this.map[i][j];
                if (value >= 0) {
                    int px = j << 4;
                    int py = 32 + (i << 4);
                    int tileX = value % this.mapCols;
                    int tileY = value / this.mapCols;
                    g.setClip(px, py, 16, 16);
                    g.drawImage(this.mapTileImage, px - (tileX << 4), py - (tileY << 4), 20);
                }
            }
        }
    }

    /**
     * Fills a new 18 by 15 grid from a resource file, one byte per cell in row-major order. A read
     * error is logged and the remaining cells stay 0.
     */
    private void loadMap(String filename) {
        this.mapRows = 18;
        this.mapCols = 15;
        this.map = new int[this.mapRows][this.mapCols];
        DataInputStream stream = null;
        try {
            // The name has no leading slash, so Class.getResourceAsStream resolves it against this
            // class's package.
            stream = new DataInputStream(getClass().getResourceAsStream(filename));
            for (int r = 0; r < this.mapRows; r++) {
                for (int c = 0; c < this.mapCols; c++) {
                    // readByte is signed, so byte values from 128 upward come back negative and
                    // count as open road.
                    this.map[r][c] = stream.readByte();
                }
            }
        } catch (Exception error) {
            System.out.println("Error in reading map of floor " + error);
        } finally {
            try {
                stream.close();
            } catch (Exception error) {
            }
        }
    }

    /**
     * Draws value in decimal with the digit strip scoreTextImage, 5 px per glyph, each glyph in a
     * 5 by 8 clip and 6 px apart. For 250, the '2' is drawn with the strip shifted 10 px left,
     * then '5' and '0' at x + 6 and x + 12.
     */
    private void drawScore(Graphics g, int x, int y, int value) {
        String text = "" + value;
        for (int i = 0; i < text.length(); i++) {
            int digit = "0123456789".indexOf(text.charAt(i));
            g.setClip(x, y, 5, 8);
            g.drawImage(this.scoreTextImage, x - (digit * 5), y, 20);
            x += 6;
        }
    }

    /**
     * Sets the blast origin from the head frame at impact. Straight frames 0 to 3 use fixed
     * offsets. Corner frames 4 to 7 also depend on lastTurn, and a combination that matches no
     * branch leaves the previous position, which loadLevel zeroes. An unknown frame places it at
     * (0, 0).
     */
    private void setCrashPosition(byte type, int x, int y) {
        switch (type) {
            case 0:
                this.crashX = x - 2;
                this.crashY = y;
                return;
            case 1:
                this.crashX = x - 4;
                this.crashY = y - 4;
                return;
            case 2:
                this.crashX = x - 2;
                this.crashY = y - 8;
                return;
            case 3:
                this.crashX = x + 4;
                this.crashY = y - 4;
                return;
            case 4:
                if (lastTurn == 0) {
                    this.crashX = x;
                    this.crashY = y - 4;
                    return;
                }
                if (lastTurn == 1) {
                    this.crashX = x - 2;
                    this.crashY = y - 8;
                    return;
                }
                break;
            case 5:
                if (lastTurn == 0) {
                    this.crashX = x - 8;
                    this.crashY = y - 4;
                    return;
                }
                if (lastTurn == 3) {
                    this.crashX = x - 2;
                    this.crashY = y - 10;
                    return;
                }
                break;
            case 6:
                if (lastTurn == 3) {
                    this.crashX = x;
                    this.crashY = y;
                    return;
                }
                if (lastTurn == 2) {
                    this.crashX = x - 6;
                    this.crashY = y - 4;
                    return;
                }
                break;
            case 7:
                if (lastTurn == 1) {
                    this.crashX = x;
                    this.crashY = y;
                    return;
                }
                if (lastTurn == 2) {
                    this.crashX = x + 2;
                    this.crashY = y - 4;
                    return;
                }
                break;
            default:
                this.crashX = 0;
                this.crashY = 0;
                break;
        }
    }

    // picks a random free cell that is neither on the train nor on a barrier tile
    private void spawnTarget() {
        // Labeled so the segment scan can retry the whole draw with continue searching. Each try
        // seeds a new Random, and an exception is logged and retried as well.
        searching:
        while (true) {
            int tx = 0;
            int ty = 0;
            try {
                Random gen = new Random();
                // Columns 1 to 14 and rows 3 to 19 of 16 px cells. A draw with nextInt() % 14 of
                // -5 gives column 6, x 96; a draw with % 17 of 10 gives row 13, y 208.
                this.targetX = (Math.abs(gen.nextInt() % 14) + 1) << 4;
                this.targetY = (Math.abs(gen.nextInt() % 17) + 3) << 4;
                tx = this.targetX >> 4;
                ty = this.targetY >> 4;
                for (int i = 0; i < this.trainSegments.size(); i++) {
                    Sprite s = (Sprite) this.trainSegments.elementAt(i);
                    int sx = s.getX();
                    int sy = s.getY();
                    if (sx == this.targetX && sy == this.targetY) {
                        continue searching;
                    }
                }
                // Pixel row y / 16 maps to map row y / 16 - 2 because the grid starts 32 px down.
                // y 208 checks map row 11, drawn at 32 + 176 = 208.
                if (this.map[ty - 2][tx] >= 0) {
                    continue;
                }
                return;
            } catch (Exception error) {
                System.out.println(" error in geting xy 0000  " + error + " x " + tx + "  y " + ty);
            }
        }
    }
}
