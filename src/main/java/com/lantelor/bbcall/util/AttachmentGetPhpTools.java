/*
 * Downloads a voice or picture attachment from a URL into the current user's attachment directory
 * on external storage. The local file is named after the text following the last "=" in the URL.
 * downloadAudio and downloadPic apply the same steps: they skip the download when offline, when no
 * storage path exists, or when the file is already present, and otherwise call download. download
 * then runs downloadFile and swallows its IOException. downloadFile rebuilds the target path,
 * confirms it stays inside the attachment directory, fetches the body through OkHttpUtil and
 * writes the bytes to disk.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AttachmentGetPhpTools {

	private Context mContext;
	private UserLoginInfoSPUtil userInfo = null;

	public AttachmentGetPhpTools(Context context) {
		mContext = context;
		// The uid read through this helper picks the per-user subdirectory, so every path built
		// below depends on it.
		userInfo = new UserLoginInfoSPUtil(mContext);
	}

	private void download(String url) {

		try {
			downloadFile(url);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void downloadFile(String url_path) throws IOException {
		String path = SDCardPathUtil.getExistSDCardPath();
		if (path == null) {
			return;
		}
		String attach_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
		String filePath = path + attach_path;
		// A URL ending "?name=123.amr" gives "123.amr"; with no "=" in the URL, lastIndexOf
		// returns -1 and the whole URL becomes the file name.
		String filename = url_path.substring(url_path.lastIndexOf("=") + 1);
		String saveFilePath = filePath + filename;
		// Names such as "../x" resolve outside filePath and are rejected here before any network
		// request is made.
		if (!isInsideDir(new File(filePath), new File(saveFilePath))) {
			return;
		}

		Response response;

		response = OkHttpUtil.getResponse(url_path);
		if (response == null)
			return;
		// A 404 is caught from the response's string form before the general success check; both
		// branches close the body before throwing.
		if (response.toString().contains("code=404")) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}

		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}

		// The whole body is read into memory before anything is written.
		byte[] binaryData = response.body().bytes();
		File file = new File(saveFilePath);// 保存到本地话变保存的路径

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(binaryData);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted so the exists() check in downloadAudio or downloadPic
			// will not treat it as already downloaded.
			file.delete();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling directory such as "attachment2" from passing the
		// prefix test.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public void downloadAudio(String attach_voice_url) {
		int nState = CheckNetStateUtil.getNetState(mContext);
		if (nState == CheckNetStateUtil.NO_INTERNET_STATE) {
			return;
		}
		String path = SDCardPathUtil.getExistSDCardPath();
		if (path == null) {
			return;
		}
		String filepath = path + "/bbcall/" + userInfo.getUid()
				+ "/attachment/";
		String filename = attach_voice_url.substring(attach_voice_url
				.lastIndexOf("=") + 1);

		File f = new File(filepath + filename);
		// An existing file acts as a cache hit, so the same URL is fetched at most once per user
		// directory.
		if (f.exists()) {
			return;
		} else {
			download(attach_voice_url);
		}
	}

	public void downloadPic(String attach_pic_url) {
		int nState = CheckNetStateUtil.getNetState(mContext);
		if (nState == CheckNetStateUtil.NO_INTERNET_STATE) {
			return;
		}
		String path = SDCardPathUtil.getExistSDCardPath();
		if (path == null) {
			return;
		}
		String filepath = path + "/bbcall/" + userInfo.getUid()
				+ "/attachment/";
		String filename = attach_pic_url.substring(attach_pic_url
				.lastIndexOf("=") + 1);

		File f = new File(filepath + filename);
		if (f.exists()) {
			return;
		} else {
			download(attach_pic_url);
		}
	}

}
