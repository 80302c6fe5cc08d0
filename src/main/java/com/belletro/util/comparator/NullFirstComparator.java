/*
 * Compares values that may be null: null sorts before any value, two nulls are equal, and two
 * non-null values keep their natural order.
 */
package com.belletro.util.comparator;

import java.util.Comparator;

/**
 * Natural order, with null sorting before any value.
 */
public class NullFirstComparator<T extends Comparable<? super T>> implements Comparator<T> {

    @Override
    public int compare(T first, T second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }
}
