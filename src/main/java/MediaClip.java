import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/// A sound played from a MediaSource. The clip made last is the one Platform.stopSound() stops;
/// making one closes the one before.
public final class MediaClip {

    static MediaClip current;
    private Player player;

    public MediaClip(MediaSource source, boolean loop) {
        if (current != null && current.player != null) current.player.close();
        current = this;
        if (source.resId < 0) return;
        try {
            String name = "/" + source.resId + (source.midi ? ".mid" : ".wav");
            player = Manager.createPlayer(getClass().getResourceAsStream(name),
                    source.midi ? "audio/midi" : "audio/x-wav");
            player.prefetch();
            if (loop) player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
