/*
 * A small interpreter: each call to execute applies one opcode to shared state and reports back
 * through public fields. The state is five six-slot stacks that all use the one index stackTop,
 * plus readIndex for reading entries from the bottom upward. The caller sets inputValue and
 * operandCount before a call and reads intResult or objectResult after it. The constructor stores
 * two objects in object slots 4 and 5, which opcodes 1, 10 and 26 copy from. Bounds are never
 * checked, so the caller's opcode order must keep stackTop within 0..6; handled opcodes return 0
 * and any other opcode is returned unchanged.
 */
package io.weldaria.softpos.library;

// Small stack machine: each call to execute runs one opcode against the stacks and registers.
public class merchantHashO30974 {
    /**
     * One height shared by every stack, so an int push also moves the object stack's top; with
     * four entries present, a further object push lands on slot 4 and replaces the stored target.
     */
    private int stackTop;
    /**
     * Starts at -1 and is usable only after opcode 3 sets it; opcodes 4 and 8 read at it and then
     * advance it.
     */
    private int readIndex;
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    private final Object[] objectStack = new Object[6];

    // Registers
    public int intResult;
    public long longRegister;
    public float floatRegister;
    public double doubleRegister;
    public Object objectResult;
    public Object inputValue;
    public int operandCount;

    public long longAccumulator;
    public float floatAccumulator;
    public double doubleAccumulator;

