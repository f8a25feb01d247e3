package app.security.crypto;

public class DevModeCheck {
    public int devMode;
    public int checkValue;
}
