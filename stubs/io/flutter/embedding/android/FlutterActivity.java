// Stand-in for the Flutter embedding's FlutterActivity (a host, not rebuilt): it builds the engine
// stand-in, lets the subclass configure it through a(engine) and ends it on destroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import app.receipt.Config;

public class FlutterActivity extends Activity {
    public Config flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new Config();
        a(flutterEngine);
    }

    /** configureFlutterEngine: the engine's own plugins would register here. */
    public void a(Config flutterEngine) {
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
