/*
 * Plays the real game through its canvas: the loading bar, what a field level costs and gives, the
 * restart and back keys, and both ends of an action level. The tests share one running game, so
 * each goes back to the level select (state 0).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest extends GameTest {

    /// The bar fills 0–25 over the scene's load steps, 25–100 over its images, and holds at 100
    /// before the level appears. The frame loop is paused so that each frame is stepped here.
    @Test
    public void loadingFillsTheBarInThreePhases() throws Exception {
        onLoop(game::pauseApp);
        // FIRE goes to onKey directly, since the loop is paused, and starts loading the level
        // under the cursor.
        game.onKey(FIRE, 0);
        Image screen = Image.createImage(Platform.getScreenWidth(), Platform.getScreenHeight());
        int barWidth = Platform.getScreenWidth() - 40;
        int[] row = new int[barWidth - 1];
        Vector filled = new Vector();
        while (!game.flow.isSceneReady()) {
            game.update(20);
            game.paint(screen.getGraphics());
            // The row is the bar's middle, which is white only where filled, read from x 21; a
            // fill of f pixels from x 20 gives n = f − 1.
            screen.getRGB(row, 0, row.length, 21, Platform.getScreenHeight() / 2, row.length, 1);
            int n = 0;
            while (n < row.length && (row[n] & 0xFFFFFF) == 0xFFFFFF) n++;
            Integer fill = new Integer(n == 0 ? 0 : n + 1);   // the bar's border is white too
            // Each new width seen while loading is kept once, so the list holds the bar's steps in
            // order.
            if (state() == 1 && !game.flow.isSceneReady() && !filled.contains(fill)) filled.addElement(fill);
            Thread.sleep(10);
        }
        assertEquals(new Integer(0), filled.elementAt(0));
        // Half of 25, rounded down, is 12: a 200-pixel bar shows 24.
        assertEquals(new Integer(barWidth * 12 / 100), filled.elementAt(1));   // load step 1 of 2
        assertEquals(new Integer(barWidth * 25 / 100), filled.elementAt(2));
        // The last element rather than the fourth, since the images phase adds widths between 25
        // and 100.
        assertEquals(new Integer(barWidth), filled.lastElement());
        onLoop(game::startApp);
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    @Test
    public void fieldLevelPlayedToTheEndRaisesTheCounter() throws Exception {
        Scoring.setCounter(1000);
        FieldScene field = (FieldScene) startLevel(0);
        assertEquals(950, Scoring.getCounter());
        collectAll(field);
        // Level 0 has three things: 950 + 3 × 10 + 20 for the last = 1000.
        assertEquals(1000, Scoring.getCounter());
        press(FIRE);
        waitUntil(() -> state() == 0);
        assertEquals(1000, Scoring.getCounter());
    }

    @Test
    public void poundRestartsTheLevelAndStarGoesBack() throws Exception {
        FieldScene field = (FieldScene) startLevel(0);
        collectAll(field);
        int counter = Scoring.getCounter();
        press(POUND);
        // Back on cell 0 with three things to collect; # charges the 50 of a new play.
        waitUntil(() -> field.player == 0 && field.left == 3);
        assertEquals(counter - 50, Scoring.getCounter());
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    /// A level that ends with the counter at 50 or less starts the game again with 1000.
    @Test
    public void counterAt50OrLessAfterALevelStartsAgain() throws Exception {
        // The play costs all 50, and collecting everything gives the same 50 back.
        Scoring.setCounter(50);
        collectAll((FieldScene) startLevel(0));
        assertEquals(50, Scoring.getCounter());
        press(FIRE);
        waitUntil(() -> state() == 0);
        assertEquals(1000, Scoring.getCounter());
    }

    @Test
    public void bossBeatenInTimeWinsAndStopsTheCountdown() throws Exception {
        Scoring.setCounter(1000);
        ActionScene action = (ActionScene) startLevel(3);
        assertTrue(Platform.getCountdown().running);
        while (action.hp > 0) press(FIRE);
        // 1000 − 50 for the play + 40 for the boss.
        assertEquals(990, Scoring.getCounter());
        waitUntil(() -> !Platform.getCountdown().running);
        press(FIRE);
        waitUntil(() -> state() == 0);
    }

    @Test
    public void timeRunningOutEndsTheActionLevel() throws Exception {
        Scoring.setCounter(1000);
        startLevel(4);
        // Set between frames, 100 ms short of the limit, so the time runs out within a few frames.
        onLoop(() -> Platform.getCountdown().elapsed = Platform.getCountdown().limit - 100);
        waitUntil(() -> state() == 0);
        assertEquals(1, Platform.getCountdown().result);
        // Running out charges nothing more and wins nothing.
        assertEquals(950, Scoring.getCounter());
    }
}
