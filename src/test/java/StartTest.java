/*
 * Checks that right after launch the game is in state 0, the level select, with Meadow listed
 * first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startReachesTheLevelSelect() throws Exception {
        assertEquals(0, state());
        assertEquals("Choose a level", flowField("title"));
        assertEquals("Meadow", ((String[]) flowField("labels"))[0]);
    }
}
