import java.util.Hashtable;
import java.util.Vector;

/// The scene images: scenes queue their ids in loadStep, GameFlow loads them one by one, and the
/// scenes draw them.
public final class ResourceLoader {

    private static final Vector queue = new Vector();
    private static final Hashtable images = new Hashtable();   // Integer id -> OffscreenImage

    static void add(int resId) { queue.addElement(new Integer(resId)); }

    public static int getPendingCount() { return queue.size(); }

    public static void loadNext() {
        // First in, first out. An empty queue throws here, so callers check getPendingCount first.
        Integer id = (Integer) queue.elementAt(0);
        queue.removeElementAt(0);
        // Loading the same id twice replaces the earlier image.
        images.put(id, new OffscreenImage(id.intValue()));
    }

    /**
     * null for an id not loaded yet, or after clear.
     */
    static OffscreenImage get(int resId) { return (OffscreenImage) images.get(new Integer(resId)); }

    /// Drops the loaded images and the queue.
    static void clear() {
        queue.removeAllElements();
        images.clear();
    }
}
