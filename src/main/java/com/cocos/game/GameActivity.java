/*
 * Launch activity: when the com.pellalix.GameActivity parent calls onEndCreate, it opens
 * AppActivity with a fade and then finishes itself.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

public class GameActivity extends com.pellalix.GameActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onEndCreate(){
        Intent intent=new Intent(this,AppActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

}
