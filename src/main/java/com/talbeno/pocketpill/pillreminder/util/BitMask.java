package com.talbeno.pocketpill.pillreminder.util;

/**
 * A long whose bits are switched on and off by index, bit 0 being the lowest.
 */
public class BitMask {

    private long mValue;

    public BitMask(long value) {
        mValue = value;
    }

    public void set(int bit, boolean on) {
        if (on) {
            mValue |= 1L << bit;
        } else {
            mValue &= ~(1L << bit);
        }
    }

    public long longValue() {
        return mValue;
    }

    /**
     * Entry i is true when bit i of the value is set, for the first {@code length} bits.
     */
    public static boolean[] toBooleanArray(long value, int length) {
        final boolean[] result = new boolean[length];
        for (int i = 0; i != length; ++i) {
            result[i] = (value & (1L << i)) != 0;
        }
        return result;
    }
}
