/*
 * Runs the game as a state machine: update() is called once per frame, paint() draws the active
 * state and handleKey() takes input events, all sharing static key and state fields.
 * setGameState() only records nextState. The next update() applies it, rebuilds per-state text and
 * commands, and returns without advancing time. In the level menu the cursor walks the enabled
 * rows of levelTable, and confirming creates a Scene. The scene loads over several frames and then
 * plays until its update result sends a code back to the caller.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/// Main game controller.
/// Owns all game states, transitions, input processing, and rendering.
public final class GameFlow {

    /// Level table: {labelTextId, sceneType, sceneParameter}.
    private static final int[][] levelTable = {
        { -2, 1, 0 },
        { -2, 1, 1 },
        { -2, 1, 2 },
        {  6, 4, 0 },
        {  7, 4, 1 },
        {  8, 4, 2 },
        { -2, 3, 1 },
        { 33, 2, 0 },
        { 34, 2, 1 },
        { 35, 2, 2 },
        { -2, 5, 0 },
        { -2, 5, 1 }
    };
    /**
     * Enables rows 3, 4, 5, 7, 8 and 9, so the menu lists six levels. Menu position n maps to the
     * nth true entry; for example, position 3 is row 7.
     */
    private static final boolean[] levelFlags = {
        false, false, false, true, true, true, false, true, true, true, false, false
    };

    /**
     * Bits 1, 2, 4, 8 and 16 follow keys 4, 6, 2, 8 and 5. clearInput() zeroes the mask on every
     * state change.
     */
    private static int inputFlags;       // current held-key bitmask
    /**
     * Only eventType 3 sets it. update() copies it once per processed frame and then clears it.
     */
    private static int lastKey = -1;     // last key event (-1 = none)
    private static int state;            // active state
    private static int cursor;           // level menu cursor index
    private static boolean confirmPending;

    /**
     * Starts at 0, not -1, so the first update() call enters state 0.
     */
    private int nextState;               // pending state (-1 = none)
    /**
     * Milliseconds banked from update() calls until at least 16 have built up.
     */
    private int frameDelta;
    /**
     * Milliseconds spent in the current state; it restarts at 0 on each applied transition.
     */
    private int elapsed;
    private Panel menuLayer;
    private Panel hudLayer;
    private Panel panel;                 // unused background panel
    private boolean repaintNeeded;
    private boolean dirty;               // needs re-init

    private Scene scene;                 // currently loaded gameplay scene
    /**
     * False while the scene loads, and paint() shows a progress bar until it turns true.
     */
    private boolean sceneReady;
    /**
     * tick counts finished steps against tickLimit: first the scene's own load steps, then the
     * resource loader's pending items.
     */
    private int tick;
    private int tickLimit;
    /**
     * Milliseconds since the cursor last moved; it drives the sideways swing of a label wider than
     * the screen.
     */
    private int swingTime;

    private String title;
    public static String caption;
    /**
     * Filled for every row position on entering state 0 or 2. Positions past the enabled count
     * resolve to row 0.
     */
    private String[] labels = new String[levelTable.length];
    /**
     * False while scene load steps run; true during the resource phase and the closing hold.
     */
    private static boolean loadingDone;
    /**
     * Set during the 150 ms hold after resources finish. While it is set, paint() shows 100
     * percent.
     */
    private boolean holdStarted;
    private long holdStartTime;

    static {
        new Random(System.currentTimeMillis());
        confirmPending = false;
        Platform.getScreenWidth();
        Platform.getScreenHeight();
    }

    /// Returns true when the current state is 7.
    public static boolean isPlaying() {
        return state == 7;
    }

    public GameFlow() {
        if (menuLayer == null) {
            menuLayer = new Panel();
            menuLayer.setFonts(Ui.mainFont, Ui.accentFont, Ui.accentFont);
            menuLayer.setStyle(1, 1, 1);
        }
        if (hudLayer == null) {
            hudLayer = new Panel();
            hudLayer.setFonts(Ui.mainFont, Ui.accentFont, Ui.accentFont);
        }
        if (panel == null) {
            panel = new Panel();
        }
    }

    // ---- Level table accessors ----

    /// Checks the level enable flag; in strict mode, type-2 levels with parameter 1 or 2 are excluded.
    private static boolean isStageEnabled(int stage, boolean strict) {
        // Strict mode would drop rows 8 and 9 (type 2 with parameter 1 or 2). Every call shown
        // passes false.
        if (strict && levelTable[stage][1] == 2 && (levelTable[stage][2] == 1 || levelTable[stage][2] == 2)) {
            return false;
        }
        return levelFlags[stage];
    }

    /// Nth enabled level's table value.
    private static int getTableValue(boolean flag, int index, int column) {
        // Counts only enabled rows. For example, index 1 skips rows 0 to 2, counts row 3 as 0 and
        // returns row 4. An index at or past the enabled count leaves found at 0, so row 0 is
        // used.
        int enabled = 0;
        int found = 0;
        for (int i = 0; i < levelTable.length; i++) {
            if (!isStageEnabled(i, false)) continue;
            if (enabled == index) {
                found = i;
                break;
            }
            enabled++;
        }
        return levelTable[found][column];
    }

    /// Total enabled levels.
    private static int countEnabledStages(boolean flag) {
        // Yields 6 with the flags in levelFlags.
        int count = 0;
        for (int i = 0; i < levelTable.length; i++) {
            if (isStageEnabled(i, false)) count++;
        }
        return count;
    }

    public static void resetCursor() {
        cursor = 0;
    }

    // ---- State init / enter ----

    public static void initState(int op) {
        switch (op) {
        case 0:
            break;
        case 1:
        case 2:
            new MediaClip(new MediaSource(-1, false), false);
            new MediaClip(new MediaSource(-1, false), false);
            new MediaClip(new MediaSource(-1, false), false);
            break;
        }
    }

    /**
     * The change waits for the next update(). Clearing input here keeps keys pressed before the
     * switch from acting in the new state.
     */
    private void setGameState(int newState) {
        nextState = newState;
        dirty = true;
        repaintNeeded = true;
        clearInput();
    }

    // ---- update(): called every frame from game loop ----
    // Returns a result code for the caller (0 = nothing to do).
    public final int update(int dtMs) {
        // Apply pending state transition
        if (nextState != -1) {
            // Applying a transition uses the whole call: elapsed restarts, per-state data is
            // built, and 0 is returned, so no game time passes on this call.
            state = nextState;
            nextState = -1;
            elapsed = 0;
            switch (state) {
            case 0: // level select
            case 2: {
                title = Platform.getText(4);
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = Platform.getText(getTableValue(false, i, 0));
                }
                confirmPending = false;
                break;
            }
            case 7: // suspended
                scene.onSuspend();
                break;
            case 9: { // message dialog
                menuLayer.setFonts(Ui.mainFont, Ui.textFont, Ui.accentFont);
                menuLayer.setContent(0, 1, Platform.getText(25), null, 0);
                // Insets the dialog by a tenth of the width and a sixth of the height on each
                // side. For example, a 240x320 screen gives x 24, y 53 and a 192x214 box.
                int dh = Platform.getScreenHeight() / 6;
                int dx = Platform.getScreenWidth() / 10;
                menuLayer.setBounds(dx, dh, Platform.getScreenWidth() - (dx << 1), Platform.getScreenHeight() - (dh << 1));
                menuLayer.layout();
                break;
            }
            }
            clearInput();
            enterState();
            return 0;
        }

        // Frame rate cap
        frameDelta += dtMs;
        // Calls totalling under 16 ms are only banked. For example, a 10 ms call returns at once,
        // and a second 10 ms call runs one frame with dt 20.
        if (frameDelta < 16) {
            if (frameDelta < 0) frameDelta = 0;
            return 0;
        }
        int dt = frameDelta;
        // Caps a long stall at 333 ms and discards the excess, so one frame cannot push the game
        // far ahead.
        if (dt > 333) dt = 333;
        frameDelta = 0;

        // Re-init if flagged
        if (dirty) {
            enterState();
            dirty = false;
        }

        // The key is copied before clearInput() wipes lastKey. Keys 6 and 9 end the frame with
        // codes 2 and 1 in any state.
        int key = lastKey;
        elapsed += dt;
        if (lastKey != -1) {
            clearInput();
            if (key == 6) return 2;
            if (key == 9) return 1;
        }

        switch (state) {
        case -1:
            return 2;

        // ---- Level selection state ----
        case 0: {
            swingTime += dt;
            // confirmPending is set by FIRE in handleKey, so FIRE loads the level on the next
            // update, the same as key 0.
            if (confirmPending) {
                loadScene(cursor);
                return 0;
            }
            if (key == 0) {          // confirm
                loadScene(cursor);
                return 0;
            } else if (key == 13) {
                return 2;
            }
            break;
        }

        // ---- Scene loading / gameplay entry ----
        case 1: {
            if (scene == null) break;
            if (!sceneReady) {
                if (!loadingDone) {
                    // Phase one runs one scene load step per frame, so a tickLimit of 10 takes ten
                    // frames.
                    scene.loadStep(tick++);
                    if (tick >= tickLimit) {
                        // If the loader queued resources, phase two restarts tick at 0 against
                        // their count. With none queued, tick already equals tickLimit, and the
                        // next frame goes straight to the hold.
                        int pending = ResourceLoader.getPendingCount();
                        if (pending > 0) {
                            tick = 0;
                            tickLimit = pending;
                            loadingDone = true;
                            return 0;
                        }
                        loadingDone = true;
                    }
                } else {
                    // Resource finalization phase
                    long start = System.currentTimeMillis();
                    if (tick < tickLimit) {
                        // Loads items until all are done or 50 ms of this frame have passed. Each
                        // call loads at least one item.
                        do {
                            ResourceLoader.loadNext();
                            tick++;
                        } while (tick < tickLimit && System.currentTimeMillis() - start < 50);
                    } else {
                        // Resource loading complete
                        long now = System.currentTimeMillis();
                        // The hold starts on the first frame after loading ends. Once 150 ms have
                        // passed, the scene is reset, timing restarts and gameplay runs from the
                        // next frame.
                        if (!holdStarted) {
                            holdStarted = true;
                            holdStartTime = now;
                        }
                        if (now - holdStartTime >= 150) {
                            holdStarted = false;
                            sceneReady = true;
                            scene.reset();
                            Scene.resetTiming();
                            repaintNeeded = true;
                        }
                    }
                }
                break;
            }
            // Gameplay update
            Scene.beginFrame(dt);
            int ret = scene.update(dt);
            Scene.endFrame();
            // Result 1 clears the commands and returns 5 when the counter is above 50, otherwise
            // 6. For example, a counter of 51 gives 5 and 50 gives 6.
            if (ret == 1) {
                Platform.clearCommands();
                if (Scoring.getCounter() > 50) {
                    return 5;
                } else {
                    return 6;
                }
            } else if (ret == 3) {
                setGameState(0);
                return 3;
            } else if (ret == 2) {
                // Result 2 re-enters state 1 with sceneReady still true, so the reset scene
                // replays without reloading.
                setGameState(1);
                scene.reset();
                return 3;
            } else if (ret == 4) {
                return 3;
            }
            // Reaching the counter cap shows the dialog once. markComplete() clears the flag and
            // locks it against later additions.
            if (Scoring.isComplete()) {
                setGameState(9);
                Scoring.markComplete();
            }
            break;
        }

        case 7: { // suspended scene
            if (scene == null) return 2;
            Scene.beginFrame(dt);
            scene.updateSuspended(dt);
            Scene.endFrame();
            // The held FIRE bit or a key event of 1 ends the suspension with code 1.
            if (state == 7 && ((inputFlags & 16) != 0 || key == 1)) {
                return 1;
            }
            break;
        }

        case 9: // message dialog
            menuLayer.update(dt);
            // Any key event or held FIRE closes the dialog and returns to the running scene in
            // state 1.
            if ((inputFlags & 16) != 0 || key != -1) {
                setGameState(1);
            }
            break;

        case 10:
            menuLayer.update(dt);
            if ((inputFlags & 16) != 0 || key != -1) {
                return 5;
            }
            break;
        }

        // Code 7 comes only once a scene is ready, and then once per repaint request.
        if (sceneReady && repaintNeeded) {
            repaintNeeded = false;
            return 7;                  // needs repaint
        }
        return 0;
    }

    // ---- paint(): render to screen ----
    public final void paint(Graphics g) {
        int w = Platform.getScreenWidth();
        int h = Platform.getScreenHeight();
        switch (state) {
        case 0: { // level select
            Ui.drawBackground(g);
            int offset = 0;
            // overflow is positive only when the label is wider than the screen.
            int overflow = Ui.textFont.stringWidth(labels[cursor]) - w;
            // The swing amplitude is half the overflow plus 5 px; for example, a 300 px label on a
            // 240 px screen gives 35. The angle grows by 256 for every 16 ms of swingTime, and the
            // product is shifted down by 15 bits.
            int swing = overflow / 2;
            if (swing > 0) {
                swing += 5;
                offset = swing * FixedMath.sin((swingTime / 16) * 256) >> 15;
            }
            Ui.mainFont.drawString(g, title, w / 2, 75, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawLine(0, 76, w, 76);
            Ui.mainFont.drawString(g, labels[cursor], (w >> 1) + offset, h >> 1, Graphics.TOP | Graphics.HCENTER);
            // Arrows show only where the cursor can still move: left unless it is at 0, right
            // unless it is at the last enabled level.
            if (cursor != 0) {
                Ui.leftArrow.draw(g, Ui.leftArrow.getWidth(), h >> 1);
            }
            if (cursor < countEnabledStages(false) - 1) {
                Ui.rightArrow.draw(g, w - Ui.rightArrow.getWidth(), h >> 1);
            }
            break;
        }

        case 1: // loading
            if (sceneReady) {
                scene.paint(g);
                scene.paintHud(g);
                Scene.paintOverlay(g);
            } else {
                // Progress runs 0 to 25 over scene steps and 25 to 100 over resources, and stays
                // at 100 through the hold. For example, resource tick 20 of 40 gives 25 + 37 = 62.
                int progress = 100;
                if (!holdStarted) {
                    if (loadingDone) {
                        progress = 25 + (tick * 75) / tickLimit;
                    } else {
                        progress = (tick * 25) / tickLimit;
                    }
                }
                Ui.drawLoading(g, progress);
            }
            break;

        case 7: // suspended scene
            scene.paintSuspended(g);
            break;

        case 9: // message dialog
            Ui.drawBackground(g);
            menuLayer.paint(g);
            break;
        }
    }

    // ---- Scene management ----

    public final void releaseScene() {
        if (scene != null) {
            // Exceptions from release are swallowed, so the reference is always dropped.
            try { scene.release(); } catch (Exception ex) {}
            scene = null;
        }
    }

    private void loadScene(int index) {
        sceneReady = false;
        tick = 0;
        loadingDone = false;
        for (int i = 0; i < 12; i++) Scene.keyStates[i] = false;
        Platform.releaseResources();
        if (scene != null) {
            try { scene.release(); } catch (Exception ex) {}
            scene = null;
        }
        int type = getTableValue(false, index, 1);
        // Row types 2 and 4 create scenes. Any other type leaves scene null, and the method
        // returns without a state change.
        switch (type) {
        case 2: scene = new ActionScene(); break;
        case 4: scene = new FieldScene(); break;
        }
        if (scene == null) return;
        // setGameState(1) only takes effect on the next update(), so start() runs while the menu
        // state is still active.
        tickLimit = scene.getLoadStepCount();
        Scene.prepare(false, 0);
        setGameState(1);
        scene.start(getTableValue(false, index, 2));
    }

    // ---- Input handling ----

    public final void handleKey(int key, int eventType) {
        // Route to scene during gameplay
        if (state == 1 || state == 7) {
            // While suspended on a type-2 level, keys go to the ActionScene controller; otherwise
            // they go to Scene with the arguments in (eventType, key) order. The bitmask below is
            // updated either way.
            if (state == 7 && getTableValue(false, cursor, 1) == 2) {
                ActionScene.controller.handleKey(key, eventType);
            } else {
                Scene.handleKey(eventType, key);
            }
        }

        // Type 0 sets the key's held bit and type 1 clears it. Unmapped keys give bit 0 and change
        // nothing.
        if (eventType == 0 || eventType == 1) {
            int mapped = Platform.toKeyCode(key);
            int bit = 0;
            switch (mapped) {
            case Canvas.KEY_NUM4: bit = 1;  break; // LEFT
            case Canvas.KEY_NUM6: bit = 2;  break; // RIGHT
            case Canvas.KEY_NUM2: bit = 4;  break; // UP
            case Canvas.KEY_NUM8: bit = 8;  break; // DOWN
            case Canvas.KEY_NUM5: bit = 16; break; // FIRE
            }
            if (eventType == 0) inputFlags |= bit;
            else inputFlags &= ~bit;

            switch (state) {
            case 0: // level select
                if (eventType == 0) {
                    if (mapped == Canvas.KEY_NUM4) { // LEFT
                        // The cursor is clamped to 0..enabled count - 1. swingTime restarts so
                        // the new label begins its swing from the center.
                        cursor--;
                        if (cursor < 0) cursor = 0;
                        swingTime = 0;
                    } else if (mapped == Canvas.KEY_NUM6) { // RIGHT
                        int n = countEnabledStages(false);
                        cursor++;
                        // Stops at the last enabled level, so with six levels, cursor 5 stays 5.
                        if (cursor == n) cursor = n - 1;
                        swingTime = 0;
                    } else if (mapped == Canvas.KEY_NUM5) { // FIRE
                        confirmPending = true;
                    }
                }
                break;
            case 9:  menuLayer.handleKey(key, eventType); break;
            case 10: menuLayer.handleKey(key, eventType); break;
            }
        }

        // Only type 3 events feed lastKey, which update() reads on its next processed frame.
        if (eventType == 3) lastKey = key;
    }

    // ---- State transitions ----

    public final void resume() {
        dirty = true;
        clearInput();
        // Leaving suspension always returns to state 1. Resetting the frame timer keeps the paused
        // time out of the next averaged delta.
        if (state == 7) {
            setGameState(1);
        }
        GameMidlet.instance.resetFrameTimer();
    }

    public final void reset() {
        dirty = true;
        setGameState(0);
        cursor = 0;
        confirmPending = false;
    }

    public final void suspend() {
        // Entering state 7 calls scene.onSuspend(), so a scene must already be loaded.
        setGameState(7);
    }

    public final void restart() {
        dirty = true;
        setGameState(0);
    }

    // ---- Helpers ----

    private static void clearInput() {
        // Clearing confirmPending here means a FIRE that is still queued is dropped on every state
        // change.
        lastKey = -1;
        inputFlags = 0;
        confirmPending = false;
    }

    private void enterState() {
        Platform.clearCommands();
        switch (state) {
        case 0:
            // Command ids 13 and 0 match the key values update() tests in state 0.
            Platform.addCommand(13, 0);
            Platform.addCommand(0, 0);
            break;
        case 1:
            // Timing restarts here only for a scene that is already loaded. A fresh load restarts
            // it when the hold ends.
            if (sceneReady) Scene.resetTiming();
            break;
        case 7:
            // Command 1 matches the key value that ends state 7.
            Platform.addCommand(1, 0);
            break;
        case 9:
            Platform.addCommand(1, 0);
            break;
        }
    }

    public final void refresh() {
        enterState();
    }

    public final int getKeyMask() {
        // Uses the pending state so the mask is right before the transition is applied. States 1
        // and 7 add the bit of value 4.
        int s = nextState == -1 ? state : nextState;
        if (s == 1 || s == 7) return 65542;
        return 65538;
    }

    public final boolean isSceneReady() {
        return state == 1 && sceneReady;
    }

    public final boolean isSceneIdle() {
        // Unlike isSceneReady(), this is also false while a transition is waiting.
        return state == 1 && sceneReady && nextState == -1;
    }
}
