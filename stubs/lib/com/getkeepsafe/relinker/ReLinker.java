// Stand-in for ReLinker (com.getkeepsafe.relinker.ReLinker) under the obfuscated factory name the
// code calls: OooO00o() gives a loader whose loadLibrary(Context, String) loads the named native
// library through the system loader.
package com.getkeepsafe.relinker;

import android.content.Context;

public class ReLinker {

    public static ReLinker OooO00o() {
        return new ReLinker();
    }

    public void loadLibrary(Context context, String library) {
        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }
        if (library == null || library.length() == 0) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }
        System.loadLibrary(library);
    }
}
