package e.b.a;

public class InternalReaderclearTransaction21 {
    public int clearFlag;
    public int		clearCount;
    public int		clearStatus;
}
