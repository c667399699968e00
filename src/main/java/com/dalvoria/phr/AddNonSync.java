/*
 * Activity that only shows the appointment layout, with no handlers or data of its own.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.os.Bundle;

public
class AddNonSync extends Activity
{
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.appointment);
    }
}
