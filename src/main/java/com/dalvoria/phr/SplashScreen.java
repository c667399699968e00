/*
 * Shows the splash layout and, after 1000 ms, starts MainActivity when Constants.login is 0 or
 * FacebookSlider when it is 1. It then finishes itself, so Back does not return to the splash.
 */
package com.dalvoria.phr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalvoria.constants.Constants;

public class SplashScreen extends Activity {

	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen); 
        
        context = this;
        
        // The Handler is created in onCreate on the main thread, so run() executes on that thread
        // once the delay passes.
        new Handler().postDelayed(new Runnable(){
        	
 
            /*
              * Showing splash screen with a timer. Here 1000 is time in
			  * milliseconds
			  */
			@Override
			public void run() {
				
                
				Intent i = null;

				
				if(Constants.login == 0)
					i = new Intent(SplashScreen.this, MainActivity.class);
				else if(Constants.login == 1)
					i = new Intent(SplashScreen.this, FacebookSlider.class);
				
				startActivity(i);
			
				finish();
				
			}
		}, 1000);
	}
	
	
}
