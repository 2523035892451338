// Stand-in for KMagick's NativeMagickException (com.ralnelio.kmagick): the error a wand reports
// when reading, transforming or encoding fails.
package com.ralnelio.kmagick;

public class NativeMagickException extends Exception {

    public NativeMagickException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "NativeMagickException(message=" + getMessage() + ")";
    }
}
