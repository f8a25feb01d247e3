package app.security.crypto;

public class VpnCheck {
    public int vpnActive;
    public char code;
    public char mode;
    public int status;
}
