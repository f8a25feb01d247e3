package e.b.a;

public class InternalReadercardListener1 {
    // Chars whose mask bit equals configuration fill the first four slots, the others fill from slot four on
    public static char[] permuteChars(long mask, char[] input, int configuration) {
            char[] output = new char[input.length];

        for (int j = 0, counter = 4, i = 0; i < input.length; i++) {
                 long shifted = (mask >>> i) & 1;
            if (shifted == configuration && j < 4 ) {
                output[j++] =  input[i];
            } else if (counter < output.length) {
                output[counter++] = input[i];
            } else {
                output[j++] = input[i];
            }
        }

        return output;
    }

    public int listenerStatus;
    public int listenerMode;
}
