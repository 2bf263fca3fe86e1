/// Names a sound resource, -1 for none.
public final class MediaSource {

    /**
     * A negative id makes MediaClip create no player.
     */
    final int resId;
    final boolean midi;     // a MIDI tune rather than a WAV sample

    public MediaSource(int resId, boolean midi) {
        this.resId = resId;
        this.midi = midi;
    }
}
