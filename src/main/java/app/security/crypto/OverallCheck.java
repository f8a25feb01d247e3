package app.security.crypto;

public class OverallCheck {
    public int overallOk;
}
