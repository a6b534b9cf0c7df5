/*
 * A single static, mutable flag picks one of two protocol behaviours; it starts false.
 */
package config;

/**
 * Protocol settings. With useNewProtocol each finished category is closed with 0x7F and a
 * finished read goes on with Command.requestInfo; otherwise 0x7E closes it and the read ends.
 */
public class Config {
    public static boolean useNewProtocol = false;
}
