/*
 * Declares an empty package-private class with no members.
 */
package com.valberia.sp.code.protocol;

class SpirometryHelper {
}
