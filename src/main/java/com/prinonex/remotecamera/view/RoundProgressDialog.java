/*
 * A progress dialog with the CustomDialog style and the pb_round_dialog layout. It is shown as a
 * centered 150 dp square and cannot be dismissed by cancelling.
 */
package com.prinonex.remotecamera.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ordro.remotecamera.R;

/**
 * 圆角风格的dialog
 * 
 */
public class RoundProgressDialog extends ProgressDialog
{

    public RoundProgressDialog(Context context)
    {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_round_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // For example, a density of 3.0 gives a window of 450 by 450 px.
        lp.width = lp.height = (int) (dm.density * 150);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        
        setCancelable(false);
    }

}
