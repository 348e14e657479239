package com.tencent.baseservice.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocoslogger.LoggerApi;
import com.tencent.baseservice.tencentad.TencentAdApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The host's part, as a Cocos2d-x game does it: the activity sets up the bridge and registers the
 * library's apis. Its pause, resume and destroy reach the ads through Activity's own callbacks.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        JsBridge.init(getApplicationContext());
        JsBridge.setCocosActivity(this);
        JsBridge.registerJsApi(new LoggerApi(this));
        JsBridge.registerJsApi(new TencentAdApi(this, root));
    }
}
