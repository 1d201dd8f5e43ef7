import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet through MicroEmulator's headless host and hands it key presses the way the
 * host delivers them. Test helper only.
 */
final class Host {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts a new emulator with an empty in-memory record store; locale null leaves it unset. */
    static GameMidlet start(String locale) throws Exception {
        if (locale == null) {
            System.clearProperty("microedition.locale");
        } else {
            System.setProperty("microedition.locale", locale);
        }
        freshClassState();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        return started();
    }

    /** Starts the MIDlet again in the same emulator, so the record store is kept. */
    static GameMidlet restart() throws Exception {
        freshClassState();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    // The host loads the MIDlet's classes once per start; with the system class loader the
    // statics that GameMidlet's constructor builds on are set back to what a class load gives.
    // GameConfig is only touched once a start has loaded it, since it needs the emulator's fonts.
    private static void freshClassState() {
        if (GameMidlet.instance != null || MIDletBridge.getMicroEmulator() != null) {
            GameConfig.basePath = "/res/";
        }
        GameMidlet.languageIndex = 2;
        GameMidlet.instance = null;
    }

    private static GameMidlet started() throws Exception {
        final GameMidlet midlet = GameMidlet.instance;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Display.getDisplay(midlet).getCurrent() == midlet.gameCanvas
                        && ((Integer) get(midlet.gameCanvas, "state")) == 1;
            }
        });
        return midlet;
    }

    /** Tells the MIDlet it is destroyed, as the host does on closing, and ends the game loop. */
    static void stop(GameMidlet midlet) throws Exception {
        if (GameMidlet.instance == midlet) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        set(midlet.gameCanvas, "running", false);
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
    static void pressUntil(final Object canvas, int keyCode, final String name, final Object value) throws Exception {
        press(keyCode);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.equals(get(canvas, name));
            }
        });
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
