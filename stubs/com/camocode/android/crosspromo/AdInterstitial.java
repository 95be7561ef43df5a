// Stand-in for camocode's cross-promotion library (not served by any registry here): shows the
// picture given as the id_image extra and opens the dest_url extra when it is tapped.
package com.camocode.android.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AdInterstitial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(getIntent().getIntExtra("id_image", 0));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("dest_url"))));
                finish();
            }
        });
        setContentView(image);
    }
}
