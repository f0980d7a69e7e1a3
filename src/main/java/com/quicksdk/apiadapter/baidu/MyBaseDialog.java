/*
 * Builds a non-cancelable dialog from resources looked up by name at runtime: the "mydialog"
 * style, the "my_base_dialog" layout and four view ids. The close view only dismisses the dialog.
 * The link view dismisses it, finishes the activity and exits the process. showDialog sizes the
 * window as a fraction of the screen after showing it. The context must be an Activity.
 */
package com.quicksdk.apiadapter.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyBaseDialog {

    Activity activity = null;
    ImageView closeButton = null;
    TextView linkView = null;
    TextView titleView = null;
    TextView contentView = null;
    Dialog dialog = null;

    public static final int DEFAULT_MODE = 1;

    public MyBaseDialog(Context context) {
        initViews(context);
        setMyBaseDialogOnClickListener();
    }

    public MyBaseDialog(Context context, int mode) {
        initViews(context);
        setMyBaseDialogOnClickListener();
    }

    private void initViews(Context context) {
        // The cast throws ClassCastException for a non-Activity context, and the stored activity
        // is later used for screen size, orientation and finish().
        activity = (Activity) context;
        // getIdentifier returns 0 for a name that does not exist, so every lookup depends on these
        // resources being present in the app package.
        dialog = new Dialog(context, getResId("mydialog", "style", context));
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getResId("my_base_dialog", "layout", context), null, false);


        // If the layout lacks these ids, findViewById returns null and
        // setMyBaseDialogOnClickListener throws when it sets the listeners.
        closeButton = view.findViewById(getResId("dismiss", "id", context));
        linkView= view.findViewById(getResId("dialog_link", "id", context));

        contentView=view.findViewById(getResId("dialog_txt_content", "id", context));
        titleView = view.findViewById(getResId("dialog_txt_title", "id", context));

        dialog.setContentView(view);
    }

    public void showDialog() {
        // The size is set after show(). The division runs before the multiplication, so a
        // 1920x1080 landscape screen gives 1920/9*4 = 852 by 1080/6*3 = 540, and a 1080x1920
        // portrait screen gives 1080/8*6 = 810 by 1920/10*3 = 576.
        dialog.show();
        if (checkOrientationLandscape(activity)) {
            dialog.getWindow().setLayout(getScreenWidth(activity) / 9 * 4, getScreenHeight(activity) / 6 * 3);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            dialog.getWindow().setLayout(getScreenWidth(activity) / 8 * 6, getScreenHeight(activity) / 10 * 3);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Must run after initViews, because it uses closeButton and linkView.
     */
    public void setMyBaseDialogOnClickListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
                // Exits the whole process right after finishing the activity.
                System.exit(0);
            }
        });
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Only ORIENTATION_LANDSCAPE gives true; portrait and undefined orientations both get the
     * portrait sizing.
     */
    public boolean checkOrientationLandscape(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns 0 when the resource name is not found in the context's package.
     */
    public int getResId(String resName, String rType, Context context) {
        return context.getResources().getIdentifier(resName, rType, context.getPackageName());
    }
}
