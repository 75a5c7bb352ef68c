package org.dorroro.kkcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Game screen: a WebView that plays the .swf picked in FolderSelectActivity through the Flash
 * plug-in.
 */
public class FlashActivity extends Activity {

    WebView web_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_view);
        web_view = findViewById(R.id.flash_web_view_7488);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setAllowFileAccess(true);
        Button open_file = findViewById(R.id.flash_button_open_file_7497);
        open_file.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(FlashActivity.this, FolderSelectActivity.class), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FolderSelectActivity always answers with result code 0, so only the "path" extra tells
        // that a file was chosen.
        if(data != null && data.getStringExtra("path") != null)
            web_view.loadUrl("file://" + data.getStringExtra("path"));
    }
}
