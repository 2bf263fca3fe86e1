/*
 * Presses the Back soft key (text 13), waits until the MIDlet has left the emulator, then expects
 * the saved progress as one record.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest extends GameTest {

    @Test
    public void backLeavesTheGameAndSavesIt() throws Exception {
        softKey(13);
        waitUntil(() -> MIDletBridge.getMIDletContext(game) == null);
        assertEquals(1, RecordStore.openRecordStore("save", false).getNumRecords());
    }
}
