package jp.co.obraria.appli.android.qks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SubActivity extends Activity {
    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // onCreate already runs on the UI thread, so the runnable runs right away.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Uri uri = Uri.parse("main://jp.co.obraria.appli.android.qks");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

}
