package common.support.holder;

/** Loop cursor of KernelNativeGuard's string decoder. */
public class IndexHolder {
    public int index;
}
