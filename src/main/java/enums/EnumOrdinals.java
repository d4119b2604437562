package enums;

/** Maps the app's one-based enum numbers to zero-based ordinals. */
public class EnumOrdinals {

    /** ordinal(1) == 0: the first case. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
