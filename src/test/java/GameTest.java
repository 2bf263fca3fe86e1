import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/// Starts the real Game in MicroEmulator's Headless host (each test class runs in a JVM of its
/// own) and plays it through the canvas, as the phone would.
public abstract class GameTest {

    static Game game;

    @BeforeClass
    public static void startGame() throws Exception {
        // Record stores are kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Game"});
        waitUntil(() -> GameMidlet.instance != null);
        game = (Game) GameMidlet.instance;
        // The level select is entered when its two soft keys are there.
        waitUntil(() -> game.flow != null && Platform.commands.size() == 2);
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitUntil(Condition condition) throws Exception {
        // Gives up after 10 s, checking every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    /// Runs r between two frames of the game loop.
    static void onLoop(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Runs on the display's event thread. The await blocks the caller until r has run.
        Display.getDisplay(game).callSerially(() -> { r.run(); done.countDown(); });
        done.await();
    }

    /// A key pressed and let go, then a frame of play that takes it.
    static void press(int key) throws Exception {
        // The key is pressed and released in one call, so pressed is set but the key is never
        // held. The wait then returns once endFrame has cleared every pressed flag.
        onLoop(() -> { Platform.canvas.keyPressed(key); Platform.canvas.keyReleased(key); });
        waitUntil(() -> { for (boolean p : Scene.pressed) if (p) return false; return true; });
    }

    /// A key held until the game has taken it.
    static void hold(int key, Condition taken) throws Exception {
        // Released only after the condition holds, so the game sees the key held until then.
        onLoop(() -> Platform.canvas.keyPressed(key));
        waitUntil(taken);
        onLoop(() -> Platform.canvas.keyReleased(key));
    }

    static void softKey(int id) throws Exception {
        onLoop(() -> {
            for (Enumeration e = Platform.commands.keys(); e.hasMoreElements();) {
                Command c = (Command) e.nextElement();
                // Goes through the same path as a real soft key.
                if (((Integer) Platform.commands.get(c)).intValue() == id) Platform.canvas.commandAction(c, Platform.canvas);
            }
        });
    }

    static int state() throws Exception { return (Integer) flowField("state"); }

    static Scene scene() throws Exception { return (Scene) flowField("scene"); }

    static Object flowField(String name) throws Exception {
        // These GameFlow fields are read by reflection.
        Field f = GameFlow.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game.flow);
    }

    /// From the level select: the level at index, loaded and ready to play.
    static Scene startLevel(int index) throws Exception {
        // Six presses reach the first level from any position, because the select stops at both
        // ends.
        for (int i = 0; i < 6; i++) press(LEFT);
        for (int i = 0; i < index; i++) press(RIGHT);
        press(FIRE);
        waitUntil(() -> game.flow.isSceneReady());
        return scene();
    }

    static void walkTo(FieldScene field, int cell) throws Exception {
        while (field.player % field.size < cell % field.size) press(RIGHT);
        while (field.player % field.size > cell % field.size) press(LEFT);
        while (field.player / field.size < cell / field.size) press(DOWN);
        while (field.player / field.size > cell / field.size) press(UP);
    }

    /// Walks to each thing on the field in turn.
    static void collectAll(FieldScene field) throws Exception {
        // Checks items[cell] again at each cell, so things picked up on the way are skipped.
        for (int cell = 0; cell < field.items.length; cell++) {
            if (field.items[cell]) walkTo(field, cell);
        }
    }

    /**
     * These key codes equal the character codes that toKeyCode and Scene.handleKey use.
     */
    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2,
            DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;
}
