package app.security.crypto;

public class FailureInfo {
    public char errorKind;
    public int errorCode;
}
