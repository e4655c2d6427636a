/*
 * Lets the user get an image from the gallery or camera, crops it with the system crop intent, and
 * saves it as a JPEG under the SD card image folder, then reports to MainActivity.createJson.
 * onCreate reads the "com" and "arg" extras: "110" targets a square per-user logo, "111" a 2:1
 * image named by arg. Each name is checked to stay inside the image folder. A button click starts
 * the gallery or camera, onActivityResult passes the picture to startPhotoZoom, and the crop
 * result returns to getImageToView, which writes picName. Cancelling, the third button, the back
 * key, a bad name and a failed save all report "-3" and finish.
 */
package com.lantelor.bbcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UserInfoTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetLogoActivity extends Activity implements OnClickListener
{

    /**
     * The request codes tell apart the three results that reach onActivityResult. The crop started
     * by startPhotoZoom always returns under RESULT_REQUEST_CODE.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
     
    private TextView bup0,bup1,bup2;
    private String[] items = null;
    /**
     * The path is relative to the SD card root. onCreate replaces it for "110" and "111", and any
     * other com value keeps this default.
     */
    private String picName = "/bbcall/web/res/imgs/bbcall_logo.jpg";
    private String logoName = "";
    private String comType = "110";
    private String argValue = "";

    /** Called when the activity is first created. */
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //设置状态栏背景
        StatusBarTool.setStatusBarBg(GetLogoActivity.this);

        setContentView(R.layout.photo_dialog);
        
        Intent i = getIntent();
         // comType starts as "110" but is always replaced here by the caller's extra.
         comType = i.getExtras().getString("com");
         argValue = i.getExtras().getString("arg");
        if(comType.equals("110"))
        {
            // For "110", arg becomes a prefix of "logo.jpg": arg "42" gives picName
            // "/bbcall/web/res/imgs/42logo.jpg" and logoName "42logo.jpg". arg is later parsed as
            // an integer user id.
            if (!isInsideImageFolder(argValue + "logo.jpg")) {
                MainActivity.createJson("-3", "");
                finish();
                return;
            }
            picName = "/bbcall/web/res/imgs/" + argValue +"logo.jpg";
            logoName = argValue +"logo.jpg";
        } else if(comType.equals("111")) {
            // For "111", arg is the whole file name inside the image folder.
            if (!isInsideImageFolder(argValue)) {
                MainActivity.createJson("-3", "");
                finish();
                return;
            }
            picName = "/bbcall/web/res/imgs/" + argValue;
       }
        
        items = new String[] {getResources().getString(R.string.select_local_image), getResources().getString(R.string.photograph)};
        
        init();
    }


    /**
     * Canonicalizes both paths, which resolves ".." and symlinks, then requires the target to
     * start with the folder path plus a separator. So "../x.jpg" (which resolves to
     * web/res/x.jpg), a sibling folder such as "imgs2", and the folder itself are all rejected. An
     * IOException also gives false.
     */
    private static boolean isInsideImageFolder(String name) {
        try {
            File base = new File(SDCardPathUtil.getExistSDCardPath(), "/bbcall/web/res/imgs/").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void init(){
        bup0=(TextView)findViewById(R.id.dialog_bup0);
        bup1=(TextView)findViewById(R.id.dialog_bup1);
        bup2=(TextView)findViewById(R.id.dialog_bup2);
        
        bup0.setOnClickListener(this);
        bup1.setOnClickListener(this);
        bup2.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel from any of the three steps (gallery, camera or crop) ends the flow with "-3".
        if (resultCode == RESULT_CANCELED)
        {
            MainActivity.createJson("-3", "");
            finish();
        } else {
            switch (requestCode)
            {
                case IMAGE_REQUEST_CODE://选择相册photo
                    startPhotoZoom(data.getData());
                    break;
                  
                case CAMERA_REQUEST_CODE://自己拍摄photo
                {
                    // The camera wrote its photo to the picName file through EXTRA_OUTPUT, set in
                    // onClick. The crop reads that file, and the cropped result later overwrites
                    // the same file.
                    if(SDCardPathUtil.getExistSDCardPath() != null)
                    {
                         File tempFile = new File(SDCardPathUtil.getExistSDCardPath(), picName);
                         startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(GetLogoActivity.this, getResources().getString(R.string.unable_to_store_photos), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                  
                case RESULT_REQUEST_CODE://返回图片结果
                {
                    // The crop hands back the bitmap in the Intent because startPhotoZoom sets
                    // return-data.
                    if (data != null) 
                    {
                        getImageToView(data);
                    }
                }
                break;
                
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
     
    /**
     * The default is 200x200 at 1:1. For "111" it is 320x160 at 2:1, so the aspect ratio matches
     * the output size.
     */
    private void startPhotoZoom(Uri uri) {
         
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        
        int width = 200;
        int height = 200;
        int a = 1;
        int b = 1;
        if(comType.equals("111"))
        {
            width = 320;
            height = 160;
            a=2;
            b=1;
        }
         
        intent.putExtra("crop", "true");
        
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", a);
        intent.putExtra("aspectY", b);
        
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", width );
        intent.putExtra("outputY", height );
        // With return-data true, the cropped bitmap comes back in the "data" extra that
        // getImageToView reads.
        intent.putExtra("return-data", true);
        
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }
    
     
    private void getImageToView(Intent data) {
        
        // With no extras, nothing is saved or reported and the activity stays open.
        Bundle extras = data.getExtras();
        if (extras != null)
        {
             
            Bitmap photo = extras.getParcelable("data");
            try {
                 
                // picName starts with a slash, so it is appended directly to the SD root. A failed
                // write ends the flow with "-3" before any "110" report.
                saveBitmapToFile(photo, SDCardPathUtil.getExistSDCardPath() + picName);
            } catch (IOException e) {
                e.printStackTrace();
                MainActivity.createJson("-3", "");
                finish();
                return;
            }
            if(comType.equals("110"))
            {
                String tmpBase64 = getBase64(picName);
                // "110" is reported with an empty payload before the logo is copied. A later
                // failure to parse arg or to copy is only printed and does not change that report.
                MainActivity.createJson("110", "");
                
                try 
                {
                    if( UserInfoTool.getInstance().copyLogo(SDCardPathUtil.getExistSDCardPath(), logoName, Integer.parseInt(argValue)) )
                    {
                        //启用
                        String[] tmpConf = UserInfoConfTool.rfile(Integer.parseInt(argValue) );
                        // Only element 1 of the user's config is set, to "1", and the whole array
                        // is written back.
                        tmpConf[1] = "1"; //是否启用头像
                        UserInfoConfTool.wfileCover(Integer.parseInt(argValue), tmpConf);
                    }
                } catch (NumberFormatException e) {
                     e.printStackTrace();
                } catch (IOException e) {
                     e.printStackTrace();
                }
            }
            
            finish();
        }
    }


     
     
    //image to base64 start
    // 向文件内write bitmap对象
     
    private static void saveBitmapToFile(Bitmap bitmap, String _file) throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = new File(_file);
            // Splits at the last separator to get the folder: "/sd/bbcall/web/res/imgs/42logo.jpg"
            // gives "/sd/bbcall/web/res/imgs", which is created if missing.
            int end = _file.lastIndexOf(File.separator);
            String localFile_Path = _file.substring(0, end);
            File filePath = new File(localFile_Path);
             
            // 文件夹不存在则创建
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // createNewFile returns false when the file already exists, and the FileOutputStream
            // that follows truncates it, so an old image is replaced.
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            // A false result from compress becomes an IOException so the caller reports "-3". The
            // finally block closes the stream on both paths.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                throw new IOException("Bitmap compress failed");
            }
        } finally {
             
            if (os != null) {
                os.close();
            }
        }
    }
    
    /**
     * Returns "" when the file is absent, and null when it exists but BitmapFactory cannot decode
     * it. Otherwise it returns the re-encoded JPEG as Base64.
     */
    public static String getBase64(String logoPath) {
        File f = new File(SDCardPathUtil.getExistSDCardPath() + "/" + logoPath);
        String jpgVal = "";
        if (f.exists()) {
            Bitmap img = BitmapFactory.decodeFile(SDCardPathUtil.getExistSDCardPath() + "/" + logoPath);
            jpgVal = bitmapToBase64(img);
             
        }
        return jpgVal;
    }
     
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                 
                
                baos.flush();
                baos.close();
                 
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps its output with line breaks, so the string contains
                // newlines.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
     
    /**
     * The inverse of bitmapToBase64. decodeByteArray returns null when the bytes are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    //image to base64 end
    
     
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) 
        {
            case R.id.dialog_bup0:
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                break;
                
            case R.id.dialog_bup1:
                 
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(SDCardPathUtil.getExistSDCardPath() != null)
                {
                    // Without an SD path the camera starts with no output file, and
                    // onActivityResult then shows the storage toast instead of cropping.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDCardPathUtil.getExistSDCardPath(),picName)));
                }
                startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
                        
                break;
            case R.id.dialog_bup2:
                MainActivity.createJson("-3", "");
                finish();
                break;
        }
    }
    
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back reports "-3" and finishes. Returning true for every key means no key event reaches
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK )
        {
             MainActivity.createJson("-3", "");
             finish();
        }
        return true;
    }
     
}
