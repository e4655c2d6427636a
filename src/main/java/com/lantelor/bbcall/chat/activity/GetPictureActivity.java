package com.lantelor.bbcall.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 闹钟图片附件：从相册选取或拍照，缩小后存为 /bbcall/<uid>/attachment/<attach_pic>，
 * 以 IMG_RESULT_CODE 返回文件名（删除时返回空串）。
 */
public class GetPictureActivity extends Activity implements View.OnClickListener {

	/** 附件文件名（String） **/
	public static final String ATTACH_PIC_PARAM = "attach_pic_param";
	/** 是否已有图片附件（int，1有，0没有） **/
	public static final String HAS_ATTACH_PIC = "has_attach_pic";

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/** 保存图片的最长边 **/
	private static final int MAX_SIZE = 800;

	private String attach_pic;
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_picture_activity);

		attach_pic = getIntent().getStringExtra(ATTACH_PIC_PARAM);
		int hasAttachPic = getIntent().getIntExtra(HAS_ATTACH_PIC, 0);
		String path = SDCardPathUtil.getExistSDCardPath();
		if (path == null || attach_pic == null) {
			Toast.makeText(this, R.string.SD_card_is_not_inserted, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int uid = new UserLoginInfoSPUtil(this).getUid();
		File dir = new File(path + "/bbcall/" + uid + "/attachment/");
		dir.mkdirs();
		picFile = new File(dir, attach_pic);

		findViewById(R.id.get_picture_tv_album).setOnClickListener(this);
		findViewById(R.id.get_picture_tv_camera).setOnClickListener(this);
		findViewById(R.id.get_picture_tv_cancel).setOnClickListener(this);
		TextView tv_delete = (TextView) findViewById(R.id.get_picture_tv_delete);
		tv_delete.setOnClickListener(this);
		tv_delete.setVisibility(1 == hasAttachPic ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_picture_tv_album:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setType("image/*");
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.get_picture_tv_camera:
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		case R.id.get_picture_tv_delete:
			returnResult("");
			break;
		case R.id.get_picture_tv_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri source = null;
		if (IMAGE_REQUEST_CODE == requestCode && data != null) {
			source = data.getData();
		} else if (CAMERA_REQUEST_CODE == requestCode) {
			source = Uri.fromFile(picFile);
		}
		if (source != null && saveScaled(source)) {
			returnResult(attach_pic);
		} else {
			Toast.makeText(this, R.string.get_picture_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** 按最长边不超过MAX_SIZE缩小，存成JPEG **/
	private boolean saveScaled(Uri source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(source);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(picFile);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					return false;
				}
			} finally {
				out.close();
				bitmap.recycle();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void returnResult(String pic) {
		Intent data = new Intent();
		data.putExtra(ChatMainActivity.ATTACH_PIC, pic);
		setResult(ChatMainActivity.IMG_RESULT_CODE, data);
		finish();
	}
}
