/*
 * Returns a fraction of the JVM's maximum heap in bytes; for example, 0.25 of 256 MiB gives
 * 67108864.
 */
package me.belrora.yoc.support.util;

public class MemoryUtils {

    public static int maxHeapFraction(float fraction) {
        return (int) (Runtime.getRuntime().maxMemory() * fraction);
    }

}
