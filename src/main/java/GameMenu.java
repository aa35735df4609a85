/*
 * Runs the menu screens of a 240 by 320 MIDP game: a logo splash, a sound question, the intro, the
 * animated main menu and its sub-pages, high score name entry and score submission. The canvas
 * calls updatePage to act on the key bits in GameCanvas.keysPressed and paintPage to draw, and
 * both branch on pageId, which only setPage changes. setPage also loads or drops the images, fonts
 * and wrapped text each page needs. Most state is static and shared with GameCanvas, GameScreen
 * and the score loader classes, such as the request flags, the level values and the hall-of-fame
 * arrays filled by parseScores. Pages must come in order at start: the logo page loads background
 * and borders, the intro page creates the sound player, score table and font array, and only then
 * can the main menu load its fonts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
    /**
     * Hall-of-fame download state. scoreFetching turns on when the user asks for scores,
     * scoreRequestSent lets the network loader start only once per visit, and scoresLoaded is set
     * by parseScores. The paint code picks what to show from these three.
     */
    protected static boolean		scoreFetching, scoreRequestSent, scoresLoaded;
    /**
     * playRequested is set when the first menu item is chosen and runs the leave animation.
     * selectionAnimating stays true while any such animation runs and blocks menu navigation until
     * resetInput clears it.
     */
    protected static boolean		playRequested, selectionAnimating;
    /**
     * One flag per remaining menu entry. At most one is set at a time, because updatePage only
     * accepts a choice while all are false, and resetInput clears them all.
     */
    private static boolean			instructionsRequested, controlsRequested, settingsRequested, topScoreRequested, hallOfFameRequested, aboutRequested, exitRequested;
    private static Font				plainFont		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font				boldFont		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * pageId selects the branch in updatePage and paintPage. playerRank is the table index a new
     * score goes to, or -1. pageTicks counts updates on the logo and intro pages, and
     * scoreWaitTicks counts hall-of-fame paints before the download starts.
     */
    private static int				pageId, playerRank, menuSelection, pageTicks, scoreWaitTicks;
    /**
     * startLevel is the level a new game begins at, read from and saved to the score table.
     * finalScore holds the score checkHighScore was given until a name is entered.
     */
    protected static int			startLevel, finalScore;
    /**
     * Counts paints since a menu item was chosen. The leave animation moves between ticks 13 and
     * 33 and switches page from tick 34.
     */
    public static int				animTick		= 0;
    /**
     * cursorTimer counts down while a name is typed and decides whether a repeated key changes the
     * last letter or adds a new one. lastCharGroup and charIndex record the key group and letter
     * used last. The scroll values are kept by setScroll and clampScroll.
     */
    private static int				smokeFrame		= 0, cursorTimer = 20, lastCharGroup, charIndex = 0, textY, scrollOffset, scrollPos, scrollMax;
    /**
     * Rest x positions of the road train and of the selected label. The leave animation shifts
     * both left and resetInput puts them back.
     */
    public static int				trainX			= 47, textX = 120;
    private static int				smokeX			= 170;
    /**
     * Labels in the order updatePage maps the selection index to request flags. Index 0 is
     * relabelled once a game is running.
     */
    private static String[]			menuItems		= { "START", "INSTRUCTIONS", "CONTROLS", "SOUND", "TOP SCORE", "HALL OF FAME", "ABOUT", "EXIT" };
  /**
   * Ten rows for the downloaded hall of fame, refilled with these placeholders by parseScores
   * before each parse.
   */
  public static String[] highNames = {"empty","empty","empty","empty","empty","empty","empty","empty","empty","empty"};
  public static String[] highScores = {"--","--","--","--","--","--","--","--","--","--"};


    /**
     * Letters each number key cycles through during name entry, one array per key bit tested in
     * updatePage, each ending with the digit itself.
     */
    private static char[]			zeroChars		= { '0' };
    private static char[]			oneChars		= { '1', '.', '-' };
    private static char[]			abcChars		= { 'a', 'b', 'c', '2' };
    private static char[]			defChars		= { 'd', 'e', 'f', '3' };
    private static char[]			ghiChars		= { 'g', 'h', 'i', '4' };
    private static char[]			jklChars		= { 'j', 'k', 'l', '5' };
    private static char[]			mnoChars		= { 'm', 'n', 'o', '6' };
    private static char[]			pqrsChars		= { 'p', 'q', 'r', 's', '7' };
    private static char[]			tuvChars		= { 't', 'u', 'v', '8' };
    private static char[]			wxyzChars		= { 'w', 'x', 'y', 'z', '9' };
    /**
     * Seed names and scores handed to the ScoreTable built on the intro page.
     */
    private String[]				defaultNames	= { "RACER", "DRIVER", "ROOKIE", "TRUCKER", "ROADIE" };
    private int[]					defaultScores	= { 2000, 1500, 1300, 1200, 1000 };
    /**
     * Track list and MIME type for the SoundPlayer built on the intro page.
     */
    private static String[]			introTrack		= { "/intro.mid" };
    private static String[]			introMimeType	= { "audio/midi" };
    protected static String			playerName;
    /**
     * Lines of the current page's text, replaced by wrapText output whenever a text page is
     * entered.
     */
    private static Vector<?>		textLines		= new Vector<Object>();
    /**
     * Name being typed on the high score page. It is cleared on entry to that page and after a
     * name is accepted.
     */
    private static StringBuffer		nameBuilder		= new StringBuffer();
    private static GameCanvas		gameCore;
    /**
     * Shared images. smokeImages holds four puff frames; it is sized in the constructor and filled
     * when the main menu first loads.
     */
    static Image					introImage, pressStartImage, borderImage, menuItemImage, tyreLinesImage, roadTrainImage, smokeImages[];
    private static Image			scrollUpImage, scrollDownImage, backgroundImage;
    protected static ScoreTable	scoreTable;
    /**
     * Four bitmap fonts. Slot 0 draws page text and titles, slots 1 and 2 draw unselected and
     * selected menu labels, and slot 3 is built from the inline table in setPage. Each slot is
     * created once.
     */
    protected static BitmapFont[]	textRenderers;
    protected static SoundPlayer	soundPlayer;
    private Image[]					logoImages, blockImages;
    private Image					publisherLogoImage;
    /**
     * Logo page animation counters. logoIndex picks one of three logo frames and their offsets,
     * and blockFrame decides whether the block image shows.
     */
    private byte					logoFrame, logoIndex = 0, blockFrame = 0;
    private int						publisherLogoX = 16, publisherLogoY = 219;
    /**
     * Top-left positions for each of the three logo and block frames, indexed by logoIndex.
     */
    private int[][]					logoOffsets = { { 79, 94 }, { 80, 105 }, { 79, 98 } };
    private int[][]					blockOffsets = { { 0, 118 }, { 39, 0 }, { 95, 0 } };
    /**
     * Path of the track last handed to the sound player, so playMusic can skip reloading it.
     */
    private static String			lastMusicPath	= "";


    // *****************************************************************************************************************
    public GameMenu(GameCanvas gameCore) {
        // The canvas is kept in a static field, so a second GameMenu replaces the canvas for all
        // static code. The logo page is entered before the flags are cleared and before the smoke
        // array exists, since that page uses neither.
        this.gameCore = gameCore;
        setPage(0);
        GameMenu.exitRequested = GameMenu.aboutRequested = GameMenu.hallOfFameRequested = GameMenu.topScoreRequested = GameMenu.settingsRequested = GameMenu.controlsRequested = GameMenu.instructionsRequested = GameMenu.playRequested = false;
        smokeImages = new Image[4];
    }


    // *****************************************************************************************************************
    public final void setPage(int page) {
        // Switches to the given page and prepares what it needs: images, fonts, wrapped text or
        // scroll limits. A number that matches no case leaves everything unchanged. Case 10 is not
        // a page of its own; it returns the menu to page 2 and hands control to the game screen.
        switch (page) {
            case 0: // company logo
                GameMenu.pageId = 0;
                try {
                    // The three logo and block frames are numbered 1 to 3 in their file names,
                    // hence i + 1. If any image fails to load, the exception is printed and the
                    // rest of the try is skipped, so later images stay null.
                    logoImages = new Image[3];
                    blockImages = new Image[3];
                    for (byte i = 0 ; i < 3 ; i++) {
                        logoImages[i] = Image.createImage("/synqualogo/logo" + (i + 1) + ".png");
                        blockImages[i] = Image.createImage("/synqualogo/block" + (i + 1) + ".png");
                    }
                    publisherLogoImage =Image.createImage("/synqualogo/synqua.png");
                    backgroundImage = Image.createImage("/bg.png");
                    borderImage = Image.createImage("/border.png");
                    tyreLinesImage = Image.createImage("/tyrelines.png");

                }
                catch (Exception e) {
                    System.out.println("Exception during creating loading img " + e);
                }
                break;
            case 1: // intro
                GameMenu.pageId = 1;
                GameMenu.pageTicks = 0;
                // The logo images are released here, as the logo page is not entered again from
                // this code.
                logoImages = null;
                blockImages = null;
                publisherLogoImage = null;

                try {

                    introImage = Image.createImage("/intro.png");
                    pressStartImage = Image.createImage("/pressjoystick_60.png");
                }
                catch (Exception e) {
                    System.out.println("Exception during creating imgs for INTRO_PAGE" + e);
                }

                // The sound player, font array and score table are created here, so this page must
                // come before the main menu, which fills the font array.
                soundPlayer = new SoundPlayer(introTrack, introMimeType);
                textRenderers = new BitmapFont[4];
                // The table is loaded from storage at once, and its saved level and sound setting
                // are read just below.
                scoreTable = new ScoreTable("Template", defaultNames, defaultScores);
                scoreTable.load();

                // A saved level of 0 means nothing was stored yet, so play begins at level 1 and
                // the table is set to hold 1.
                if (scoreTable.savedLevel == 0) {// 1st time getting the teset data
                    scoreTable.savedLevel = 1;
                    startLevel = 1;
                    System.out.println("get level from rms 00 " + scoreTable.savedLevel);
                }
                else {
                    startLevel = scoreTable.savedLevel;
                    System.out.println("get level from rms 11 " + startLevel);
                }
                System.out.println("get sound from rms  00" + scoreTable.soundSetting);

                break;
            case 2: // main menu
                // The intro image is released once the menu is reached.
                introImage = null;
                GameMenu.pageId = 2;

                // Loads only when the images or fonts are missing, so returning to the menu reuses
                // them. The check on textRenderers[0] needs the array from the intro page to
                // exist.
                if (roadTrainImage == null || textRenderers[0] == null) { // the fonts again after a restart
                    try {
                        scrollUpImage = Image.createImage("/au.png");
                        scrollDownImage = Image.createImage("/ad.png");
                        menuItemImage = Image.createImage("/continer.png");
                        roadTrainImage = Image.createImage("/road-train.png");

                        for (int w = 0 ; w < 4 ; w++) {
                            smokeImages[w] = Image.createImage("/smoke" + (w + 1) + ".png");
                        }

                        // //////////////////////////////////////////////
                        short data1[][] = readFontData("/11fontext.cpl");
                        short data2[][] = readFontData("/12fontetext.cpl");
                        short data3[][] = readFontData("/menu-font5copy.cpl");

                        // The row counts size the per-glyph arrays below. Each table needs at
                        // least four columns for the copy loops.
                        int length1 = data1.length;
                        int length2 = data2.length;
                        int length3 = data3.length;
                        byte font1[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
                        byte font2[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
                        byte font3[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '.', '/', '?', ':', ';', '\'', '-', '=', '_', '+', '(', ')', '\\', '@', '%', '$', (byte) -87, '!', '&', '#', '*' };

                        // For each glyph row, column 0 goes to the font's x offsets, column 1 to
                        // its y offsets, column 2 to width and column 3 to height. Width and
                        // height are narrowed to bytes, so values above 127 would wrap.
                        byte w1[] = new byte[length1];
                        byte h1[] = new byte[length1];
                        int l1[] = new int[length1];
                        int r1[] = new int[length1];

                        for (int i = 0 ; i < length1 ; i++) {
                            l1[i] = data1[i][0];
                            r1[i] = data1[i][1];
                            w1[i] = (byte) data1[i][2];
                            h1[i] = (byte) data1[i][3];
                        }
                        byte w2[] = new byte[length2];
                        byte h2[] = new byte[length2];
                        int l2[] = new int[length2];
                        int r2[] = new int[length2];
                        for (int i = 0 ; i < length2 ; i++) {
                            l2[i] = data2[i][0];
                            r2[i] = data2[i][1];
                            w2[i] = (byte) data2[i][2];
                            h2[i] = (byte) data2[i][3];
                        }
                        byte w3[] = new byte[length3];
                        byte h3[] = new byte[length3];
                        int l3[] = new int[length3];
                        int r3[] = new int[length3];
                        for (int i = 0 ; i < length3 ; i++) {
                            l3[i] = data3[i][0];
                            r3[i] = data3[i][1];
                            w3[i] = (byte) data3[i][2];
                            h3[i] = (byte) data3[i][3];
                        }
                        // Slots 1, 2 and 0 are built from the tables just read. Each glyph list
                        // gives the characters in the same order as the table rows.
                        loadFont(1, "/11_fontsize.png", (byte) 12,
                            font1, w1, h1, l1, r1, (byte) 62, (byte) 1);

                        loadFont(2, "/12_fontsize.png", (byte) 12,
                            font2, w2, h2, l2, r2, (byte) 62, (byte) 1);
                        loadFont(0, "/menu-font5copywhite.png", (byte) 8,
                            font3, w3, h3, l3, r3, (byte) 62, (byte) 1);
                        // The text.png font is described inline. The five arrays below must have
                        // one entry per character here, 58 each, which the println after loadFont
                        // prints for checking.
                        byte font4[] = {
                                        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                                        'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                        '?', '&', '!',
                                        '/', '(', ')', '*', '-', '#', '%', '$', ':', ';', ',', '_', '"', '.', (byte) -87, '@', '\'', '|', '`'
                        };
                        byte w4[] = {
                                        7, 7, 7, 8, 6, 6, 8, 9, 3, 4, 8, 6, 10, 9, 9,
                                        6, 9, 7, 5, 7, 8, 8, 13, 7, 9, 6,
                                        8, 4, 7, 6, 7, 6, 7, 6, 6, 7,
                                        6, 11, 3,
                                        4, 5, 5, 6, 6, 10, 9, 6, 3, 4, 4, 7, 6, 4, 9, 9, 4, 2, 3
                        };
                        byte h4[] = {
                                        12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                        12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                        9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                        13, 10, 13,
                                        9, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 12, 10, 10, 10, 10, 9
                        };

                        // x offsets of each glyph in the sheet, paired index by index with the y
                        // offsets in r4. Glyphs on the same sheet row share a y value: A to P all
                        // use y 0 and Q to Z use y 12.
                        int l4[] = {
                                        0, 8, 15, 22, 30, 36, 42, 50, 59, 62, 66, 74, 80, 90, 99,
                                        108,
                                        0, 9, 16, 21, 28, 36, 44, 57, 64, 73,
                                        0, 8, 12, 19, 25, 32, 38, 45, 51, 57,
                                        0, 5, 16,
                                        52, 24, 29, 34, 40, 46, 56, 65, 71, 74, 78, 82, 89, 94,
                                        0, 9, 18, 22, 26
                        };
                        int r4[] = {
                                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                        0,
                                        12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                        24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
                                        33, 33, 33,
                                        12, 33, 33, 33, 33, 33, 33, 33, 35, 33, 33, 33, 33, 33,
                                        46, 46, 46, 46, 33
                        };

                        loadFont(3, "/text.png", (byte) 12, font4, w4, h4, l4, r4, (byte) 36, (byte) 00);
                        System.out.println(" 111 " + font4.length + "  " + w4.length + "  " + h4.length + " " + l4.length + "  " + r4.length);

                    }
                    catch (Exception e) {
                        System.out.println("Exception during creating imgs for MENU_PAGE " + e + " PAGE ID ");
                    }

                }

                break;
            case 3: // instructions

                pageId = 3;
                // The old lines are cleared, then replaced by a new Vector from wrapText. A width
                // of 180 keeps each line under 170 pixels.
                textLines.removeAllElements();

                textLines = wrapText("Hop aboard the crazy road train to prove that you have what it takes to be a crazy road train driver. Are you crazy enough for the crazy road train? ^Collect trailers to make your road train longer. Don't crash into the barriers.", 180);
                setScroll(textLines, 180);
                break;
            case 4: // controls
                pageId = 4;
                textLines.removeAllElements();
                // The ^ marks put each control on its own line. A width of 150 wraps at under 140
                // pixels.
                textLines = wrapText("2- move up  ^8-move down  ^4-turn left  ^6-turn right", 150);
                setScroll(textLines, 180);
                break;
            case 5: // settings
                pageId = 5;
                break;
            case 6: // top score
                pageId = 6;
                break;
            case 7: // hall of fame
                pageId = 7;
                textLines.removeAllElements();
                // Entering the page clears both download flags, so the explanatory text and OK
                // show first.
                textLines = wrapText("List of top 10 players and their score. Downloading data may ^take some time. This functionality is available only with compatible handsets and operator networks.", 180);
                scoreFetching = false;
                scoresLoaded = false;
                break;

            case 8: // about
                pageId = 8;
                textLines.removeAllElements();
                textLines = wrapText("CRAZY ROAD TRAIN ^^Developed By Acme Studio ^^Licensed To Example Publishing Co.", 180);
                setScroll(textLines, 150);
                break;
            case 9: // exit confirmation
                pageId = 9;
                textLines.removeAllElements();
                // No scroll limits are set, since this page is not scrolled.
                textLines = wrapText("Do you really want to get off the crazy road train?", 100);

                break;
            case 10: // start or resume the game
                // Page 2 is set first so its resources exist and so the main menu is what shows
                // when the menu is drawn again.
                setPage(2);
                // Only the first entry builds a GameScreen, starting at startLevel. Later entries
                // reuse the existing screen.
                if (!GameCanvas.gameStarted) {
                    try {
                        GameCanvas.gameScreen = new GameScreen(gameCore);
                        GameScreen.level = startLevel;
                    }
                    catch (Exception e) {

                        System.out.println("error in creation game object menu class=    " + e);
                    }
                }
                else {
                    if (GameScreen.levelPending && GameScreen.level > 14) { // a new game after the last level, not a resume
                        GameScreen.level = 1;
                    }
                }
                // Points GameCanvas at its game screen while pageId stays 2.
                GameCanvas.screenIndex = GameCanvas.SCREEN_GAME;

                break;
            case 11: // high score name entry
                pageId = 11;
                // Each name entry starts with the full 20-tick window for a repeated key.
                cursorTimer = 20;
                nameBuilder.setLength(0); // a cancelled entry's letters do not carry over
                lastCharGroup = -1; // so the first key starts a letter instead of changing one
                break;
            case 12: // offer to submit the score
                pageId = 12;
                textLines.removeAllElements();
                textLines = wrapText("Wanna compete with other gamers? ^Submit your score now ... ^^(Note: This function is available  only with compatible handsets & operator networks.)", 180);
                setScroll(textLines, 150);
                break;
            case 13: // sound on/off question
                pageId = 13;
                break;

        }


    }


    // ***************************************************************************************************************
    public final void paintPage(Graphics g) {
        // Draws the current page. Several branches also advance animation state, so the number of
        // paints drives timing as well as updatePage.
        switch (GameMenu.pageId) {
            case 0: // company logo
                g.setColor(0xEAEAEAFF);
                g.fillRect(0, 0, 240, 320);
                // logoFrame follows pageTicks up to its value. On each paint where logoFrame is
                // even, logoIndex steps 0, 1, 2, 0 and blockFrame steps 0 to 5, so the block image
                // shows for three of every six such steps.
                if (logoFrame < GameMenu.pageTicks) {
                    logoFrame++;
                }

                if (logoFrame % 2 == 0) {
                    if (logoIndex < 2) {
                        logoIndex++;
                    }
                    else {
                        logoIndex = 0;
                    }
                    if (blockFrame < 5) {
                        blockFrame++;
                    }
                    else {
                        blockFrame = 0;
                    }

                }
                if (blockFrame < 3) {
                    g.drawImage(blockImages[logoIndex], blockOffsets[logoIndex][0], blockOffsets[logoIndex][1], 20);
                }
                g.drawImage(logoImages[logoIndex], logoOffsets[logoIndex][0], logoOffsets[logoIndex][1], 20);
                g.drawImage(publisherLogoImage, publisherLogoX, publisherLogoY, 20);


                break;
            case 1: // intro
                soundPlayer.playSound();
                g.drawImage(introImage, 0, 0, 20);
                // pageTicks runs 0 to 10 on this page, so the prompt is hidden at 0, 5 and 10 and
                // blinks.
                if (GameMenu.pageTicks % 5 != 0) {
                    g.drawImage(pressStartImage, 120, 302, 17);
                }

                break;
            case 2: // main menu
                g.setColor(255, 255, 255);

                // Clears the game screen's request for the menu each time the menu is drawn.
                GameScreen.toMainMenu = false;
                // Once a game exists, the first label shows PLAY AGAIN while a level is pending
                // and RESUME otherwise.
                if (GameCanvas.gameStarted) {
                    if (GameScreen.levelPending) {
                        menuItems[0] = "PLAY AGAIN";
                    }
                    else {
                        menuItems[0] = "RESUME";
                    }
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                // Tiles the 32-pixel background 9 by 10 times, 288 by 320 pixels, covering the 240
                // by 320 area. The 24-pixel border tiles then run along the top and bottom at y 0
                // and 296.
                for (int i = 0 ; i < 9 ; i++) {
                    for (int k = 0 ; k < 10 ; k++) {
                        g.drawImage(backgroundImage, i << 5, k << 5, 20);
                    }
                }
                for (int i = 0 ; i < 11 ; i++) {
                    g.drawImage(borderImage, i * 24, 0, 20);
                    g.drawImage(borderImage, i * 24, 296,
                        20);
                }

                for (int i = 0 ; i < menuItems.length ; i++) {
                    if (i == GameMenu.menuSelection) {

                        // The selected row runs the leave animation for whichever request flag is
                        // set. From animTick 13 to 33, train and label move 15 pixels left per
                        // paint, 21 steps or 315 pixels, and from 34 the target page opens.
                        if (GameMenu.playRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                // Sets the game's frame delay from the level: above 10 gives 150,
                                // above 5 gives 170, and otherwise 190. For example, level 7 gets
                                // 170.
                                GameCanvas.frameDelay = GameScreen.level > 10 ? 150 : GameScreen.level > 5 ? 170 : 190; // the level's speed
                                // menuItems[0] only ever holds string literals, which Java
                                // interns, so == is true exactly when the label was set to RESUME.
                                if (menuItems[0] == "RESUME") {
                                    soundPlayer.stopSounds();
                                }
                                // This branch leaves animTick as it is, unlike the branches below.
                                setPage(10);
                                smokeFrame = 0;

                            }
                            animTick++;



                        }
                        // Each branch below uses the same timing and differs only in its target
                        // page: 5 settings, 4 controls, 6 top score, 3 instructions, 7 hall of
                        // fame, 8 about and 9 exit.
                        if (settingsRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                smokeFrame = 0;
                                setPage(5);
                                smokeFrame = 0;

                            }
                            animTick++;
                        }
                        if (controlsRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(4);
                                smokeFrame = 0;
                            }
                            animTick++;

                        }
                        if (topScoreRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(6);
                                smokeFrame = 0;
                            }
                            animTick++;


                        }
                        if (GameMenu.instructionsRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(3);
                                smokeFrame = 0;
                            }
                            animTick++;


                        }
                        if (GameMenu.hallOfFameRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(7);
                                smokeFrame = 0;
                            }
                            animTick++;


                        }
                        if (aboutRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(8);
                                smokeFrame = 0;
                            }
                            animTick++;

                        }
                        if (exitRequested) {
                            selectionAnimating = true;
                            if (animTick > 12 && animTick < 34) {
                                GameMenu.trainX -= 15;
                                GameMenu.textX -= 15;
                            } else if (animTick >= 34) {
                                animTick = 0;
                                setPage(9);
                                smokeFrame = 0;
                            }
                            animTick++;
                        }



                        // The train sits on the selected row, 32 pixels per row from y 39.
                        g.drawImage(roadTrainImage, GameMenu.trainX, 39 + (i << 5), 20);
                        if (selectionAnimating) {
                            // smokeFrame counts paints while animating, and each puff shows for
                            // two paints. Puffs appear at x 170 for frames 2 to 13, 54 pixels
                            // further left for frames 17 to 22, and 104 pixels left for frames 23
                            // to 28. Frames 14 to 16 and those after 28 draw none.
                            if (++smokeFrame >= 2 && smokeFrame <= 3) {
                                g.drawImage(smokeImages[0], GameMenu.smokeX, 62 + (i << 5), 20);
                            }
                            if (smokeFrame >= 4 && smokeFrame <= 5) {
                                g.drawImage(smokeImages[1], GameMenu.smokeX + 2, 60 + (i << 5), 20);
                            }

                            if (smokeFrame >= 6 && smokeFrame <= 7) {
                                g.drawImage(smokeImages[2], GameMenu.smokeX, 58 + (i << 5), 20);
                            }

                            if (smokeFrame >= 8 && smokeFrame <= 9) {
                                g.drawImage(smokeImages[0], GameMenu.smokeX, 62 + (i << 5), 20);
                            }

                            if (smokeFrame >= 10 && smokeFrame <= 11) {
                                g.drawImage(smokeImages[1], GameMenu.smokeX + 2, 60 + (i << 5), 20);
                            }
                            if (smokeFrame >= 12 && smokeFrame <= 13) {
                                g.drawImage(smokeImages[2], GameMenu.smokeX, 58 + (i << 5), 20);
                            }

                            if (smokeFrame >= 17 && smokeFrame <= 18) {
                                g.drawImage(smokeImages[0], GameMenu.smokeX - 54, 62 + (i << 5), 20);
                            }
                            if (smokeFrame >= 19 && smokeFrame <= 20) {
                                g.drawImage(smokeImages[1], GameMenu.smokeX - 54, 60 + (i << 5), 20);
                            }
                            if (smokeFrame >= 21 && smokeFrame <= 22) {
                                g.drawImage(smokeImages[3], GameMenu.smokeX - 54, 58 + (i << 5), 20);
                            }

                            if (smokeFrame >= 23 && smokeFrame <= 24) {
                                g.drawImage(smokeImages[0], GameMenu.smokeX - 104, 62 + (i << 5), 20);
                            }
                            if (smokeFrame >= 25 && smokeFrame <= 26) {
                                g.drawImage(smokeImages[1], GameMenu.smokeX - 104, 60 + (i << 5), 20);
                            }
                            if (smokeFrame >= 27 && smokeFrame <= 28) {
                                g.drawImage(smokeImages[3], GameMenu.smokeX - 104, 58 + (i << 5), 20);
                            }

                        }
                        // Puts the train back at its rest x if it has moved past x -400.
                        if (GameMenu.trainX < -400) {
                            GameMenu.trainX = 47;

                        }
                        g.setFont(boldFont);
                        // The selected label is drawn with font slot 2 at the moving textX. Other
                        // rows use slot 1 at x 120 over the container image.
                        textRenderers[2].drawString(g, menuItems[i], GameMenu.textX, 46 + (i << 5), 17, true);
                        if (GameMenu.textX < -400) {
                            System.out.println("  i m in 400 state");
                            GameMenu.textX = 120;

                        }
                    }
                    else {
                        g.setFont(plainFont);
                        g.drawImage(menuItemImage, 70, 40 + (i << 5), 20);
                        textRenderers[1].drawString(g, menuItems[i], 120, 45 + (i << 5),
                            17, true);
                    }
                }


                // Side borders and tyre marks are drawn after the rows, so they overlap the
                // sliding train and label.
                for (int i = 0 ; i < 14 ; i++) {
                    g.drawImage(borderImage, 0, i * 24, 20);
                    g.drawImage(borderImage, 216,i * 24, 20);
                }
                for (int i = 0 ; i < 3 ; i++) {
                    g.drawImage(tyreLinesImage, 0, 30 + i * 60, 20);
                    g.drawImage(tyreLinesImage, 215,100 + i * 60, 20);
                }
                g.drawImage(pressStartImage, 120, 302, 17);
                break;

            case 3: // instructions
                drawBackground(g);
                drawTitle(g, "Instructions");
                // Shows the first page of up to 15 lines from y 80.
                drawTextLines(g, textLines, 15, 15, 80, 0);
                drawRightButton(g, "BACK");

                break;
            case 4: // controls
                g.setColor(255, 255, 255);
                drawBackground(g);
                drawTitle(g, "Controls");
                // Controls lines are drawn directly, 15 pixels apart from y 80.
                for (int i = 0 ; i < textLines.size() ; i++) {
                    textRenderers[0].drawString(g, (String) textLines.elementAt(i), 87, 80 + i * 15, 20, true);
                }
                drawRightButton(g, "BACK");
                break;

            case 5: // settings
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                drawBackground(g);
                drawTitle(g, "Settings");
                // Ten bars grow 5 pixels taller each, with their bottom at y 200 and x from 52 in
                // 12-pixel steps. Bar i is filled when i is at most volume / 10, so at volume 60
                // bars 1 to 6 are red.
                for (int i = 1 ; i <= 10 ; i++) {
                    if (i <= soundPlayer.volume / 10) {
                        g.setColor(255, 0, 0);
                        g.fillRect(40 + (i) * 12, 200 - (i) * 5, 10,
                            ((i) * 5));
                    }
                    g.setColor(0, 0, 0);
                    g.drawRect(40 + (i) * 12, 200 - (i) * 5, 10,
                        ((i) * 5));
                }
                g.setColor(0xFFFFFFFF);
                g.setFont(boldFont);
                // The volume is shown as a percentage; updatePage keeps it a multiple of 10 from 0
                // to 100.
                g.drawString("Volume (" + soundPlayer.volume + "%)",
                    120, 110, 17);
                // A frame marks the selected row: 0 is the volume block and 1 is the mute line.
                if (GameCanvas.settingsSelection == 0) {
                    g.drawRect(30, 140, 180, 90);
                }
                else if (GameCanvas.settingsSelection == 1) {
                    g.drawRect(30, 240, 180, 30);
                }
                // enabled true means sound plays, which is shown as Mute OFF.
                if (soundPlayer.enabled) {
                    g.drawString("Mute OFF",

                    120, 250, 17);

                }
                else {
                    g.drawString("Mute ON",

                    120, 250, 17);
                }

                drawRightButton(g, "BACK");


                break;
            case 6: // top score
                drawBackground(g);
                drawTitle(g, "Top Score");
                drawRightButton(g, "BACK");
                drawScoreTable(g);
                break;
            case 7: // hall of fame
                drawBackground(g);
                drawTitle(g, "hall Of Fame");
                // The page has three states from the two flags. Neither set shows the note and OK;
                // fetching alone shows a wait message and starts the download; both set shows the
                // list.
                if (scoreFetching == false && scoresLoaded == false) {
                    for (int i = 0 ; i < textLines.size() ; i++) {
                        textRenderers[0].drawString(g, (String) textLines.elementAt(i), 120, 85 + i * 15, 17, true);
                    }
                    drawLeftButton(g, "OK");
                } else if (scoreFetching && !scoresLoaded) {
                    textRenderers[0].drawString(g, "getting score ...", 120, 160, 3, true);
                    // Waits five paints so the message is on screen before the download starts.
                    // scoreRequestSent lets the download start only once per visit.
                    if (scoreWaitTicks < 5) {
                        scoreWaitTicks++;
                    } else {
                        if (!scoreRequestSent) {
                            scoreRequestSent = true;
                            try {
                                new WapsiteScoresLoader().start();
                            } catch (Exception e) {
                                System.out.println("Exception in in");
                            }
                        }
                    }
                } else if (scoreFetching && scoresLoaded) {
                    // scoresLoaded is set by parseScores once the reply is parsed.
                    drawTopScores(g);
                }
                drawRightButton(g, "BACK");

                break;
            case 8: // about
                drawBackground(g);
                drawTitle(g, "About");
                drawRightButton(g, "BACK");
                for (int i = 0 ; i < textLines.size() ; i++) {
                    textRenderers[0].drawString(g, (String) textLines.elementAt(i), 120, 80 + i * 15, 17, true);
                }

                break;
            case 9: // exit confirmation
                drawBackground(g);
                for (int i = 0 ; i < textLines.size() ; i++) {
                    textRenderers[0].drawString(g, (String) textLines.elementAt(i), 120, 90 + i * 15, 33, true);
                }
                // YES is drawn at the left edge and NO at the right, next to the two soft keys
                // this page reacts to in updatePage.
                drawLeftButton(g, "YES");
                textRenderers[0].drawString(g, "NO", 220, 312, 36, true);

                break;
            case 13: // sound on/off question
                drawBackground(g);
                g.setFont(plainFont);
                g.setColor(0XFFFFFFFF);
                g.drawString("Play With Game Sounds?", 120, 70, 17);
                // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so YES and NO sit in the
                // bottom corners at y 320.
                g.drawString("YES", 2, 320, 36);
                g.drawString("NO", 238, 320, 40);

                break;
            case 11: // high score name entry
                drawBackground(g);
                // The cursor timer runs down by one per paint while the name is shorter than 8.
                // The multi-tap logic reads it to decide whether a repeated key still edits the
                // last letter.
                if (!(nameBuilder.length() >= 8)) {
                    if (cursorTimer > 0) {
                        cursorTimer--;
                    }
                }


                g.setColor(255, 255, 255);

                textRenderers[0].drawString(g, "You have a new high score ...",
                    120, 100, 17, true);

                textRenderers[0].drawString(g, "Enter your name", 120, 120, 17, true);

                // The typed name is drawn inside the 60 by 20 box outlined below at (89, 144).
                textRenderers[0].drawString(g, nameBuilder.toString(), 95, 150, 20, true);


                g.setClip(0, 0, 240, 320);

                g.setColor(255, 255, 255);
                g.drawRect(89, 144, 60, 20);


                drawTitle(g, "HighScore");

                drawLeftButton(g, "OK");
                drawRightButton(g, "CANCEL");
                break;
            case 12: // offer to submit the score
                drawBackground(g);
                drawTitle(g, "WANNACOMPET");
                drawLeftButton(g, "OK");
                drawRightButton(g, "CANCEL");
                drawTextLines(g, textLines, 10, 15, 80, 0);
                break;

        }

    }


    // ****************************************************************************************************************
    static void drawTitle(Graphics g, String title) {
        // Titles all use font slot 0 and are upper-cased, so "hall Of Fame" shows as HALL OF FAME.
        textRenderers[0].drawString(g, title.toUpperCase(), 120, 40, 17, true);
    }


    // ****************************************************************************************************************
    public final void updatePage() {

        // Acts on the key bits in GameCanvas.keysPressed for the current page. Most exits call
        // setPage(2) and then resetInput, so the menu reopens with no pending request and the
        // train at rest.
        switch (GameMenu.pageId) {
            case 0: // company logo
                // The logo shows for 51 updates, then the sound question opens.
                if (++GameMenu.pageTicks > 50) {
                    setPage(13);
                }
                break;
            case 1: // intro
                // The 0x4020 bits skip the intro to the menu, clearing the play request and the
                // animation tick first.
                if ((GameCanvas.keysPressed & 0x4020) != 0) {
                    GameMenu.playRequested = false;
                    animTick = 0;
                    setPage(2);
                    resetInput();
                }
                // Keeps pageTicks in 0 to 10 for the blink in paintPage.
                if (++GameMenu.pageTicks > 10) {
                    GameMenu.pageTicks = 0;
                }
                break;
            case 2: // main menu: up, down and fire
                // Navigation and selection are ignored while any request flag is set or an
                // animation runs, so the choice cannot change mid-animation. Moving past either
                // end wraps: previous from 0 goes to 7 and next from 7 goes to 0. If both bit
                // groups are set, only the first acts.
                if ((GameCanvas.keysPressed & 0x404) != 0
                    && !GameMenu.playRequested && !instructionsRequested && !controlsRequested
                    && !settingsRequested && !topScoreRequested && !hallOfFameRequested
                    && !aboutRequested && !exitRequested && !selectionAnimating) {
                    if (--GameMenu.menuSelection < 0) {
                        GameMenu.menuSelection = menuItems.length - 1;
                    }
                }

                else if ((GameCanvas.keysPressed & 0x900) != 0
                    && !GameMenu.playRequested && !instructionsRequested && !controlsRequested
                    && !settingsRequested && !topScoreRequested && !hallOfFameRequested
                    && !aboutRequested && !exitRequested && !selectionAnimating) {
                    if (++GameMenu.menuSelection > menuItems.length - 1) {
                        GameMenu.menuSelection = 0;
                    }
                }
                if ((GameCanvas.keysPressed & 0x4020) != 0
                    && !GameMenu.playRequested && !instructionsRequested && !controlsRequested
                    && !settingsRequested && !topScoreRequested && !hallOfFameRequested
                    && !aboutRequested && !exitRequested && !selectionAnimating) {
                    // The selection index sets the matching request flag; paintPage then runs the
                    // animation and opens the page.
                    switch (GameMenu.menuSelection) {

                        case 0:
                            GameMenu.playRequested = true;
                            break;
                        case 1:
                            GameMenu.instructionsRequested = true;
                            break;
                        case 2:
                            GameMenu.controlsRequested = true;
                            break;
                        case 3:
                            GameMenu.settingsRequested = true;
                            break;
                        case 4:
                            GameMenu.topScoreRequested = true;
                            break;
                        case 5:
                            GameMenu.hallOfFameRequested = true;
                            break;
                        case 6:
                            GameMenu.aboutRequested = true;
                            break;
                        case 7:
                            GameMenu.exitRequested = true;
                            break;
                    }
                }
                break;
            case 3: // instructions
                // Leaving resets the menu request state. clampScroll runs on every update of the
                // scrolling pages.
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                clampScroll();
                break;
            case 4: // controls
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                clampScroll();
                break;
            case 5: // settings
                // While the volume row is selected, volume moves in steps of 10 between 0 and 100.
                // Raising it always turns sound on and restarts the looped intro; lowering it to 0
                // stops and disables sound.
                if ((GameCanvas.keysPressed & 0x2000) != 0
                    && GameCanvas.settingsSelection == 0) {
                    if (soundPlayer.volume < 100) {
                        soundPlayer.volume += 10;
                    }
                    soundPlayer.setAllVolumes();
                    soundPlayer.enabled = true;
                    playMusic("/intro.mid", "audio/midi");
                    soundPlayer.playSoundLooped(-1);
                }
                if ((GameCanvas.keysPressed & 0x1000) != 0
                    && GameCanvas.settingsSelection == 0) {
                    if (soundPlayer.volume > 0) {
                        soundPlayer.volume -= 10;
                    }
                    if (soundPlayer.volume <= 0) {
                        soundPlayer.stopSounds();
                        soundPlayer.enabled = false;

                    }
                    soundPlayer.setAllVolumes();
                }
                // These bits move between the two rows, and each acts only from the other row.
                if ((GameCanvas.keysPressed & 0x400) != 0
                    && GameCanvas.settingsSelection == 1) {
                    GameCanvas.settingsSelection = 0;
                }
                if ((GameCanvas.keysPressed & 0x800) != 0
                    && GameCanvas.settingsSelection == 0) {
                    GameCanvas.settingsSelection = 1;
                }
                // On the mute row this toggles sound. On either row it then applies the state: the
                // looped intro starts when sound is enabled, and sound stops otherwise.
                if ((GameCanvas.keysPressed & 0x4020) != 0) {
                    if (GameCanvas.settingsSelection == 1) {
                        soundPlayer.enabled = !soundPlayer.enabled;
                    }
                    if (soundPlayer.enabled) {
                        soundPlayer.setAllVolumes();
                        playMusic("/intro.mid", "audio/midi");
                        soundPlayer.playSoundLooped(-1);
                    }
                    else {
                        soundPlayer.stopSounds();
                        soundPlayer.setAllVolumes();
                    }
                }
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }

                break;
            case 6: // top score
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                break;
            case 7: // hall of fame
                // Each press marks the fetch as running and starts a new ScoresLoader.
                if ((GameCanvas.keysPressed & (0x8000)) != 0) {
                    if (!scoreFetching) {
                        scoreFetching = true;
                    }
                    new ScoresLoader().start();
                }


                if ((GameCanvas.keysPressed & (0x10000)) != 0) {
                    try {
                        WapsiteScoresLoader.connection.close(); // first: the stream is not there while the answer is awaited
                        WapsiteScoresLoader.connection = null;
                        WapsiteScoresLoader.inputStream.close();
                        WapsiteScoresLoader.inputStream = null;
                    }
                    catch (Exception e) {
                    }
                    // All download flags and the wait counter are cleared, so the next visit
                    // starts from the note page.
                    scoreWaitTicks = 0;
                    scoresLoaded = false;
                    scoreRequestSent = false;
                    scoreFetching = false;
                    setPage(2);
                    resetInput();
                }
                break;
            case 8: // about
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                clampScroll();
                break;
            case 9: // exit confirmation
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                // When a game exists, confirming saves the higher of the current and stored level,
                // then quits. For example, stored 3 and level 5 saves 5, while stored 5 and level
                // 3 keeps 5.
                if ((GameCanvas.keysPressed & 0x8000) != 0) {
                    if (GameCanvas.gameScreen != null) {
                        if (GameScreen.level >= startLevel) {
                            startLevel = GameScreen.level;
                        }
                        scoreTable.savedLevel = startLevel;
                    }
                    GameCanvas.quitGame();
                }

                break;
            case 13: // sound on/off question
                // The 0x10000 bits go on with sound off, and the 0x8000 bits go on with sound on
                // and the intro looping. Either way the intro page opens next.
                if ((GameCanvas.keysPressed & (0x10000)) != 0) {
                    setPage(1);
                    soundPlayer.enabled = false;
                }
                else if ((GameCanvas.keysPressed & (0x8000)) != 0) {
                    setPage(1);
                    soundPlayer.enabled = true;
                    playMusic("/intro.mid", "audio/midi");
                    soundPlayer.playSoundLooped(-1);
                }


                break;
            case 11: // high score name entry
                // The name is only accepted when at least one letter was typed. It is stored at
                // playerRank with finalScore, and then the submit offer opens.
                if ((GameCanvas.keysPressed & (0x8000)) != 0) {
                    if (nameBuilder.length() > 0) {

                        if (nameBuilder.length() > 0) {
                            playerName = nameBuilder.toString();
                            nameBuilder.setLength(0);
                        }
                        scoreTable.insertScore(GameMenu.playerRank, GameMenu.finalScore, playerName);

                        setPage(12);


                        System.out.println(playerName + " g_iPlayerPosition " + playerRank);
                    }
                }

                // Cancel
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();
                }
                //Back Key
                if ((GameCanvas.keysPressed & 0x20000) != 0) {
                    if (nameBuilder.length() > 0) {
                        nameBuilder.setLength(nameBuilder.length() - 1);
                        lastCharGroup = -1; // the next key starts a letter instead of changing the one before
                    }
                }

                // number keys cycle through their letters to enter the name
                if ((GameCanvas.keysPressed & 1) != 0) {
                    // Multi-tap entry, the same for every key. A new letter is appended when the
                    // name is under 5 characters and either the key differs from the last one or
                    // its 20-tick window has run out. Otherwise the same key within the window
                    // replaces the last letter with the next one in its group, wrapping round.
                    // With the abc key, a press gives a, quick repeats give b, c, 2 and a again,
                    // and pressing after the window appends a new a. At 5 characters only the same
                    // key within the window can still change the last letter.
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 0) || (lastCharGroup == 0 && cursorTimer == 0))) {
                        lastCharGroup = 0;
                        charIndex = 0;
                        nameBuilder.append(zeroChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 0 && cursorTimer > 0)) {
                        // This group has one character, so repeating the key leaves the 0 as it
                        // is.
                        if (charIndex < zeroChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        // setCharAt overwrites the last letter in place, so the name length does
                        // not change.
                        nameBuilder.setCharAt(nameBuilder.length() - 1, zeroChars[charIndex]);
                    }
                    // Every press of the key restarts the 20-tick window, even when it changed
                    // nothing.
                    cursorTimer = 20;
                }


                if ((GameCanvas.keysPressed & 2) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 1) || (lastCharGroup == 1 && cursorTimer == 0))) {
                        lastCharGroup = 1;
                        charIndex = 0;
                        nameBuilder.append(oneChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 1 && cursorTimer > 0)) {
                        if (charIndex < oneChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, oneChars[charIndex]);
                    }
                    cursorTimer = 20;
                }

                if ((GameCanvas.keysPressed & 4) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 2) || (lastCharGroup == 2 && cursorTimer == 0))) {
                        lastCharGroup = 2;
                        charIndex = 0;
                        nameBuilder.append(abcChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 2 && cursorTimer > 0)) {
                        if (charIndex < abcChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, abcChars[charIndex]);
                    }
                    cursorTimer = 20;
                }
                if ((GameCanvas.keysPressed & 8) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 3) || (lastCharGroup == 3 && cursorTimer == 0))) {
                        lastCharGroup = 3;
                        charIndex = 0;
                        nameBuilder.append(defChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 3 && cursorTimer > 0)) {
                        if (charIndex < defChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, defChars[charIndex]);
                    }
                    cursorTimer = 20;
                }

                if ((GameCanvas.keysPressed & 0x10) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 4) || (lastCharGroup == 4 && cursorTimer == 0))) {
                        lastCharGroup = 4;
                        charIndex = 0;
                        nameBuilder.append(ghiChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 4 && cursorTimer > 0)) {
                        if (charIndex < ghiChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, ghiChars[charIndex]);
                    }
                    cursorTimer = 20;
                }

                if ((GameCanvas.keysPressed & 0x20) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 5) || (lastCharGroup == 5 && cursorTimer == 0))) {
                        lastCharGroup = 5;
                        charIndex = 0;
                        nameBuilder.append(jklChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 5 && cursorTimer > 0)) {
                        if (charIndex < jklChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, jklChars[charIndex]);
                    }
                    cursorTimer = 20;
                }
                if ((GameCanvas.keysPressed & 0x40) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 6) || (lastCharGroup == 6 && cursorTimer == 0))) {
                        lastCharGroup = 6;
                        charIndex = 0;
                        nameBuilder.append(mnoChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 6 && cursorTimer > 0)) {
                        if (charIndex < mnoChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, mnoChars[charIndex]);
                    }
                    cursorTimer = 20;
                }

                if ((GameCanvas.keysPressed & 0x80) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 7) || (lastCharGroup == 7 && cursorTimer == 0))) {
                        lastCharGroup = 7;
                        charIndex = 0;
                        nameBuilder.append(pqrsChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 7 && cursorTimer > 0)) {
                        if (charIndex < pqrsChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, pqrsChars[charIndex]);
                    }
                    cursorTimer = 20;
                }
                if ((GameCanvas.keysPressed & 0x100) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 8) || (lastCharGroup == 8 && cursorTimer == 0))) {
                        lastCharGroup = 8;
                        charIndex = 0;
                        nameBuilder.append(tuvChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 8 && cursorTimer > 0)) {
                        if (charIndex < tuvChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, tuvChars[charIndex]);
                    }
                    cursorTimer = 20;
                }
                if ((GameCanvas.keysPressed & 0x200) != 0) {
                    if (nameBuilder.length() < 5 && ((lastCharGroup != 9) || (lastCharGroup == 9 && cursorTimer == 0))) {
                        lastCharGroup = 9;
                        charIndex = 0;
                        nameBuilder.append(wxyzChars[charIndex]);
                    }
                    else if (nameBuilder.length() < 5 || (nameBuilder.length() == 5 && lastCharGroup == 9 && cursorTimer > 0)) {
                        if (charIndex < wxyzChars.length - 1) {
                            charIndex++;
                        }
                        else {
                            charIndex = 0;
                        }
                        nameBuilder.setCharAt(nameBuilder.length() - 1, wxyzChars[charIndex]);
                    }
                    cursorTimer = 20;
                }
                break;
            case 12: // offer to submit the score
                // The finally returns to the menu whether or not starting the ScoreSubmitter
                // throws.
                if ((GameCanvas.keysPressed & 0x8000) != 0) {
                    try {
                        new ScoreSubmitter().start();

                    }
                    catch (Exception ex) {
                        System.out.println("error in connection " + ex);
                    }
                    finally {
                        setPage(2);
                        resetInput();
                    }
                }
                if ((GameCanvas.keysPressed & 0x10000) != 0) {
                    setPage(2);
                    resetInput();

                }
                clampScroll();

                break;

        }


    }


    // *****************************************************************************************************************
    private static void drawTextLines(Graphics g, Vector<?> textLines, int linesPerPage, int commandX, int startY, int step) {
        int i, start, end;
        int totalPages = (textLines.size() - 1) / linesPerPage;
        start = linesPerPage * step;
        textY = 80;
        g.setColor(0xFFFFFF);
        g.setFont(plainFont);

        // The first branch caps the count at linesPerPage when more lines follow; the second draws
        // whatever remains.
        if (start + linesPerPage < textLines.size()) {
            for (i = start ; i < (start + linesPerPage) ; i++) {
                textRenderers[0].drawString(g, (String) textLines.elementAt(i),

                120, textY, 17, true);
                textY += 15;
            }
        }
        else {
            for (i = start ; i < textLines.size() ; i++) {
                textRenderers[0].drawString(g, (String) textLines.elementAt(i),
                    120, textY, 17, true);
                textY += 15;
            }
        }

        if (totalPages != 0) {
            if (step < totalPages) {
                g.drawImage(scrollDownImage, 120, 291, 17);
            }
            else {
                g.drawImage(scrollUpImage, 120, 55, 17);
            }
        }


    }


    // ****************************************************************************************************************
    public static Vector<String> wrapText(String input, int width) {
        // Splits input into lines kept under width - 10 pixels in plainFont, breaking only at
        // spaces. A word that does not fit starts a new line even if it is itself too wide. Spaces
        // stay at the end of the word before them. A word not yet followed by a space when ^
        // arrives carries over to the next line, and A ^^B gives A, an empty line, then B.
        Vector<String> text = new Vector<String>(0);
        int num_char = 0, len;
        len = input.length();
        StringBuffer outputString = new StringBuffer();
        StringBuffer word = new StringBuffer();

        while (num_char < len) {
            char ch = input.charAt(num_char++);

            // '^' forces a line break
            if (ch == '^') {
                // The line is stored even when empty, which is how ^^ makes a blank line.
                text.addElement(outputString.toString());
                outputString.delete(0, outputString.length());


            }
            else {
                if (ch != ' ') {
                    word.append(ch);
                }
                else {
                    word.append(ch);
                    String str2 =
                        outputString.toString() + word.toString();
                    // The word joins the line only if the line with it stays under width - 10,
                    // which at width 180 means under 170 pixels. Otherwise the finished line is
                    // stored and the word starts the next one.
                    if (plainFont.stringWidth(str2) <
                        width - 10) {
                        outputString.append(word);
                        word.delete(0, word.length());
                    }
                    else {
                        text.addElement(outputString.toString());
                        outputString.delete(0, outputString.length());
                        outputString.append(word);
                        word.delete(0, word.length());
                    }
                }

            }
        }
        // The last word has no trailing space to trigger the check in the loop, so it is fitted
        // here the same way. The final line is always added.
        String str2 =
            outputString.toString() + word.toString();
        if (plainFont.stringWidth(str2) < width - 10) {

            if (word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            outputString.append(word);
            text.addElement(outputString.toString());


        }
        else {
            if (word.charAt(0) == '^') {
                word.deleteCharAt(0);
            }
            text.addElement(outputString.toString());
            text.addElement(word.toString());

        }
        return text;
    }


    // ****************************************************************************************************************
    protected static void setScroll(Vector<?> lines, int scrollOffset) {
        // scrollMax is the text height, 15 pixels a line, minus the visible height passed in. With
        // 15 lines and 150 it is 225 - 150 = 75, and the position resets to the top.
        GameMenu.scrollOffset = scrollOffset;
        GameMenu.scrollMax = lines.size() * 15 - GameMenu.scrollOffset;
        GameMenu.scrollPos = 0;
    }

    // ****************************************************************************************************************
    private static void clampScroll() {


        // While a key in the 0x900 group is held in keyState, the two checks together lower
        // scrollPos by 6 per update; while the 0x404 group is held it rises by 6. It is then kept
        // between -scrollMax and 0, so with scrollMax 75 it stays in -75 to 0.
        if ((GameCanvas.keyState & 0x900) != 0) {
            GameMenu.scrollPos -= 2;
        }

        if ((GameCanvas.keyState & 0x900) != 0) {
            GameMenu.scrollPos -= 4;
        }
        if ((GameCanvas.keyState & 0x404) != 0) {
            GameMenu.scrollPos += 2;
        }
        if ((GameCanvas.keyState & 0x404) != 0) {
            GameMenu.scrollPos += 4;
        }
        if (GameMenu.scrollPos > 0) {
            GameMenu.scrollPos = 0;
        }
        if (GameMenu.scrollPos < -GameMenu.scrollMax) {
            GameMenu.scrollPos = -GameMenu.scrollMax;
        }
    }


    // ***************************************************************************************************************
    private static void drawLeftButton(Graphics g, String string) {
        // Left soft-key label at x 10 near the bottom edge.
        g.setColor(0xFFFFFF);


        textRenderers[0].drawString(g, string, 10, 312, 33, true);

    }


    // **************************************************************************************************************
    private static void drawRightButton(Graphics g, String string) {
        g.setColor(255, 255, 255);
        textRenderers[0].drawString(g, string, 200, 312, 36, true);
    }


    // **************************************************************************************************************
    static void drawScoreTable(Graphics g) {

        // Lists the local score table in two columns at x 90 and 150, one row per entry 20 pixels
        // apart from y 100. A five-entry table ends at y 180.
        textRenderers[0].drawString(g, "Name", 90, 80, 17, true);
        textRenderers[0].drawString(g, "Score", 150, 80, 17, true);

        int tableSize = scoreTable.names.length;

        for (int i = 0 ; i < tableSize ; i++) {

            textRenderers[0].drawString(g, scoreTable.names[i], 90,
                100 + (20 * i), 17, true);
            textRenderers[0].drawString(g, "" + scoreTable.scores[i], 150,
                100 + (20 * i), 17, true);

        }


    }


    // *****************************************************************************************************************
    protected final void checkHighScore(int score) {
        // Finds the first table index whose score the new score beats strictly, so a tie does not
        // qualify. If the table holds 2000, 1500, 1300, 1200 and 1000, a score of 1400 gets rank 2
        // and 1000 gets -1. A rank opens name entry; otherwise the menu returns with the first
        // item selected.
        finalScore = score;
        playerName = "";
        playerRank = -1;

        int rank = -1;

        for (int i = 0 ; i < scoreTable.scores.length ; i++) {

            if (score > scoreTable.scores[i]) {
                rank = i;
                break;
            }
        }
        GameMenu.playerRank = rank;
        if (rank != -1) {
            setPage(11);
        } else {
            GameMenu.menuSelection = 0;
            setPage(2);
            resetInput();
        }
    }


    // ****************************************************************************************************************
    private static void drawTopScores(Graphics g) {

        // Draws the downloaded list, rows 15 pixels apart from y 40, each with a number starting
        // at 1. Rows with a null name or score are skipped.
        textRenderers[0].drawString(g, "No.", 15, 20, 20, true);

        textRenderers[0].drawString(g, "Name", 50, 20, 20, true);
        textRenderers[0].drawString(g, "Score", 120, 20, 20, true);
        for (int i = 0 ; i < highNames.length ; i++) {

            if (highNames[i] != null && highScores[i] != null) {
                textRenderers[0].drawString(g, (i + 1) + ".", 15, 40 + (i) * 15, 20, true);
                textRenderers[0].drawString(g, highNames[i], 50, 40 + (i) * 15, 20, true);
                textRenderers[0].drawString(g, highScores[i], 120, 40 + (i) * 15, 20, true);
            }

        }

    }


    // ****************************************************************************************************************
    static void parseScores(String allScores) {
        // Resets all ten rows to placeholders, then fills them in order from the reply. The reply
        // null~~null leaves the placeholders. Every name and score must be followed by ~~, or
        // indexOf returns -1 and substring throws, and at most ten pairs fit the arrays. For
        // example, aa~~500~~bb~~300~~ fills row 0 with aa and 500 and row 1 with bb and 300.
        int i;
        String score;
        String name = null;
        score = null;
        for (i = 0 ; i < 10 ; i++) {
            highNames[i] = "empty";
            highScores[i] = "--";
        }

        i = 0;
        allScores = allScores.trim();
        // entries come as name~~score~~name~~score...
        if (!allScores.equals("null~~null")) {
            // Each pass takes the text up to the next ~ as a field, then cuts the field and its
            // two separator characters. The loop stops once two or fewer characters remain.
            while (allScores.length() > 2) {
                name = allScores.substring(0, allScores.indexOf('~'));
                highNames[i] = name;
                allScores = allScores.substring(name.length() + 2, allScores.length());
                score = allScores.substring(0, allScores.indexOf('~'));
                highScores[i] = score;
                allScores = allScores.substring(score.length() + 2, allScores.length());
                i++;

            }
        }
        // Tells the hall-of-fame page to show the list, even when no rows were parsed.
        scoresLoaded = true;

    }


    // ***************************************************************************************************************
    private static void loadFont(int fontNum, String fontPath, byte separation, byte[] ascii, byte[] wid, byte[] hgt, int[] fontX, int[] fontY, byte numChars, byte lineHeight) {
        // Only builds a font for an empty slot, so reloading the menu keeps existing fonts. Each
        // font is given the 240 by 320 area size.
        if (textRenderers[fontNum] == null) {
            textRenderers[fontNum] = new BitmapFont(fontPath, separation, ascii, wid, hgt, fontX, fontY, numChars, lineHeight, 240, 320);
        }
    }


    // ****************************************************************************************************************
    public static void drawBackground(Graphics g) {
        // Draws the same tiles, borders and tyre marks as the main menu. The side borders are 14
        // tiles of 24 pixels, 336 pixels, down both edges at x 0 and 216.
        for (int i = 0 ; i < 9 ; i++) {
            for (int k = 0 ; k < 10 ; k++) {
                g.drawImage(backgroundImage, i << 5, k << 5, 20);
            }
        }
        for (int i = 0 ; i < 11 ; i++) {
            g.drawImage(borderImage, i * 24, 0, 20);
            g.drawImage(borderImage, i * 24, 296, 20);
        }
        for (int i = 0 ; i < 14 ; i++) {
            g.drawImage(borderImage, 0, i * 24, 20);
            g.drawImage(borderImage, 216, i * 24, 20);
        }
        for (int i = 0 ; i < 3 ; i++) {
            g.drawImage(tyreLinesImage, 0, 30 + i * 60, 20);
            g.drawImage(tyreLinesImage, 215,
                100 + i * 60, 20);

        }
    }


    // ****************************************************************************************************************
    private static short[][] readFontData(String resourcePath) throws IOException {
        // The table is read row by row as big-endian shorts, the byte order DataInputStream uses.
        // The stream is closed in finally, even when a read fails. A missing resource gives a null
        // stream, and the first read throws.
        final InputStream in;

        // Use a String class object to get a Class object
        Class<?> cls = new String().getClass();

        // Get an Input Stream from the specified resource
        in = cls.getResourceAsStream(resourcePath);

        // Create a DataInputStream to read data from the resource
        DataInputStream dis = new DataInputStream(in);
        try {
            // The first two shorts of the resource give the
            // dimensions of the data array to be returned
            int rows = dis.readShort();
            int columns = dis.readShort();

            // Create an array to store the data
            short[][] data = new short[rows][columns];

            // Read the data from the resource and store it in the array
            for (int r = 0 ; r < rows ; r++) {
                for (int c = 0 ; c < columns ; c++) {
                    data[r][c] = dis.readShort();
                }
            }

            // Return the data for use with the BitmapFont class object
            return data;
        }
        finally {
            dis.close();
        }
    }


    // ***************************************************************************************************************
    /**
     * Resets the menu selection flags and the train animation
     */
    protected static void resetInput() {
        // Returns the menu to its idle state; pageId and the selection are not touched.
        GameMenu.aboutRequested = GameMenu.exitRequested = GameMenu.hallOfFameRequested = GameMenu.topScoreRequested = GameMenu.settingsRequested = GameMenu.controlsRequested = GameMenu.instructionsRequested = GameMenu.playRequested = false;
        GameMenu.animTick = 0;
        GameMenu.textX = 120;
        GameMenu.selectionAnimating = false;
        GameMenu.trainX = 47;
    }


    // **************************************************************************************************************
    /**
     * Loads the given track into the sound player unless it is already loaded
     */
    protected static void playMusic(String fileName, String mimeType) {
        // Only slot 0 of the sound player is used for music here. Starting playback is left to the
        // caller, as in the settings and sound pages, which call playSoundLooped(-1) afterwards.
        if (!GameMenu.lastMusicPath.equals(fileName)) {
            soundPlayer.setSound(0, fileName, mimeType);
            GameMenu.lastMusicPath = fileName;
        }
    }
    // **************************************************************************************************************


    /**
     * Plays the loaded track with the given loop count
     */
    protected static void setMusicLoop(int loopCount) {
        // The meaning of the loop count is left to SoundPlayer.
        soundPlayer.playSoundLooped(loopCount);
    }


    // *************************************************************************************************************
    /**
     * starts playing sound
     */
    protected static void updateSound() {
        // This is the same call the intro page makes on every paint.
        soundPlayer.playSound();
    }


}
