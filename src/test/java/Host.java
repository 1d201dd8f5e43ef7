import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Base of the tests that start GameMidlet through MicroEmulator's headless host and hand it key
 * presses the way the host delivers them; the MIDlet started last is stopped after each test.
 */
abstract class Host {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    GameMidlet midlet;
    BowlingCanvas canvas;

    /** Starts a new emulator with an empty in-memory record store; locale null leaves it unset. */
    void start(String locale) throws Exception {
        if (locale == null) {
            System.clearProperty("microedition.locale");
        } else {
            System.setProperty("microedition.locale", locale);
        }
        freshClassState();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        started();
    }

    /** Stops the MIDlet and starts it again in the same emulator, so the record store is kept. */
    void restart() throws Exception {
        stop();
        freshClassState();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }

    // The host loads the MIDlet's classes once per start; with the system class loader the
    // statics that GameMidlet's constructor builds on are set back to what a class load gives.
    // GameConfig is only touched once an emulator is up, since it needs the emulator's fonts.
    private static void freshClassState() {
        if (MIDletBridge.getMicroEmulator() != null) {
            GameConfig.basePath = "/res/";
        }
        GameMidlet.languageIndex = 2;
        GameMidlet.instance = null;
    }

    private void started() throws Exception {
        midlet = GameMidlet.instance;
        canvas = midlet.gameCanvas;
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == canvas && (Integer) get(canvas, "state") == 1);
    }

    /** Tells the MIDlet it is destroyed, as the host does on closing, and ends the game loop. */
    @After
    public void stop() throws Exception {
        if (GameMidlet.instance == midlet) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        set(canvas, "running", false);
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** Presses keyCode and waits until the canvas field name holds value. */
    void pressUntil(int keyCode, String name, Object value) throws Exception {
        press(keyCode);
        waitFor(() -> value.equals(get(canvas, name)));
    }

    /** What a test does at each look at the game loop; see playToScoreScreen. */
    interface Step {
        void run(int screen) throws Exception;
    }

    /**
     * Throws player one's ball from the position slider with fire presses, each meter set first
     * to aim: slider x, spin, no angle, full power.
     */
    void throwBall(int ballX, int spin) throws Exception {
        set(canvas, "ballX", ballX);
        pressUntil(FIRE, "screen", 12);
        set(canvas, "aimOffset", spin);
        pressUntil(FIRE, "screen", 13);
        set(canvas, "swingAngle", 0);
        pressUntil(FIRE, "screen", 14);
        set(canvas, "speed", 30);
        pressUntil(FIRE, "screen", 15);
    }

    /**
     * Plays a started game to the score screen: player one's balls by throwBall, the computer's
     * by itself. The waits of the strike and spare effects and of the gate are cut to their last
     * ticks (the gate's from the rack reset on). The step, if any, is handed each look at the loop.
     */
    void playToScoreScreen(int ballX, int spin, Step step) throws Exception {
        long end = System.currentTimeMillis() + 240000;
        while ((Integer) get(canvas, "state") != 4) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("game did not end in time");
            }
            int screen = (Integer) get(canvas, "screen");
            if (screen == 17 && (Integer) get(canvas, "timer") < 20) {
                set(canvas, "timer", (Integer) get(canvas, "effectType") == 0 ? 25 : 29);
            } else if (screen == 11 && (Boolean) get(canvas, "playerOneTurn")) {
                throwBall(ballX, spin);
            }
            if (step != null) {
                step.run(screen);
            }
            Thread.sleep(10);
        }
    }

    /** Each help line fits the 166 pixels it is wrapped to, and together they hold the text. */
    static void assertWrapped(String text, String[] lines) {
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (BowlingCanvas.fontLarge.stringWidth(lines[i]) > 166) {
                throw new AssertionError("too wide: " + lines[i]);
            }
            joined.append(lines[i]);
        }
        if (!joined.toString().equals(text.replace("\n", ""))) {
            throw new AssertionError("wrapped lines lose text: " + joined);
        }
    }

    /** Record 1 of the MIDlet's store as saved: the sound flag (1 for on), then the five scores. */
    int[] saved() throws Exception {
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(((RecordStore) get(midlet, "recordStore")).getRecord(1)));
        int[] record = new int[6];
        record[0] = in.readBoolean() ? 1 : 0;
        for (int i = 1; i < record.length; i++) {
            record[i] = in.readInt();
        }
        return record;
    }

    /** The clip whose player is running, or -1. */
    static int playing(SoundPlayer sound) throws Exception {
        Player[] players = (Player[]) get(sound, "players");
        return sound.currentIndex > -1 && players[sound.currentIndex] != null
                && players[sound.currentIndex].getState() == Player.STARTED ? sound.currentIndex : -1;
    }

    static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
