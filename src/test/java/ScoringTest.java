/*
 * Checks Scoring's counter cap, completion lock, reset and save layout by calling its static
 * methods directly and reading the results back. Scoring keeps its state in statics, so each test
 * sets the counter or resets before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ScoringTest {

    @Test
    public void additionsStopAtTheCapAndCompletionLocksAfterItsDialog() {
        Scoring.setCounter(999999900);
        // 999999900 + 500 would be 1000000400; the test expects it held at 1000000000 and marked
        // complete.
        Scoring.addCounter(500);
        assertEquals(1000000000, Scoring.getCounter());
        assertTrue(Scoring.isComplete());
        Scoring.markComplete();
        // After markComplete, reaching the cap again (999999990 + 100) must not report completion.
        Scoring.setCounter(999999990);
        Scoring.addCounter(100);
        assertFalse(Scoring.isComplete());
    }

    /// A new game after a completed one completes again at the cap.
    @Test
    public void resetClearsTheCompletionLock() {
        Scoring.setCounter(999999999);
        Scoring.addCounter(1);
        Scoring.markComplete();
        Scoring.reset();
        Scoring.setCounter(999999999);
        Scoring.addCounter(1);
        assertTrue(Scoring.isComplete());
    }

    @Test
    public void badSavedCounterLoadsAs1000() throws Exception {
        assertEquals(1000, load(0));
        // Zero and one past the cap are expected to fall back to 1000, while the cap itself loads
        // unchanged.
        assertEquals(1000, load(1000000001));
        assertEquals(1000000000, load(1000000000));
    }

    /// A counter then 58 flags; loading clears the completion lock.
    @Test
    public void saveLayoutReadsBack() throws Exception {
        Scoring.reset();
        Scoring.setFlag(57);
        Scoring.setCounter(4321);
        Scoring.markComplete();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Scoring.save(new DataOutputStream(bytes));
        // A 4-byte int counter plus one byte per flag gives 62 bytes.
        assertEquals(4 + 58, bytes.size());
        Scoring.reset();
        Scoring.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(4321, Scoring.getCounter());
        assertTrue(Scoring.isFlagSet(57));
        // Completion here shows that load cleared the lock set before saving.
        Scoring.setCounter(999999999);
        Scoring.addCounter(1);
        assertTrue(Scoring.isComplete());
    }

    static int load(int counter) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(counter);
        // Zero bytes fill the 58 flag slots, so load finds the full layout after the counter.
        bytes.write(new byte[58]);
        Scoring.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return Scoring.getCounter();
    }
}
