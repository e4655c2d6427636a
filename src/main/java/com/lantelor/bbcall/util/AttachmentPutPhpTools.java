/*
 * Uploads the named file from the current user's attachment directory to the put.php endpoint,
 * signing the request with the info and sign pair taken from UserInfoTool. uploadFile returns the
 * server's "url" on success and null on any failure.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentPutPhpTools {

	private final String PARAM_INFO = "info";
	private final String PARAM_SIGN = "sign";
	private Context context = null;
	private String serverUrl = null;
	private String fileName = null;
	private UserLoginInfoSPUtil userInfo = null;

	public AttachmentPutPhpTools(Context context, String fileName) {
		this.context = context;
		serverUrl = Constant.getBaseUrl_80() + "itf/attachment/" + "put.php";
		this.fileName = fileName;
		userInfo = new UserLoginInfoSPUtil(context);
	}

	public String uploadFile() {
		try {
			String path = SDCardPathUtil.getExistSDCardPath();
			if (path == null) {
				return null;
			}
			String attach_path = "/bbcall/" + userInfo.getUid()
					+ "/attachment/";
			String filePath = path + attach_path;
			// The list is expected to hold info at index 0 and sign at index 1; only emptiness is
			// checked before both are read.
			List<String> params = UserInfoTool.getInstance().getParams();

			String response = null;
			if (context != null && serverUrl != null && filePath != null
					&& fileName != null && !params.isEmpty()) {
				Map<String, String> rawParams = new HashMap<String, String>();
				rawParams.put(PARAM_INFO, params.get(0));
				rawParams.put(PARAM_SIGN, params.get(1));

				response = OkHttpUtil.upload(serverUrl, rawParams, filePath,
						fileName);

				// The body is parsed as JSON, and errno 0 returns its "url". A non-zero errno, a
				// parse error or any exception falls through to null.
				if (response != null && !response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						int errno = json.getInt("errno");
						if (errno == 0) {
							return json.getString("url");
						}
					} catch (JSONException e) {
					}
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

}
