/*
 * Shows the signed-in driver's profile and lets the driver replace the avatar. Each time the
 * screen resumes it posts to the driver-info endpoint. The response fills the name, the staff
 * number, two certification labels and the star rating. It then sends a Handler message so Picasso
 * loads the avatar URL kept in user_logourl. Tapping the avatar opens a gallery-or-camera dialog,
 * and onActivityResult sends either result to a square crop request. The cropped bitmap is shown,
 * written to zld.png on external storage and posted as a multipart upload. The static tempUri
 * carries the camera output URI from the dialog, through onActivityResult, to startPhotoZoom.
 */
package com.tt.travelanddriverbxcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;
import com.tt.travelanddriverbxcx.activity.utils.MultipartRequestUpload;
import com.tt.travelanddriverbxcx.activity.utils.RoundImageView;
import com.tt.travelanddriverbxcx.activity.utils.VolleyListenerInterface;
import com.tt.travelanddriverbxcx.activity.utils.VolleyRequestUtil;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalCenterActivity extends BasicActivity implements View.OnClickListener{
    private RelativeLayout rl_personalcenteritem2;
    private RelativeLayout rl_personalcenteritem3;
    private CustomTitleBar customTitleBar;
    private RatingBar bb_personalratinbar;
    private TextView tv_personalcentername;
    private TextView rv_jobnumber;
    private TextView personalcenterrenzheng;
    private TextView personalcenterrenzheng2;
    private RoundImageView rv_personalcentericon;
    /**
     * Written by the driver-info success callback just before the handler message is sent, and
     * read by the handler when it loads the avatar, so that write must stay ahead of the message.
     */
    private String user_logourl;
    private Bitmap photoMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs in onResume rather than onCreate so that returning from the real-name
        // or vehicle-binding screen refreshes the certification labels.
        getDriverUserInfo();
    }

    private void initView() {
        personalcenterrenzheng = (TextView)findViewById(R.id.personalcenterrenzheng);
        personalcenterrenzheng2 = (TextView)findViewById(R.id.personalcenterrenzheng2);
        bb_personalratinbar = (RatingBar)findViewById(R.id.bb_personalratinbar);
        rv_jobnumber = (TextView)findViewById(R.id.rv_jobnumber);
        tv_personalcentername = (TextView)findViewById(R.id.tv_personalcentername);
        rv_personalcentericon = (RoundImageView)findViewById(R.id.rv_personalcentericon);
        customTitleBar = (CustomTitleBar)findViewById(R.id.ct);
        rl_personalcenteritem2 = (RelativeLayout)findViewById(R.id.rl_personalcenteritem2);
        rl_personalcenteritem2.setOnClickListener(this);
        rl_personalcenteritem3 = (RelativeLayout)findViewById(R.id.rl_personalcenteritem3);
        rl_personalcenteritem3.setOnClickListener(this);
         rv_personalcentericon.setOnClickListener(this);

        //设置标题栏点击监听
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                PersonalCenterActivity.this.finish();
            }
            @Override
            public void onRightClick() {

            }
        });
    }
    //点击事件
    @Override
    public void onClick(View v) {
        // Only the two list rows and the avatar are registered with this listener; any other id
        // falls through and nothing happens.
        switch (v.getId()){
            case R.id.rl_personalcenteritem2:
                Intent intent = new Intent(this,RealNameauthenticationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_personalcenteritem3:
                Intent intent2 = new Intent(this,VehicleBindingActivity.class);
                startActivity(intent2);
                break;
            case R.id.rv_personalcentericon:
                showChoosePicDialog();
                break;
        }
    }
    /**
     * 获取司机用户信息
     */
    public void getDriverUserInfo(){
        String url = Urls.PATH + Urls.GET_DRIVERUSERINFO;
        String	dialogHint = "";
        Map<String, String> maps = new HashMap<>();
        // The map is empty, so this request carries no form fields of its own.
        VolleyRequestUtil.RequestPost(this, url, dialogHint, maps, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if(result.getInt("errorCode") == 0){//操作成功
                        String my_authid = result.getJSONObject("data").getJSONObject("tabUser").getString("my_authid");
                        // For a key holding JSON null, Android's getString returns the text "null"
                        // rather than Java null, so isNull is what catches that case. For example,
                        // {"my_authid": null} shows the uncertified label. A missing key makes
                        // getString throw, which jumps to the catch and leaves the remaining views
                        // unchanged.
                        if(my_authid == null || my_authid.equals("") || result.getJSONObject("data").getJSONObject("tabUser").isNull("my_authid")){
                            personalcenterrenzheng.setText("未认证");
                        }else{
                            personalcenterrenzheng.setText("已认证");
                        }

                        String car_authid = result.getJSONObject("data").getJSONObject("tabUser").getString("car_authid");
                        if(car_authid == null || car_authid.equals("") || result.getJSONObject("data").getJSONObject("tabUser").isNull("car_authid")){
                            personalcenterrenzheng2.setText("未认证");
                        }else{
                            personalcenterrenzheng2.setText("已认证");
                        }
                        String name = result.getJSONObject("data").getJSONObject("tabUser").getString("nikename");
                        String staff_number = result.getJSONObject("data").getJSONObject("tabUser").getString("staff_number");
                        String user_logo = result.getJSONObject("data").getJSONObject("tabUser").getString("user_logo");
                        // The avatar URL is the server prefix joined directly to whatever
                        // user_logo contains, with no separator added, so user_logo is expected to
                        // be a path relative to HEADPORTRAIT_PATH.
                        user_logourl= Urls.HEADPORTRAIT_PATH + user_logo;
                        String driverStar = result.getJSONObject("data").getString("driverStar");
                        tv_personalcentername.setText(name);
                        rv_jobnumber.setText("员工编号："+staff_number);
                        // driverStar arrives as a string, for example "4.5", which sets 4.5 stars.
                        // A non-numeric value throws NumberFormatException, the catch below
                        // absorbs it, and the avatar message is then never sent.
                        bb_personalratinbar.setRating(Float.parseFloat(driverStar));
                        // The enum's ordinal (0) travels as msg.what, and the handler turns it
                        // back into the enum.
                        handler.sendEmptyMessage(HANDLER_KEY.GETURL_SUCCESS.ordinal());
                    }else{
                        Toast.makeText(PersonalCenterActivity.this,"获取司机用户信息失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext,"获取司机用户信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 手机端上传用户头像接口
     */
    public void upload(){
        // The existence check only chooses which toast to show; the request below is sent in
        // either case.
        File file=new File(Environment.getExternalStorageDirectory(), "zld.png");
        if(!file.exists()){
            Toast.makeText(PersonalCenterActivity.this, "上传文件不存在", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(PersonalCenterActivity.this, "上传文件存在", Toast.LENGTH_SHORT).show();
        }
        String url = Urls.PATH + Urls.UPLOAD;
        String	dialogHint = "";
        Map<String, String> maps = new HashMap<>();
        // The request sends the local file's path string under the "uid" key, not the file's
        // contents.
        maps.put("uid",file.toString());
        VolleyRequestUtil.RequestPost(this, url, dialogHint, maps, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if(result.getInt("errorCode") == 0){//操作成功
                        Toast.makeText(mContext,"文件上传成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext,"文件上传失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Toast.makeText(mContext,"文件上传失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 文件上传接口
     */
    private void fileUpload(File img){
        try {
            Map<String, String> params = new HashMap<String, String>();
            // A missing or zero-length file skips the request silently, with no toast.
            if (img.exists() && img.length() > 0) {
                // The image goes in the multipart field named "file", and params adds no other
                // fields.
                MultipartRequestUpload request = new MultipartRequestUpload(Urls.PATH + Urls.UPLOAD, "file", img, params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if(result.getInt("errorCode") == 0){//操作成功
                                // get throws if data has no fileUrl key, and the catch then
                                // swallows it, so the success toast appears only when that key is
                                // present.
                                Object fileUrl = result.getJSONObject("data").get("fileUrl");
                                if(fileUrl != null){
                                    Toast.makeText(PersonalCenterActivity.this,"文件上传成功",Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(mContext,"文件上传失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        Toast.makeText(mContext,"文件上传失败",Toast.LENGTH_SHORT).show();
                    }
                });
                // The request goes on the queue owned by LocationApplication, and start() is
                // called on that queue after adding it.
                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The values 0 and 1 double as the dialog item indices, so the dialog's which is matched
     * against these constants directly.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Because the field is static, it still holds the camera output URI if this activity instance
     * is recreated while the camera app is in front, as long as the process survives.
     */
    protected static Uri tempUri;
    // 显示选择图片对话框
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        // The order of these items must match CHOOSE_PICTURE (0) and TAKE_PICTURE (1).
        String[] items = { "选择本地照片", "拍照" };  //选择相册还是照相功能，对应有下面的响应要求
        builder.setNegativeButton("取消", null); // 不设监听，交给系统处理
        builder.setItems(items, new DialogInterface.OnClickListener() { // 设置了监听，在监听中判断选择的是拍照还是相册
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is asked to write image.jpg in the external storage root.
                        tempUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "image.jpg"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tempUri = FileProvider.getUriForFile(PersonalCenterActivity.this,
                                    "com.tt.travel_and_driver.fileprovider", new File(tempUri.getPath()));
                            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        // 将拍照所得的相片保存到SD卡根目录
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 响应请求相册或者呼出相机的功能，并有响应的结果，将选择或者拍摄的图片uri传递到startPhotoZoom方法中对图片进行裁剪
     */
    Intent intents;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop returns here without touching tempUri or the avatar.
        if (resultCode != RESULT_OK) { // 此处的RESULT_OK是系统自定义得一个常量
            return;
        }
        switch (requestCode) {
            // 如果是直接从相册获取
            case CHOOSE_PICTURE:
                // For a gallery pick, the selected image's URI arrives in the result Intent's
                // data.
                startPhotoZoom(data.getData());
                break;
            // 如果是调用相机拍照时
            case TAKE_PICTURE:
                // The camera returns no URI of its own, so the URI saved before launch is cropped.
                startPhotoZoom(tempUri);
                break;
            // 取得裁剪后的图片
            case CROP_SMALL_PICTURE:
                // intents keeps the last crop result; only data is used below.
                this.intents = data;
                if (data != null) {
                    setImageToView(data);
                }
                break;
        }
    }
    /**
     * 裁剪图片方法实现
     *
     * @param uri 传入要裁剪的图片的URI
     */
    protected void startPhotoZoom(Uri uri) {
        // tempUri now points at the image being cropped, whether it came from the gallery or the
        // camera.
        tempUri = uri;

        // The action and the extras below follow the crop-intent convention, and they take effect
        // only if an installed app handles that action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop app needs read permission to open a content URI, such as the FileProvider URI
        // produced for the camera.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data makes the crop app put the bitmap in the result extras under "data", which
        // setImageToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);

    }
    /**
     * 将图片保存到SD卡根目录的zld.png并上传
     */
    private void saveBitmapFile(Bitmap bitmap) {
        // This is the same path that upload() checks.
        String	filename = Environment.getExternalStorageDirectory()+"/zld.png";
        File file = new File(filename);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The bitmap is encoded as JPEG at quality 100, whatever the file extension says.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // The upload runs only after the stream is flushed and closed, so the whole image is
            // on disk. A write failure jumps to the catch and skips the upload.
            fileUpload(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 裁剪后的图片显示在控件上
     * @param data
     */
    protected void setImageToView(Intent data) {
        // A crop result without extras leaves the avatar and the file unchanged.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            //这个就是上传服务器的数据了
            rv_personalcentericon.setImageBitmap(photo);
            // The avatar is updated locally before the upload, so it shows the new image even if
            // the upload fails.
            saveBitmapFile(photo);
        }
    }

    private enum HANDLER_KEY {
        GETURL_SUCCESS

    }
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread, so the Picasso call below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The index must be an ordinal; any other what value would throw
            // ArrayIndexOutOfBoundsException.
            HANDLER_KEY key = HANDLER_KEY.values()[msg.what];
            switch (key) {
                case GETURL_SUCCESS:
                    try {
                        // The placeholder is shown until the image loads, and it stays if
                        // user_logourl fails to load.
                        Picasso.with(PersonalCenterActivity.this)
                                .load(user_logourl)
                                .placeholder(R.mipmap.userimg3)
                                .into(rv_personalcentericon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
}
