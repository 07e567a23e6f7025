/*
 * Shows the "msg" string extra in a non-cancelable dialog on a titleless window; Read closes this
 * activity and opens the main screen, and any dismissal also finishes it.
 */
package com.belvalin.mvp.ui.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;

public class AlertActivity extends Activity {

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.iy);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Read", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AlertActivity.this.finish();
                        startActivity(new Intent(AlertActivity.this,MainActivity.class));
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Finishing on dismiss keeps an empty activity from remaining once the dialog goes away.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertActivity.this.finish();
            }
        });
        alertDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("msg");
        showAlert(message);
    }
}
