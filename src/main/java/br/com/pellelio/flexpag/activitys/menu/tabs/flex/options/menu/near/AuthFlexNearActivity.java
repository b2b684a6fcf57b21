package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.near;

import android.app.Activity;
import android.view.View;

/**
 * Both callbacks are empty, so clicks and run() do nothing.
 */
public class AuthFlexNearActivity extends Activity implements View.OnClickListener, Runnable {

    @Override
    public void onClick(View view) {

    }

    @Override
    public void run() {

    }
}
