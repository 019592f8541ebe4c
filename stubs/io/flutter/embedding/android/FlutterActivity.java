// Stand-in for the Flutter embedding's FlutterActivity (a host, not rebuilt): it builds the engine
// stand-in, attaches itself to it, lets the subclass configure it through a(engine), hands it the
// activity results and ends it on destroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.receipt.Config;

public class FlutterActivity extends Activity {
    public Config flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new Config();
        // A plain Activity owns no lifecycle object to hand over.
        flutterEngine.attachToActivity(this, null);
        a(flutterEngine);
    }

    /** configureFlutterEngine: the engine's own plugins would register here. */
    public void a(Config flutterEngine) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
