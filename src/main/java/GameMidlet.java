/*
 * Runs the game loop: each run() call reschedules itself with Display.callSerially until the app
 * pauses or is destroyed. Each pass averages the last eight frame times, each capped at 500 ms,
 * advances the platform countdown, and hands the average to the subclass's update(). pauseApp,
 * startApp and destroyApp mostly set flags that run() reads on its next pass. repaintQueued,
 * guarded by the instance lock, keeps startApp from scheduling a second loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/// Base MIDlet for the game.
/// Implements Runnable to drive the game loop via Display.callSerially().
public abstract class GameMidlet extends MIDlet implements Runnable {

    // Frame timing state for delta-time updates
    private long lastFrameTime;
    private int frameIndex;
    /**
     * Ring of the last 8 raw frame deltas. accumulatedTime holds their sum, with each entry capped
     * at 500.
     */
    private int[] frameTimes;
    private int accumulatedTime;

    private boolean started;
    private boolean initialized;
    protected boolean destroyed;
    private boolean forceDestroyed;
    private boolean paused;
    private boolean resumeRequested;
    private boolean repaintQueued;
    static GameMidlet instance;
    static boolean skipFrame;

    protected GameMidlet() {
        instance = this;
        Platform.init(this);
    }

    public void run() {
        try {
            try {
                if (!initialized) {
                    frameTimes = new int[8];
                    resetFrameTimer();
                    Platform.loadResources();
                    setGameState(2);
                    initialized = true;
                }

                if (resumeRequested) {
                    setGameState(1);
                    Platform.notifyState(1);
                    paused = false;
                    resumeRequested = false;
                    Platform.flush();
                }

                if (!paused && !destroyed) {
                    long now = System.currentTimeMillis();
                    int delta = (int)(now - lastFrameTime);
                    lastFrameTime = now;
                    // Swaps the oldest capped delta for the new one and averages. For example,
                    // eight 40 ms entries (sum 320) plus a new 100 ms delta give 380 >> 3 = 47.
                    accumulatedTime -= Math.min(frameTimes[frameIndex], 500);
                    accumulatedTime += Math.min(delta, 500);
                    frameTimes[frameIndex] = delta;
                    frameIndex = frameIndex + 1 & 7;
                    int dt = accumulatedTime >> 3;
                    if (!skipFrame) {
                        Countdown boss = Platform.getCountdown();
                        // The countdown uses this frame's raw delta, not the average. skipFrame
                        // skips it for one frame only.
                        int idx = frameIndex - 1;
                        if (idx < 0) idx = 7;
                        int dtFrame = frameTimes[idx];
                        if (boss.running && boss.limit != 0) {
                            boss.elapsed += dtFrame;
                            if (boss.elapsed > boss.limit) {
                                boss.result = 1;
                                boss.running = false;
                                GameMidlet.instance.setGameState(5);
                            }
                        }
                    }
                    skipFrame = false;
                    update(dt);
                    Platform.notifyState(2);
                    Platform.flush();
                }
                Thread.sleep(3L);
            } catch (Exception e) {
                // A failed frame is only printed; the finally block still schedules the next one.
                e.printStackTrace();
            }
        } finally {
            if (!destroyed && !paused) {
                Display.getDisplay(this).callSerially(this);
            } else {
                // Clearing repaintQueued lets startApp schedule the loop again after a pause. A resume
                // that startApp asked for while this frame ran keeps the loop going instead.
                synchronized (this) {
                    if (resumeRequested) Display.getDisplay(this).callSerially(this);
                    else repaintQueued = false;
                }
            }
        }

        // A non-forced destroy lets the loop stop first and cleans up here. A forced destroy
        // already called setGameState(3) in destroyApp.
        if (destroyed && !forceDestroyed) {
            Platform.stopSound();
            Platform.releaseResources();
            setGameState(3);
            notifyDestroyed();
        }
    }

    protected void destroyApp(boolean force) {
        Platform.stopSound();
        Platform.releaseResources();
        forceDestroyed = force;
        destroyed = true;
        if (force) setGameState(3);
    }

    protected void pauseApp() {
        if (!paused) {
            Platform.onPause();
            Platform.stopSound();
            setGameState(0);
            Platform.notifyState(0);
            paused = true;
        }
    }

    protected void startApp() {
        if (started && paused) {
            // On resume, lastFrameTime restarts so the pause is not counted, and run() clears
            // paused. The loop is scheduled only if none is queued.
            lastFrameTime = System.currentTimeMillis();
            resumeRequested = true;
            synchronized (this) {
                if (paused && !repaintQueued) {
                    repaintQueued = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
            return;
        }
        if (!started) {
            Platform.showDisplay(true);
            synchronized (this) {
                if (!repaintQueued) {
                    repaintQueued = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
            started = true;
        }
    }

    public abstract void paint(Graphics g);
    public abstract void update(int dt);
    public abstract void onKey(int key, int eventType);
    public abstract void setGameState(int state);

    public final void resetFrameTimer() {
        lastFrameTime = System.currentTimeMillis();
        frameIndex = 0;
        // Fills the history with 40 ms frames, so the average starts at 40 instead of swinging on
        // the first measured delta.
        for (int i = 0; i < 8; i++) frameTimes[i] = 40;
        accumulatedTime = 320;
    }

    public static boolean openUrl(String url) {
        try {
            instance.platformRequest(url);
            // destroyApp(false) leaves cleanup and notifyDestroyed to the next run(). If
            // platformRequest throws, false is returned before anything is destroyed.
            instance.destroyApp(false);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
