/*
 * Orders name prefixes so that a TreeMap visits the longest first; for example "SP80BEXP" sorts
 * before "SP80B". Distinct strings never compare as equal, so no map key is lost.
 */
package com.valberia.rt.code;

import java.util.Comparator;

/**
 * Longer prefixes first, so the most specific name matches; equal lengths in text order.
 */
public class PrefixComparator implements Comparator<String> {
    @Override
    public int compare(String left, String right) {
        if (left.length() > right.length()) {
            return -1;
        }
        if (left.length() < right.length()) {
            return 1;
        }
        return left.compareTo(right);
    }
}
