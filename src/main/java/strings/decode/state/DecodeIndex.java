package strings.decode.state;

/** Cursor of the table-string decoder of WeldariaDeviceManagerKt. */
public final class DecodeIndex {
    public int index;
}
