import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest extends GameTest {

    /// The phone pauses the game and resumes it: the level shows suspended with Continue.
    static void pauseAndResume() throws Exception {
        onLoop(game::pauseApp);
        onLoop(game::startApp);
        waitUntil(() -> state() == 7 && Platform.commands.containsValue(new Integer(1)));
    }

    @Test
    public void continueBringsBackAPausedFieldLevelWhereItWas() throws Exception {
        FieldScene field = (FieldScene) startLevel(0);
        press(RIGHT);
        pauseAndResume();
        softKey(1);
        waitUntil(() -> state() == 1);
        assertEquals(1, field.player);
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    /// A resume that comes while the paused loop is still winding down keeps the loop running.
    @Test
    public void quickPauseAndResumeKeepsTheGameRunning() throws Exception {
        startLevel(0);
        for (int i = 0; i < 40; i++) {
            game.pauseApp();
            Thread.sleep(i % 6);
            game.startApp();
            waitUntil(() -> state() == 7);
            softKey(1);
            waitUntil(() -> state() == 1);
        }
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    @Test
    public void countdownDoesNotRunWhileAnActionLevelIsSuspended() throws Exception {
        ActionScene action = (ActionScene) startLevel(3);
        pauseAndResume();
        int elapsed = Platform.getCountdown().elapsed;
        Thread.sleep(200);
        assertEquals(elapsed, Platform.getCountdown().elapsed);
        hold(FIRE, () -> state() == 1 && Platform.getCountdown().elapsed > elapsed);
        assertEquals(10, action.hp);
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    /// Reaching the cap shows the dialog once; FIRE closes it.
    @Test
    public void completionDialogShowsOnce() throws Exception {
        Scoring.setCounter(1000000000);
        collectAll((FieldScene) startLevel(0));
        waitUntil(() -> state() == 9);
        hold(FIRE, () -> state() == 1);
        press(FIRE);
        waitUntil(() -> state() == 0);
        collectAll((FieldScene) startLevel(0));
        assertEquals(1000000000, Scoring.getCounter());
        Thread.sleep(100);
        assertEquals(1, state());
        press(STAR);
        waitUntil(() -> state() == 0);
    }

    /// The counter saved on pause is the counter of the next start.
    @Test
    public void progressIsKept() throws Exception {
        Scoring.setCounter(1234);
        onLoop(game::pauseApp);
        Scoring.reset();
        Platform.loadResources();
        assertEquals(1234, Scoring.getCounter());
        onLoop(game::startApp);
    }
}
