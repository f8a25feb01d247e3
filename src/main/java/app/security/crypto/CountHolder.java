package app.security.crypto;

public class CountHolder {
    public int count;
}
