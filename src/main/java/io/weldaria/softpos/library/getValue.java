package io.weldaria.softpos.library;

public class getValue{
    public float floatOperand;
    public long longOperand;
    public float floatResult;
    public int intResult;
    public Object input;
    public long longResult;
    public Object objectResult;
    public int operand;
    public double doubleOperand;
    public double doubleResult;
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    // Object slots; indices 6 to 9 also serve as local variables
    private final Object[] stack = new Object[10];
    private int stackSize;
    private int programCounter;

    public int execute(int opcode){
        Object value;
        switch (opcode) {
            case '\u0001':
                stack[(stackSize++)] = this.input;break;
            case '\002':
                stackSize -= 1;stack[stackSize] = null;break;
            case '\003':
                stackSize -= this.operand;
                programCounter = stackSize;break;
            case '\004':
                this.objectResult = stack[(programCounter++)];stack[(programCounter - 1)] = null;break;
            case '\005':
                intStack[(stackSize++)] = this.operand;break;
            case '\006':
                stack[(stackSize++)] = stack[6];break;
            case '\007':
                stackSize -= 1;stack[stackSize] = null;
                stackSize += 1;stack[(stackSize - 1)] = stack[7];break;
            case '\b':
                stackSize -= 1;stack[stackSize] = null;
                stackSize += 1;stack[(stackSize - 1)] = stack[6];break;
            case '\t':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;
                this.intResult = (value == null ? 0 : 1);break;
            case '\n':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[7] = value;
                stackSize += 1;stack[(stackSize - 1)] = stack[6];break;
            case '\013':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[8] = value;break;
            case '\f':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[9] = value;
                stackSize += 1;stack[(stackSize - 1)] = stack[7];
                stackSize += 1;stack[(stackSize - 1)] = stack[8];break;
            case '\r':
                stackSize += 1;stack[(stackSize - 1)] = stack[9];break;
            case '\016':
                intStack[(stackSize++)] = 2;break;
            case '\017':
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] % intStack[stackSize];break;
            case '\020':
                this.objectResult = stack[(stackSize - 1)];stack[(stackSize - 1)] = null;break;
            case '\021':
                break;
            case '\022':
                intStack[(stackSize++)] = 97;break;
            case '\023':
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];
                stackSize += 1;intStack[(stackSize - 1)] = intStack[(stackSize - 2)];break;
            case '\024':
                intStack[(stackSize++)] = 128;break;
            case '\025':
                this.intResult = intStack[(programCounter++)];break;
            case '\026':
                stackSize -= 1;this.intResult = (intStack[stackSize] == 0 ? 0 : 1);break;
            case '\027':
                stackSize += 1;intStack[(stackSize - 1)] = 2;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] % intStack[stackSize];break;
            case '\030':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[7] = value;break;
            case '\031':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[8] = value;
                stackSize += 1;stack[(stackSize - 1)] = stack[6];break;
            case '\032':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[9] = value;
                stackSize += 1;stack[(stackSize - 1)] = stack[7];break;
            case '\033':
                stackSize += 1;stack[(stackSize - 1)] = stack[8];
                stackSize += 1;stack[(stackSize - 1)] = stack[9];break;
            case '\034':
                intStack[(stackSize++)] = 63;break;
            case '\035':
                stackSize += 1;intStack[(stackSize - 1)] = 0;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] / intStack[stackSize];
                stackSize -= 1;stack[stackSize] = null;break;
            case '\036':
                stackSize += 1;intStack[(stackSize - 1)] = 1;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];break;
            case '\037':
                stackSize += 1;intStack[(stackSize - 1)] = intStack[(stackSize - 2)];break;
            case ' ':
                stackSize -= 1;this.intResult = (intStack[stackSize] != 0 ? 0 : 1);break;
            case '!':
                stackSize -= 1;this.intResult = intStack[stackSize];break;
            case '"':
                intStack[(stackSize++)] = 1;break;
            case '#':
                intStack[(stackSize++)] = 0;break;
            case '$':
                intStack[(stackSize++)] = 47;break;
            case '%':
                intStack[(stackSize++)] = 33;break;
            case '&':
                for (int i = stackSize - 1; i >= 0; i--) {
                    stack[i] = null;
                }
                stackSize = 0;
                stack[(stackSize++)] = this.input;break;
            case '\'':
                stack[(stackSize++)] = stack[8];break;
            case '(':
                stackSize += 1;stack[(stackSize - 1)] = stack[(stackSize - 2)];break;
            case ')':
                stackSize -= 1;value = stack[stackSize];stack[stackSize] = null;stack[8] = value;
                stackSize += 1;stack[(stackSize - 1)] = stack[7];break;
            case '*':
                stackSize += 1;intStack[(stackSize - 1)] = 2;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] % intStack[stackSize];
                stackSize -= 1;stack[stackSize] = null;break;
            case '+':
                intStack[(stackSize++)] = 95;break;
            case ',':
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];break;
            case '-':
                stackSize += 1;intStack[(stackSize - 1)] = 128;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] % intStack[stackSize];break;
            case '.':
                stack[(stackSize++)] = null;break;
            case '/':
                intStack[(stackSize++)] = 8;break;
            case '0':
                intStack[(stackSize++)] = 94;break;
            case '1':
                stackSize += 1;stack[(stackSize - 1)] = stack[7];
                stackSize += 1;stack[(stackSize - 1)] = stack[8];break;
            case '2':
                stackSize += 1;intStack[(stackSize - 1)] = 2;
                stackSize += 1;intStack[(stackSize - 1)] = 2;break;
            case '3':
                stackSize += 1;intStack[(stackSize - 1)] = 15;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];break;
            case '4':
                stackSize += 1;intStack[(stackSize - 1)] = 43;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];break;
            case '5':
                stackSize += 1;intStack[(stackSize - 1)] = intStack[(stackSize - 2)];
                stackSize += 1;intStack[(stackSize - 1)] = 128;break;
            case '6':
                stackSize += 1;stack[(stackSize - 1)] = stack[6];
                stackSize += 1;stack[(stackSize - 1)] = stack[7];
                stackSize += 1;stack[(stackSize - 1)] = stack[8];break;
            case '7':
                intStack[(stackSize++)] = 82;break;
            case '8':
                intStack[(stackSize++)] = 0;break;
            case '9':
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] / intStack[stackSize];
                stackSize -= 1;stack[stackSize] = null;break;
            case ':':
                intStack[(stackSize++)] = 79;break;
            case ';':
                intStack[(stackSize++)] = 32;break;
            case '<':
                stack[(stackSize++)] = stack[7];break;
            case '=':
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] % intStack[stackSize];
                stackSize -= 1;stack[stackSize] = null;break;
            case '>':
                stackSize += 1;intStack[(stackSize - 1)] = 5;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];
                stackSize += 1;intStack[(stackSize - 1)] = intStack[(stackSize - 2)];break;
            case '?':
                stackSize += 1;intStack[(stackSize - 1)] = 27;
                stackSize -= 1;intStack[(stackSize - 1)] = intStack[(stackSize - 1)] + intStack[stackSize];break;
            case '@':
                value = stack[(stackSize - 1)];stack[(stackSize - 1)] = null;
                intStack[(stackSize - 1)] = ((int[])value).length;break;
            case 'A':
                intStack[(stackSize++)] = 62;break;
            default:
                return opcode;
        case 'B':
            intStack[(stackSize++)] = 85;
        }
        return 0;
    }

    public getValue(Object paramObject1,Object paramObject2,Object paramObject3){
        stack[6]=paramObject1;
        stack[7]=paramObject2;
        stack[8]=paramObject3;
        stackSize=0;
        programCounter=-1;
    }

    public getValue(Object paramObject1,Object paramObject2){
        stack[6]=paramObject1;
        stack[7]=paramObject2;
        stackSize=0;
        programCounter=-1;
    }
}
