/*
 * Runs a small stack machine, one numbered operation per call to execute, over five parallel typed
 * arrays that share a single top pointer, so a push to any array moves stackTop for all of them.
 * Callers pass inputs through the public operand and inputObject fields and read results from
 * intRegister and objectResult. Object slots 10, 11 and 12 hold the constructor arguments and work
 * as fixed registers that several operations push or overwrite. Because readIndex starts at -1,
 * operation 2 must run before operation 3 or 10 reads anything.
 */
package io.weldaria.softpos.library;

public class clientKeystorePassword {
    private final Object[] objectStack = new Object[13];          //引用栈
    private final int[] intStack = new int[13];               //整形栈
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];   //栈

    /**
     * This one index serves all five arrays. With 13 slots, a push at index 13 throws
     * ArrayIndexOutOfBoundsException, and object pushes that reach 10 to 12 overwrite the
     * constructor values.
     */
    private int stackTop;     //栈的深度，记录栈顶指针。
    /**
     * Cursor for the sequential reads of operations 3 and 10. Operation 2 sets it to the new top.
     */
    private int readIndex;

    public long longRegisterA;         //long累加器
    public long longRegisterB;
    public int intRegister;      //int累加器
    public float floatRegisterA;       //float累加器
    public float floatRegisterB;
    public double doubleRegisterA;     //double累加器
    public double doubleRegisterB;
    public Object objectResult;
    /**
     * Operation 4 pushes this value, and operation 2 uses it as the number of entries to drop.
     */
    public int operand;
    public Object inputObject;

    /**
     * Returns 0 for every handled code and returns the code itself for any value outside 1 to 45,
     * so a nonzero result marks an unknown operation.
     */
    public int execute(int operation){
        switch (operation) {
            case 1:
                objectStack[stackTop++]=inputObject;
                break;
            case 2:
                // Drops operand entries and points readIndex at the new top, so later reads walk
                // the dropped entries upward. For example, stackTop 5 with operand 2 sets both to
                // 3.
                readIndex = stackTop -= operand;
                break;
            case 3:
                // Clears the slot after reading it so the array no longer holds the reference.
                objectResult = objectStack[readIndex++];objectStack[readIndex-1]=null;
                break;
            case 4:
                intStack[stackTop++]=operand;
                break;
            case 5:
                //栈顶对象移到objectStack[12]，再将objectStack[10]入栈
                objectStack[12] = objectStack[--stackTop];objectStack[stackTop] = null;objectStack[stackTop++] = objectStack[10];
                break;
            case 6:
                intRegister=intStack[--stackTop];
                break;
            case 7:
                //将objectStack[11]对象入栈到引用栈
                objectStack[stackTop++] = objectStack[11];
                break;
            case 8:
                //将ps对象入栈到引用栈
                objectStack[stackTop++] = objectStack[10];
                break;
            case 9:
                //将int 1 压入整形栈
                intStack[stackTop++] = 1;
                break;
            case 10:
                intRegister=intStack[readIndex++];
                break;
            case 11:
                //复制引用栈栈顶数据
                objectStack[stackTop]=objectStack[stackTop++ - 1];
                break;
            case 12:
                objectStack[stackTop++] = objectStack[12];
                break;
            case 13:
                //比较两个对象，相等则intRegister为1
                intRegister = objectStack[stackTop - 2] == objectStack[stackTop - 1] ? 1 : 0;
                stackTop = stackTop - 2;
                objectStack[stackTop] = null;objectStack[stackTop+1] = null;
                break;
            case 14:
                // stackTop does not move, so the cleared slot still counts as part of the stack.
                objectResult = objectStack[stackTop-1];objectStack[stackTop - 1] = null;
                break;
            case 15:
                //[iconst_2] [iconst_2]
                intStack[stackTop++] = 2;intStack[stackTop++] = 2;
                break;
            case 16:
                // With ints 7 and 3 at stackTop 2, slot 0 gets 1 and stackTop ends at 0. Both
                // entries are dropped and object slot 0 is cleared.
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];stackTop--;objectStack[stackTop] = null;
                break;
            case 17:
                break;
            case 18:
                //栈顶加99后复制
                intStack[stackTop] = 99;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 19:
                // Reduces the top modulo 128 in place. Java's % keeps the dividend's sign, so -3
                // stays -3.
                intStack[stackTop] = 128;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 20:
                intStack[stackTop] = 2;intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;
            case 21:
                //int_0_not() [if]
                intRegister = intStack[--stackTop] == 0 ? 1 : 0;
                break;
            case 22:
                intStack[stackTop] = 97;intStack[stackTop - 1] += intStack[stackTop];
                break;
            case 23:
                //复制栈顶并对128取模
                intStack[stackTop] = intStack[stackTop - 1];intStack[stackTop + 1] = 128;intStack[stackTop] %= intStack[stackTop + 1];stackTop++;
                break;
            case 24:
                //入栈一个int常量  [iconst]
                intStack[stackTop++]=2;
                break;
            case 25:
                //int_mod()[rem]
                intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
                break;
            case 26:
                //入栈intConst 33
                intStack[stackTop++]=33;
                break;
            case 27:
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
                break;
            case 28:
                // Stack grows by two, leaving the copy and 128 ready for operation 25.
                intStack[stackTop] = intStack[stackTop - 1];stackTop++;intStack[stackTop++]=128;
                break;
            case 29:
                intStack[stackTop++]=65;
                break;
            case 30:
                intStack[stackTop++]=94;
                break;
            case 31:
                //objectStack退栈
                objectStack[--stackTop] = null;
                break;
            case 32:
                //栈顶加17后复制
                intStack[stackTop] = 17;intStack[stackTop - 1] += intStack[stackTop];intStack[stackTop] = intStack[stackTop - 1];stackTop++;
                break;
            case 33:
                intRegister = intStack[--stackTop] !=0? 1 : 0;
                break;
            case 34:
                objectStack[stackTop++] = null;
                //将null压入引用栈
                break;
            case 35:
                intStack[stackTop++]=0;
                //将0压入整形栈
                break;
            case 36:
                // Clears every object slot below stackTop, then restarts the stack with
                // inputObject as its only entry. Slots 10 to 12 are cleared only if stackTop was
                // above them.
                for (stackTop--; stackTop >= 0; objectStack[stackTop--] = null);stackTop =1; objectStack[0] = inputObject;
                break;
            case 37:
                // The pushed 2 is reduced modulo 2 in place, so the net effect is pushing 0.
                intStack[stackTop++] = 2;intStack[stackTop] = 2;intStack[stackTop - 1] %= intStack[stackTop];
                break;
            case 38:
                intStack[stackTop++]=125;
                break;
            case 39:
                // With 3 and 4 on top, both become 7 and 128 is pushed, so the stack grows by one.
                intStack[stackTop - 2] += intStack[stackTop - 1];intStack[stackTop - 1] = intStack[stackTop - 2];intStack[stackTop++]=128;
                break;
            case 40:
                //将objectStack[10]和objectStack[11]入栈到引用栈
                objectStack[stackTop++] = objectStack[10]; objectStack[stackTop++] = objectStack[11];
                break;
            case 41:
                objectStack[stackTop++] = null;intStack[stackTop - 1] = ((int[])objectStack[stackTop - 1]).length;stackTop--;objectStack[stackTop] = null;
                break;
            case 42:
                intStack[stackTop++]=63;
                break;
            case 43:
                intStack[stackTop++]=27;
                break;
            case 44:
                // Same sum and copy as operation 39, but without pushing 128.
                intStack[stackTop - 2] += intStack[stackTop - 1];intStack[stackTop - 1] = intStack[stackTop - 2];
                break;
            case 45:
                //将int 128 压入整形栈
                intStack[stackTop++] = 128;
                break;
            default:
                return operation;
        }
        return 0;
    }
    public clientKeystorePassword(Object ps, Object obj, Object extra) {
        //初始化引用栈和栈顶指针
        objectStack[10] = ps;objectStack[11] = obj;objectStack[12] = extra;
        // With readIndex at -1, operations 3 and 10 throw until operation 2 has set it.
        stackTop = 0;readIndex=-1;
    }
    public clientKeystorePassword(Object ps, Object obj) {
        //初始化引用栈和栈顶指针
        objectStack[10] = ps;objectStack[11] = obj;
        stackTop = 0;readIndex=-1;
    }
}
