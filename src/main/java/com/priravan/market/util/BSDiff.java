/*
 * Wraps a native binary patch routine. The library is loaded once, when the class initializes, and
 * patch passes the old file, new file and patch file paths to it as an array in that order.
 */
package com.priravan.market.util;

import unnamed.Logger;

public class BSDiff {
    private static boolean loaded = false;
    static {
        try {
            System.loadLibrary("bspatch_azhd");
            loaded = true;
        } catch (Throwable ex) {
            loaded = false;
            Logger.error(ex);
        }
    }
    
    public static boolean isLoaded() {
        return loaded;
    }
    
    /**
     * If the library failed to load, the caller receives a plain checked Exception, rethrown
     * undeclared through sneakyThrow. Errors raised by the native call itself are only logged, and
     * its int result is discarded.
     */
    public static void patch(String oldFile, String newFile, String patchFile) {
        try {
            if (!loaded) {
                throw new Exception("Failed to load native bspatch lib!");
            }
            
            try {
                Logger.traceBegin("");
                bspatch(new String[] {
                        oldFile, newFile, patchFile
                });
                Logger.traceEnd("Native Patch Over!");
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    public static native int bspatch(String[] args);

    // Rethrows the given throwable unchanged, even when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
