/*
 * Runs one instruction per call on five typed arrays of nine slots. All five arrays share a single
 * stackTop, so a push to any of them moves the top for all. The constructor seeds object slots 6
 * and 7 and int slot 8, which several instructions copy onto the stack. A caller sets inputValue
 * or intOperand before calling execute, then reads flag or objectRegister after it.
 */
package io.weldaria.softpos.trustsdk.c.d;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction,
 * returning 0 when handled or the instruction code itself when unknown.
 */
public class KeyRequestT17220 {
    public int flag;
    public float floatRegister;
    public Object objectRegister;
    public Object inputValue;
    public int intOperand;
    public double doubleRegister;
    public long longRegister;
    public long longSpare;
    public double doubleSpare;
    public float floatSpare;
    /**
     * A push at depth nine throws ArrayIndexOutOfBoundsException, and pushes reaching slots 6 to 8
     * overwrite the constructor's values.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    private int stackTop;
    /**
     * Cases 3, 4 and 8 form a read cursor: 3 drops intOperand entries and parks readIndex at the
     * new top, then 4 and 8 read upward. Until case 3 runs, readIndex is -1, so 4 or 8 fail on a
     * negative index.
     */
    private int readIndex;

    public int execute(int pc){
        switch(pc){
            case 1: objectStack[stackTop++]=inputValue; return 0;
            case 2: objectStack[stackTop++]=objectStack[7]; return 0;
            case 3: readIndex=stackTop-=intOperand; return 0;
            case 4: objectRegister=objectStack[readIndex++]; objectStack[readIndex-1]=null; return 0;
            case 5: objectStack[stackTop++]=objectStack[6]; return 0;
            case 6: intStack[stackTop++]=intOperand; return 0;
            case 7: flag=intStack[--stackTop]==0? 0:1; return 0;
            case 8: flag=intStack[readIndex++]; return 0;
            case 9: objectStack[stackTop++]=objectStack[7]; intStack[stackTop++]=intStack[8]; return 0;
            case 10: intStack[stackTop++]=1; return 0;
            case 11: objectStack[stackTop++]=null; return 0;
            case 12: intStack[stackTop++]=intStack[8]; return 0;
            case 13: objectStack[--stackTop]=null; return 0;
            case 14: intStack[stackTop++]=2; return 0;
            // With top 4 and ints 7,3 at indexes 2 and 3, index 2 becomes 1 and the top ends at 2,
            // having also nulled object slot 2.
            case 15: intStack[stackTop-2]%=intStack[--stackTop]; objectStack[--stackTop]=null; return 0;
            case 16: return 0;
            // constant is written past the top, folded into the top, then the result is duplicated
            case 17: intStack[stackTop]=15; intStack[stackTop-1]+=intStack[stackTop]; intStack[stackTop]=intStack[stackTop-1]; stackTop++; return 0;
            // Leaves stackTop unchanged, so 300 on top becomes 44.
            case 18: intStack[stackTop]=128; intStack[stackTop-1]%=intStack[stackTop]; return 0;
            case 19: flag=intStack[--stackTop]!=0? 0:1; return 0;
            case 20: intStack[stackTop-2]%=intStack[--stackTop]; return 0;
            case 21: intStack[stackTop]=21; intStack[stackTop-1]+=intStack[stackTop]; return 0;
            case 22: intStack[stackTop]=intStack[stackTop-1]; stackTop++; return 0;
            case 23: intStack[stackTop]=2; intStack[stackTop-1]%=intStack[stackTop]; return 0;
            case 24: objectRegister=objectStack[stackTop-1]; objectStack[stackTop-1]=null; return 0;
            case 25: intStack[stackTop]=17; intStack[stackTop-1]+=intStack[stackTop]; return 0;
            case 26: flag=intStack[--stackTop]; return 0;
            case 27: intStack[stackTop++]=0; return 0;
            case 28: intStack[stackTop++]=32; return 0;
            case 29: intStack[stackTop++]=60; return 0;
            case 30: intStack[stackTop++]=84; return 0;
            case 31: intStack[stackTop++]=93; return 0;
            // Int, long, float and double slots keep their values; only object slots are cleared.
            case 32: for(int i=stackTop-1;i>=0;i--)objectStack[i]=null;stackTop=1;objectStack[0]=inputValue; return 0;
        }
        return pc;
    }

    public KeyRequestT17220(Object obj00, Object obj01, int int0){
        objectStack[6]=obj00;
        objectStack[7]=obj01;
        intStack[8]=int0;
        stackTop=0;
        readIndex=-1;
    }
}
