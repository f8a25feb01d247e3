package app.security.crypto;

public class ThreeFields {
    public int alpha;
    public int beta;
    public int gamma;
}
