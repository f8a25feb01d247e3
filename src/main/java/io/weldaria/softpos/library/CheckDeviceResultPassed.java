/*
 * Interprets integer tokens one at a time against two parallel stacks, an int array and an Object
 * array, that share one stackTop index, so one depth level can hold an int, an object or both.
 * Callers set operand or input, call execute with a token, then read output or compareResult.
 * Slots 5 to 8 of the object array also act as fixed cells: the constructors fill 5 (and 6), and
 * several tokens load, store or push them. A separate readIndex lets token 1 drop a block of
 * entries that tokens 2 and 12 then read back in push order.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: every call to {@link #execute(int)} runs one instruction.
 * It returns 0 when the instruction was handled, or the token itself when it is unknown.
 */
public class CheckDeviceResultPassed
{
    /**
     * Each case changes stackTop, the two arrays or the public result fields directly. Nothing
     * checks depth, so a token that pops from an empty stack or pushes past nine entries throws
     * ArrayIndexOutOfBoundsException. Tokens 8 and 9 leave the switch with break and reach the
     * return 0 after it instead of returning inside.
     */
    public int execute (int token)
    {
        switch (token)
        {
            case 1 :
                // Drops operand entries at once and points readIndex at the lowest dropped slot,
                // so tokens 2 and 12 can then read them upward. With stackTop 5 and operand 3,
                // both become 2 and reads take indices 2, 3 and 4. readIndex starts at -1, so
                // token 2 or 12 run before this would index -1 and throw.
                this.readIndex = this.stackTop -= operand;
                return 0;
            case 2 :
            {
                // Reads the next dropped object into output and nulls its slot, advancing
                // readIndex without touching stackTop.
                Object [] objects = this.objectStack;
                int index = this.readIndex;
                this.readIndex = index + 1;
                Object value = objects [index];
                objects [index] = null;
                output = value;
                return 0;
            }
            case 3 :
                // Pushes the public input field, not the constructor argument held in slot 5;
                // input stays null until a caller assigns it.
                this.objectStack [this.stackTop++] = input;
                return 0;
            case 4 :
            {
                Object [] objects = this.objectStack;
                // Pushes the object the constructors stored in slot 5.
                objects [this.stackTop++] = objects [5];
                return 0;
            }
            case 5 :
            {
                // Pushes 2 and 2, lowers stackTop back by one and folds the pair with %, so the
                // net effect is one new entry holding 2 % 2 = 0.
                int [] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints [top] = 2;
                this.stackTop = top + 2;
                ints [next] = 2;
                int divisorIndex = this.stackTop = top + 1;
                ints [top] %= ints [divisorIndex];
                return 0;
            }
            case 6 :
            {
                // Pops one entry and nulls the object slot so the array does not keep the
                // reference.
                int index = --this.stackTop;
                this.objectStack [index] = null;
                return 0;
            }
            case 7 :
            {
                Object [] objects = this.objectStack;
                // Moves the top object into output and nulls its slot but leaves stackTop
                // unchanged, so the depth still counts that now empty entry.
                int top = this.stackTop;
                Object value = objects [top - 1];
                objects [top - 1] = null;
                output = value;
                return 0;
            }
            case 8 :
                // break leads to the return 0 after the switch, so token 8 changes nothing.
                break;
            case 9 :
                // Pushes the caller-set operand field.
                this.intStack [this.stackTop++] = operand;
                break;
            case 10 :
            {
                // Adds 57 to the top int and pushes a copy of the sum. The constant is written one
                // above the top, stackTop is lowered to consume it, then raised again for the
                // copy. With 10 on top the stack ends 67, 67. Tokens 24, 26, 67 and 87 follow the
                // same steps with 41, 117, 109 and 45.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 57;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 11 :
                this.intStack [this.stackTop++] = 128;
                return 0;
            case 12 :
                // Reads the next int left by token 1 into compareResult, advancing readIndex.
                compareResult = this.intStack [this.readIndex++];
                return 0;
            case 13 :
            {
                // Pops the divisor and replaces the entry below with the remainder. Java % keeps
                // the dividend's sign and throws ArithmeticException on zero.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] % ints [index];
                return 0;
            }
            case 14 :
                this.intStack [this.stackTop++] = 2;
                return 0;
            case 15 :
            {
                // Pops an int and sets compareResult to 1 when it was zero and to 0 otherwise;
                // token 23 gives the opposite mapping.
                int index = --this.stackTop;
                compareResult = this.intStack [index] != 0 ? 0 : 1;
                return 0;
            }
            case 16 :
                this.intStack [this.stackTop++] = 61;
                return 0;
            case 17 :
            {
                // Pops the top int and adds it into the one beneath; int overflow wraps.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                return 0;
            }
            case 18 :
            {
                // Keeps the top int and pushes its remainder by 128 above it: duplicate, push 128,
                // then consume the 128 with %. With 300 on top the stack ends 300, 44. With -5 it
                // ends -5, -5, since % keeps the sign.
                int [] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                this.stackTop = top + 2;
                ints [next] = 128;
                int divisorIndex = this.stackTop = top + 1;
                ints [top] %= ints [divisorIndex];
                return 0;
            }
            case 19 :
            {
                // Pushes two entries of 2, the first half of token 5 without the %.
                int [] ints = this.intStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints [top] = 2;
                this.stackTop = top + 2;
                ints [next] = 2;
                return 0;
            }
            case 20 :
            {
                // Stores the remainder of the two top ints at the lower one's index. It then
                // lowers stackTop by two, leaving that result just above the new top, and nulls
                // the object slot there.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] % ints [index];
                int cleared = this.stackTop = top - 2;
                this.objectStack [cleared] = null;
                return 0;
            }
            case 21 :
                this.intStack [this.stackTop++] = 123;
                return 0;
            case 22 :
            {
                int [] ints = this.intStack;
                // Duplicates the top int and pushes 128, the first steps of token 18 without the
                // %, so the depth grows by two.
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                this.stackTop = top + 2;
                ints [next] = 128;
                return 0;
            }
            case 23 :
            {
                // Pops an int; compareResult becomes 0 for zero and 1 for anything else.
                int index = --this.stackTop;
                compareResult = this.intStack [index] == 0 ? 0 : 1;
                return 0;
            }
            case 24 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 41;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 25 :
            {
                // Replaces the top int by its remainder by 2 in place; the 2 is written above the
                // top and consumed without changing the depth. Token 27 does the same with 128 and
                // token 70 with 9. A negative value gives a negative or zero remainder, e.g. -3
                // gives -1.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 2;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] % ints [top];
                return 0;
            }
            case 26 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 117;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 27 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 128;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] % ints [top];
                return 0;
            }
            case 28 :
                // Pushes a null object, reserving a depth level.
                this.objectStack [this.stackTop++] = null;
                return 0;
            case 29 :
            {
                // Pops the top object, which must be an int[] or the cast throws
                // (ClassCastException, or NullPointerException for null), and writes its length
                // into the int slot at the same index. stackTop ends one lower, so the length is
                // left just above the new top.
                int [] ints = this.intStack;
                int top = this.stackTop;
                Object [] objects = this.objectStack;
                Object value = objects [top - 1];
                objects [top - 1] = null;
                ints [top - 1] = ((int []) value).length;
                objects [this.stackTop = top - 1] = null;
                return 0;
            }
            case 30 :
                // Pops an int into compareResult; token 66 reads the same value without popping.
                compareResult = this.intStack [--this.stackTop];
                return 0;
            case 31 :
                this.intStack [this.stackTop++] = 6;
                return 0;
            case 32 :
                this.intStack [this.stackTop++] = 55;
                return 0;
            case 33 :
            {
                // Nulls every object slot below stackTop, then restarts the stack with the input
                // field as its only entry. Slots at or above the old stackTop keep their values,
                // so cell 5 survives only if the old stackTop was 5 or less.
                for (int i = this.stackTop - 1; i >= 0; i--)
                    this.objectStack [i] = null;
                Object [] objects = this.objectStack;
                this.stackTop = 1;
                objects [0] = input;
                return 0;
            }
            case 34 :
            {
                // Adds the two top ints and leaves the sum in both positions, so the depth is
                // unchanged. With 4 and 6 on top the stack ends 10, 10.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                this.stackTop = top;
                ints [index] = ints [top - 2];
                return 0;
            }
            case 35 :
            {
                // Adds 13 to the top int in place; tokens 55, 75, 85 and 88 add 65, 61, 125 and
                // 117 the same way.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 13;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                return 0;
            }
            case 36 :
            {
                // Duplicates the top int.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 37 :
                this.intStack [this.stackTop++] = 58;
                return 0;
            case 38 :
                this.intStack [this.stackTop++] = 0;
                return 0;
            case 39 :
            {
                // Works like token 20 but with integer division, which truncates toward zero and
                // throws ArithmeticException on a zero divisor. The quotient lands at the lower
                // index and stackTop drops by two.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] / ints [index];
                int cleared = this.stackTop = top - 2;
                this.objectStack [cleared] = null;
                return 0;
            }
            case 40 :
                this.intStack [this.stackTop++] = 96;
                return 0;
            case 41 :
                this.intStack [this.stackTop++] = 74;
                return 0;
            case 42 :
            {
                // Copies the top object into cell 6 through a temporary push and pop; the stack
                // depth and its top stay as they were.
                Object [] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects [top] = objects [top - 1];
                this.stackTop = top;
                Object value = objects [top];
                objects [top] = null;
                objects [6] = value;
                return 0;
            }
            case 43 :
            {
                // Duplicates the top object.
                Object [] objects = this.objectStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                objects [top] = objects [top - 1];
                return 0;
            }
            case 44 :
            {
                // Pops the top object into cell 7; token 84 does the same for cell 6.
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object value = objects [index];
                objects [index] = null;
                objects [7] = value;
                return 0;
            }
            case 45 :
                this.intStack [this.stackTop++] = 0;
                return 0;
            case 46 :
            {
                // Pushes cell 7; tokens 52 and 53 push cells 8 and 6.
                Object [] objects = this.objectStack;
                objects [this.stackTop++] = objects [7];
                return 0;
            }
            case 47 :
                this.intStack [this.stackTop++] = 1;
                return 0;
            case 48 :
            {
                // Replaces the top object with cell 7, keeping the depth; token 49 does the same
                // with cell 5.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                objects [index] = null;
                this.stackTop = top;
                objects [index] = objects [7];
                return 0;
            }
            case 49 :
            {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                objects [index] = null;
                this.stackTop = top;
                objects [index] = objects [5];
                return 0;
            }
            case 50 :
            {
                // Pops an object; compareResult is 1 when it was non-null and 0 for null. Token 65
                // uses the reverse mapping.
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object value = objects [index];
                objects [index] = null;
                compareResult = value == null ? 0 : 1;
                return 0;
            }
            case 51 :
            {
                // Moves the top object into cell 8 and puts cell 7 in its place, so the depth is
                // unchanged.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object value = objects [index];
                objects [index] = null;
                objects [8] = value;
                this.stackTop = top;
                objects [index] = objects [7];
                return 0;
            }
            case 52 :
            {
                Object [] objects = this.objectStack;
                objects [this.stackTop++] = objects [8];
                return 0;
            }
            case 53 :
            {
                Object [] objects = this.objectStack;
                objects [this.stackTop++] = objects [6];
                return 0;
            }
            case 54 :
                this.intStack [this.stackTop++] = 93;
                return 0;
            case 55 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 65;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                return 0;
            }
            case 56 :
                this.intStack [this.stackTop++] = 86;
                return 0;
            case 57 :
                this.intStack [this.stackTop++] = 41;
                return 0;
            case 58 :
            {
                // Computes the top int modulo 2 in place, then pops it and nulls the object slot.
                // The depth drops by one and the result stays just above the top.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 2;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] % ints [top];
                int cleared = this.stackTop = top - 1;
                this.objectStack [cleared] = null;
                return 0;
            }
            case 59 :
                this.intStack [this.stackTop++] = 79;
                return 0;
            case 60 :
                this.intStack [this.stackTop++] = 31;
                return 0;
            case 61 :
            {
                // Multiplies the two top ints into the lower one and reuses the upper level for an
                // object push of cell 5, so the level count is unchanged. The int product and the
                // cell 5 object end up at adjacent indices. Token 72 does the same with addition.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] * ints [index];
                Object [] objects = this.objectStack;
                this.stackTop = top;
                objects [index] = objects [5];
                return 0;
            }
            case 62 :
            {
                // Adds the two top ints and pushes 31 where the addend was. With 2 and 3 on top
                // the stack ends 5, 31, ready for token 63 to multiply.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                this.stackTop = top;
                ints [index] = 31;
                return 0;
            }
            case 63 :
            {
                // Pops the top int and multiplies it into the one beneath; the product wraps on
                // int overflow.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] * ints [index];
                return 0;
            }
            case 64 :
            {
                // Does tokens 62 and 63 in one step: the two top ints become (a + b) * 31. With 2
                // and 3 on top the result is 155 and the depth drops by one.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                this.stackTop = top;
                ints [index] = 31;
                int factorIndex = this.stackTop = top - 1;
                ints [top - 2] = ints [top - 2] * ints [factorIndex];
                return 0;
            }
            case 65 :
            {
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object value = objects [index];
                objects [index] = null;
                compareResult = value != null ? 0 : 1;
                return 0;
            }
            case 66 :
                compareResult = this.intStack [this.stackTop - 1];
                return 0;
            case 67 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 109;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 68 :
            {
                // Shifts the top int left by 83. Java uses only the low five bits of an int shift
                // count, so this is a shift by 19 and 1 becomes 524288.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 83;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] << ints [top];
                return 0;
            }
            case 69 :
            {
                // Pops the shift count and shifts the entry beneath right arithmetically, keeping
                // the sign bit; again only the count's low five bits are used.
                int top = this.stackTop;
                int index = this.stackTop = top - 1;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] >> ints [index];
                return 0;
            }
            case 70 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 9;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] % ints [top];
                return 0;
            }
            case 71 :
                this.intStack [this.stackTop++] = 72;
                return 0;
            case 72 :
            {
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                Object [] objects = this.objectStack;
                this.stackTop = top;
                objects [index] = objects [5];
                return 0;
            }
            case 73 :
                this.intStack [this.stackTop++] = 53;
                return 0;
            case 74 :
            {
                // Runs the steps of token 34 and then pushes 128. With 4 and 6 on top the stack
                // ends 10, 10, 128, one level deeper.
                int top = this.stackTop;
                int index = top - 1;
                this.stackTop = index;
                int [] ints = this.intStack;
                ints [top - 2] = ints [top - 2] + ints [index];
                this.stackTop = top;
                ints [index] = ints [top - 2];
                this.stackTop = top + 1;
                ints [top] = 128;
                return 0;
            }
            case 75 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 61;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                return 0;
            }
            case 76 :
                this.intStack [this.stackTop++] = 4;
                return 0;
            case 77 :
            {
                // Subtracts 4 from the top int, then pops it and nulls the object slot, so the
                // depth drops by one.
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 4;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] - ints [top];
                int cleared = this.stackTop = top - 1;
                this.objectStack [cleared] = null;
                return 0;
            }
            case 78 :
                this.intStack [this.stackTop++] = 83;
                return 0;
            case 79 :
                this.intStack [this.stackTop++] = 18;
                return 0;
            case 80 :
                this.intStack [this.stackTop++] = 17;
                return 0;
            case 81 :
                this.intStack [this.stackTop++] = 54;
                return 0;
            case 82 :
            {
                // Pushes cell 5 then cell 6, leaving cell 6 on top for comparisons such as token
                // 83.
                Object [] objects = this.objectStack;
                int top = this.stackTop;
                int next = this.stackTop = top + 1;
                objects [top] = objects [5];
                this.stackTop = top + 2;
                objects [next] = objects [6];
                return 0;
            }
            case 83 :
            {
                // Pops two objects and compares them by reference with !=, not equals.
                // compareResult is 1 only when both are the same instance or both null, and 0
                // otherwise.
                int top = this.stackTop;
                int index = top - 2;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object first = objects [index];
                objects [index] = null;
                Object second = objects [top - 1];
                objects [top - 1] = null;
                compareResult = first != second ? 0 : 1;
                return 0;
            }
            case 84 :
            {
                int index = this.stackTop - 1;
                this.stackTop = index;
                Object [] objects = this.objectStack;
                Object value = objects [index];
                objects [index] = null;
                objects [6] = value;
                return 0;
            }
            case 85 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 125;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                return 0;
            }
            case 86 :
                this.intStack [this.stackTop++] = 37;
                return 0;
            case 87 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 45;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                this.stackTop = top + 1;
                ints [top] = ints [top - 1];
                return 0;
            }
            case 88 :
            {
                int [] ints = this.intStack;
                int top = this.stackTop;
                this.stackTop = top + 1;
                ints [top] = 117;
                this.stackTop = top;
                ints [top - 1] = ints [top - 1] + ints [top];
                return 0;
            }
            case 89 :
                this.intStack [this.stackTop++] = 80;
                return 0;
            case 90 :
                this.intStack [this.stackTop++] = 91;
                return 0;
            case 91 :
                this.intStack [this.stackTop++] = 38;
                return 0;
            case 92 :
                this.intStack [this.stackTop++] = 30;
                return 0;
            case 93 :
                this.intStack [this.stackTop++] = 88;
                return 0;
            default :
                return token;
        }
        return 0;
    }

    /**
     * Stores the two arguments in cells 5 and 6; the public input field is not set here. readIndex
     * starts at -1, so token 1 has to run before tokens 2 and 12 read anything.
     */
    public CheckDeviceResultPassed (Object input, Object parts)
    {
        this.objectStack [5] = input;
        this.objectStack [6] = parts;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Sets only cell 5, so cell 6 starts null; stackTop and readIndex start as in the two-argument
     * constructor.
     */
    public CheckDeviceResultPassed (Object input)
    {
        this.objectStack [5] = input;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    /**
     * Read only by tokens 3 and 33, at the moment they run, so assign it before executing those
     * tokens.
     */
    public Object input;
    /**
     * Written by tokens 2 and 7; each write replaces the previous value.
     */
    public Object output;

    /**
     * Holds the last test result or popped value from tokens 12, 15, 23, 30, 50, 65, 66 and 83.
     */
    public int compareResult;
    public float floatResult;
    public double doubleResult;
    public long longResult;

    /**
     * Shared by both stacks: it is the next free index in intStack and objectStack alike.
     */
    private int stackTop;
    /**
     * Next index that tokens 2 and 12 read from. It is set by token 1 and moves independently of
     * stackTop.
     */
    private int readIndex;
    /**
     * Holds nine levels; a deeper push throws ArrayIndexOutOfBoundsException.
     */
    private final int [] intStack = new int [9];
    private final float [] floatStack = new float [9];
    private final double [] doubleStack = new double [9];
    private final long [] longStack = new long [9];
    /**
     * Stack entries and the fixed cells 5 to 8 live in this one array, so a stack more than five
     * deep occupies the same slots the cells use.
     */
    private final Object [] objectStack = new Object [9];

    /**
     * Read by token 1 as the number of entries to drop and by token 9 as the value to push.
     */
    public int operand;
    public float floatOperand;
    public double doubleOperand;
    public long longOperand;

}
