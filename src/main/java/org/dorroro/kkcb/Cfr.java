/*
 * Subclass of MR whose onReceive only hands the context and intent to the superclass.
 */
package org.dorroro.kkcb;

import android.content.Context;
import android.content.Intent;

import com.pa.a.MR;

public class Cfr extends MR {
    @Override
    public void onReceive(Context context, Intent intent) {  
        super.onReceive(context, intent);  
    }  
}
