/*
 * Runs a small stack machine one opcode at a time. execute dispatches on an opcode and moves
 * values between an int stack and an object stack, which share one stackTop index. It reports
 * results through the public fields flag and lastPopped, and reads its inputs from offset and
 * current, which callers set beforehand. The constructors preload object slots 5 to 7, which
 * opcodes 6, 8, 11 and 38 copy onto the top. Opcode 3 sets readIndex so that opcodes 4 and 10 can
 * walk forward through released entries.
 */
package io.weldaria.softpos.library;

public class readCard {

        /**
         * Forward cursor for opcodes 4 and 10; only opcode 3 sets it to a real position.
         */
        private int readIndex;
        /**
         * One top index for both the int and object stacks, so a push to one also moves the
         * other's top.
         */
        private int stackTop;

        // Executes one stack-machine opcode; returns 0 when handled, otherwise the opcode itself.
        public int execute(int jumpAddr) {
                // An opcode of 0 reaches default and returns 0, the same value a handled opcode
                // returns.
                switch (jumpAddr) {
                    case  1: objectStack [stackTop ++] =  current;                              break;
                    // Pops the top object into slot 7 and clears the popped position so the array
                    // drops its reference.
                    case  2: objectStack [7] =  objectStack [--stackTop]; objectStack [stackTop] =  null;                            break;
                    // Drops offset entries and puts the read cursor at the new top: stackTop 5
                    // with offset 2 leaves both at 3.
                    case  3: readIndex = stackTop -= offset;                                 break;
                    // Reads at the cursor, clears that slot, then advances the cursor.
                    case  4:   lastPopped  =  objectStack [readIndex] ; objectStack [readIndex++] =  null;                                             break;
                    case  5: intStack [stackTop ++] =  offset ;                             break;
                    case  6: objectStack [stackTop ++] =  objectStack [5] ;                                 break;
                    case  7:   flag  =  intStack [--stackTop]  ;                     break;
                    case  8: objectStack [stackTop ++] =  objectStack [6] ;                               break;
                    case  9: intStack [stackTop ++] =  1;                             break;
                    case 10:   flag  =  intStack [readIndex++]  ;                     break;
                    case 11: objectStack [stackTop ++] =  objectStack [7] ;                                  break;
                    // Compares by reference identity, so two equal but distinct objects give flag
                    // 0; both operands are popped and cleared.
                    case 12: stackTop -= 2; flag = ( objectStack [stackTop] == objectStack [stackTop + 1] ) ? 1 : 0; objectStack [stackTop] =  null; objectStack [stackTop + 1] =  null;                     break;
                    // Takes the top object but leaves stackTop unchanged, so the slot stays
                    // counted while holding null.
                    case 13:   lastPopped  =  objectStack [stackTop - 1] ; objectStack [stackTop - 1] =  null;                                   break;
                    case 14: intStack [stackTop ++] =  2;                               break;
                    // Uses the free slot above the top as scratch for the divisor, leaving
                    // stackTop unchanged: a top of 7 becomes 1.
                    case 15: intStack [stackTop] = 2; intStack [stackTop - 1] %= intStack [stackTop];    break;
                    case 16: objectStack [--stackTop] =  null  ;                                 break;
                    case 17:                                                                   break;
                    case 18: intStack [stackTop] = 57; intStack [stackTop - 1] += intStack [stackTop];                                break;
                    // Pushes the top modulo 128 above it: a top of 300 leaves 300 with 44 above
                    // it.
                    case 19: intStack [stackTop] =  intStack [stackTop - 1] ;  intStack [stackTop + 1] =  128; intStack [stackTop] %= intStack [stackTop + 1]; stackTop ++;    break;
                    case 20:   flag  =  ( intStack [--stackTop] == 0 ) ? 1 : 0 ;                     break;
                    case 21: objectStack [stackTop ++] =  null;                             break;
                    // Adds 35 to the top, then duplicates it: a top of 10 becomes 45 and 45.
                    case 22: intStack [stackTop] = 35; intStack [stackTop - 1] += intStack [stackTop];  intStack [stackTop] =  intStack [stackTop - 1] ; stackTop ++;                               break;
                    case 23: intStack [stackTop ++] =  128;                             break;
                    case 24: stackTop --; intStack [stackTop - 1] %= intStack [stackTop]; break;
                    case 25:   flag  =  ( intStack [--stackTop] != 0 ) ? 1 : 0 ;                    break;
                    case 26: intStack [stackTop ++] =  30;                              break;
                    case 27: intStack [stackTop ++] =  94;                              break;
                    case 28: intStack [stackTop ++] =  78;                              break;
                    case 29: intStack [stackTop ++] =  34;                              break;
                    // Clears every object slot below stackTop, then leaves current as the only
                    // entry.
                    case 30:  for (int i = stackTop - 1; i >= 0; i--) objectStack [i] =  null; stackTop = 1; objectStack [0] =  current  ;                            break;
                    case 31: intStack [stackTop] =  2; intStack [stackTop + 1] =  2; intStack [stackTop] %= intStack [stackTop + 1]; stackTop ++; break;
                    case 32: intStack [stackTop] = 23; intStack [stackTop - 1] += intStack [stackTop];                                break;
                    case 33: intStack [stackTop] =  intStack [stackTop - 1] ; stackTop ++;                           break;
                    case 34: intStack [stackTop] = 128; intStack [stackTop - 1] %= intStack [stackTop];                      break;
                    case 35: intStack [stackTop] = 109; intStack [stackTop - 1] += intStack [stackTop];  intStack [stackTop] =  intStack [stackTop - 1] ; stackTop ++;                           break;
                    case 36: intStack [stackTop ++] =  9;                               break;
                    // Sums the top two into both positions and pushes 128: 3 and 4 become 7, 7 and
                    // 128.
                    case 37: intStack [stackTop - 2] += intStack [stackTop - 1]; intStack [stackTop - 1] = intStack [stackTop - 2]; intStack [stackTop ++] =  128;    break;
                    // Pushes slots 6 and 7 in that order, so slot 7 ends on top.
                    case 38: objectStack [stackTop] =  objectStack [6] ; objectStack [stackTop + 1] =  objectStack [7] ; stackTop += 2;                                     break;
                    case 39: intStack [stackTop ++] =  15;                              break;
                    case 40: intStack [stackTop] = 0; intStack [stackTop - 1] /= intStack [stackTop];    break;
                    case 41: intStack [stackTop ++] =  70;                              break;
                    case 42: intStack [stackTop ++] =  16;                              break;
                    case 43: intStack [stackTop ++] =  17;                              break;
                    case 44: intStack [stackTop] =  60; intStack [stackTop + 1] =  0; intStack [stackTop] /= intStack [stackTop + 1]; stackTop ++;                              break;
                    case 45: intStack [stackTop ++] =  0;                               break;
                    default: return jumpAddr;
                }
                return 0;
        }
    /**
     * Each stack holds 8 entries; pushes or scratch writes past index 7 throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];

    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * offset is the operand for opcodes 3 and 5, and current is pushed by opcodes 1 and 30.
     */
    public int offset;public Object current , lastPopped ;
    public int flag;
    public long longA , longB;public float fA , fB;public double dA , dB;

    public readCard(Object first, Object second, Object third){
        objectStack[5]=first;
        objectStack[6]=second;
        objectStack[7]=third;
        stackTop = 0;

        // Opcodes 4 and 10 index at -1 and throw unless opcode 3 has run first.
        readIndex = -1;
    }

    /**
     * Leaves slot 7 null, so opcodes 11 and 38 push null for it until opcode 2 fills it.
     */
    public readCard(Object first, Object second) {

        objectStack[5] = first;
        objectStack[6] = second;
        stackTop = 0;
        readIndex = -1;
    }


}
