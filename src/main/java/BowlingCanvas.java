/*
 * Runs a ten-pin bowling game on a fixed 176 by 220 full-screen canvas. A thread started by the
 * constructor loops in run(), switching on a state code to load images, draw the menu, play a
 * single-player or versus game, or show a final score screen, while keyPressed changes that state
 * and the current screen from the UI thread. A throw passes through position, spin, angle and
 * power meters, then ball flight, pin physics, scoring into a BowlingGame board and a gate
 * animation that restores pins. In versus mode the second player is run by the same meter code,
 * aiming at computed targets instead of reading keys.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class BowlingCanvas extends GameCanvas implements Runnable {
	/* game states */
	private static final int GAME_SINGLE = 2; // single-player loop
	private static final int GAME_VERSUS = 3; // two-player loop

	/* in-game screens */
	private static final int POSITION_AIM = 11; // ball position slider
	/**
	 * Spin phase: aimOffset swings between its limits, and its tangent later sets the sideways
	 * drift of the ball.
	 */
	private static final int SPIN_AIM = 12;
	/**
	 * Angle phase: swingAngle swings about zero and, scaled on confirm, indexes the sine and
	 * cosine tables during pin fall; the later phases are plain numbers, 14 power meter, 15 ball
	 * flight, 16 pin fall and 17 gate animation.
	 */
	private static final int ANGLE_BAR = 13;

	/* Fonts & layout constants */
	static final Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	static final Font fontItalic = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
	static final Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static final Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Pitch of help-text lines: the large font's height plus a 4-pixel gap.
	 */
	private static final int lineHeight = fontLarge.getHeight() + 4;

	/**
	 * Help lines that fit in 196 pixels; for example a 20-pixel font gives a 24-pixel pitch and 8
	 * visible lines.
	 */
	private static final int maxVisibleLines = 196 / lineHeight;
	/* State */
	String[] helpLines;
	/**
	 * Indexed by selection in paintMenu, so it needs an entry for every index of
	 * GameConfig.levelSpeeds, the range keyPressed clamps selection to on the difficulty screens.
	 */
	String[] subMenuLabels;
	/**
	 * Static, so one pair of boards serves every canvas instance; loadGame resets both at the
	 * start of each game.
	 */
	private static final BowlingGame playerOneBoard = new BowlingGame(); // scoring / frame state
	private static final BowlingGame playerTwoBoard = new BowlingGame();
	private final boolean[] pinsUpPlayerOne; // which pins are still
												// standing after last
												// throw
	private final boolean[] pinsUpPlayerTwo;
	/**
	 * Physics objects for the ten rack slots, reused for whichever player throws; a pin's frame
	 * indexes Ball.sprites, frame 0 is the upright sprite counted as standing, and frame 9 marks a
	 * pin cleared from the lane that updates, collisions and drawing skip.
	 */
	private final Ball[] pins;

	/* Resources */
	private final Image[] menuIcons;
	/**
	 * Index 0 is drawn while sound is enabled, index 1 while it is off.
	 */
	private final Image[] musicIcons;
	/**
	 * Indexed [ball][frame]: frame 0 is drawn in the aiming phases, frames 0 to 3 in flight as
	 * distance shrinks, frame 3 during pin fall.
	 */
	private final Image[][] ballImages;
	/**
	 * Built in loadGame with 3 by 5 pixel frames and used for the scoreboard digits.
	 */
	private Sprite digitSprite;
	/**
	 * Frames 33 pixels wide and half the image height, used for the final score and the
	 * ball-number flash.
	 */
	private Sprite bigDigitSprite;
	private Sprite ballSprite;
	private Image backgroundImage;
	private Image turkeyImage;
	private Image strikeImage;
	private Image spareImage;
	private Image returnImage;
	private Image showStatesImage;
	private Image scoresImage;
	private Image lightImage;
	private Image gateImage;
	private Image pinSmallImage;
	private Image spinImage;
	private Image arrowImage;
	private Image alleySmallImage;
	private Image player1Image;
	private Image player2Image;
	/**
	 * 0 hides the ball-number flash; otherwise it counts up from 1 each slider frame and returns
	 * to 0 at 40.
	 */
	private int flashTimer;
	/**
	 * Counts 0 to 32 in versus aiming phases; the player badge is drawn only while it is below 16.
	 */
	private int badgeTimer;
	/**
	 * The canvas's own buffer; each draw method ends with flushGraphics to show it.
	 */
	private Graphics graphics;
	SoundPlayer sound;
	private static Random random = new Random();
	private int state;
	/**
	 * Menu screens are 0 title, 1 and 2 difficulty lists, 3 help and 10 high scores; game screens
	 * are 11 to 17.
	 */
	private int screen = 0;
	private GameMidlet midlet;
	private Display display;
	private boolean running;
	private boolean showScores;
	/**
	 * Direction of whichever meter is moving; every phase change sets it back to true.
	 */
	private boolean swingForward;
	private boolean blinkUp;
	/**
	 * Meaning depends on context: menu entry, difficulty row, first visible help line, chosen ball
	 * 0 to 2 in game, and result image index at the end.
	 */
	private int selection;
	/**
	 * Player one's ball choice, restored when a new throw starts after the gate.
	 */
	private int savedSelection;
	/**
	 * The computer's ball, picked once per versus game in loadGame.
	 */
	private int pendingSelection;
	/**
	 * Slider x during aiming; screen x of the ball during pin fall.
	 */
	private int ballX;
	private int ballY;
	/**
	 * Shared tick counter for the menu arrow blink, the slider arrow blink and the gate animation.
	 */
	private int timer;
	private int aimOffset; // -16..16
	private int drift; // lateral drift per tick
	/**
	 * Power meter value 0 to 30 while aiming; after releaseBall, lane units moved per tick.
	 */
	private int speed;
	/**
	 * Meter range is about -21 to 21; confirming scales it by 6/21 to a table index.
	 */
	private int swingAngle;
	private int distance; // remaining lane distance
	private int lanePosition; // lateral position, 10000 = lane centre
	/**
	 * Pins down after the current frame's first roll, subtracted from the second roll's count so
	 * only new pins score.
	 */
	private int knockedPlayerOne;
	private int knockedPlayerTwo;
	/**
	 * The computer's previous meter sample, used with target to see whether the meter passed the
	 * target between two ticks.
	 */
	private int previousValue;
	/**
	 * The computer's goal for the current meter, in that meter's own units.
	 */
	private int target;
	/**
	 * Meter step per tick, taken from GameConfig.levelSpeeds for the chosen level.
	 */
	private int stepSpeed;
	/**
	 * When set, the gate animation refills the current player's rack at tick 25.
	 */
	private boolean pinsChanged;
	private boolean playerOneTurn;
	/**
	 * Set when the meter first reaches the computer's target; the next crossing confirms the
	 * phase.
	 */
	private boolean waiting;
	/**
	 * Allows one vibration and sound per throw for a pin hit or gutter; the gate's end re-arms it.
	 */
	private boolean vibrateArmed;
	/**
	 * 0 none, 1 spare image, 2 strike image, 3 turkey image; a nonzero value delays the gate
	 * animation while it blinks.
	 */
	private int effectType;
	/**
	 * Set when the turn passes to the other player: the gate first shows the previous player's
	 * rack, then refills both racks.
	 */
	private boolean resetPending;
	/**
	 * Top-left of the small alley image drawn during pin fall, centred on screen.
	 */
	private int alleyX;
	private int alleyY;
	/**
	 * Added to pin and ball positions in pin fall to place the physics coordinates on screen.
	 */
	private int pinOffsetX;
	private int pinOffsetY;
	/**
	 * Level index chosen on the versus difficulty screen; at 0 the computer's position and angle
	 * targets stay nearer centre.
	 */
	private int difficulty;
	/**
	 * The throw ends once the ball's y drops below this: 15 minus the ball sprite's height.
	 */
	private int lowerLimit;
	private boolean openHighScores;
	/**
	 * While set, run sleeps in 100 ms steps without drawing and keyPressed ignores keys.
	 */
	boolean paused;
	long frameStart;

	public BowlingCanvas(Display display, GameMidlet midlet, SoundPlayer sound) {
		// Key events are not suppressed, so keyPressed keeps receiving them.
		super(false);
		this.pinsUpPlayerOne = new boolean[10];
		this.pinsUpPlayerTwo = new boolean[10];
		this.pins = new Ball[10];
		this.menuIcons = new Image[6];
		this.musicIcons = new Image[2];
		this.ballImages = new Image[3][4]; // 3 balls × 4 frames
		this.display = display;
		this.midlet = midlet;
		this.setFullScreenMode(true);

		for (int i = 0; i < 10; ++i) {
			this.pins[i] = new Ball();
		}

		this.sound = sound;
		this.running = true;
		// Menu-loading state, so the first tick of run loads and draws the menu.
		this.state = -2147483647;
		// graphics and state must be set before the thread starts just below, since run uses both
		// on its first tick.
		this.graphics = this.getGraphics();
		(new Thread(this)).start();
	}

	/* Main loop */
	public final void run() {
		while (this.running) {
			try {
				// A paused tick skips drawing and the frame pacing sleep.
				if (this.paused) {
					Thread.sleep(100L);
					continue;
				}

				this.frameStart = System.currentTimeMillis();
				// The clip is reset every tick because pin fall and the gate animation narrow it.
				this.graphics.setClip(0, 0, 176, 220);
				switch (this.state) {
				// Falls through so the freshly loaded menu is drawn in the same tick.
				case -2147483647: // load menu, then draw it
					this.loadMenu();
				case 1: // menu
					this.paintMenu(this.graphics);
					break;
				case -2147483646: // load single-player game
				case -2147483645: // load two-player game
					this.loadGame();
					break;
				case -2147483644: // final score screen
					// selection was set when the game ended: 0 for single player, 1 when player
					// one won, 2 otherwise.
					this.backgroundImage = Image.createImage(GameConfig.basePath + "score" + this.selection + ".png");
					this.state = 4;
				case 4:
					// Redrawn every tick until a key press returns to the menu.
					this.graphics.drawImage(this.backgroundImage, 0,
							(220 - this.backgroundImage.getHeight()) / 2,
							Graphics.TOP | Graphics.LEFT);
					drawNumber(this.graphics, playerOneBoard.currentScore(), 43,
							(220 - this.backgroundImage.getHeight()) / 2 + 37,
							this.bigDigitSprite, 33, 3, true);
					this.flushGraphics();
					break;
				case GAME_SINGLE:
				case GAME_VERSUS:
					this.paintGame(this.graphics);
					break;
				default:
					break;
				}

				// keep roughly 60 ms per frame, at least 10 ms of sleep
				long remaining = 60L - System.currentTimeMillis() + this.frameStart;
				// For example a 45 ms frame sleeps 15 ms, while a 55 ms frame still sleeps 10 ms.
				Thread.sleep(remaining > 10L ? remaining : 10L);
			} catch (Throwable e) {
				// The loop keeps running after any error; since loading states are replaced only
				// at the end of loadMenu and loadGame, a failed load is retried on the next tick.
				e.printStackTrace();
				System.out.println("run():" + (this.state & Integer.MAX_VALUE) + ";loading?"
						+ ((this.state & Integer.MIN_VALUE) != 0));
			}
		}
	}

	/*
	 * Menu loading / drawing
	 */
	private void loadMenu() throws IOException {
		// Drops references to the game images before the menu images are loaded, so both sets are
		// not held at once.
		this.backgroundImage = null; /* free the game resources */
		this.lightImage = null;
		this.gateImage = null;
		this.scoresImage = null;
		this.pinSmallImage = null;
		this.spinImage = null;
		this.arrowImage = null;
		this.bigDigitSprite = null;
		// These two images are drawn in the game as well as on menu subscreens.
		this.returnImage = Image.createImage(GameConfig.basePath + "return.png");
		this.showStatesImage = Image.createImage(GameConfig.basePath + "showStates.png");

		int i;
		for (i = 0; i < 3; ++i) {
			for (int frame = 0; frame < 4; ++frame) {
				this.ballImages[i][frame] = null;
			}
		}

		// Ball.sprites is static, so its pin sprites are cleared here as well.
		for (i = 0; i < Ball.sprites.length; ++i) {
			Ball.sprites[i] = null;
		}

		this.player1Image = null;
		this.player2Image = null;

		/* Load only what the menu needs */
		this.backgroundImage = Image.createImage(GameConfig.basePath + "title.png");
		this.menuIcons[0] = Image.createImage(GameConfig.basePath + "menuSingle.png");
		this.menuIcons[1] = Image.createImage(GameConfig.basePath + "menuVs.png");
		this.menuIcons[2] = Image.createImage(GameConfig.basePath + "menuHigh.png");
		this.menuIcons[3] = Image.createImage(GameConfig.basePath + "menuMusic.png");
		this.menuIcons[4] = Image.createImage(GameConfig.basePath + "menuHelp.png");
		this.menuIcons[5] = Image.createImage(GameConfig.basePath + "menuExit.png");
		this.musicIcons[0] = Image.createImage(GameConfig.basePath + "musicOn.png");
		this.musicIcons[1] = Image.createImage(GameConfig.basePath + "musicOff.png");
		this.sound.play(0, -1, false);
		// Title entries are 0 single, 1 versus, 2 high scores, 3 music, 4 help, 5 exit.
		this.selection = 0;
		this.state = 1;
		// openHighScores is set when a single-player score entered the table, so the menu opens on
		// the high-score list.
		if (this.openHighScores) {
			this.screen = 10;
			this.openHighScores = false;
		} else {
			this.screen = 0;
		}

	}

	/**
	 * Draws the current menu screen, flushes it, then sleeps an extra 100 ms, so menu ticks run
	 * slower than game ticks; the difficulty screens also advance the shared blink timer here.
	 */
	private void paintMenu(Graphics graphics) throws InterruptedException {
		int offsetY;
		int boxW;
		int boxH;
		int gray;
		int x;
		switch (this.screen) {
		case 0:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The music on/off icon appears only beside the music entry while it is selected.
			if (this.selection == 3) {
				x = (176 + this.menuIcons[3].getWidth()) / 2;
				graphics.drawImage(this.musicIcons[this.sound.isEnabled() ? 0 : 1], x + 10, 155,
						Graphics.TOP | Graphics.LEFT);
			}

			// The highlighted entry image sits 20 pixels lower per row, for example entry 2 at y
			// 135.
			offsetY = 95 + this.selection * 20;
			graphics.drawImage(this.menuIcons[this.selection], (176 - this.menuIcons[this.selection].getWidth()) / 2,
					offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
		case 2:
			graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Difficulty prefix in the current language plus the label of the highlighted level.
			String label = LocalText.difficultyLabels[GameMidlet.languageIndex] + this.subMenuLabels[this.selection];
			Font font = fontLarge;
			// Steps down to a smaller font when the label is wider than 48 pixels.
			if (fontLarge.stringWidth(label) > 48) {
				font = fontMedium;
			}

			if (fontMedium.stringWidth(label) > 48) {
				font = fontSmall;
			}

			graphics.setFont(font);
			boxW = font.stringWidth(label) + 16;
			boxH = font.getHeight() + 32;
			GameMidlet.drawShadowedBox(graphics, (176 - boxW) / 2, (220 - boxH) / 2, boxW, boxH,
					5209935, 8367999);
			graphics.setColor(16777215);
			graphics.drawString(label, (176 - boxW) / 2 + 8, (220 - boxH) / 2 + 16,
					Graphics.TOP | Graphics.LEFT);
			// timer bounces between 0 and 16 by one per tick, reversing at each end.
			this.timer = this.blinkUp ? this.timer + 1 : this.timer - 1;
			if (this.timer > 16) {
				this.timer = 15;
				this.blinkUp = false;
			} else if (this.timer < 0) {
				this.timer = 1;
				this.blinkUp = true;
			}

			// blinking arrows fade between white and black
			gray = 255 * this.timer / 16;
			// Subtracting the gray level from white fades the arrows; timer 8 gives gray 127 and
			// colour 0x808080.
			graphics.setColor(16777215 - (gray << 16 | gray << 8 | gray));
			// The up arrow shows only when a lower index exists, the down arrow only before the
			// last level.
			if (this.selection > 0) {
				graphics.fillTriangle(88, (220 - boxH) / 2 + 4, 80, (220 - boxH) / 2 + 16, 96,
						(220 - boxH) / 2 + 16);
			}

			if (this.selection < GameConfig.levelSpeeds.length - 1) {
				graphics.fillTriangle(88, (220 + boxH) / 2 - 4, 80, (220 + boxH) / 2 - 16, 96,
						(220 + boxH) / 2 - 16);
			}
			break;
		case 3:
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 220);
			graphics.setFont(fontLarge);
			graphics.setColor(0);
			offsetY = 12;
			// Draws a full page, or every line when the text is shorter than a page.
			int visible = maxVisibleLines < this.helpLines.length ? maxVisibleLines : this.helpLines.length;

			for (int line = 0; line < visible; ++line) {
				// selection is the index of the first line shown, so scrolling moves the window
				// one line at a time.
				graphics.drawString(this.helpLines[this.selection + line], 5, offsetY,
						Graphics.TOP | Graphics.LEFT);
				offsetY += lineHeight;
			}

			if (this.selection > 0) {
				// Arrow shade follows the scroll position: the more lines scrolled past, the
				// darker the up arrow.
				gray = 255 / (this.helpLines.length - maxVisibleLines) * this.selection;
				graphics.setColor(16777215 - (gray << 16 | gray << 8 | gray));
				graphics.fillTriangle(84, 10, 92, 10, 88, 2);
			}

			// The down arrow shows only when the page is full and lines remain below it.
			if (visible == maxVisibleLines && this.selection + maxVisibleLines < this.helpLines.length) {
				gray = 255 / (this.helpLines.length - maxVisibleLines)
						* (this.helpLines.length - maxVisibleLines - this.selection);
				graphics.setColor(16777215 - (gray << 16 | gray << 8 | gray));
				graphics.fillTriangle(84, 210, 92, 210, 88, 218);
			}
			break;
		case 10:
			// Spreads the space left after six text rows and the margins evenly over seven gaps.
			int gap = (220 - 6 * GameConfig.defaultFont.getHeight() - 24 - 8) / 7;
			GameMidlet.drawShadowedBox(graphics, 12, 12, 152, 196, 16776960, 127);
			graphics.setColor(16777215);
			graphics.setFont(GameConfig.defaultFont);
			int rowY = 20 + gap;
			x = (176 - GameConfig.defaultFont
					.stringWidth(LocalText.highScoreLabels[GameMidlet.languageIndex])) / 2;
			graphics.drawString(LocalText.highScoreLabels[GameMidlet.languageIndex], x, rowY,
					Graphics.TOP | Graphics.LEFT);

			for (int rank = 0; rank < this.midlet.highScores.length; ++rank) {
				rowY += gap + GameConfig.defaultFont.getHeight();
				graphics.drawString(rank + 1 + ".", 28, rowY, Graphics.TOP | Graphics.LEFT);
				// right-align the score by its digit count
				if (this.midlet.highScores[rank] < 10) {
					x = 152 - GameConfig.defaultFont.stringWidth("0");
				} else if (this.midlet.highScores[rank] < 100) {
					x = 152 - 2 * GameConfig.defaultFont.stringWidth("0");
				} else {
					x = 152 - 3 * GameConfig.defaultFont.stringWidth("0");
				}

				graphics.drawString(this.midlet.highScores[rank] + "", x, rowY, Graphics.TOP | Graphics.LEFT);
			}
			break;
		default:
			break;
		}

		// The return image marks every screen except the title, where the right soft key has
		// nothing to go back to.
		if (this.screen != 0) {
			graphics.drawImage(this.returnImage, 176 - this.returnImage.getWidth(),
					220 - this.returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		this.flushGraphics();
		Thread.sleep(100L);
	}

	/* Game loading */
	private void loadGame() throws IOException {
		// Draws the loading text and flushes it first, so it stays visible while the menu images
		// are freed and the game images load.
		System.out.println("GameConfig.basePath=" + GameConfig.basePath);
		this.graphics.setColor(0);
		this.graphics.fillRect(0, 0, 176, 220);
		this.graphics.setFont(fontItalic);
		this.graphics.setColor(16777215);
		this.graphics.drawString(LocalText.loadingTexts[GameMidlet.languageIndex],
				(176 - fontItalic.stringWidth(LocalText.loadingTexts[GameMidlet.languageIndex])) / 2,
				(220 - fontItalic.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		this.flushGraphics();
		this.musicIcons[0] = null;
		this.musicIcons[1] = null;
		System.out.println("Loading Game...");
		this.backgroundImage = null;

		int i;
		for (i = 0; i < this.menuIcons.length; ++i) {
			this.menuIcons[i] = null;
		}

		Image bigNumbers = Image.createImage(GameConfig.basePath + "numbersBig.png");
		this.bigDigitSprite = new Sprite(bigNumbers, 33, bigNumbers.getHeight() / 2);
		this.backgroundImage = Image.createImage(GameConfig.basePath + "alley.png");
		this.turkeyImage = Image.createImage(GameConfig.basePath + "turkey.png");
		this.strikeImage = Image.createImage(GameConfig.basePath + "strike.png");
		this.spareImage = Image.createImage(GameConfig.basePath + "spare.png");
		// Single player loads scores0, versus loads scores1.
		this.scoresImage = Image.createImage(GameConfig.basePath + "scores"
				+ (this.state == -2147483646 ? 0 : 1) + ".png");
		this.lightImage = Image.createImage(GameConfig.basePath + "light.png");
		this.gateImage = Image.createImage(GameConfig.basePath + "gate.png");
		this.pinSmallImage = Image.createImage(GameConfig.basePath + "pinSmall.png");
		this.spinImage = Image.createImage(GameConfig.basePath + "spin.png");
		this.arrowImage = Image.createImage(GameConfig.basePath + "arrow.png");
		this.alleySmallImage = Image.createImage(GameConfig.basePath + "alley_small.png");

		for (i = 0; i < 3; ++i) {
			for (int frame = 0; frame < 4; ++frame) {
				this.ballImages[i][frame] = Image.createImage(GameConfig.basePath + "ball_" + (i + 1)
						+ "_0" + (frame + 1) + ".png");
			}
		}

		// Player badges are only drawn in versus mode.
		if (this.state == -2147483645) {
			this.player1Image = Image.createImage(GameConfig.basePath + "p1.png");
			this.player2Image = Image.createImage(GameConfig.basePath + "p2.png");
		}

		// Sprite 0 is the top view of a standing pin; 1, 3, 5 and 7 are pin0 rotated by quarter
		// turns with collision boxes scaled to the image, while 2, 4, 6 and 8 are mirrored turns
		// of pin0 and the pin1 image with a fixed 13, 11, 19, 16 box.
		Ball.sprites[0] = new Sprite(Image.createImage(GameConfig.basePath + "pinTop.png"));
		Image pinImage = Image.createImage(GameConfig.basePath + "pin0.png");
		Ball.sprites[1] = new Sprite(pinImage);
		int halfWidth = Ball.sprites[1].getWidth() / 2;
		int halfHeight = Ball.sprites[1].getHeight() / 2;
		int offX = halfWidth / 10;
		int offY = halfHeight / 20;
		int rectWidth = halfWidth * 8 / 10;
		int rectHeight = halfHeight * 9 / 10;
		// pinOffsetY here only feeds the collision rectangles; its lasting value is set later in
		// this method from the alley image size.
		this.pinOffsetY = halfHeight + offY;
		Ball.sprites[1].defineCollisionRectangle(offX, this.pinOffsetY, rectWidth, rectHeight);
		Ball.sprites[3] = new Sprite(pinImage);
		Ball.sprites[3].defineCollisionRectangle(offX, this.pinOffsetY, rectWidth, rectHeight);
		Ball.sprites[3].setTransform(Sprite.TRANS_ROT90);
		Ball.sprites[5] = new Sprite(pinImage);
		Ball.sprites[5].defineCollisionRectangle(offX, this.pinOffsetY, rectWidth, rectHeight);
		Ball.sprites[5].setTransform(Sprite.TRANS_ROT180);
		Ball.sprites[7] = new Sprite(pinImage);
		Ball.sprites[7].defineCollisionRectangle(offX, this.pinOffsetY, rectWidth, rectHeight);
		Ball.sprites[7].setTransform(Sprite.TRANS_ROT270);
		Ball.sprites[8] = new Sprite(Image.createImage(GameConfig.basePath + "pin1.png"));
		Ball.sprites[8].defineCollisionRectangle(13, 11, 19, 16);
		Ball.sprites[2] = new Sprite(pinImage);
		Ball.sprites[2].setTransform(Sprite.TRANS_MIRROR);
		Ball.sprites[2].defineCollisionRectangle(13, 11, 19, 16);
		Ball.sprites[4] = new Sprite(pinImage);
		Ball.sprites[4].defineCollisionRectangle(13, 11, 19, 16);
		Ball.sprites[4].setTransform(Sprite.TRANS_MIRROR_ROT90);
		Ball.sprites[6] = new Sprite(pinImage);
		Ball.sprites[6].defineCollisionRectangle(13, 11, 19, 16);
		Ball.sprites[6].setTransform(Sprite.TRANS_MIRROR_ROT180);

		// Reference pixels sit at each sprite's centre.
		for (i = 0; i < 9; ++i) {
			Ball.sprites[i].setRefPixelPosition(Ball.sprites[i].getWidth() / 2,
					Ball.sprites[i].getHeight() / 2);
		}

		Ball.initSizes();
		this.alleyX = (176 - this.alleySmallImage.getWidth()) / 2;
		this.alleyY = (220 - this.alleySmallImage.getHeight()) / 2;
		// Centres the upright pin sprite within a 66-pixel span.
		this.pinOffsetX = (66 - Ball.sprites[0].getWidth()) / 2;
		this.pinOffsetY = (220 - this.alleySmallImage.getHeight() - Ball.sprites[0].getHeight()) / 2
				+ 4;
		this.digitSprite = new Sprite(Image.createImage(GameConfig.basePath + "numbers.png"), 3, 5);
		// Used only for collision tests with pins, with a box inset by a tenth of the ball's size
		// on each side.
		this.ballSprite = new Sprite(this.ballImages[0][3]);
		this.ballSprite.defineCollisionRectangle(this.ballSprite.getWidth() / 10,
				this.ballSprite.getHeight() / 10, this.ballSprite.getWidth() * 8 / 10,
				this.ballSprite.getHeight() * 8 / 10);
		this.lowerLimit = 15 - this.ballSprite.getHeight();
		this.timer = 0;
		playerOneBoard.reset();
		playerTwoBoard.reset();
		this.swingAngle = 0;
		this.swingForward = true;
		this.flashTimer = 0;
		this.ballX = 88;
		// Player one starts with the third ball.
		this.selection = 2;

		// Both racks start full and every pin object returns to its slot.
		for (i = 0; i < 10; ++i) {
			this.pinsUpPlayerOne[i] = true;
			this.pinsUpPlayerTwo[i] = true;
			this.pins[i].setSlot(i);
		}

		// A right soft key pressed while loading has already asked for the menu, which then loads.
		this.state = this.state == -2147483646 ? GAME_SINGLE
				: this.state == -2147483645 ? GAME_VERSUS : this.state;
		if (this.state == GAME_VERSUS) {
			this.pendingSelection = randomBelow(3);
		}

		this.playerOneTurn = true;
		this.showScores = true;
		this.effectType = 0;
		// Starts on the gate screen with no effect, so the gate animation runs before the first
		// aim.
		this.screen = 17;
		this.sound.stop();
	}

	/**
	 * The remainder keeps the sign of nextInt, so the result lies in -(bound-1) to bound-1; bound
	 * 3 gives -2 to 2.
	 */
	private static int randomSigned(int bound) {
		return random.nextInt() % bound;
	}

	/**
	 * Returns 0 to bound-1 from the absolute value of a random int.
	 */
	public static int randomBelow(int bound) {
		return Math.abs(random.nextInt()) % bound;
	}

	/**
	 * Runs on the UI thread and only changes fields that the run loop reads. Key -7 leaves any
	 * non-menu state for the menu or backs out of a submenu; other keys are mapped to game actions
	 * and handled by state, with the menu reacting to up, down and fire, and the game to the phase
	 * keys.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.paused) {
			if (keyCode == -7) {
				// This includes the loading states and the final score screen, not only a game in
				// progress.
				if (this.state != -2147483647 && this.state != 1) {
					this.state = -2147483647;
				} else if (this.screen != 0) {
					// Puts the cursor back on the title entry that opened the subscreen.
					switch (this.screen) {
					case 1:
						this.selection = 0;
						break;
					case 2:
						this.selection = 1;
						break;
					case 3:
						this.selection = 4;
						break;
					case 10:
						this.selection = 2;
						break;
					default:
						break;
					}

					this.screen = 0;
				}

			} else {
				int act = this.getGameAction(keyCode);
				switch (this.state) {
				case 1: // MENU (title / submenus)
					switch (act) {
					case UP:
						// Up wraps to the last entry on the title but stops at the top in the
						// lists and help.
						if (--this.selection == -1) {
							this.selection = this.screen == 0 ? this.menuIcons.length - 1 : 0;
						}
						break;
					case DOWN:
						++this.selection;
						if (this.screen == 0) {
							if (this.selection == this.menuIcons.length) {
								this.selection = 0;
							}
						} else if (this.screen == 3) {
							// Help stops scrolling once the last line is on screen.
							if (this.selection + maxVisibleLines > this.helpLines.length) {
								--this.selection;
							}
						} else if (this.selection == GameConfig.levelSpeeds.length) {
							this.selection = GameConfig.levelSpeeds.length - 1;
						}
						break;
					case FIRE: // OK
						if (this.screen == 0) {
							switch (this.selection) {
							case 0:
							case 1:
								this.screen = this.selection == 0 ? 1 : 2;
								this.selection = 1; // preselect the middle entry
								break;
							case 2:
								this.screen = 10; // high-score screen
								break;
							case 3:
								// The new music setting is stored through saveScores and the title
								// tune starts or stops at once.
								this.sound.setEnabled(!this.sound.isEnabled());
								this.midlet.saveScores(this.sound.isEnabled());
								if (this.sound.isEnabled()) {
									this.sound.play(0, -1, false);
								} else {
									this.sound.stop();
								}
								break;
							case 4:
								this.screen = 3; // help
								this.selection = 0;
								break;
							case 5:
								GameMidlet.shutdown();
								break;
							default:
								break;
							}
						} else if (this.screen == 3) {
							this.screen = 0;
							this.selection = 4;
						} else if (this.screen == 10) {
							this.screen = 0;
							this.selection = 2;
						} else if (this.screen == 1) {
							// Single player sets the meter speed only; difficulty keeps its
							// earlier value.
							this.stepSpeed = GameConfig.levelSpeeds[this.selection];
							this.state = -2147483646;
							this.screen = 0;
						} else if (this.screen == 2) {
							// Versus also records the difficulty the computer's targets depend on.
							this.stepSpeed = GameConfig.levelSpeeds[this.selection];
							this.difficulty = this.selection;
							this.state = -2147483645;
							this.screen = 0;
						}
						break;
					default:
						break;
					}
					break;
				case GAME_SINGLE:
				case GAME_VERSUS: // IN-GAME
					if (!this.playerOneTurn) { // AI's turn – ignore
												// input
						break;
					}

					if (keyCode == -6) { // left soft key = hide/show
											// scoreboard
						this.showScores = !this.showScores;
					}

					switch (act) {
					case LEFT: // previous ball
						// The ball changes only in the position phase; flashTimer 1 starts the
						// ball-number flash.
						if (this.screen == POSITION_AIM) {
							if (--this.selection < 0) {
								this.selection = 2;
							}

							this.flashTimer = 1;
						}
						break;
					case RIGHT: // next ball
						if (this.screen == POSITION_AIM) {
							++this.selection;
							if (this.selection == 3) {
								this.selection = 0;
							}

							this.flashTimer = 1;
						}
						break;
					case FIRE: // advance aim phase
						switch (this.screen) {
						case POSITION_AIM:
							// The spin meter starts at centre with aimOffset 0.
							this.swingForward = true;
							this.aimOffset = 0;
							this.timer = 0;
							// Slider x maps to lane position: x 88 gives 10000, x 149 gives 16559, x
							// 27 gives 3441.
							this.lanePosition = (this.ballX - 88) * 20000 / 93 / 2 + 10000;
							// Keeps the player's ball so it can be restored after the computer's
							// turn.
							this.savedSelection = this.selection;
							this.screen = SPIN_AIM;
							break;
						case SPIN_AIM:
							this.swingForward = true;
							this.swingAngle = 0;
							this.screen = ANGLE_BAR;
							break;
						case ANGLE_BAR:
							this.swingForward = true;
							this.speed = 0;
							// Scales the meter to a sine table index: 21 gives 6, 14 gives 4, -20
							// gives -5.
							this.swingAngle = this.swingAngle * 6 / 21;
							this.screen = 14;
							break;
						case 14: // release ball
							// Returns at once, since the ball is already moving.
							this.releaseBall();
							return;
						default:
							return;
						}
						break;
					default:
						break;
					}
					break;
				case 4: // final score screen
					this.state = -2147483647;
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Starts the ball's flight from the power value; called by the player's fire key in the power
	 * phase and by the computer in paintPowerMeter. drift holds only a magnitude, which the flight
	 * and pin-fall code add or subtract according to the sign of aimOffset.
	 */
	private void releaseBall() {
		this.distance = 40000;
		// Power 0..30 becomes speed 4000..6000; 15 gives 5000. The tangent table is scaled by
		// 10000, and aimOffset must stay within -16..16 to index it.
		this.speed = this.speed * 2000 / 30 + 4000;
		this.drift = this.speed * GameMidlet.tanTable[this.aimOffset < 0 ? -this.aimOffset : this.aimOffset]
				/ 10000;
		this.showScores = true;
		// Flight shows the scoreboard; pin fall hides it again.
		this.screen = 15;
	}

	/*
	 * In-game rendering
	 */
	private void paintGame(Graphics graphics) {
		// The alley background is aligned to the bottom of the screen.
		graphics.drawImage(this.backgroundImage, 0,
				220 - this.backgroundImage.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// The gate screen draws its own moving pin rows, so the static row at y 67 is skipped
		// there.
		if (this.screen != 17) {
			this.paintPinRow(graphics, 67, this.playerOneTurn
					? this.pinsUpPlayerOne
					: this.pinsUpPlayerTwo);
		}

		switch (this.screen) {
		case POSITION_AIM:
			this.paintPositionSlider(graphics);
			break;
		case SPIN_AIM:
			this.paintSpinMeter(graphics);
			break;
		case ANGLE_BAR:
			this.paintAngleMeter(graphics);
			break;
		case 14:
			this.paintPowerMeter(graphics);
			break;
		case 15:
			this.sound.preload(1);
			this.paintBallFlight(graphics);
			break;
		case 16:
			this.paintPinFall(graphics);
			break;
		case 17:
			this.paintGateTransition(graphics);
			break;
		default:
			break;
		}

		// The badge blinks only in aiming phases, screens below 15.
		if (this.state == GAME_VERSUS && this.screen < 15) {
			// blink the current player's badge
			if (this.badgeTimer < 16) {
				graphics.drawImage(this.playerOneTurn ? this.player1Image : this.player2Image, 0,
						this.scoresImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			} else if (this.badgeTimer == 33) {
				this.badgeTimer = 0;
			}

			++this.badgeTimer;
		}

		// Pin lights show when the scoreboard is hidden, or always in single player, but not
		// during pin fall.
		if ((!this.showScores || this.state == GAME_SINGLE) && this.screen != 16) {
			this.paintLights(graphics,
					this.playerOneTurn ? this.pinsUpPlayerOne : this.pinsUpPlayerTwo);
		}

		if (this.showScores) {
			graphics.drawImage(this.scoresImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			this.paintScoreBoard(graphics, playerOneBoard, 10);
			// Player two's row also shows once that board has finished its last frame.
			if (this.state == GAME_VERSUS || playerTwoBoard.lastFrameBonus) {
				this.paintScoreBoard(graphics, playerTwoBoard, 34);
			}
		}

		int bottomY = 220 - this.returnImage.getHeight();
		graphics.drawImage(this.showStatesImage, 0, bottomY, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.returnImage, 176 - this.returnImage.getWidth(), bottomY,
				Graphics.TOP | Graphics.LEFT);
		this.flushGraphics();
	}

	/**
	 * Draws one player's rolls and running totals in a row. Rolls 0 to 5 sit 6 pixels apart from x
	 * 9; later rolls use 18-pixel frames from x 45 with the second ball 6 pixels right, so roll 7
	 * lands at x 51 and roll 20 at x 171. Frame totals go below them, using two digits for the
	 * first three frames and three after.
	 */
	private void paintScoreBoard(Graphics graphics, BowlingGame board, int yRow) {
		int rolls = board.rollCount;

		for (int roll = 0; roll < rolls; ++roll) {
			int rollX = roll >= 6 ? 45 + (roll - 6) / 2 * 18 + (roll % 2 == 0 ? 0 : 6) : 9 + roll * 6;
			int shown;
			// displayRoll gives -1 for nothing to draw, 0 for a dash, and other values as sprite
			// frames.
			if ((shown = board.displayRoll(roll)) > -1) {
				if (shown == 0) {
					graphics.setColor(16777215);
					graphics.drawLine(rollX, yRow + 2, rollX + 3, yRow + 2);
				} else {
					drawNumber(graphics, shown, rollX, yRow, this.digitSprite, 4, 1, false);
				}
			}

			// The tenth frame's second ball when exactly 19 rolls exist.
			int lastShown = rolls == 19 ? board.displayRoll(19) : -1;
			// A total follows each frame's second ball and the final bonus roll; after the tenth
			// frame's second ball it waits while that ball shows 10 or 11, unless the board has
			// finished.
			if ((roll == 20 || roll % 2 == 1)
					&& (board.lastFrameBonus || roll != 19 || lastShown != 10 && lastShown != 11)) {
				int frame = roll / 2;
				int xOffset;
				int column;
				int columnWidth;
				if (roll >= 6) {
					xOffset = 45;
					if (roll < 20) {
						column = frame - 3;
					} else {
						column = frame - 4;
					}

					columnWidth = 18;
				} else {
					xOffset = 9;
					column = frame;
					columnWidth = 12;
				}

				xOffset += column * columnWidth;
				// Roll 19 and roll 20 both land in column 6 at x 153 and show scoreUpTo(10); roll
				// 5 shows scoreUpTo(3) at x 33.
				drawNumber(graphics, roll >= 20 ? board.scoreUpTo(frame) : board.scoreUpTo(frame + 1), xOffset,
						yRow + 8, this.digitSprite, 4, roll >= 6 ? 3 : 2, true);
			}
		}

	}

	/**
	 * Draws one light per standing pin in a triangle, back row of four at y 24 down to the head
	 * pin at x 86, y 45, from pin 9 to pin 0.
	 */
	private void paintLights(Graphics graphics, boolean[] states) {
		for (int pin = 9; pin >= 0; --pin) {
			if (states[pin]) {
				int xOffset;
				int yOffset;
				if (pin > 5) {
					xOffset = 71 + (pin - 6) * 10;
					yOffset = 24;
				} else if (pin > 2) {
					xOffset = 76 + (pin - 3) * 10;
					yOffset = 31;
				} else if (pin > 0) {
					xOffset = 81 + (pin - 1) * 10;
					yOffset = 38;
				} else {
					xOffset = 86;
					yOffset = 45;
				}

				graphics.drawImage(this.lightImage, xOffset, yOffset,
						Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * Blinks a spare, strike or turkey image for 30 ticks when effectType is set; otherwise runs a
	 * 36-tick gate cycle. Ticks 0 to 11 lower the gate over the rack, 12 to 19 lift the pins away,
	 * 25 refills the rack if pinsChanged, 29 to 35 lower the fresh row while the gate rises, and
	 * tick 36 sets up the next throw.
	 */
	private void paintGateTransition(Graphics graphics) {
		if (this.effectType != 0) {
			Image effect = null;
			switch (this.effectType) {
			case 1:
				effect = this.spareImage;
				break;
			case 2:
				effect = this.strikeImage;
				break;
			case 3:
				effect = this.turkeyImage;
				break;
			default:
				break;
			}

			// Visible for 5 ticks out of every 10, so three blinks over the 30 ticks.
			if (this.timer % 10 < 5) {
				graphics.drawImage(effect,
						(176 - this.turkeyImage.getWidth()) / 2,
						(220 - this.turkeyImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}

			++this.timer;
			if (this.timer == 30) {
				this.timer = 0;
				this.effectType = 0;
			}

			return;
		}

		int gateX = (176 - this.gateImage.getWidth()) / 2;
		graphics.setClip(0, 63, 176, 157);
		// When the turn has just passed, playerOneTurn is already flipped, so the previous
		// thrower's rack is the other array.
		boolean[] pinsUp = this.resetPending
				? (this.state == GAME_VERSUS
						? (this.playerOneTurn ? this.pinsUpPlayerTwo : this.pinsUpPlayerOne)
						: this.pinsUpPlayerOne)
				: (this.state == GAME_VERSUS && !this.playerOneTurn
						? this.pinsUpPlayerTwo
						: this.pinsUpPlayerOne);
		int gateY;
		int i;
		if (this.timer < 12) { // gate coming down
			this.paintPinRow(graphics, 67, pinsUp);
			// With a 60-pixel gate, tick 0 draws it at y 3 and tick 6 at y 33.
			gateY = 63 - (12 - this.timer) * this.gateImage.getHeight() / 12;
		} else if (this.timer > 24) { // gate going up, pins respawn
			// Refills only the current player's rack, once, at tick 25.
			if (this.timer == 25 && this.pinsChanged) {
				boolean[] resetPins = this.state == GAME_VERSUS && !this.playerOneTurn
						? this.pinsUpPlayerTwo
						: this.pinsUpPlayerOne;

				for (i = 0; i < 10; ++i) {
					resetPins[i] = true;
					this.pins[i].setSlot(i);
				}

				this.pinsChanged = false;
			}

			if (this.timer > 28) { // pins lowered into row
				// The row drops 7, 14, 21 pixels at ticks 29 to 31, then stays 29 lower, back at y
				// 67.
				int drop = this.timer < 32
						? 29 * (this.timer - 28) / 4
						: 29;
				pinsUp = this.state == GAME_VERSUS && !this.playerOneTurn
						? this.pinsUpPlayerTwo
						: this.pinsUpPlayerOne;
				this.paintPinRow(graphics, 38 + drop, pinsUp);
			}

			// Tick 25 raises the gate by one twelfth of its height, tick 35 by eleven twelfths.
			gateY = 63 - (this.timer - 36 + 12) * this.gateImage.getHeight() / 12;
		} else {
			if (this.timer < 20) { // pins lifted away
				// Pins stay at y 67 up to tick 16, then rise 7, 14 and 21 pixels at ticks 17 to
				// 19.
				this.paintPinRow(graphics, 67 - (this.timer > 16 ? 29 * (this.timer - 12 - 4) / 4 : 0), pinsUp);
			}

			gateY = 63 + (this.timer > 20 ? -2 : 0);
		}

		graphics.drawImage(this.gateImage, gateX, gateY, Graphics.TOP | Graphics.LEFT);
		++this.timer;
		// End of the cycle: resets the aim state, restores the thrower's ball and returns to the
		// position phase.
		if (this.timer == 36) {
			if (this.resetPending) {
				for (i = 0; i < pinsUp.length; ++i) {
					this.pinsUpPlayerOne[i] = true;
					this.pinsUpPlayerTwo[i] = true;
					this.pins[i].setSlot(i);
				}
			}

			this.resetPending = false;
			this.timer = 0;
			this.ballY = 184;
			this.swingForward = true;
			this.blinkUp = true;
			this.showScores = false;
			this.vibrateArmed = true;
			// Player one gets back the ball chosen earlier; the computer uses the ball picked at
			// load.
			this.selection = this.playerOneTurn
					? this.savedSelection
					: this.pendingSelection;
			this.screen = POSITION_AIM;
			this.flashTimer = 0;
			if (!this.playerOneTurn) {
				// Computer's position target: difficulty 0 gives 10000 ± up to 999, otherwise ± up
				// to 1999, on the same 0..20000 position scale.
				this.target = 10000 + randomSigned(20000
						/ (this.difficulty == 0 ? 20 : 10));
				this.waiting = false;
			}
		}

		graphics.setClip(0, 0, 176, 220);
	}

	/**
	 * Moves the ball and pins one tick in the small alley view. Drift and speed decay by 3%, spin
	 * bends the path, pins update and collide with the ball and each other, and gutter bounds are
	 * checked. Once the ball passes lowerLimit it scores the throw on the thrower's board, handles
	 * turn changes and game end, picks any spare, strike or turkey effect and moves to the gate
	 * screen.
	 */
	private void paintPinFall(Graphics graphics) {
		graphics.drawImage(this.alleySmallImage, this.alleyX,
				this.alleyY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(this.alleyX + 3, this.alleyY + 3,
				this.alleySmallImage.getWidth() - 6,
				this.alleySmallImage.getHeight() - 6);
		Image ballImg = this.ballImages[this.selection][3];
		// Both decay 3% per tick, so after 10 ticks about 74% remains.
		this.drift = this.drift * 97 / 100;
		this.speed = this.speed * 97 / 100;
		if (this.distance < 32000) {
			if (this.aimOffset > 0) {
				// Spin adds speed times the sine of the scaled angle to drift; the sign of
				// swingAngle bends the path toward or against the drift direction set by
				// aimOffset.
				this.drift += (this.swingAngle >= 0 ? 1 : -1) * this.speed * GameMidlet.sinTable[this.swingAngle >= 0 ? this.swingAngle : -this.swingAngle] / 10000;
			} else {
				this.drift -= (this.swingAngle >= 0 ? 1 : -1) * this.speed * GameMidlet.sinTable[this.swingAngle >= 0 ? this.swingAngle : -this.swingAngle] / 10000;
			}
		}

		// Each tick multiplies speed by the cosine of the angle, so a nonzero angle slows the ball
		// faster.
		this.speed = this.speed * GameMidlet.cosTable[this.swingAngle >= 0 ? this.swingAngle : -this.swingAngle] / 10000;
		if (this.aimOffset != 0) {
			if (this.aimOffset > 0) {
				this.lanePosition += this.drift;
			} else {
				this.lanePosition -= this.drift;
			}
		}

		this.distance -= this.speed;

		int i;
		for (i = 0; i < 10; ++i) {
			if (this.pins[i].frame != 9) {
				this.pins[i].update();
			}
		}

		int bounce = this.speed / 2;
		// Screen position used only for the collision tests below; it is recomputed after
		// collisions for drawing.
		this.ballX = 88
				+ (this.lanePosition - 10000) * 110 / 20000 - ballImg.getWidth() / 2
				- this.pinOffsetX;
		// distance goes negative in pin fall: 0 maps to y 193 and -24000 to y 98, ignoring
		// pinOffsetY.
		this.ballY = (48000 + this.distance) * 189 / 48000 + 4;
		this.ballSprite.setPosition(this.ballX, this.ballY);

		for (i = 0; i < 10; ++i) {
			if (this.pins[i].frame != 9) {
				// collide returns the new drift, the new speed and 1 in its third slot on a hit,
				// which lifts the ball by half its pre-collision speed.
				int[] result = this.pins[i].collide(this.ballX, this.ballY, this.drift, this.speed,
						this.ballSprite);
				this.drift = result[0];
				this.speed = result[1];
				if (result[2] == 1) {
					this.ballY -= bounce;
					if (this.vibrateArmed) {
						this.display.vibrate(300);
						this.sound.play(5, 1, false);
						this.vibrateArmed = false;
					}
				}
			}

			if (this.pins[i].frame != 9) {
				// Pin-to-pin contact is only tested when at least one of the pair is moving (frame
				// not 0).
				// pin against pin collisions
				for (int other = i + 1; other < 10; ++other) {
					// A pair is tested only when both are on the lane and at least one is moving;
					// the moving pin is passed to the other's collideWith.
					if (this.pins[other].frame != 9
							&& (this.pins[i].frame != 0
									|| this.pins[other].frame != 0)) {
						if (this.pins[i].frame == 9) {
							break;
						}

						if (this.pins[i].frame != 0) {
							this.pins[other].collideWith(this.pins[i]);
						} else {
							this.pins[i].collideWith(this.pins[other]);
						}
					}
				}

				Sprite pinSprite = Ball.sprites[this.pins[i].frame];
				pinSprite.setPosition(this.pinOffsetX + this.pins[i].posX,
						this.pinOffsetY + this.pins[i].posY);
				pinSprite.paint(graphics);
			}
		}

		// Position 0 maps to x 33 and 20000 to x 143, which are exactly the gutter bounds
		// tested below. ±40000 is the gutter marker and pins the ball to the alley edge.
		this.ballX = this.lanePosition == 40000
				? (176 + this.alleySmallImage.getWidth()) / 2 - 10
				: (this.lanePosition == -40000 ? (176 - this.alleySmallImage.getWidth()) / 2 + 10
						: 88 + (this.lanePosition - 10000) * 110 / 20000);
		// Recomputed for drawing with pinOffsetY; the same value is tested against lowerLimit
		// below.
		this.ballY = this.pinOffsetY
				+ (48000 + this.distance) * 189 / 48000 + 4;
		// Past x 143 or below x 33 the ball is in a gutter: its position becomes the ±40000 marker
		// and drift stops.
		if (this.ballX > 143) {
			this.lanePosition = 40000;
			this.aimOffset = 0;
			this.drift = 0;
			if (this.vibrateArmed) {
				this.display.vibrate(100);
				this.sound.play(6, 1, false);
				this.vibrateArmed = false;
			}
		} else if (this.ballX < 33) {
			this.lanePosition = -40000;
			this.aimOffset = 0;
			this.drift = 0;
			if (this.vibrateArmed) {
				this.display.vibrate(100);
				this.sound.play(6, 1, false);
				this.vibrateArmed = false;
			}
		}

		graphics.drawImage(ballImg, this.ballX - ballImg.getWidth() / 2,
				this.ballY - ballImg.getHeight() / 2,
				Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 220);
		if (this.ballY < this.lowerLimit) {
			// ball has left the lane: count the throw
			int knocked = 10;

			for (i = 0; i < 10; ++i) {
				if (this.pins[i].frame == 0) {
					--knocked;
				}
			}

			BowlingGame board = this.playerOneTurn ? playerOneBoard : playerTwoBoard;
			// All ten down in one view plays a sound and flags the rack for refilling.
			if (knocked == 10) {
				this.sound.play(1, 1, false);
				this.pinsChanged = true;
			}

			boolean[] pinsUp = this.playerOneTurn ? this.pinsUpPlayerOne : this.pinsUpPlayerTwo;

			for (i = 0; i < 10; ++i) {
				// The thrower's rack now records which pins still stand.
				pinsUp[i] = this.pins[i].frame == 0;
			}

			// On a first roll the count is kept for the second roll, and the fallen pins are
			// cleared so they take no part in it.
			if (board.firstRollOfFrame) {
				if (this.playerOneTurn) {
					this.knockedPlayerOne = knocked;
				} else {
					this.knockedPlayerTwo = knocked;
				}

				for (i = 0; i < 10; ++i) {
					if (!pinsUp[i]) {
						this.pins[i].frame = 9;
						this.pins[i].posY = -1000;
						this.pins[i].velX = 0;
						this.pins[i].energy = 0;
					}
				}
			} else {
				if (this.playerOneTurn) {
					// Tenth frame: after a strike on roll 18 the rack was full again, so nothing
					// is subtracted; after strike then non-strike, the earlier ball's pins are
					// subtracted.
					if (board.rollCount == 19 && board.pinsPerRoll[18] == 10) {
						this.knockedPlayerOne = 0;
					} else if (board.rollCount == 20 && board.pinsPerRoll[18] == 10 && board.pinsPerRoll[19] != 10) {
						this.knockedPlayerOne = board.pinsPerRoll[19];
					}

					// For example 7 down after the first ball and 9 after the second scores 2 for
					// this roll.
					knocked -= this.knockedPlayerOne;
					this.knockedPlayerOne = 0;
				} else {
					if (board.rollCount == 19 && board.pinsPerRoll[18] == 10) {
						this.knockedPlayerTwo = 0;
					} else if (board.rollCount == 20 && board.pinsPerRoll[18] == 10 && board.pinsPerRoll[19] != 10) {
						this.knockedPlayerTwo = board.pinsPerRoll[19];
					}

					knocked -= this.knockedPlayerTwo;
					this.knockedPlayerTwo = 0;
				}

				this.pinsChanged = true;
			}

			System.out.println("knockedOut=" + knocked);
			board.addRoll(knocked);
			this.ballX = 88;
			// In versus a finished frame passes the turn; in other flagged tenth-frame cases both
			// racks are refilled instead, and either way the gate runs with the previous rack
			// shown.
			if (this.state == GAME_VERSUS && (this.pinsChanged && board.rollCount != 20 || board.lastFrameBonus || board.frameFinished)) {
				if (board.rollCount > 19 && board.displayRoll(19) < 10 || board.lastFrameBonus || board.frameFinished) {
					this.playerOneTurn = !this.playerOneTurn;
				} else {
					for (i = 0; i < 10; ++i) {
						this.pinsUpPlayerOne[i] = true;
						this.pinsUpPlayerTwo[i] = true;
						this.pins[i].setSlot(i);
					}
				}

				this.resetPending = true;
			}

			// The game ends when player one has finished, and in versus player two as well; single
			// player also offers the score to the high-score table.
			if (playerOneBoard.lastFrameBonus && (this.state != GAME_VERSUS || playerTwoBoard.lastFrameBonus)) {
				/* Game over – show the result screen */
				if (this.state == GAME_SINGLE) {
					System.out.println(playerOneBoard.scoreUpTo(10));
					this.openHighScores = this.midlet
							.addHighScore(this.sound.isEnabled(),
									playerOneBoard.scoreUpTo(10));
				}

				// A tie picks result 2, the same as a player two win; the result also chooses the
				// tune played.
				this.selection = this.state == GAME_VERSUS ? (playerOneBoard.currentScore() > playerTwoBoard.currentScore() ? 1 : 2) : 0;
				this.sound.play(this.selection != 0
						? (this.selection != 1 ? 3 : 4)
						: 2, -1, true);
				this.state = -2147483644;
				return;
			}

			this.showScores = true;
			// Index of the roll just added: for frame 3 with firstRollOfFrame false it is 4, on
			// the first roll of a new frame it is one behind.
			int rollIndex = 2 * (board.frame - 1) + (board.firstRollOfFrame ? 1 : 0);
			if (board.rollCount >= 19) {
				rollIndex = board.rollCount == 19 ? board.rollCount : board.rollCount - 1;
			}

			// Index 21 is the final bonus ball; a strike there shows the strike image, or the
			// turkey image after strikes on rolls 18 and 19.
			if (rollIndex == 21) {
				if (rollIndex % 2 == 1 && board.pinsPerRoll[20] == 10) {
					this.effectType = 2;
					if (board.pinsPerRoll[18] == 10 && board.pinsPerRoll[19] == 10) {
						this.effectType = 3;
					}

					this.pinsChanged = true;
				}
			} else {
				// A displayed value of 10 on a second ball selects the spare image, 11 on the
				// previous ball the strike image.
				if (rollIndex % 2 == 1 && board.displayRoll(rollIndex) == 10) {
					this.effectType = 1;
					this.pinsChanged = true;
				}

				if (rollIndex >= 1 && board.displayRoll(rollIndex - 1) == 11 && (board.rollCount != 20 || board.pinsPerRoll[19] == 10)) {
					this.effectType = 2;
					this.pinsChanged = true;
				}

				// After a tenth-frame strike followed by a non-strike, the standing pins stay for
				// the bonus ball: fallen pins are cleared, the roll is treated as a second ball
				// and the rack is not refilled.
				if (board.rollCount == 20 && board.pinsPerRoll[18] == 10 && board.pinsPerRoll[19] != 10) {
					for (i = 0; i < 10; ++i) {
						if (!pinsUp[i]) {
							this.pins[i].frame = 9;
							this.pins[i].posY = -1000;
							this.pins[i].velX = 0;
							this.pins[i].energy = 0;
						}
					}

					board.firstRollOfFrame = false;
					this.pinsChanged = false;
				} else if (rollIndex >= 5 && board.displayRoll(rollIndex - 5) == 11 && board.displayRoll(rollIndex - 3) == 11 && board.displayRoll(rollIndex - 1) == 11 && (board.rollCount != 20 || board.pinsPerRoll[19] == 10)) {
					this.effectType = 3;
					this.pinsChanged = true;
				}
			}

			// Always continues to the gate screen after scoring unless the game ended.
			this.screen = 17;
		}

	}

	/**
	 * Advances the ball down the lane in perspective view. The lateral position moves by drift,
	 * leaving 0 to 20000 sends it into a gutter, and distance drops by speed each tick. The ball
	 * image frame, vertical position and lane width all follow distance; when distance drops below
	 * 0 the pin-fall screen takes over.
	 */
	private void paintBallFlight(Graphics graphics) {
		if (this.aimOffset != 0) {
			if (this.aimOffset > 0) {
				this.lanePosition += this.drift;
			} else {
				this.lanePosition -= this.drift;
			}
		}

		// Past either lane edge the ball is in the gutter: drift stops and the position snaps to
		// ±40000. Pin fall and the x formulas below treat that value as a marker.
		if (this.lanePosition < 0 || this.lanePosition > 20000) {
			if (this.vibrateArmed) {
				this.display.vibrate(200);
				this.sound.play(6, 1, false);
				this.vibrateArmed = false;
			}

			this.aimOffset = 0;
			this.drift = 0;
			this.lanePosition = (this.lanePosition > 0 ? 1 : -1) * 2 * 20000;
		}

		this.distance -= this.speed;
		int frame;
		// The frame changes at thirds of the 40000 starting distance.
		if (this.distance < 13333) {
			frame = 3;
		} else if (this.distance < 26666) {
			frame = 2;
		} else if (this.distance < 40000) {
			frame = 1;
		} else {
			frame = 0;
		}

		Image ballImg = this.ballImages[this.selection][frame];
		// perspective: the lane narrows and the ball rises as distance drops
		int laneWidth = 224 + (40000 - this.distance) * -104 / 40000;
		// The ball's y falls from 221 at distance 40000 through 186 at 20000 to 123 at 0.
		int y = 123 + ((40000 - this.distance) / 278 + 240) * this.distance / 2 / 48974;
		int x;
		if (this.lanePosition == 40000) {
			// A gutter ball rides the lane's outer edge, reaching x 167 or 9 minus half its width
			// at y 123.
			x = 167 + (140 - 140 * (220 - y) / 97) - ballImg.getWidth() / 2;
		} else if (this.lanePosition == -40000) {
			x = 9 - (140 - 140 * (220 - y) / 97) - ballImg.getWidth() / 2;
		} else {
			x = 88 - ballImg.getWidth() / 2 + (this.lanePosition - 10000) * laneWidth / 20000;
		}

		graphics.drawImage(ballImg, x, y, Graphics.TOP | Graphics.LEFT);
		// The scoreboard is hidden for pin fall.
		if (this.distance < 0) {
			this.showScores = false;
			this.screen = 16;
		}

	}

	/**
	 * Moves the power value by twice stepSpeed per tick between 0 and 30 and draws the ball
	 * lowered by that many pixels. For the computer, the second time the value reaches target
	 * releases the ball.
	 */
	private void paintPowerMeter(Graphics graphics) {
		if (this.swingForward) {
			this.speed += 2 * this.stepSpeed;
		} else {
			this.speed -= 2 * this.stepSpeed;
		}

		// Bounces at the top at 30; undershooting 0 restarts at 1.
		if (this.speed > 30) {
			this.speed = 30;
			this.swingForward = false;
		} else if (this.speed < 0) {
			this.speed = 1;
			this.swingForward = true;
		}

		if (!this.playerOneTurn) {
			// AI fires on the second time the meter reaches its target
			if (this.target == this.speed
					|| this.target > this.speed && this.previousValue > this.target
					|| this.target < this.speed && this.previousValue < this.target) {
				if (this.waiting) {
					this.waiting = false;
					this.releaseBall();
				} else {
					this.waiting = true;
				}
			}

			this.previousValue = this.speed;
		}

		Image ballImg = this.ballImages[this.selection][0];
		graphics.drawImage(ballImg, this.ballX - ballImg.getWidth() / 2,
				this.ballY - ballImg.getHeight() / 2 + this.speed,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the ball, then the spin image with an arrow above it offset by swingAngle pixels,
	 * moving the angle by stepSpeed per tick and bouncing at ±21. For the computer, the second
	 * crossing of target scales the angle and sets up the power phase.
	 */
	private void paintAngleMeter(Graphics graphics) {
		Image ballImg = this.ballImages[this.selection][0];
		graphics.drawImage(ballImg,
				this.ballX - ballImg.getWidth() / 2,
				this.ballY - ballImg.getHeight() / 2, Graphics.TOP
						| Graphics.LEFT);
		if (this.swingForward) {
			this.swingAngle += this.stepSpeed;
		} else {
			this.swingAngle -= this.stepSpeed;
		}

		// Past either end the angle reverses from ±20.
		if (this.swingAngle > 21) {
			this.swingAngle = 20;
			this.swingForward = false;
		} else if (this.swingAngle < -21) {
			this.swingAngle = -20;
			this.swingForward = true;
		}

		if (!this.playerOneTurn) {
			if (this.target == this.swingAngle
					|| this.target > this.swingAngle && this.previousValue > this.target
					|| this.target < this.swingAngle && this.previousValue < this.target) {
				if (this.waiting) {
					this.waiting = false;
					// Prepares the power phase: the power meter starts near 0, so previousValue 30
					// begins above any target.
					this.previousValue = 30;
					// The computer's power target is 1 to 20 of the 0 to 30 meter.
					this.target = 1 + randomBelow(20);
					this.swingAngle = this.swingAngle * 6 / 21;
					this.screen = 14;
				} else {
					this.waiting = true;
				}
			}

			// Once the phase is confirmed, previousValue keeps the next phase's start value.
			if (this.screen == ANGLE_BAR) {
				this.previousValue = this.swingAngle;
			}
		}

		int meterY = this.ballY - ballImg.getHeight() / 2 - this.spinImage.getHeight() - 2;
		graphics.drawImage(this.spinImage, this.ballX - this.spinImage.getWidth() / 2, meterY,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.arrowImage, this.ballX + this.swingAngle
				- this.arrowImage.getWidth() / 2,
				meterY - this.arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Swings aimOffset by stepSpeed per tick and draws an aiming line from the ball to a tip whose
	 * x follows the tangent of aimOffset. For the computer, the second time tipX reaches target
	 * picks an angle target and moves to the angle phase.
	 */
	private void paintSpinMeter(Graphics graphics) {
		if (this.swingForward) {
			this.aimOffset += this.stepSpeed;
		} else {
			this.aimOffset -= this.stepSpeed;
		}

		// aimOffset stays within -16..16, the index range of tanTable used here and in
		// releaseBall.
		if (this.aimOffset > 16) {
			this.aimOffset = 15;
			this.swingForward = false;
		} else if (this.aimOffset < -16) {
			this.aimOffset = -16;
			this.swingForward = true;
		}

		graphics.setColor(0);
		// Lateral reach in pixels for the tangent of the offset, negated for offsets left of
		// centre.
		int reach = 106 * GameMidlet.tanTable[this.aimOffset < 0 ? -this.aimOffset : this.aimOffset] / 10000;
		if (this.aimOffset < 0) {
			reach = -reach;
		}

		// Scales the reach to screen pixels: reach 53 gives a shift of 19, and the arrow head sits
		// at 17.
		int shift = reach * 74 * 100 / 20000;
		int headX = this.ballX + shift * 64 / 70;
		int tipX = shift + this.ballX;
		if (!this.playerOneTurn) {
			if (this.target == tipX
					|| this.target > tipX && this.previousValue > this.target
					|| this.target < tipX && this.previousValue < this.target) {
				if (this.waiting) {
					this.waiting = false;
					this.previousValue = -6;
					// Difficulty 0 gives an angle target of -2 to 2, any other difficulty -5 to 5.
					this.target = randomSigned(6 / (this.difficulty == 0 ? 2 : 1));
					this.screen = ANGLE_BAR;
				} else {
					this.waiting = true;
				}
			}

			// Once the phase is confirmed, previousValue keeps the next phase's start value.
			if (this.screen == SPIN_AIM) {
				this.previousValue = tipX;
			}
		}

		// The line runs from the ball to the tip at y 150, with the arrow head's base 6 pixels
		// below the tip.
		graphics.drawLine(this.ballX, this.ballY, tipX, 150);
		graphics.fillTriangle(tipX, 150, headX - 4, 156, headX + 4, 156);
		Image ballImg = this.ballImages[this.selection][0];
		graphics.drawImage(ballImg, this.ballX - ballImg.getWidth() / 2,
				this.ballY - ballImg.getHeight() / 2, Graphics.TOP
						| Graphics.LEFT);
	}

	/**
	 * Slides the ball left and right by twice stepSpeed per tick between x 27 and 149, drawing
	 * blinking arrows on both sides and the ball-number flash. For the computer, ballX becomes a
	 * lane position each tick, and its second crossing of target sets a spin target and moves to
	 * the spin phase.
	 */
	private void paintPositionSlider(Graphics graphics) {
		if (this.swingForward) {
			this.ballX += 2 * this.stepSpeed;
		} else {
			this.ballX -= 2 * this.stepSpeed;
		}

		// Past either end the ball reverses from x 149 or 27.
		if (this.ballX > 150) {
			this.ballX = 149;
			this.swingForward = false;
		} else if (this.ballX < 26) {
			this.ballX = 27;
			this.swingForward = true;
		}

		Image ballImg = this.ballImages[this.selection][0];
		graphics.drawImage(ballImg, this.ballX - ballImg.getWidth() / 2,
				this.ballY - ballImg.getHeight() / 2, Graphics.TOP
						| Graphics.LEFT);
		this.timer = this.blinkUp ? this.timer + 1 : this.timer - 1;
		if (this.timer > 16) {
			this.timer = 15;
			this.blinkUp = false;
		} else if (this.timer < 0) {
			this.timer = 1;
			this.blinkUp = true;
		}

		int gray = 255 * this.timer / 16;
		graphics.setColor(16777215 - (gray << 16 | gray << 8 | gray));
		if (!this.playerOneTurn) {
			// Same mapping as the player's fire key, so target and lanePosition share the 0 to
			// 20000 scale.
			this.lanePosition = (this.ballX - 88) * 20000 / 93 / 2 + 10000;
			if (this.target == this.lanePosition
					|| this.target > this.lanePosition && this.previousValue > this.target
					|| this.target < this.lanePosition && this.previousValue < this.target) {
				if (this.waiting) {
					this.waiting = false;
					this.previousValue = -45;
					// The spin target uses the same pixel mapping as tipX in paintSpinMeter, with
					// a tangent index of 0 to 4 and a random side.
					this.target = 106 * GameMidlet.tanTable[randomBelow(5)] / 10000;
					if (randomBelow(2) > 0) {
						this.target = -this.target;
					}

					this.target = this.target * 74 * 100 / 20000;
					this.target += this.ballX;
					this.screen = SPIN_AIM;
				} else {
					this.waiting = true;
				}
			}

			// Once the phase is confirmed, previousValue keeps the next phase's start value.
			if (this.screen == POSITION_AIM) {
				this.previousValue = this.lanePosition;
			}
		}

		// arrows on both sides of the ball
		int leftX = this.ballX - ballImg.getWidth() / 2 - 4;
		// Each arrow is an 8-pixel triangle placed 4 pixels outside the ball's edge.
		graphics.fillTriangle(leftX - 8, this.ballY, leftX, this.ballY - 4, leftX, this.ballY + 4);
		int rightX = leftX + (8 + this.ballImages[this.selection][0].getWidth());
		graphics.fillTriangle(rightX + 8, this.ballY, rightX, this.ballY - 4, rightX, this.ballY + 4);
		// Shows 10 plus the ball index as two big digits, so ball 1 shows 11, above the ball until
		// the counter reaches 40.
		if (this.flashTimer > 0) {
			drawNumber(graphics, 10 + this.selection, this.ballX - 33,
					this.ballY - ballImg.getHeight(),
					this.bigDigitSprite, 33, 2, true);
			this.flashTimer++;
			if (this.flashTimer == 40) {
				this.flashTimer = 0;
			}
		}

	}

	/**
	 * Draws standing pins as rows of one, two, three and four centred on the screen with 12-pixel
	 * gaps, from pin 9 in the back row to the head pin 0.
	 */
	private void paintPinRow(Graphics graphics, int y, boolean[] pinsUp) {
		for (int pin = 9; pin >= 0; --pin) {
			if (pinsUp[pin]) {
				int x;
				if (pin > 5) {
					x = (176 - 4 * this.pinSmallImage.getWidth() - 12 * 3) / 2
							+ (pin - 6) * (this.pinSmallImage.getWidth() + 12);
				} else if (pin > 2) {
					x = (176 - 3 * this.pinSmallImage.getWidth() - 12 * 2) / 2
							+ (pin - 3) * (this.pinSmallImage.getWidth() + 12);
				} else if (pin > 0) {
					x = (176 - 2 * this.pinSmallImage.getWidth() - 12) / 2
							+ (pin - 1) * (this.pinSmallImage.getWidth() + 12);
				} else {
					x = (176 - this.pinSmallImage.getWidth()) / 2;
				}

				graphics.drawImage(this.pinSmallImage, x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * Draws value with one sprite frame per digit, spacing pixels apart, right-aligned in width
	 * slots. With countDigits, 305 gives 3 digits and offset 100, so it draws 3, then 0, then 5
	 * after its remainder of 5. Without countDigits the whole value is one frame, so values above
	 * 9 select extra sprite frames.
	 */
	private static void drawNumber(Graphics graphics, int value, int x, int y,
								   Sprite sprite, int spacing, int width, boolean countDigits) {
		int digits = 0;
		int remainder = value;
		int offset = 1;
		int cursor = x;
		if (countDigits) {
			while (remainder > 0) {
				remainder /= 10;
				offset *= 10;
				++digits;
			}
			offset /= 10;
			// Zero has no digits in the loop above, so it is drawn as a single 0.
			if (digits == 0) {
				digits = 1;
				offset = 1;
			}
		} else {
			digits = 1;
		}
		// A value with more digits than width gets no padding, since the loop below then does not
		// run.
		int padding = width - digits;

		for (int i = 0; i < padding; ++i) {
			cursor += spacing;
		}

		for (int i = 0; i < digits; ++i) {
			int digit = value / offset;
			sprite.setFrame(digit);
			sprite.setPosition(cursor, y);
			sprite.paint(graphics);
			value -= digit * offset;
			offset /= 10;
			cursor += spacing;
		}

	}
}
