import javax.microedition.lcdui.Graphics;

/// The MIDlet that the phone starts.
/// Owns one GameFlow and acts on its results and on the MIDlet's states.
public final class Game extends GameMidlet {

    GameFlow flow;

    public void setGameState(int state) {
        switch (state) {
        case 0: // paused
            // Suspends only when a scene is ready to take it.
            if (flow.isSceneReady()) flow.suspend();
            break;
        case 1: // resumed
            flow.resume();
            break;
        case 2: // resources loaded on the first frame
            // The flow is made only here, which is why paint and onKey check for null.
            flow = new GameFlow();
            GameFlow.initState(1);
            flow.reset();
            break;
        case 3: // destroyed
            // Progress is saved before the scene lets go of its resources.
            Platform.onPause();
            flow.releaseScene();
            break;
        case 5: // the boss countdown ran out
            flow.restart();
            break;
        }
    }

    public void update(int dt) {
        // Values not listed here need nothing from the MIDlet.
        switch (flow.update(dt)) {
        case 1: // Continue from the suspended state
            flow.resume();
            break;
        case 2: // leave the game
            destroyApp(false);
            break;
        case 5: // level over
            flow.restart();
            break;
        case 6: // game over: start again with a new counter
            // The counter goes back to its start before the flow starts again.
            Scoring.reset();
            flow.reset();
            break;
        }
    }

    public void paint(Graphics g) {
        // The canvas can be shown before the first frame has made the GameFlow.
        if (flow != null) flow.paint(g);
    }

    public void onKey(int key, int eventType) {
        if (flow != null) flow.handleKey(key, eventType);
    }
}
