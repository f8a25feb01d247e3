package app.security.crypto;

public class DefaultValue {
    public int value;

    public DefaultValue() {

    }

}