    public merchantHashO30974(Object targetObject, Object packageName) {
        this.objectStack[4] = targetObject;
        this.objectStack[5] = packageName;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    public int execute(int opcode) {
        switch(opcode) {
            case 1: {
                // Direct mapping to last object
                this.objectStack[this.stackTop++] = objectStack[5];
                return 0;
            }
            case 2: {
                // Direct mapping to input
                this.objectStack[this.stackTop++] = inputValue;
                return 0;
            }
            case 3: {
                // Drop operandCount entries and start reading from the new top
                this.readIndex = this.stackTop -= operandCount;
                return 0;
            }
            case 4: {
                Object result = this.objectStack[readIndex++];
                // readIndex has already advanced, so readIndex - 1 is the slot just read, which is
                // cleared after its value is taken.
                this.objectStack[this.readIndex - 1] = null;
                this.objectResult = result;
                return 0;
            }
            case 5: {
                this.intStack[this.stackTop++] = 43;
                return 0;
            }
            case 6: {
                this.intStack[this.stackTop++] = this.operandCount;
                return 0;
            }
            case 7: {
                // Uses the free slot above the top as scratch for the shift amount. For [200,
                // 0x7F000000], the top becomes 127, the stack drops to one entry, and 200 - 127 =
                // 73 replaces the lower entry.
                intStack[stackTop] = 24;
                intStack[stackTop-1] = intStack[stackTop-1] >> intStack[stackTop];

                stackTop = stackTop-1;

                int res = intStack[stackTop-1]-intStack[stackTop];
                intStack[stackTop-1]=res;
                return 0;
            }
            case 8: {
                this.intResult = this.intStack[this.readIndex++];
                return 0;
            }
            case 9: {
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 10: {
                this.objectStack[this.stackTop++] = objectStack[4];
                return 0;
            }
            case 11: {
                intStack[stackTop++]=2;
                return 0;
            }
            case 12: {
                this.intStack[stackTop] = 2;
                // Java's % keeps the dividend's sign, so -5 gives -1 rather than 1; the stack then
                // drops one slot and its object entry is cleared.
                this.intStack[stackTop-1] = intStack[stackTop-1] % intStack[stackTop];
                this.objectStack[--this.stackTop] = null;
                return 0;
            }
            case 13: {
                break;
            }
            case 14: {
                // Adds 87 to the top and pushes a copy of the sum, so 10 becomes two entries of
                // 97.
                intStack[stackTop] = 87;
                intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];
                intStack[stackTop]=intStack[stackTop-1];
                stackTop++;
                break;
            }
            case 15: {
                this.intStack[this.stackTop++] = 128;
                return 0;
            }
            case 16: {
                this.stackTop--;
                // Pops the divisor and leaves the remainder in place; a zero divisor throws
                // ArithmeticException.
                this.intStack[this.stackTop-1] = this.intStack[this.stackTop-1] % this.intStack[this.stackTop];
                return 0;
            }
            case 17: {
                this.intStack[this.stackTop++] = 2;
                // Pushes 2 as the divisor, stores the remainder in the original top, then pops the
                // divisor again, so the height is unchanged.
                this.intStack[this.stackTop-2] = this.intStack[stackTop-2] % this.intStack[stackTop-1];
                --this.stackTop;
                return 0;
            }
            case 18: {
                int value19 = this.intStack[--this.stackTop];
                // Logical not: 0 gives 1 and any nonzero value gives 0, with the tested entry
                // popped.
                this.intResult = value19 != 0 ? 0 : 1;
                return 0;
            }
            case 19: {
                // Take the top object without popping it
                this.objectResult = objectStack[stackTop-1];
                // stackTop is not decremented, so the now-null slot still counts as part of the
                // stack.
                objectStack[this.stackTop-1] = null;
                return 0;
            }
            case 20: {
                this.intStack[this.stackTop++] = 23;
                this.intStack[stackTop++] = 0;
                this.intStack[this.stackTop-2] = this.intStack[this.stackTop-2] / this.intStack[--stackTop];
                return 0;
            }
            case 21: {
                this.intStack[this.stackTop++] = 85;
                return 0;
            }
            case 22: {
                // Sums the top two entries into both slots without changing the height, so [3, 4]
                // becomes [7, 7].
                this.intStack[stackTop-2] = intStack[stackTop-2] + intStack[stackTop-1];
                this.intStack[stackTop-1] = this.intStack[stackTop-2];
                return 0;
            }
            case 23: {
                intStack[stackTop++]=32;
                return 0;
            }
            case 24: {
                intStack[stackTop++] = 119;
                return 0;
            }
            case 25: {
                stackTop--;
                // Folds three entries into one, computing a + b * c from [a, b, c], for example
                // [1, 2, 3] gives 7, and lowers the height by two.
                intStack[stackTop-1] = intStack[stackTop-1]*intStack[stackTop];
                stackTop--;
                intStack[stackTop-1] = intStack[stackTop-1]+intStack[stackTop];
                return 0;
            }
            case 26: {
                int prevStage = this.stackTop-1;
                this.objectStack[prevStage] = null;
                // Overwrites the top object with the constructor's target while keeping the
                // height.
                this.objectStack[prevStage] = this.objectStack[4];
                return 0;
            }
            case 27: {
                // Pops the top int into intResult, unlike opcode 8, which reads from readIndex
                // without popping.
                this.intResult = this.intStack[--this.stackTop];
                return 0;
            }
            case 28: {
                this.intStack[this.stackTop++] = 19;
                return 0;
            }
            case 29: {
                this.intStack[this.stackTop++] = 9;
                return 0;
            }
            case 30: {
                intStack[stackTop++]=4;
                return 0;
            }
            case 31: {
                // Clear the object stack, then push the input as its only entry
                int lastPos=stackTop-1;

                for(int i=lastPos;i>=0;i--){
                    objectStack[i]=null;
                }

                objectStack[0]= inputValue;

                // The height is reset to 1 however many entries there were, while readIndex is
                // left as it was.
                stackTop=1;
                return 0;
            }
            case 32: {
                this.intStack[this.stackTop++] = 42;
                return 0;
            }
            case 33: {
                this.intStack[this.stackTop++]=0;
                return 0;
            }
            case 34: {
                stackTop--;
                intStack[stackTop-1]=intStack[stackTop-1]-intStack[stackTop];
                return 0;
            }
            case 35: {
                intStack[stackTop++]=2;
                intStack[stackTop++]=2;
                return 0;
            }
            case 36: {
                intStack[stackTop++]=61;
                return 0;
            }
            case 37: {
                stackTop--;
                intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
                return 0;
            }
            case 38: {
                // Duplicates the top and then pushes 128, a net growth of two, so two free slots
                // are needed.
                intStack[stackTop]=intStack[stackTop-1];
                stackTop++;
                intStack[stackTop++]=128;
                return 0;
            }
            case 39: {
                // Puts 0 or 1 in intResult
                intResult = intStack[--stackTop] == 0 ? 0 : 1;
                return 0;
            }
            case 40: {
                // Adds 29 to the top in place, overwriting the slot above as scratch without
                // changing the height.
                intStack[stackTop]=29;
                intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
                return 0;
            }
            case 41: {
                // Duplicates the top entry.
                intStack[stackTop]=intStack[stackTop-1];
                stackTop++;
                return 0;
            }
            default: {
                return opcode;
            }
        }
        // Reached only by opcodes 13 and 14, which break out of the switch instead of returning
        // inside it.
        return 0;
    }
}
