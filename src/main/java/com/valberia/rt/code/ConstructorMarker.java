package com.valberia.rt.code;

/**
 * Empty marker type taken by one of {@link CommunicatorFactory}'s constructors.
 */
public class ConstructorMarker {
}
