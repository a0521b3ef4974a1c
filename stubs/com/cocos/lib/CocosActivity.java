// Stand-in for the Cocos engine's host activity (the engine is not served by any registry): a plain
// Activity with no surface, so that the game host runs without the engine.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
