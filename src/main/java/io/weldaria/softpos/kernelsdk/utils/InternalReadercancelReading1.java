/*
 * Runs a small stack machine over five typed arrays of nine slots that share one stack pointer, so
 * a slot index names the same position whether an int, long, float, double or object sits there.
 * The constructors seed objectStack slots 7 and 8, which act as fixed registers that instructions
 * copy to and from the stack. Each execute call applies one opcode to the shared state, so a
 * caller drives a program by calling it repeatedly in order. Values come in through input,
 * baseValue and stackOffset and go out through flag, result and the arrays.
 */
package io.weldaria.softpos.kernelsdk.utils;

public class InternalReadercancelReading1 {

    public float scaleA;
    public float scaleB;
    public double ratioA;
    public Object input;
    public Object result;
    public long baseValue;
    public int flag;
    public int stackOffset;
    public long offsetB;
    public double ratioB;
    /**
     * Every stack uses stackTop as its pointer; objectStack slots 7 and 8 are also read and
     * written directly as registers by cases 1, 30, 42, 44, 54 and 55.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    /**
     * stackTop is the next free slot; readIndex is a second cursor, starting at -1, that case 2
     * sets and cases 3 and 14 move upward.
     */
    private int stackTop, readIndex;

/**
 * Puts the object in register slot 7 and leaves slot 8 null until case 30 stores into it.
 */
public InternalReadercancelReading1(Object instance) {
        objectStack[7] = instance;
        stackTop = 0;
        readIndex = -1;
}

/**
 * Also seeds register slot 8, which cases 42 and 44 copy onto the stack.
 */
public InternalReadercancelReading1(Object preservedObj, Object resultObj) {
    objectStack[7] = preservedObj;
    objectStack[8] = resultObj;
                stackTop = 0;
                readIndex = -1;
}

// Runs one stack-machine instruction; returns 0 when it was handled, otherwise the instruction code itself.
public int  execute(int instruction) {
    // Every handled case leaves the switch and then hits the break after it, so the loop body runs
    // once; the label lets case 8 exit directly from inside its block.
    OUTER:
    while (true) {
        switch (instruction) {
    case 91:
    {intStack[stackTop++] = 80;}
    break ;
    case 17:
    {objectStack[stackTop++] = null;}
    break ;
    case 41:
    {intStack[stackTop++] = 48; intStack[stackTop++] = 0;}
    break ;
    case 72:
    {intStack[stackTop++] = 94;}
    break ;
    case 69:
    {intStack[stackTop++] = 79;}
    break ;
    case 88:
    {intStack[stackTop++] = 8;}
    break ;
    case 64:
    {intStack[stackTop++] = 51;}
    break ;
    case 3:
    {Object value = this.objectStack[readIndex] ;
     objectStack[readIndex++] = null;
    this.result = value;
    }
    break ;
    case 61:
    {intStack[stackTop++] = 125;}
    break ;
    case 10:
    {intStack[stackTop++] = 33;}
    break ;
    case 49:
    {intStack[stackTop++] = 31;}
    break ;
    case 6:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    stackTop = stackTop-1;
    objectStack[stackTop] = null;
    }
    break ;
    case 85:
    {intStack[stackTop++] = 24;}
    break ;
    case 21:
    {intStack[stackTop++] = 1;}
    break ;
    case 75:
    {intStack[stackTop++] = 69;}
    break ;
    case 78:
    {intStack[stackTop++] = 99;}
    break ;
    case 40:
    {intStack[stackTop++] = 3700;}
    break ;
    case 56:
    {flag = intStack[stackTop-1];
    }
    break ;
    case 25:
    {intStack[stackTop] = 128;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    }
    break ;
    case 15:
    {intStack[stackTop] = 2;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    }
    break ;
    case 23:
    {intStack[stackTop] = 21;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 66:
    {intStack[stackTop] = intStack[stackTop-1];
    intStack[stackTop+1] = 128;
    stackTop = stackTop+2;
    }
    break ;
    case 38:
    {intStack[stackTop++] = 13291; intStack[stackTop++] = 0;}
    break ;
    case 52:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = 31;
    intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
    }
    break ;
    case 70:
    {intStack[stackTop] = intStack[stackTop-1];
    intStack[stackTop+1] = 128;
    stackTop++;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    }
    break ;
    case 2:
    {readIndex = stackTop = stackTop-stackOffset;
    }
    break ;
    case 80:
    {intStack[stackTop] = 89;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 83:
    {intStack[stackTop++] = 62;}
    break ;
    case 67:
    {intStack[stackTop] = 55;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 34:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 20:
    {intStack[stackTop++] = 0;}
    break ;
    case 81:
    {intStack[stackTop] = 25;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 1:
    {objectStack[stackTop++] = objectStack[7];}
    break ;
    case 79:
    {intStack[stackTop] = 105;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 57:
    {intStack[stackTop++] = 2;intStack[stackTop++] = 2;}
    break ;
    case 33:
    {intStack[stackTop++] = 6037;}
    break ;
    case 29:
    {objectStack[stackTop] = objectStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 54:
    {intStack[stackTop] = 31;
    intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
    objectStack[stackTop++] = objectStack[7];}
    break ;
    case 12:
    {intStack[stackTop++] = 128;}
    break ;
    case 19:
    {flag = intStack[--stackTop];}
    break ;
    case 48:
    {flag = 1;
    stackTop = stackTop-1;
    Object popped = objectStack[stackTop];
     objectStack[stackTop] = null;
    if (popped != null) {
    flag = 0;
    }
    }
    break ;
    case 24:
    {intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 76:
    {intStack[stackTop++] = 12;}
    break ;
    case 13:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    }
    break ;
    case 18:
    {stackTop = stackTop-1;
    objectStack[stackTop] = null;}
    break ;
    case 8:
    {Object top = objectStack[stackTop-1] ;
     objectStack[stackTop-1] = null;
    result = top;
    break OUTER;
}
    case 32:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]>>intStack[stackTop];
    stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 50:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
    }
    break ;
    case 60:
    {intStack[stackTop] = 15;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 5:
    {intStack[stackTop++] = 2;}
    break ;
    case 14:
    {flag = intStack[readIndex++];}
    break ;
    case 26:
    {intStack[stackTop] = 111;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    }
    break ;
    case 73:
    {intStack[stackTop++] = 53;}
    break ;
    case 46:
    {flag = 1;
    stackTop = stackTop-1;
    if (intStack[stackTop] == 0) {
    flag = 0;
    }
    }
    break ;
    case 87:
    {intStack[stackTop++] = 89;}
    break ;
    case 82:
    {intStack[stackTop++] = 19;}
    break ;
    case 36:
    {longStack[stackTop++] = baseValue;}
    break ;
    case 37:
    {longStack[stackTop] = 0L;
    intStack[stackTop-1] = Long.compare(longStack[stackTop-1], longStack[stackTop]);
    stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 30:
    {stackTop = stackTop-1;
    Object popped = objectStack[stackTop] ;
     objectStack[stackTop] = null;
    objectStack[8] = popped;
    }
    break ;
    case 22:
    {for (int i = stackTop - 1; i >= 0; i--) {
    objectStack[i] = null;
    }
    stackTop = 1;
    objectStack[0] = input;}
    break ;
    case 9:
    {intStack[stackTop++] = stackOffset;}
    break ;
    case 58:
    {intStack[stackTop++] = 2;intStack[stackTop] = 2;
    intStack[stackTop-1] = intStack[stackTop-1]%intStack[stackTop];
    }
    break ;
    case 4:
    {objectStack[stackTop++] = input;}
    break ;
    case 42:
    {objectStack[stackTop++] = objectStack[8];}
    break ;
    case 59:
    {intStack[stackTop++] = 49;}
    break ;
    case 11:
    {stackTop = stackTop-1;
    // Adds the top two and duplicates the sum, so the height is unchanged.
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop = stackTop+1;
    }
    break ;
    case 51:
    {intStack[stackTop] = 31;
    intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
    }
    break ;
    case 63:
    {intStack[stackTop++] = 37;}
    break ;
    case 16:
    {flag = 1;
    stackTop = stackTop-1;
    if (intStack[stackTop] != 0) {
    flag = 0;
    }
    }
    break ;
    case 35:
    {intStack[stackTop++] = 12762;}
    break ;
    case 55:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
    objectStack[stackTop++] = objectStack[7];
    }
    break ;
    case 28:
    {intStack[stackTop] = 94;
    intStack[stackTop+1] = 0;
    stackTop = stackTop+1;
    intStack[stackTop-1] = intStack[stackTop-1]/intStack[stackTop];
    }
    break ;
    case 53:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = 31;
    stackTop++;
    }
    break ;
    case 44:
    {stackTop = stackTop-1;
    objectStack[stackTop] = null;
    stackTop++;
    objectStack[stackTop-1] = objectStack[8];
    }
    break ;
    case 31:
    {intStack[stackTop++] = 16;}
    break ;
    case 89:
    {intStack[stackTop++] = 54;}
    break ;
    case 45:
    {intStack[stackTop++] = 117;}
    break ;
    case 71:
    {intStack[stackTop++] = 17;}
    break ;
    case 27:
    {intStack[stackTop] = 39;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 43:
    {intStack[stackTop++] = 41;}
    break ;
    case 47:
    {objectStack[stackTop] = null;
    stackTop++;
    Object pushed = objectStack[stackTop-1];
    objectStack[stackTop-1] = null;
    intStack[stackTop-1] = ((int[]) pushed).length;
    stackTop--;
    objectStack[stackTop] = null;
    }
    break ;
    case 7:
{}
break ;
    case 74:
    {intStack[stackTop++] = 95;}
    break ;
    case 77:
    {flag = 1;
    stackTop = stackTop-2;
    Object left = objectStack[stackTop] ;
     objectStack[stackTop] = null;
    Object right = objectStack[stackTop+1] ;
     objectStack[stackTop+1] = null;
    if (left != right) {
    flag = 0;
    }
    }
    break ;
    case 86:
    {intStack[stackTop++] = 77;}
    break ;
    case 65:
    {intStack[stackTop] = 5;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    }
    break ;
    case 39:
    {stackTop = stackTop-1;
    // Subtracts the top from the entry below it and drops one entry.
    intStack[stackTop-1] = intStack[stackTop-1]-intStack[stackTop];
    }
    break ;
    case 62:
    {stackTop = stackTop-1;
    intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
    intStack[stackTop] = intStack[stackTop-1];
    stackTop++;
    intStack[stackTop++] = 128;
    }
    break ;
    case 68:
    {intStack[stackTop++] = 3; intStack[stackTop++] = 3;}
    break ;
    case 84:
    {intStack[stackTop++] = 29;}
    break ;
    case 90:
    {intStack[stackTop++] = 6;}
    break ;
    default:
    // An unknown code changes no state and is returned so the caller can tell it apart from a
    // handled one.
    return instruction;
        }
        break;
    }
    return 0;
}

}
