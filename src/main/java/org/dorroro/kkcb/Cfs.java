/*
 * Subclass of MS whose onCreate(Bundle) ignores the bundle and calls the no-argument
 * super.onCreate().
 */
package org.dorroro.kkcb;

import android.os.Bundle;

import com.pa.a.MS;

public class Cfs extends MS {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate();
    }
}
