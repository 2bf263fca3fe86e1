import javax.microedition.lcdui.Graphics;

/// Base of the level scenes.
/// Holds the key states, the scene clock and the banner that a won level shows, shared by all
/// scenes, and the rules that every level follows: a play costs 50, `*` goes back to the level
/// select, `#` restarts, and a won level ends on the next FIRE.
public abstract class Scene {

    /// Keys 0–9, `*` and `#`: held, and pressed since the last frame.
    static final boolean[] keyStates = new boolean[12];
    /**
     * Cleared by endFrame, so a press counts in exactly one frame, even if released before it.
     */
    static final boolean[] pressed = new boolean[12];
    static int time;                    // scene clock, ms
    private static boolean bannerShown;
    private static int bannerText;

    public abstract void start(int param);
    public abstract int getLoadStepCount();
    public abstract void loadStep(int i);
    public abstract void paint(Graphics g);
    public abstract void onSuspend();
    public abstract void updateSuspended(int dt);
    public abstract void paintSuspended(Graphics g);
    public abstract void release();

    /// The level's own play for one frame; true once it is won.
    protected abstract boolean play(int dt);

    /// Back to the level's starting position; each play costs 50.
    public void reset() {
        // Charged on every reset, `#` restarts included.
        Scoring.spendCounter(50);
        prepare(false, 0);
    }

    /// 0 go on, 1 level over, 2 restart, 3 back to level select.
    public int update(int dt) {
        // `*` and `#` are checked before the banner and play, so they also work after a win.
        if (pressed[10]) return 3;
        if (pressed[11]) return 2;
        // Once the banner shows, play no longer runs.
        if (bannerShown) return pressed[5] ? 1 : 0;
        // Text 3 is the banner of a won level.
        if (play(dt)) prepare(true, 3);
        return 0;
    }

    public void paintHud(Graphics g) {
        Ui.mainFont.drawString(g, String.valueOf(Scoring.getCounter()), 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    /// eventType 0 press, 1 release.
    static void handleKey(int eventType, int key) {
        // Soft key events (type 3) are not level keys.
        if (eventType > 1) return;
        int k = Platform.toKeyCode(key);
        // Character codes '0'–'9' (48–57) map to 0–9, '*' (42) to 10 and '#' (35) to 11.
        int i = k >= 48 && k <= 57 ? k - 48 : k == 42 ? 10 : k == 35 ? 11 : -1;
        if (i < 0) return;
        keyStates[i] = eventType == 0;
        // A release never clears pressed, so a press and release within one frame still counts.
        if (eventType == 0) pressed[i] = true;
    }

    static void beginFrame(int dt) { time += dt; }

    static void endFrame() {
        for (int i = 0; i < 12; i++) pressed[i] = false;
    }

    static void resetTiming() { time = 0; }

    /// The banner: shown or not, and its text id.
    static void prepare(boolean shown, int textId) {
        bannerShown = shown;
        bannerText = textId;
    }

    static void paintOverlay(Graphics g) {
        if (!bannerShown) return;
        int w = Platform.getScreenWidth();
        int h = Platform.getScreenHeight();
        g.setColor(0x000000);
        // A 28 px band centred on the text's baseline.
        g.fillRect(0, h / 2 - 14, w, 28);
        Ui.accentFont.drawString(g, Platform.getText(bannerText), w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
    }
}
