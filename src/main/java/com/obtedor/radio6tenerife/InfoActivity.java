package com.obtedor.radio6tenerife;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info screen, started by the info button of the player screen.
 */
public class InfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PlayerActivityTest expects this layout's root view to carry the id info_layout.
        setContentView(R.layout.info);
    }
}
