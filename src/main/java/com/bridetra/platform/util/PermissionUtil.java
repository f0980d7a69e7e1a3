/*
 * Checks and requests the external-storage read and write runtime permissions for an activity, and
 * handles the dialogs that follow a denial. The static applyPermission builds a throwaway instance
 * and runs check(). If anything is missing, it hands the listener to GamePermissionActivity and
 * starts that activity. Otherwise it calls the listener with true at once. An instance keeps its
 * PermissionBean entries in mPermissionBeans, and requestPermissionsSimple sends one system
 * request for all of them. The host activity must forward onRequestPermissionsResult and
 * onActivityResult to the instance, so that a denial leads to a rationale dialog or the app
 * settings screen, and success reaches the listener.
 */
package com.bridetra.platform.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bridetra.platform.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * Request code passed to startActivityForResult when the app settings screen opens;
     * onActivityResult acts only on this code.
     */
    private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 0x63;

    /**
     * Serves both as the request code of the single system permission request and as each bean's
     * requestCode; onRequestPermissionsResult handles only this code.
     */
    public static final int PERMISSION_STORAGE_GROUP_TAG = 30001;
    /**
     * Message shown in the rationale dialog; findPermissionExplain returns it for any tracked
     * permission.
     */
    public static final String EXPLAIN_STORAGE = "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";
    private MyLogger mLog = MyLogger.getLogger(PermissionUtil.class.getSimpleName());

    /**
     * Permissions this instance tracks. The list is appended to and never cleared, and it is read
     * by check, requestPermissions, isAllRequestedPermissionGranted and the name and explain
     * lookups.
     */
    private List<PermissionBean> mPermissionBeans = new ArrayList<PermissionBean>();
    private Activity mActivity;
    /**
     * Set only through setOnApplyPermissionListener; applyPermission does not set it, so instance
     * methods skip the callback while it is null.
     */
    private OnApplyPermissionListener mOnApplyPermissionListener;

    /**
     * Returns true only when GamePermissionActivity was started. It returns false after calling
     * the listener with true, which happens below Android M, with a null activity, or when
     * everything is already granted. The listener is dereferenced on those paths, so it must not
     * be null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean applyPermission(Activity activity, OnApplyPermissionListener onApplyPermissionListener) {
        boolean result = false;
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check() fills this fresh instance's list with the write and read entries, so results
            // has two flags.
            PermissionUtil permissionUtility = new PermissionUtil(activity);
            boolean[] results = permissionUtility.check();
            boolean isMissing = false;
            // isMissing becomes true as soon as one permission is missing, and the loop stops there.
            for (int i = 0; i < results.length && !isMissing; i++) {
                isMissing = results[i] == false;
            }
            if (isMissing) {
                Intent intent = new Intent(activity, GamePermissionActivity.class);
                // The listener is handed over through a static setter before the activity starts,
                // so the new activity can report to it.
                GamePermissionActivity.setCallBack(onApplyPermissionListener);
                activity.startActivity(intent);
                result = true;
            } else {
                onApplyPermissionListener.onAfterApplyAllPermission(true);
            }
        } else {
            // Below Android M, permissions are granted at install time, so there is nothing to
            // ask; a null activity also ends up here.
            onApplyPermissionListener.onAfterApplyAllPermission(true);
        }
        return result;
    }

    /**
     * The list starts empty, and the stored activity is used by every check, request and dialog.
     */
    public PermissionUtil(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Every call in this class passes true; a refusal ends in mActivity.finish() instead of a
     * callback.
     */
    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission(boolean agreedAll);
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener mOnApplyPermissionListener) {
        this.mOnApplyPermissionListener = mOnApplyPermissionListener;
    }

    /**
     * Whatever permission string is passed, the bean gets the storage name, EXPLAIN_STORAGE and
     * PERMISSION_STORAGE_GROUP_TAG; only the permission field differs.
     */
    private PermissionBean createBean(String permission) {
        PermissionBean permissionBean;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionBean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionBean = new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
        } else {
            permissionBean = new PermissionBean("存储空间", permission,
                    EXPLAIN_STORAGE,
                    PERMISSION_STORAGE_GROUP_TAG);
        }
        return permissionBean;
    }


    /**
     * A null or empty array adds nothing; otherwise one bean per string is appended, including
     * duplicates.
     */
    private void setRequestPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        for (String permission : permissions) {
            mPermissionBeans.add(createBean(permission));
        }
    }

    /**
     * Appends the write and read entries on every call. For example, check() followed by
     * requestPermissionsSimple() on one instance leaves four entries, with each permission listed
     * twice.
     */
    private void setRequestPermissionsSimple() {
        mPermissionBeans.add(new PermissionBean("存储空间",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                EXPLAIN_STORAGE,
                PERMISSION_STORAGE_GROUP_TAG));
        mPermissionBeans.add(new PermissionBean("存储空间",
                Manifest.permission.READ_EXTERNAL_STORAGE,
                EXPLAIN_STORAGE,
                PERMISSION_STORAGE_GROUP_TAG));
    }

    /**
     * The requestCode field is not used when the request is sent.
     */
    public static class PermissionBean {

        /**
         * Inserted into the settings dialog text through findPermissionName.
         */
        public String name;

        public String permission;

        /**
         * Used as the rationale dialog message through findPermissionExplain.
         */
        public String explain;

        public int requestCode;

        public PermissionBean(String name, String permission, String explain, int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
    }

    /**
     * Adds the storage entries first, then returns one flag per list entry, true when granted. For
     * example, write granted and read denied gives {true, false}. With a null activity every flag
     * keeps Java's default false.
     */
    private boolean[] check() {
        setRequestPermissionsSimple();
        boolean[] results = new boolean[this.mPermissionBeans.size()];
        for (int i = 0; i < this.mPermissionBeans.size(); i++) {
            if (this.mActivity != null) {
                results[i] = ContextCompat.checkSelfPermission(
                        this.mActivity,
                        this.mPermissionBeans.get(i).permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return results;
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Any Throwable, such as one from a null activity, is logged and swallowed, so in that
        // case neither a request nor a callback happens.
        try {
            int size = this.mPermissionBeans.size();
            String[] permissions = new String[size];
            for (int i = 0; i < size; i++) {
                PermissionBean permissionBean = this.mPermissionBeans.get(i);
                permissions[i] = permissionBean.permission;
            }
            // A single ungranted entry is enough to send the request, and the loop stops there, so
            // at most one system request goes out per call.
            boolean requested = false;
            for (PermissionBean permissionBean : this.mPermissionBeans) {
                if (ContextCompat.checkSelfPermission(this.mActivity, permissionBean.permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    // The whole array goes out, including entries already granted; the answer
                    // arrives in onRequestPermissionsResult with PERMISSION_STORAGE_GROUP_TAG.
                    ActivityCompat.requestPermissions(this.mActivity, permissions, PERMISSION_STORAGE_GROUP_TAG);
                    requested = true;
                    break;
                }
            }
            // When every entry was already granted, no request is sent and the listener hears true
            // directly.
            if (!requested) {
                if (mOnApplyPermissionListener != null) {
                    mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                }
            }
        } catch (Throwable e) {
            mLog.e(e.getMessage());
        }
    }

    /**
     * Entry point for an instance; set the listener first, because requestPermissions may call it
     * synchronously.
     */
    public void requestPermissionsSimple() {
        setRequestPermissionsSimple();
        requestPermissions();
    }

    /**
     * Must be forwarded from the activity's own callback; other request codes are ignored.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_GROUP_TAG:
                // A granted entry triggers a full recheck; once everything is granted the listener
                // fires and the loop ends, so it fires once. The loop also ends at the first denial,
                // so at most one dialog shows.
                for (int i = 0; i < grantResults.length; i++) {
                    if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                        if (isAllRequestedPermissionGranted()) {
                            if (mOnApplyPermissionListener != null) {
                                mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                            }
                            break;
                        }
                    } else if (PackageManager.PERMISSION_DENIED == grantResults[i]) {

                        // This is true after a plain denial and false once the user chose not to
                        // be asked again, so the first case gets a rationale with a retry and the
                        // second gets a route to the settings screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this.mActivity, permissions[i])) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity)
                                    .setTitle("权限申请")
                                    .setMessage(findPermissionExplain(permissions[i]))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The retry sends the full request again, and its
                                            // answer comes back into this method.
                                            requestPermissions();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel ends the activity without calling the
                                            // listener.
                                            mActivity.finish();
                                        }
                                    });
                            // Back and outside taps cannot dismiss the dialog, so one of the two
                            // buttons has to be chosen.
                            builder.setCancelable(false);
                            builder.show();
                        } else {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity)
                                    .setTitle("权限申请")
                                    .setMessage("请在打开的窗口的权限中开启"
                                            + findPermissionName(permissions[i])
                                            + "权限，以正常使用本应用")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user comes back through onActivityResult with
                                            // REQUEST_OPEN_APPLICATION_SETTINGS_CODE.
                                            openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.finish();
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.show();
                        }
                        break;
                    }
                }
                break;
        }

    }

    /**
     * Must be forwarded from the activity. resultCode and data are ignored, and only the live
     * permission state counts after the user returns from settings.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_OPEN_APPLICATION_SETTINGS_CODE:
                if (isAllRequestedPermissionGranted()) {
                    if (mOnApplyPermissionListener != null) {
                        mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                    }
                } else {
                    // Still missing after settings, so the request cycle starts again and may
                    // bring the dialogs back.
                    requestPermissions();
                }
        }
    }

    /**
     * An empty list counts as all granted, and so does any device below Android M, without any
     * check.
     */
    public boolean isAllRequestedPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (PermissionBean permissionBean : mPermissionBeans) {
                if (ContextCompat.checkSelfPermission(this.mActivity, permissionBean.permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            mLog.d("The api level of system is lower than 23, so run app logic directly.");
            return true;
        }
        return true;
    }

    /**
     * Returns false when the settings activity cannot be started; the only caller ignores the
     * result.
     */
    private boolean openApplicationSettings(int requestCode) {
        boolean isOk = false;
        try {
            final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + this.mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            this.mActivity.startActivityForResult(intent, requestCode);
            isOk = true;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return isOk;
    }

    /**
     * Returns the explanation of the first bean whose permission matches, or null when none does.
     */
    private String findPermissionExplain(String permission) {
        if (this.mPermissionBeans != null) {
            for (PermissionBean permissionBean : this.mPermissionBeans) {
                if (permissionBean != null && permissionBean.permission != null) {
                    if (permissionBean.permission.equals(permission)) {
                        return permissionBean.explain;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the name of the first matching bean, or null; string concatenation then writes
     * "null" into the settings dialog text.
     */
    private String findPermissionName(String permission) {
        if (this.mPermissionBeans != null) {
            for (PermissionBean permissionBean : this.mPermissionBeans) {
                if (permissionBean != null && permissionBean.permission != null) {
                    if (permissionBean.permission.equals(permission)) {
                        return permissionBean.name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Static and independent of any instance list; true only if every given permission is granted,
     * so an empty array gives true. Below Android M it returns true without looking at the
     * context, and the null context check applies only on M and later.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1) String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }

            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        Log.w(TAG, "hasPermissions: API version < M, returning true by default");
        return true;
    }
}
