package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.tt.travelanddriverbxcx.activity.LoginActivity;
import com.tt.travelanddriverbxcx.activity.WelcomeActivity;
import com.tt.travelanddriverbxcx.activity.utils.AppUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

/** A newer version is offered, downloaded (progress shown), and an archive not signed as the app is refused. */
public class UpdateTest extends AppTestBase {

    @Test
    public void offeredUpdateDownloadsAndRefusesAForeignArchive() throws Exception {
        standin("version", "version_code", "2", "version_name", "2.0", "path", "/apk/tjcx_driver_2.apk");
        setGps(39.0851, 117.1994);
        serveAppUpdateService();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(offer.getWindow().getDecorView()).contains("新版本：2.0"));
        View update = offer.findViewById(R.id.btn_dialog_right);
        update.performClick();

        // the system's part: DownloadManager writes the file and reports the download complete
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor row = downloads.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(System.getProperty("tt.picture.url") + "/apk/tjcx_driver_2.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/tjcx/tjcx_driver_2.apk"));
        // progress mode; the observer's fraction is not driven here: Robolectric's download cursor answers getInt
        // only for the status column, and the app reads the id and sizes with getInt
        assertEquals(View.VISIBLE, offer.findViewById(R.id.pb_dialog).getVisibility());
        assertEquals(View.GONE, update.getVisibility());

        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "not an archive of this app".getBytes("UTF-8"));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor("the refusal", () -> !apk.exists());
        assertEquals(View.VISIBLE, update.getVisibility());
        // no installer: the welcome screen, told of the error, goes on to the login screen
        assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
    }
}
