/*
 * Runs a small stack machine in which each call to execute applies one integer opcode to five
 * parallel typed stacks, and the caller passes values in and out through the public In and Out
 * fields. Set the inputs before a call and read the outputs after it. A single stack pointer
 * indexes every stack, so one slot position can hold an int and an object side by side. A base
 * pointer marks a frame that opcodes 2 and 9 read forward from. Object slot 5 serves as a
 * register, filled by the one-argument constructor or by opcode 44.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode pushes, pops or combines values on the typed stacks
 * and exchanges values with the caller through the public fields.
 */
public class onError {

    public float _floatIn;
    /**
     * Set to 0 or 1 by the test opcodes 7, 17 and 30, and to a raw stack value by 9 and 21.
     */
    public int _intOut;
    public Object _objectIn;
    public long _longIn;
    public float _floatOut;
    public long _longOut;
    public Object _objectOut;
    public int _intIn;
    public double _doubleIn;
    public double _doubleOut;
    /**
     * Each stack has six slots, so a push at index 6 throws ArrayIndexOutOfBoundsException. The
     * register in object slot 5 keeps its value only while fewer than six slots are in use.
     */
    private final int[] _intStack = new int[6];
    private final long[] _longStack = new long[6];
    private final float[] _floatStack = new float[6];
    private final double[] _doubleStack = new double[6];
    // slot 5 of the object stack doubles as a stored register
    private final Object[] _objectStack = new Object[6];
    /**
     * Index of the next free slot; pushes write here and then increment.
     */
    private int _stackPointer;
    /**
     * Starts at -1, so opcode 1 must run before opcodes 2 or 9 read from the frame.
     */
    private int _basePointer;

