package com.cocos.game;

import com.pellalix.MainActivity;

/**
 * The game's host activity that the splash starts.
 */
public class AppActivity extends MainActivity {
}
