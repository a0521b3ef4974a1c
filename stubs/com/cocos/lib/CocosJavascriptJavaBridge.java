// Stand-in for the Cocos engine's JavaScript bridge: there is no game script here, so each evaluation
// is printed and kept in order for whoever plays the game (the start and the tests).
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String js) {
        evaluated.add(js);
        System.out.println("[game] " + js);
        return 0;
    }
}
