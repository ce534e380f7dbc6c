// Stand-in for the cocos2d-x engine's game activity: a plain Activity whose frame is its content view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mframelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves the frame empty; the engine's activity also puts its GL surface view into it.
        mframelayout = new FrameLayout(this);
        setContentView(mframelayout);
    }
}
