package com.jalverex.keyneosoftmobileselfscanningsdkportraitmode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import kns.Layouts;
import kns.Menus;

/**
 * Launcher screen; its layout and action-bar menu come from the generated kns.Layouts and
 * kns.Menus ids.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(Menus.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

}
