package app.security.crypto;

public class SevenFields {
    public int first;
    public int second;
    public char firstChar;
    public int third;
    public char secondChar;
    public int fourth;
    public int fifth;
}
