/*
 * Forwards to the activity that handles the DSA_ACTIVITY action and MIME type, passing a fixed
 * source extra. It then finishes at once, so it never stays on the back stack.
 */
package com.evdaro.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DebugHandleCare extends Activity {
	

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evdaro.zone.lib.carrier.R.layout.launch_page);
    }
   
   @Override
   public void onStart()
   {
	   super.onStart();
	   
	   Intent intent = new Intent() ;
	   intent.setAction("com.evdaro.zone.DSA_ACTIVITY");
	   intent.setType("vnd.sprint.zone/vnd.sprint.zone.main");
	   intent.putExtra("com.evdaro.zone.source", "*2");
	   startActivity(intent);
	   finish();   
   }
}