    public int execute(int processId) {
        switch (processId) {
            case 1:
                // Pops _intIn slots and points the frame at them. Example: with the pointer at 3
                // and _intIn 2, both pointers become 1, and the values left in slots 1 and 2 are
                // read in turn by 2 or 9.
                _basePointer = _stackPointer -= _intIn;
                return 0;
            case 2:
                _objectOut = _objectStack[_basePointer];
                // Clearing the slot drops the stack's reference once the object has been handed to
                // the caller.
                _objectStack[_basePointer++] = null;
                return 0;
            case 3:
                _objectStack[_stackPointer++] = _objectIn;
                return 0;
            case 4:
                _objectStack[_stackPointer++] = _objectStack[5];
                return 0;
            case 5:
                _intStack[_stackPointer++] = _intIn;
                return 0;
            case 6:
                _intStack[_stackPointer++] = 3;
                return 0;
            case 7:
                _stackPointer -= 2;
                // Pops two values and gives 0 when the lower one is less than the upper one,
                // otherwise 1. Pushing 2 then 3 yields 0.
                _intOut = _intStack[_stackPointer] < _intStack[_stackPointer + 1] ? 0 : 1;
                return 0;
            case 8:
                _intStack[_stackPointer++] = 2;
                return 0;
            case 9:
                _intOut = _intStack[_basePointer++];
                return 0;
            case 10:
                _intStack[_stackPointer++] = 2;
                _intStack[_stackPointer++] = 2;
                return 0;
            case 11:
                _stackPointer -= 2;
                // The remainder stays in slot _stackPointer, which is now the next free slot.
                _intStack[_stackPointer] %= _intStack[_stackPointer + 1];
                _objectStack[_stackPointer] = null;
                return 0;
            case 12:
                return 0;
            case 13:
                _objectOut = _objectStack[_stackPointer - 1];
                _objectStack[_stackPointer - 1] = null;
                return 0;
            case 14:
                _intStack[_stackPointer++] = 125;
                return 0;
            case 15:
                _stackPointer--;
                // Pops the top, adds it to the new top, duplicates the sum and pushes 128. Stack
                // [5, 7] becomes [12, 12, 128].
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                _intStack[_stackPointer] = _intStack[_stackPointer - 1];
                _stackPointer++;
                _intStack[_stackPointer++] = 128;
                return 0;
            case 16:
                _stackPointer--;
                // Pops the divisor and leaves the remainder in the new top. Java's % keeps the
                // dividend's sign, so -5 % 128 is -5.
                _intStack[_stackPointer - 1] %= _intStack[_stackPointer];
                return 0;
            case 17:
                _intOut = _intStack[--_stackPointer] == 0 ? 0 : 1;
                return 0;
            case 18:
                _intStack[_stackPointer++] = 63;
                return 0;
            case 19:
                _stackPointer--;
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                return 0;
            case 20:
                // Duplicates the top and reduces the copy modulo 128, using the slot above as
                // scratch. Stack [200] becomes [200, 72].
                _intStack[_stackPointer] = _intStack[_stackPointer - 1];
                _intStack[_stackPointer + 1] = 128;
                _intStack[_stackPointer] %= _intStack[_stackPointer + 1];
                _stackPointer++;
                return 0;
            case 21:
                _intOut = _intStack[--_stackPointer];
                return 0;
            case 22:
                _intStack[_stackPointer++] = 57;
                return 0;
            case 23:
                _intStack[_stackPointer++] = 89;
                return 0;
            case 24:
                _intStack[_stackPointer++] = 30;
                return 0;
            case 25:
                _intStack[_stackPointer++] = 27;
                return 0;
            case 26:
                // Adds 75 to the top in place, using the free slot as scratch. Stack [10] becomes
                // [85]. Opcodes 33 and 39 work the same way with 21 and 77.
                _intStack[_stackPointer] = 75;
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                return 0;
            case 27:
                _intStack[_stackPointer] = _intStack[_stackPointer - 1];
                _stackPointer++;
                return 0;
            case 28:
                // Reduces the top modulo 128 in place. Opcode 29 does the same modulo 2, giving 0
                // or 1 for non-negative values and -1 for negative odd ones.
                _intStack[_stackPointer] = 128;
                _intStack[_stackPointer - 1] %= _intStack[_stackPointer];
                return 0;
            case 29:
                _intStack[_stackPointer] = 2;
                _intStack[_stackPointer - 1] %= _intStack[_stackPointer];
                return 0;
            case 30:
                _intOut = _intStack[--_stackPointer] != 0 ? 0 : 1;
                return 0;
            case 31:
                _objectStack[_stackPointer++] = null;
                return 0;
            case 32:
                _objectStack[--_stackPointer] = null;
                return 0;
            case 33:
                _intStack[_stackPointer] = 21;
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                return 0;
            case 34:
                _intStack[_stackPointer++] = 128;
                return 0;
            case 35:
                _intStack[_stackPointer++] = 12;
                return 0;
            case 36:
                _intStack[_stackPointer++] = 24;
                return 0;
            case 37:
                _intStack[_stackPointer++] = 54;
                return 0;
            case 38:
                // Clears every object slot below the pointer, so the register in slot 5 is lost
                // only when the pointer was 6. Int slots and the base pointer are left as they
                // were.
                for (int i = _stackPointer - 1; i >= 0; i--) {
                    _objectStack[i] = null;
                }
                _stackPointer = 1;
                _objectStack[0] = _objectIn;
                return 0;
            case 39:
                _intStack[_stackPointer] = 77;
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                return 0;
            case 40:
                // Duplicates the top and pushes 128 in one step, the same effect as opcode 27
                // followed by 34.
                _intStack[_stackPointer] = _intStack[_stackPointer - 1];
                _intStack[_stackPointer + 1] = 128;
                _stackPointer += 2;
                return 0;
            case 41:
                _intStack[_stackPointer++] = 13;
                return 0;
            case 42:
                _intStack[_stackPointer++] = 38;
                return 0;
            case 43:
                _intStack[_stackPointer++] = 5;
                return 0;
            case 44: {
                // Copies the top object into the register, leaves it in place and pushes int index
                // 0 beside it. Sequence 3 (array), 44, 3 (value), 45 therefore stores array[0] =
                // value.
                _objectStack[_stackPointer] = _objectStack[_stackPointer - 1];
                Object value = _objectStack[_stackPointer];
                _objectStack[_stackPointer] = null;
                _objectStack[5] = value;
                _intStack[_stackPointer++] = 0;
                return 0;
            }
            case 45: {
                // Pops three slots laid out as array object, int index and value object, then
                // stores the value into the array element.
                _stackPointer -= 3;
                Object target = _objectStack[_stackPointer];
                _objectStack[_stackPointer] = null;
                // A target that is not an Object[] throws ClassCastException. A null target throws
                // NullPointerException, and a value of the wrong element type throws
                // ArrayStoreException.
                Object[] array = (Object[]) target;
                int index = _intStack[_stackPointer + 1];
                Object value = _objectStack[_stackPointer + 2];
                _objectStack[_stackPointer + 2] = null;
                array[index] = value;
                return 0;
            }
            case 46:
                _intStack[_stackPointer++] = 1;
                return 0;
            case 47: {
                _stackPointer -= 3;
                Object target = _objectStack[_stackPointer];
                _objectStack[_stackPointer] = null;
                Object[] array = (Object[]) target;
                int index = _intStack[_stackPointer + 1];
                Object value = _objectStack[_stackPointer + 2];
                _objectStack[_stackPointer + 2] = null;
                array[index] = value;
                // After the store, pushes the register and index 2 to set up the next element.
                // Opcodes 48 and 49 set up indexes 3 and 4 the same way, and 46 pushes index 1.
                _objectStack[_stackPointer] = _objectStack[5];
                _intStack[_stackPointer + 1] = 2;
                _stackPointer += 2;
                return 0;
            }
            case 48:
                _objectStack[_stackPointer] = _objectStack[5];
                _intStack[_stackPointer + 1] = 3;
                _stackPointer += 2;
                return 0;
            case 49:
                _objectStack[_stackPointer] = _objectStack[5];
                _intStack[_stackPointer + 1] = 4;
                _stackPointer += 2;
                return 0;
            case 50:
                // Pushes 2 % 2, which is a net push of 0.
                _intStack[_stackPointer] = 2;
                _intStack[_stackPointer + 1] = 2;
                _intStack[_stackPointer] %= _intStack[_stackPointer + 1];
                _stackPointer++;
                return 0;
            case 51:
                _intStack[_stackPointer++] = 117;
                return 0;
            case 52:
                // Adds 33 to the top and duplicates the result. Stack [10] becomes [43, 43].
                _intStack[_stackPointer] = 33;
                _intStack[_stackPointer - 1] += _intStack[_stackPointer];
                _intStack[_stackPointer] = _intStack[_stackPointer - 1];
                _stackPointer++;
                return 0;
            default:
                // Unknown opcodes return themselves, while handled ones return 0; opcode 0 also
                // lands here and returns 0.
                return (processId);
        }
    }

    public onError() {
        _stackPointer = 0;
        _basePointer = -1;
    }

    /**
     * Seeds the register, so opcodes 4, 47, 48 and 49 can read it before any opcode 44 has run.
     */
    public onError(Object input) {
        _objectStack[5] = input;
        _stackPointer = 0;
        _basePointer = -1;
    }
}
