package codec.runtime.state;

/** Loop state of CardSwipeData's keyed string decoder: the position and the last mixed char. */
public class MixState {
    public int position;
    public char mixedChar;
}
