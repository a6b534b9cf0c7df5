package com.valberia.rt.code;

/**
 * Empty marker type. {@link CommunicatorFactory}'s marker constructor takes Kotlin's
 * DefaultConstructorMarker, not this type.
 */
public class ConstructorMarker {
}
