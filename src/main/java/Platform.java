import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/// The phone side of the game: the canvas that shows it and takes its keys and soft keys,
/// the texts, images, the saved progress, sound and the boss countdown.
public final class Platform extends Canvas implements CommandListener {

    private static MIDlet midlet;
    static Platform canvas;
    static final Hashtable commands = new Hashtable();   // Command -> its id
    private static Vector texts = new Vector();
    private static final Countdown countdown = new Countdown();

    public static void init(MIDlet owner) {
        midlet = owner;
        canvas = new Platform();
        canvas.setCommandListener(canvas);
    }

    public static void showDisplay(boolean show) {
        if (show) Display.getDisplay(midlet).setCurrent(canvas);
    }

    public static int getScreenWidth() { return canvas.getWidth(); }

    public static int getScreenHeight() { return canvas.getHeight(); }

    protected void paint(Graphics g) { GameMidlet.instance.paint(g); }

    protected void keyPressed(int key) { GameMidlet.instance.onKey(key, 0); }

    protected void keyReleased(int key) { GameMidlet.instance.onKey(key, 1); }

    public void commandAction(Command c, Displayable d) {
        GameMidlet.instance.onKey(((Integer) commands.get(c)).intValue(), 3);
    }

    /// 0 paused, 1 resumed, 2 a frame was updated: asks for a repaint unless paused.
    public static void notifyState(int state) {
        if (state != 0) canvas.repaint();
    }

    public static void flush() { canvas.serviceRepaints(); }

    public static void clearCommands() {
        for (Enumeration e = commands.keys(); e.hasMoreElements();) {
            canvas.removeCommand((Command) e.nextElement());
        }
        commands.clear();
    }

    /// Adds a soft key labelled with text id; Back goes on the phone's back key.
    public static void addCommand(int id, int type) {
        Command c = new Command(getText(id), id == 13 ? Command.BACK : Command.OK, type);
        commands.put(c, new Integer(id));
        canvas.addCommand(c);
    }

    /// The game action of a key as the number key that the game uses.
    public static int toKeyCode(int key) {
        switch (canvas.getGameAction(key)) {
        case LEFT: return KEY_NUM4;
        case RIGHT: return KEY_NUM6;
        case UP: return KEY_NUM2;
        case DOWN: return KEY_NUM8;
        case FIRE: return KEY_NUM5;
        }
        return key;
    }

    /// Line id of the text resource; null for a negative id.
    public static String getText(int id) {
        return id < 0 ? null : (String) texts.elementAt(id);
    }

    public static Image loadImage(int resId) {
        try {
            return Image.createImage("/" + resId + ".png");
        } catch (IOException e) {
            throw new RuntimeException("image " + resId + ": " + e);
        }
    }

    /// Reads the texts, sets up Ui and loads the saved progress.
    public static void loadResources() throws Exception {
        Reader in = new InputStreamReader(Platform.class.getResourceAsStream("/texts.txt"), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        lines.addElement(line.toString());
        in.close();
        texts = lines;
        Ui.init();
        RecordStore store = RecordStore.openRecordStore("save", true);
        if (store.getNumRecords() > 0) {
            Scoring.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        } else {
            Scoring.reset();
        }
        store.closeRecordStore();
    }

    /// Saves the progress.
    public static void onPause() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Scoring.save(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            try {
                if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
                else store.addRecord(data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseResources() { ResourceLoader.clear(); }

    public static void stopSound() {
        if (MediaClip.current != null) MediaClip.current.stop();
    }

    public static Countdown getCountdown() { return countdown; }
}
