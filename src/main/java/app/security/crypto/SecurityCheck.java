package app.security.crypto;

public class SecurityCheck {
    public int level;
    public int flags;
}
