/*
 * Subclass of MA whose onCreate only forwards to the superclass.
 */
package org.dorroro.kkcb;

import android.os.Bundle;

import com.pa.a.MA;

public class Cfa extends MA {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
