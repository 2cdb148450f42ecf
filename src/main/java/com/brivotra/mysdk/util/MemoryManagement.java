/*
 * Returns the app's per-process heap class in megabytes minus 24, floored at 1, so 64 gives 40 and
 * 16 gives 1.
 */
package com.brivotra.mysdk.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryManagement {
    public static float free(Context context){
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass()-24;
        if(memoryClass<1){
            memoryClass = 1;
        }
        return memoryClass;
    }
}
