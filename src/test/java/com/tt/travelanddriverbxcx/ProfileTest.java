/*
 * Drives the driver's personal centre in Robolectric. After a login it opens the centre from the
 * order hall's drawer and checks the driver's name, job number, the two verification labels, the
 * rating and the avatar, then opens the real-name and vehicle sub-screens from the same centre.
 * The second test changes the avatar: a tap opens a list dialog, item 0 starts an album pick and
 * item 1 a camera capture, and each result leads to a crop request whose returned bitmap is shown,
 * saved and uploaded. Loaded pictures are told from placeholders by width through shows16px, and
 * fromDrawer is shared with StatisticsTest.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.activity.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The personal centre with its two sub-screens, and changing the avatar (album or camera). */
public class ProfileTest extends AppTestBase {

    @Test
    public void personalCentreShowsTheDriversDataAndPictures() throws Exception {
        login("13800000001");
        // Drawer item 0 opens the personal centre; fromDrawer returns whatever activity the order
        // hall started after the click.
        Activity centre = fromDrawer(open(NewIndentActivity.class, null), 0);
        waitFor("the driver's data", () -> "张师傅".equals(text(centre, R.id.tv_personalcentername)));
        assertEquals("员工编号：TJ0001", text(centre, R.id.rv_jobnumber));
        assertEquals("已认证", text(centre, R.id.personalcenterrenzheng));
        assertEquals("已认证", text(centre, R.id.personalcenterrenzheng2));
        // The expected rating is read from the platform's record of driver d1001 rather than fixed
        // here, and 0.01 allows for float rounding in the RatingBar.
        float stars = Float.parseFloat(driver("d1001").getString("driverStar"));
        assertEquals(stars, ((RatingBar) centre.findViewById(R.id.bb_personalratinbar)).getRating(), 0.01);
        // The avatar arrives asynchronously; only a 16-pixel-wide bitmap ends the wait, so the 48
        // x 48 placeholder does not count as loaded.
        waitFor("the avatar from the picture host", () -> shows16px(centre, R.id.rv_personalcentericon));

        // Both sub-screens are started from the centre, and openNext takes the next activity it
        // started, so each click needs its own openNext before the next click.
        click(centre, R.id.rl_personalcenteritem2);
        Activity realName = openNext(centre);
        waitFor("the real-name data", () -> "张建国".equals(text(realName, R.id.et_realnamename)));
        assertEquals("120101198001011234", text(realName, R.id.et_realnameidcard));
        waitFor("the id card picture", () -> shows16px(realName, R.id.iv_realnameidcardpicture));

        click(centre, R.id.rl_personalcenteritem3);
        Activity car = openNext(centre);
        waitFor("the car number", () -> "津A·12345".equals(text(car, R.id.tv_vehiclebindingtvcarid)));
        waitFor("the car picture", () -> shows16px(car, R.id.rl_vehiclebindingrcarpicture));
    }

    @Test
    public void changedAvatarIsCroppedSavedAndUploaded() throws Exception {
        login("13800000001");
        // The stored logo path before the change; the upload must replace it, which the end of the
        // test checks.
        String before = driver("d1001").getJSONObject("tabUser").getString("user_logo");
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, null);
        waitFor("the current avatar", () -> shows16px(centre, R.id.rv_personalcentericon));
        Intent album = choose(centre, 0); // 选择本地照片
        // A cancelled album result must start nothing, so no crop request is pending afterwards.
        shadowOf(centre).receiveResult(album, Activity.RESULT_CANCELED, null); // the user backs out of the album
        assertNull(shadowOf(centre).getNextStartedActivityForResult());

        // A fresh tap is needed because choose consumed the previously started intent.
        album = choose(centre, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The album returns the picked image as the result's data, and that same Uri must become
        // the crop request's data.
        shadowOf(centre).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(chosen, crop.getData());

        Intent camera = choose(centre, 1); // 拍照
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given write access to a file-provider Uri in EXTRA_OUTPUT; that Uri later
        // goes to the crop with read access.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString().startsWith("content://com.tt.travel_and_driver.fileprovider/"));
        // The camera answers with no data intent, so the activity must crop the Uri it put in
        // EXTRA_OUTPUT.
        shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // 150 x 150 differs from both the 16 and 48 pixel pictures; the crop answer carries the
        // bitmap in the "data" extra, and the avatar must then show exactly this bitmap.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ImageView avatar = centre.findViewById(R.id.rv_personalcentericon);
        assertEquals(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        // The upload ends with a toast; after it the driver's user_logo has changed, zld.png on
        // external storage is non-empty, and the new path can be fetched from the host in the
        // tt.picture.url property.
        waitFor("the upload", () -> "文件上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String after = driver("d1001").getJSONObject("tabUser").getString("user_logo");
        assertNotEquals(before, after);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "zld.png").length() > 0);
        assertTrue(http(System.getProperty("tt.picture.url") + after, null).length() > 0);
    }

    /**
     * Taps the avatar, clicks dialog item 0 (album) or 1 (camera), runs the main looper so the
     * click is handled, and returns the intent started for a result; if nothing was started,
     * reading intent throws a NullPointerException.
     */
    private static Intent choose(Activity centre, int item) {
        click(centre, R.id.rv_personalcentericon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(centre).getNextStartedActivityForResult().intent;
    }

    /** Taps a drawer item of the main screen and opens the screen it starts. */
    static Activity fromDrawer(Activity main, int item) {
        ListView menu = main.findViewById(R.id.lv_minlistview);
        // performItemClick needs a row view, so the adapter builds one for the position, and the
        // position is passed as the id too.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        return openNext(main);
    }

    /** The seeded pictures are 16 x 16; the placeholders 48 x 48. */
    private static boolean shows16px(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // False for a null or non-bitmap drawable, since instanceof fails on null; otherwise only
        // width 16 counts.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
    }
}
