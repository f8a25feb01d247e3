package e.b.a;

public class EmvKtWhenMappings {
    public char mappingChar;
    public int mappingInt;
}
