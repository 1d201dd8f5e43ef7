/*
 * Runs the application lifecycle and its saved data. The constructor picks a per-language resource
 * folder; the first startApp builds the sound player, loads or creates the score record and shows
 * the canvas, and later pauseApp/startApp pairs stop and replay the current sound around a pause.
 * Scores and a sound flag live in record 1 of one store, rewritten by addHighScore and saveScores,
 * and shutdown closes the store, releases sound and exits. Static helpers draw a framed panel and
 * wrap text into lines, breaking at spaces or between characters depending on the language index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameMidlet extends MIDlet {
    /**
     * Fixed-point values scaled by 10000, one entry per degree from 0; sinTable has 24 entries,
     * the other two 26.
     */
    public static final int[] sinTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907};
    public static final int[] cosTable = {10000, 9998, 9994, 9986, 9976, 9962, 9945, 9925, 9903, 9877, 9848, 9816, 9781, 9744, 9703, 9659, 9613, 9563, 9511, 9455, 9397, 9336, 9272, 9205, 9135, 9063};
    public static final int[] tanTable = {0, 175, 349, 524, 699, 875, 1051, 1228, 1405, 1584, 1763, 1944, 2126, 2309, 2493, 2679, 2867, 3057, 3249, 3443, 3640, 3839, 4040, 4245, 4452, 4663};

    /**
     * Set by the constructor so the static shutdown can reach the running instance.
     */
    static GameMidlet instance;

    BowlingCanvas gameCanvas;
    Display display;

    private RecordStore recordStore;
    private boolean started;

    /**
     * Stays -1 until pauseApp first records the playing sound.
     */
    private int savedSoundIndex = -1;
    private int savedLoopCount;

    /**
     * Five scores kept in descending order, highest first.
     */
    final int[] highScores = new int[5];

    /**
     * Default and fallback language; the constructor replaces it only on a locale match.
     */
    static int languageIndex = 2;

    public GameMidlet() {
        instance = this;

        //== resolve which resource folder to load (based on the device locale)
        String localeLang = System.getProperty("microedition.locale");
        if (localeLang != null) {
            // If several codes match, the last one wins; with no match the index keeps its current
            // value.
            for (int i = 0; i < GameConfig.languageCodes.length; i++) {
                if (localeLang.equals(GameConfig.languageCodes[i])) {
                    languageIndex = i;
                }
            }

            // The index is appended whether or not a code matched.
            GameConfig.basePath += languageIndex + "/";

            try {
                // make sure the language folder exists
                Image.createImage(GameConfig.basePath + "arrow.png");
            } catch (Exception ex) {
                // fall back to the default language folder
                languageIndex = 2;
                // Rebuilds the path from "/res/" because basePath already carries the failed
                // index.
                GameConfig.basePath = "/res/" + languageIndex + "/";
            }

            //debug println
            System.out.println(">>>GameConfig.basePath=" + GameConfig.basePath);
        } else {
            //default
            languageIndex = 2;
            GameConfig.basePath += languageIndex + "/";
        }

        System.out.println("GameConfig.basePath=" + GameConfig.basePath);
    }

    public final void startApp() {
        // Resume path: replays the sound index and loop count that pauseApp stored.
        if (started) {
            gameCanvas.paused = false;
            gameCanvas.sound.play(savedSoundIndex, savedLoopCount, true);
        } else {
            // initialize the display
            display = Display.getDisplay(this);

            // initialize the sound
            SoundPlayer sound = new SoundPlayer("");
            // Seven sounds with ids 0 to 6, all registered with the same format value and loaded
            // from /aud/.
            int[] indices = new int[7];
            int[] formats = new int[7];
            for (int i = 0; i < 7; i++) {
                indices[i] = i;
                formats[i] = 1;
            }
            sound.initialize(formats, "/aud/", indices);

            // create/load the record store
            try {
                // open the store, creating it if it does not exist
                recordStore = RecordStore.openRecordStore("High Score", true);
                // The store holds one record, id 1: a boolean sound-on flag followed by five
                // ints, highest score first.
                int records = recordStore.getNumRecords();
                if (records == 0) {
                    // the record store was created, so we write in the default scores
                    ByteArrayOutputStream scores = new ByteArrayOutputStream();
                    DataOutputStream s = new DataOutputStream(scores);
                    // A new store starts with the sound on, and that flag is the boolean written
                    // first.
                    sound.setEnabled(true);
                    s.writeBoolean(true);
                    for (int i = 0; i < highScores.length; ++i) {
                        // Defaults drop by 20 from 100: 100, 80, 60, 40, 20.
                        highScores[i] = 100 - (i * 20);
                        s.writeInt(highScores[i]);
                    }
                    byte[] buffer = scores.toByteArray();
                    recordStore.addRecord(buffer, 0, buffer.length);
                } else {
                    // read the high scores
                    DataInputStream strin = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                    sound.setEnabled(strin.readBoolean());
                    for (int i = 0; i < highScores.length; ++i) {
                        highScores[i] = strin.readInt();
                    }
                    strin.close();
                }
            } catch (Throwable t) {
                // Any failure while opening, reading or writing ends here; scores read before it
                // stay in highScores, unread ones stay 0, and deleting the store makes the next
                // launch create it again with defaults.
                t.printStackTrace();

                // discard the broken record store
                try {
                    RecordStore.deleteRecordStore("High Score");
                } catch (RecordStoreException rse) {
                }
            }

            // initialize the game canvas and launch the game
            gameCanvas = new BowlingCanvas(display, this, sound);

            // Help text for the current language, wrapped to 166 pixels in the large font.
            gameCanvas.helpLines = wrapText(LocalText.helpTexts[languageIndex], BowlingCanvas.fontLarge, 166);

            gameCanvas.subMenuLabels = new String[]{LocalText.levelNames[languageIndex], LocalText.modeNames[languageIndex]};

            gameCanvas.paused = false;
            started = true;
        }
        // Runs on first start and on resume alike.
        display.setCurrent(gameCanvas);
    }

    /**
     * Inserts score before the first stored score strictly lower than it, shifting the rest down
     * and dropping the last; a score not above any of the five is ignored. Example: [100, 80, 60,
     * 40, 20] with 70 becomes [100, 80, 70, 60, 40]. Saves record 1 only on change, sound flag
     * first, and returns whether the list changed.
     */
    public final boolean addHighScore(boolean sound, int score) {
        boolean changed = false;
        for (int i = 0; i < highScores.length; ++i) {
            if (highScores[i] < score) {
                changed = true;
                for (int j = highScores.length - 1; j >= i + 1; --j) {
                    highScores[j] = highScores[j - 1];
                }
                highScores[i] = score;
                break;
            }
        }

        // if the high score was changed, save the scores
        if (changed) {
            ByteArrayOutputStream scores = new ByteArrayOutputStream();
            DataOutputStream s = new DataOutputStream(scores);
            try {
                s.writeBoolean(sound);
                for (int i = 0; i < highScores.length; ++i) {
                    s.writeInt(highScores[i]);
                }
                byte[] buffer = scores.toByteArray();
                s.close();
                recordStore.setRecord(1, buffer, 0, buffer.length);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return changed;
    }

    /**
     * Rewrites record 1 with the same layout as addHighScore whether or not the scores changed.
     */
    public final void saveScores(boolean sound) {
        ByteArrayOutputStream scores = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(scores);
        try {
            s.writeBoolean(sound);
            for (int i = 0; i < highScores.length; ++i) {
                s.writeInt(highScores[i]);
            }
            byte[] buffer = scores.toByteArray();
            recordStore.setRecord(1, buffer, 0, buffer.length);
            s.close();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } catch (IOException e) {
        }
    }

    /**
     * Needs startApp to have created gameCanvas; the saved index and loop count let the next
     * startApp replay the sound.
     */
    public final void pauseApp() {
        gameCanvas.paused = true;
        savedSoundIndex = gameCanvas.sound.currentIndex;
        savedLoopCount = gameCanvas.sound.loopCount;
        gameCanvas.sound.stop();
    }

    /**
     * Closes the store before releasing sound; every exception is printed, none is rethrown.
     */
    public final void destroyApp(boolean uncond) {
        try {
            recordStore.closeRecordStore();
            gameCanvas.sound.release();
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * instance is null afterwards, so a second call would find no instance.
     */
    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Draws a box of w+12 by h+12 starting 8 pixels up and left of x, y, with a black copy 3
     * pixels down-right as a shadow, an inner shinyColor fill from x-2, y-2, then 4-pixel black
     * strips along the inner top and left edges.
     */
    public static void drawShadowedBox(Graphics g, int x, int y, int w, int h, int borderColor, int shinyColor) {
        g.setColor(0);
        x -= 8;
        y -= 8;
        g.fillRoundRect(x + 3, y + 3, w + 8 + 4, h + 8 + 4, 4, 4);
        g.setColor(borderColor);
        g.fillRoundRect(x, y, w + 8 + 4, h + 8 + 4, 4, 4);
        g.setColor(shinyColor);
        g.fillRect(x + 6, y + 6, w + 2, h + 2);
        g.setColor(0);
        x += 4;
        y += 4;
        g.fillRoundRect(x, y, w + 4, 4, 4, 4);
        g.fillRoundRect(x, y, 4, h + 4, 4, 4);
    }

    /**
     * Splits on newlines first, wraps each piece with wrapLine, and flattens the results in order,
     * so blank lines survive as their own entries when wrapLine keeps them.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector segments = new Vector();
        while (text.indexOf("\n") != -1) {
            segments.addElement(text.substring(0, text.indexOf("\n")));
            text = text.substring(text.indexOf("\n") + 1, text.length());
        }
        segments.addElement(text);

        Vector lines = new Vector();
        for (int i = 0; i < segments.size(); ++i) {
            String[] l = wrapLine((String) segments.elementAt(i), font, width);
            for (int j = 0; j < l.length; ++j) {
                lines.addElement(l[j]);
            }
        }

        String[] array = new String[lines.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String) lines.elementAt(i);
        }

        return array;
    }

    public static String[] wrapLine(String text, Font f, int width) {
        String line = "";
        Vector lines = new Vector();

        // Languages flagged in wordWrap wrap at spaces; all others break between any two
        // characters.
        if (LocalText.wordWrap[languageIndex]) {
            //word based wrapping technique
            int start = 0;
            int cnt = 0;
            int last;
            // start points at the space before the current word (0 at the text start), so every
            // candidate keeps its leading space.
            while ((last = text.indexOf(" ", start + 1)) > -1) {
                String check = line + text.substring(start, last);
                ++cnt;
                if (f.stringWidth(check) > width) {
                    if (cnt == 1) {
                        // a single word wider than the line: hyphenate it
                        int minWidth = width - f.stringWidth("-");
                        int end;
                        // Stops at the first prefix at least minWidth wide; the emitted piece
                        // drops that last character to leave room for the hyphen, and scanning
                        // resumes at it.
                        for (end = start + 1; f.stringWidth(text.substring(start, end)) < minWidth; end++) {
                        }
                        lines.addElement(text.substring(start, end - 1) + "-");
                        start = end - 1;
                    } else {
                        lines.addElement(line);
                    }

                    cnt = 0;
                    line = "";
                    // The unfitted word begins the remaining text, leading space included, and
                    // word counting restarts.
                    text = text.substring(start, text.length());
                    start = 0;
                    continue;
                }

                line = check;
                start = last;
            }

            // The tail after the last space joins the current line only if the result is strictly
            // narrower than width.
            String check = line + text.substring(start, text.length());
            if (f.stringWidth(check) < width) {
                lines.addElement(check);
            } else {
                lines.addElement(line);
                lines.addElement(text.substring(start, text.length()));
            }
        } else {
            //character wrapping technique
            int len = text.length();

            for (int i = 0; i < len; i++) {
                String char1 = text.substring(i, i + 1);
                String check = line + char1;

                if (f.stringWidth(check) > width) {
                    lines.addElement(line);
                    check = char1;
                }

                line = check;
            }

            // line still refers to the initial literal when nothing was appended, so an empty
            // segment adds no line here, while word mode adds an empty line for it.
            if (line != "") {
                lines.addElement(line);
            }
        }

        String[] l = new String[lines.size()];
        for (int i = 0; i < l.length; ++i) {
            l[i] = (String) lines.elementAt(i);
        }

        return l;
    }
}
