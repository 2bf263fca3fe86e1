import javax.microedition.lcdui.Graphics;

/// An action level: FIRE (5) lowers the boss's hit points, which must reach 0 before the
/// countdown runs out. The parameter sets the boss: 10, 15 or 20 hit points in 10, 9 or 8 s.
public final class ActionScene extends Scene {

    /// The pause box, which gets the keys while an action level is suspended.
    static final Panel controller = new Panel();

    /**
     * Index into the boss tables: 0, 1 or 2.
     */
    private int param;
    int hp;
    private final Countdown countdown = Platform.getCountdown();
    private OffscreenImage bossImage;

    public void start(int param) { this.param = param; }

    public int getLoadStepCount() { return 1; }

    public void loadStep(int i) { ResourceLoader.add(4); }

    /// Full hit points, and the countdown starts again.
    public void reset() {
        super.reset();
        // Parameter 0 gives 10 hit points, 2 gives 20.
        hp = 10 + 5 * param;
        bossImage = ResourceLoader.get(4);
        // Parameter 2 gives 8000 ms.
        countdown.limit = 10000 - 1000 * param;
        countdown.elapsed = 0;
        countdown.result = 0;
        countdown.running = true;
    }

    /// The countdown runs only while the fight goes on, so it stops when the boss is down, when
    /// the level ends and while it is suspended, and runs again when play comes back.
    public int update(int dt) {
        int result = super.update(dt);
        // Checked every frame, so the countdown also resumes on its own once play returns after a
        // suspend.
        countdown.running = result == 0 && hp > 0;
        return result;
    }

    /// A hit a press; the boss down adds 40, 80 or 120.
    protected boolean play(int dt) {
        // Index 5 is the 5 key, and FIRE maps to it too.
        if (pressed[5]) hp--;
        if (hp > 0) return false;
        // Parameter 0 adds 40, parameter 2 adds 120.
        Scoring.addCounter(40 * (param + 1));
        return true;
    }

    public void paint(Graphics g) {
        Ui.drawBackground(g);
        if (hp > 0) {
            // The boss bobs up and down, once a second.
            int bob = FixedMath.sin((time % 1000) * 65536 / 1000) >> 12;
            bossImage.draw(g, Platform.getScreenWidth() / 2, Platform.getScreenHeight() / 2 + bob);
        }
    }

    /// The counter, the boss's hit points and the seconds left.
    public void paintHud(Graphics g) {
        super.paintHud(g);
        int w = Platform.getScreenWidth();
        // Rounds up, so 1 ms left still shows 1; the value is 0 only once elapsed reaches the
        // limit.
        int left = (countdown.limit - countdown.elapsed + 999) / 1000;
        Ui.accentFont.drawString(g, String.valueOf(hp), w / 2, 2, Graphics.TOP | Graphics.HCENTER);
        Ui.mainFont.drawString(g, String.valueOf(left), w - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }

    public void onSuspend() {
        // The countdown is shared through Platform, so it has to stop here or it keeps running
        // under the pause box.
        countdown.running = false;
        int w = Platform.getScreenWidth();
        int h = Platform.getScreenHeight();
        controller.setFonts(Ui.mainFont, Ui.textFont, Ui.accentFont);
        controller.setStyle(1, 1, 1);
        controller.setContent(0, 1, Platform.getText(5), Platform.getText(2), 0);
        // Centred box: three quarters of the width and half the height.
        controller.setBounds(w / 8, h / 4, w - w / 4, h / 2);
        controller.layout();
    }

    public void updateSuspended(int dt) { controller.update(dt); }

    public void paintSuspended(Graphics g) {
        // The level stays visible under the pause box.
        paint(g);
        paintHud(g);
        controller.paint(g);
    }

    public void release() {
        // The countdown is shared, so a released level must not leave it running.
        countdown.running = false;
        bossImage = null;
    }
}
