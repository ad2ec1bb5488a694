/*
 * Asks a server whether a newer driver build exists, and if one does, shows an update dialog,
 * downloads the APK with the system DownloadManager and starts the installer once the archive
 * passes a signature check. A bound client gets AppUpdateServiceBinder, registers an
 * UpdateCallback and calls checkUpdate. The Volley response builds the dialog, and its update
 * click either installs a file that already exists or starts a download. While the download runs,
 * a ContentObserver on a background HandlerThread feeds progress to the dialog, and the completion
 * broadcast leads to installApk. The dialog, callback, receiver flag and APK paths are fields
 * shared by these callbacks, and onUnbind releases them.
 */
package com.tt.travelanddriverbxcx.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.Utils.BroadcastUtils;
import com.tt.travelanddriverbxcx.activity.utils.AppManager;
import com.tt.travelanddriverbxcx.activity.utils.AppUpdateDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateService extends Service {
    private RequestQueue requestQueue;
    private Uri downloadUri;
    private DownloadManager dManager;
    /**
     * Holds the id that DownloadManager returned for the APK. The observer ignores rows with any
     * other id, and the observer URI is built from it.
     */
    private long downloadRefence;

    private UpdateCallback mUpdateCallback;
    private AppUpdateServiceBinder mBinder = new AppUpdateServiceBinder();
    private AppDownloadObserver observer;
    private Handler processHandler;
    /**
     * Base name of every APK file, which lives in Downloads/tjcx/ as
     * localApkName_<versionCode>.apk, for example tjcx_driver_42.apk for version 42.
     */
    private String localApkName = "tjcx_driver";
    /**
     * Path of the APK named for the installed version, which checkUpdate deletes before each
     * check.
     */
    private String currentApkPath;
    /**
     * Stays -1 when the package lookup in onCreate fails, and is sent to the server as it is.
     */
    private int mVersionCode = -1;
    /**
     * True only while the completion receiver is registered, so onReceive and onUnbind each
     * unregister it at most once.
     */
    private boolean isStartReceiver = false;
    /**
     * Set on every update click to the path for the offered version. installApk reads it, so it
     * must be assigned before any install.
     */
    private String locationPath;
    private AppUpdateDialog dialog;
    /**
     * On completion it stops progress work first, then installs, then takes the dialog out of
     * progress mode and unregisters itself.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // The observer is removed and queued handler work is dropped before installing, so
                // no late progress update reaches the dialog after it changes mode.
                getContentResolver().unregisterContentObserver(observer);
                processHandler.removeCallbacksAndMessages(null);
                installApk();
                dialog.changeHintMode();
                isStartReceiver = false;
                BroadcastUtils.unregisterReceiver(context, this);
            }
        }
    };

    /**
     * Accepts the archive only when it parses, has at least one signature, carries this app's
     * package name and has a signature array equal to the installed app's, element by element and
     * in the same order. Any other outcome returns false, including an installed package that
     * cannot be found.
     */
    private boolean hasInstalledAppSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands locationPath to the system installer only after the signature check. A file that fails
     * is deleted, so the next update click downloads it again instead of reusing it, and the
     * callback receives an error.
     */
    private void installApk() {
        File apkFile = new File(locationPath);
        if (!hasInstalledAppSignature(apkFile)) {
            apkFile.delete();
            if (mUpdateCallback != null) {
                mUpdateCallback.error("安装包校验失败");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        } else {
            // getUriForFile needs a FileProvider registered under this authority whose paths cover
            // the Downloads/tjcx folder, and it throws otherwise.
            Uri uri = FileProvider.getUriForFile(AppUpdateService.this, "com.tt.travel_and_driver.fileprovider",
                    apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Observer callbacks run on this dedicated thread, not the main thread. processHandler
        // also lets the receiver and onUnbind drop pending work with removeCallbacksAndMessages.
        HandlerThread processThread = new HandlerThread("appUpdateProcess");
        processThread.start();
        processHandler = new Handler(processThread.getLooper());
        observer = new AppDownloadObserver(processHandler);
        try {
            // If the lookup throws, mVersionCode stays -1 and currentApkPath stays null, and
            // checkUpdate then skips the delete.
            mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            currentApkPath = new StringBuilder(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath())
                    .append("/tjcx/")
                    .append(localApkName).append("_").append(mVersionCode).append(".apk")
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Registered on one download's URI. Each change re-queries DownloadManager and passes a
     * progress fraction to the dialog while the download runs.
     */
    public class AppDownloadObserver extends ContentObserver {
        private DownloadManager.Query query = new DownloadManager.Query();

        public AppDownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only the first row of the result is read. Progress is set only when that row's id
            // equals downloadRefence and its status is running.
            Cursor cursor = dManager.query(query);
            if (cursor != null) {
                cursor.moveToFirst();
                try {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    double rate = 0.0D;
                    if (id == downloadRefence) {
                        if (status == DownloadManager.STATUS_RUNNING) {
                            int currentSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // For example, 512000 of 1024000 bytes gives (0.5 + 512000) / 1024000,
                            // about 0.5, so the dialog receives a fraction, not a percentage.
                            rate = (0.5F + currentSize) / totalSize;
                            dialog.setProgress(rate);
                        }
                    }
                } finally {
                    // Runs even when getColumnIndexOrThrow throws for a missing column, so the
                    // cursor is always closed.
                    cursor.close();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing to the default; all work goes through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Clears the callback and the dialog listeners so later dialog events reach nothing. It also
     * drops queued observer work, unregisters the receiver and the download observer if they are
     * still registered, and cancels the tagged check request and stops its queue, if checkUpdate
     * made one during the binding.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mUpdateCallback = null;
        processHandler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.setOnUpdateClickListener(null);
        }
        if (isStartReceiver) {
            isStartReceiver = false;
            BroadcastUtils.unregisterReceiver(this, receiver);
            getContentResolver().unregisterContentObserver(observer);
        }
        if (requestQueue != null) {
            requestQueue.cancelAll("checkUpdate");
            requestQueue.stop();
            requestQueue = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        processHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Outcomes reported to the bound client: error for a request, JSON or verification failure,
     * onNoUpdate when the server offers no update, and cancel when the user dismisses the dialog.
     */
    public interface UpdateCallback {
        void error(String error);
        void onNoUpdate();
        void cancel();
    }

    public class AppUpdateServiceBinder extends Binder {
        public void setCallback(UpdateCallback callback) {
            mUpdateCallback = callback;
        }

        public void checkUpdate() {
            // Deletes any APK named for the installed version before asking the server.
            if (!TextUtils.isEmpty(currentApkPath)) {
                File cruuentFile = new File(currentApkPath);
                if (cruuentFile.exists())
                    cruuentFile.delete();
            }
            Response.Listener<String> successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only errorCode 0 is handled. Any other code, or a missing one (read as
                        // -1), ends without calling the callback.
                        if (jsonObject.optInt("errorCode", -1) == 0) {
                            // getJSONObject throws when data or versions is missing, and the catch
                            // below then reports the message as an error.
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject versions = data.getJSONObject("versions");
                            String version = versions.optString("version_name", "1.0");
                            final int versionCode = versions.optInt("version_code");
                            // isUpdate 0 or less calls onNoUpdate. 1 shows a dialog that can be
                            // dismissed. 2 or more shows one that cannot, since setCancelable(2 <
                            // 2) is false.
                            int updateMode = data.optInt("isUpdate");
                            final String downoadUrl = versions.optString("url", "");
                            if (updateMode > 0) {
                                // The dialog attaches to whatever activity AppManager reports as
                                // current when the response arrives.
                                dialog = new AppUpdateDialog(version, AppManager.getAppManager().currentActivity());
                                dialog.setCancelable(updateMode < 2);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (mUpdateCallback != null) {
                                            mUpdateCallback.cancel();
                                        }
                                    }
                                });
                                dialog.setOnUpdateClickListener(new AppUpdateDialog.OnUpdateClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Once the user starts the update, the dialog can no
                                        // longer be cancelled, even in mode 1.
                                        dialog.setCancelable(false);
                                        // Builds the same path that updateDownload uses as its
                                        // destination, so an APK already downloaded for this
                                        // version is installed without downloading again.
                                        locationPath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                .getAbsolutePath())
                                                .append("/tjcx/")
                                                .append(localApkName).append("_").append(versionCode).append(".apk")
                                                .toString();
                                        if (new File(locationPath).exists()) {
                                            installApk();
                                        } else {
                                            // The receiver is registered and the flag set before
                                            // the download is enqueued, so the completion
                                            // broadcast cannot arrive before a receiver exists.
                                            isStartReceiver = true;
                                            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                            BroadcastUtils.registerReceiver(AppUpdateService.this, filter, receiver);
                                            dialog.changeProgressMode();
                                            downloadRefence = updateDownload(downoadUrl, versionCode);
                                            // Watches the row URI of this one download, so it must
                                            // run after updateDownload has returned the id.
                                            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads/" + downloadRefence),
                                                    false, observer);
                                        }

                                    }
                                });
                                dialog.show();
                            } else {
                                if (mUpdateCallback != null) {
                                    mUpdateCallback.onNoUpdate();
                                }
                            }
                            Toast.makeText(AppUpdateService.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AppUpdateService.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        if (mUpdateCallback != null) {
                            mUpdateCallback.error(e.getMessage());
                        }
                    }

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(AppUpdateService.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    if (mUpdateCallback != null) {
                        mUpdateCallback.error(volleyError.getMessage());
                    }
                }
            };
            // POSTs the installed version code as the version_code form parameter.
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Urls.PATH + Urls.CHECK_DRIVERAPPUPDATE,
                    successListener,
                    errorListener) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("version_code", String.valueOf(mVersionCode));
                    return params;
                }
            };
            // The tag lets onUnbind cancel this request with cancelAll.
            stringRequest.setTag("checkUpdate");
            // A new queue is created on every check and kept in requestQueue so that onUnbind can
            // reach it.
            requestQueue = Volley.newRequestQueue(AppUpdateService.this);
            requestQueue.add(stringRequest);


        }
    }

    /**
     * Enqueues the APK into Downloads/tjcx/ under localApkName_versionCode.apk, the path the
     * update click checks. It returns the DownloadManager id that the observer and the completion
     * handling depend on.
     */
    public long updateDownload(String url, int versionCode) {
        downloadUri = Uri.parse(url);
        final DownloadManager.Request req = new DownloadManager.Request(downloadUri);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new StringBuilder("tjcx/").append(localApkName)
                .append("_").append(versionCode).append(".apk").toString());
        req.setDescription("升级中,请稍后");
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        req.setVisibleInDownloadsUi(true);
        req.setMimeType("application/vnd.android.package-archive");
        // Wi-Fi only: on mobile data DownloadManager holds the download, so neither progress nor
        // completion arrives until Wi-Fi is available.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        req.allowScanningByMediaScanner();
        return dManager.enqueue(req);
    }
}
