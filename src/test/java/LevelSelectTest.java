/*
 * Checks that the level select cursor stays within 0–5, and that FixedMath.sin gives exact values
 * at a quarter, half and three quarters of the circle.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends GameTest {

    @Test
    public void leftAndRightMoveBetweenTheSixLevelsAndStopAtBothEnds() throws Exception {
        press(LEFT);
        assertEquals(0, flowField("cursor"));
        // Seven presses from 0 would pass index 5.
        for (int i = 0; i < 7; i++) press(RIGHT);
        assertEquals(5, flowField("cursor"));
        press(LEFT);
        assertEquals(4, flowField("cursor"));
    }

    @Test
    public void sineHasItsQuarterAndHalfCircle() {
        assertEquals(32768, FixedMath.sin(16384));
        assertEquals(0, FixedMath.sin(32768));
        assertEquals(-32768, FixedMath.sin(49152));
    }
}
