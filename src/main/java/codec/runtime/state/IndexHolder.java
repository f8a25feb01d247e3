package codec.runtime.state;

/** Loop cursor of CardSwipeData's field decoder. */
public class IndexHolder {
    public int heldValue;
}
