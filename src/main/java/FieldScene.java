import java.util.Random;

import javax.microedition.lcdui.Graphics;

/// A field level: the player walks over the field with 2/4/6/8 and collects all that lies there.
/// The parameter sets the field: 5, 6 or 7 cells a side with 3, 5 or 7 things on it.
public final class FieldScene extends Scene {

    private int param;
    int size;                   // cells a side
    private boolean[] layout;   // where the things lie at the start
    boolean[] items;            // where they still lie
    int left;                   // things still to collect
    int player;                 // the player's cell, row by row from the top left
    private int pausedTime;
    private OffscreenImage playerImage;
    private OffscreenImage itemImage;

    public void start(int param) {
        this.param = param;
        // 5 to 7 cells a side.
        size = 5 + param;
    }

    public int getLoadStepCount() { return 2; }

    public void loadStep(int i) {
        if (i == 0) {
            layout = new boolean[size * size];
            // A fixed seed gives each parameter the same layout every time.
            Random random = new Random(param);
            // Places exactly 3 + 2·param distinct things. Even the smallest field has 24 free
            // cells for 3 things, so the loop ends.
            for (int n = 0; n < 3 + 2 * param;) {
                // Cell 0 is the player's start.
                int cell = 1 + random.nextInt(size * size - 1);
                if (!layout[cell]) {
                    layout[cell] = true;
                    n++;
                }
            }
        } else {
            ResourceLoader.add(2);
            ResourceLoader.add(3);
        }
    }

    public void reset() {
        super.reset();
        // A copy, so that a restart gets the full layout back.
        items = new boolean[layout.length];
        System.arraycopy(layout, 0, items, 0, layout.length);
        // Must match the count placed in loadStep.
        left = 3 + 2 * param;
        player = 0;
        playerImage = ResourceLoader.get(2);
        itemImage = ResourceLoader.get(3);
    }

    /// One step a press; each thing collected adds 10, and all of them 20 more.
    protected boolean play(int dt) {
        // Cells run row by row, so with size 5, cell 7 is x 2, y 1.
        int x = player % size;
        int y = player / size;
        // At most one step a frame. Edge moves are ignored, so the player never leaves the field.
        if (pressed[4] && x > 0) player--;
        else if (pressed[6] && x < size - 1) player++;
        else if (pressed[2] && y > 0) player -= size;
        else if (pressed[8] && y < size - 1) player += size;
        // Checked even without a step. Cell 0 never holds a thing, so the start position collects
        // nothing.
        if (items[player]) {
            items[player] = false;
            left--;
            Scoring.addCounter(10);
            if (left == 0) {
                Scoring.addCounter(20);
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics g) {
        Ui.drawBackground(g);
        // The top 16 px are left for the HUD, and the cells stay square. A 176×208 screen at size
        // 5 gives min(176, 192) / 5 = 35 px.
        int cell = Math.min(Platform.getScreenWidth(), Platform.getScreenHeight() - 16) / size;
        int x0 = (Platform.getScreenWidth() - cell * size) / 2;
        int y0 = 16;
        g.setColor(0x305030);
        g.fillRect(x0, y0, cell * size, cell * size);
        for (int i = 0; i < items.length; i++) {
            int cx = x0 + (i % size) * cell + cell / 2;
            int cy = y0 + (i / size) * cell + cell / 2;
            if (items[i]) itemImage.draw(g, cx, cy);
            if (i == player) playerImage.draw(g, cx, cy);
        }
    }

    public void onSuspend() {
        // Restarts the blink at its visible half.
        pausedTime = 0;
    }

    public void updateSuspended(int dt) { pausedTime += dt; }

    /// The field under a blinking "Paused".
    public void paintSuspended(Graphics g) {
        paint(g);
        paintHud(g);
        // On for 500 ms, off for 500 ms.
        if (pausedTime / 500 % 2 == 0) {
            Ui.accentFont.drawString(g, Platform.getText(2), Platform.getScreenWidth() / 2,
                    Platform.getScreenHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    public void release() {
        playerImage = null;
        itemImage = null;
    }
}
