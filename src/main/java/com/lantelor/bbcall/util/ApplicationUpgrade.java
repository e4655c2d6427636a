/*
 * Checks whether the app or its web resources need updating, and drives the update through to
 * download and install. CheckAppEdtion first validates the local web resources. If offline it
 * reports NO_UPGRADE; otherwise it fetches version JSON on HttpAsync's executor and compares
 * version codes. A jump in the major part (code / VERSION_CODE) makes the update forced.
 * Background work posts Message codes to mHandler, which reports statuses to OnCallBackListener as
 * (status, isMustUpgrade) and shows dialogs. Downloaded APKs are checked against the server MD5
 * before install. The context must be an Activity, because it is cast to Activity to finish it.
 */
package com.lantelor.bbcall.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.db.bean.CAppInfo;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ApplicationUpgrade {
	
	/**
	 * The three status codes serve as Message.what values and as the first argument passed to
	 * onResult.
	 */
	public static final int NO_UPGRADE = 0; //不需要更新
	public static final int APK_UPGRADE = 1; //需要更新安装包
	public static final int WEB_UPGRADE = 2; //需要更新静态资源
	
	/**
	 * Integer division gives the major version, e.g. 2003 / 1000 = 2 and 1005 / 1000 = 1.
	 */
	private final int VERSION_CODE = 1000; //版本号除以该值得到主版本号

	private Context context;
	
	private CAppInfo newAppInfo = null;
	
	private OnCallBackListener onCallBackListener = null;
	
	/**
	 * Set in setCAppInfo and read later by the dialog, download and tips code to decide whether
	 * declining the update closes the Activity.
	 */
	private boolean isMustUpgrade = false; //是否需要强制更新

	/**
	 * These internal codes share the what space with the status codes 0-2, so their values must
	 * stay distinct from them.
	 */
	private final int SHOW_VERSION_UPGRAGE_DIALOG = 3;
	
	private final int DOWNLOAD_APK_SUCCESS = 4;
	

	public ApplicationUpgrade(Context context, TextView tv_tips) {
		super();
		this.context = context;
		this.tv_tips = tv_tips;
	}

	private TextView tv_tips;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object.
	 * Worker threads post here so that callbacks and UI changes run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NO_UPGRADE:
					if (onCallBackListener != null) {
						onCallBackListener.onResult(NO_UPGRADE, isMustUpgrade); // 无更新
					}
					break;
				case APK_UPGRADE:
					if (onCallBackListener != null) {
						onCallBackListener.onResult(APK_UPGRADE, isMustUpgrade); // 更新安装包
					}
					break;
				case WEB_UPGRADE:
					if (onCallBackListener != null) {
						onCallBackListener.onResult(WEB_UPGRADE, isMustUpgrade); // 更新静态资源
					}
					break;
				case SHOW_VERSION_UPGRAGE_DIALOG:
					versioncodeUpgrade();
					break;
				case DOWNLOAD_APK_SUCCESS:
					// arg1 is 1 for the automatic Wi-Fi download (ask before installing) and 0 for
					// the user-chosen download (install at once); arg2 is 1 only when the file
					// passed the MD5 check.
					int isWifiDownloaded = msg.arg1; //是否是WIFI方式更新
					int downloaded = msg.arg2;
					boolean isDownloaded = false;
					if (1 == downloaded) {
						isDownloaded = true; //APK是否下载成功
					}
					handlerDownloadAPK(isWifiDownloaded, isDownloaded);
					break;
			}
		}	
	};
	
	/**
	 * 主调方法
	 */
	public void CheckAppEdtion() {
		//检测资源有效性
		WebZipTool webZipTool = new WebZipTool(context);
		// This resource check runs synchronously on the calling thread before any network
		// decision.
		webZipTool.checkWebRes();
		
		//未联网
		if (CheckNetStateUtil.NO_INTERNET_STATE == CheckNetStateUtil.getNetState(context)) {
			//没网络
			Message msg = new Message();
			msg.what = NO_UPGRADE;
			// Even when offline, the result goes through the handler, so the listener is always
			// called asynchronously.
			mHandler.sendMessage(msg);
		} else {
			//连接远程服务器端进行判断
			HttpAsync.executorService.execute(new Runnable() {
				@Override
				public void run() {	
					// The blocking HTTP request runs on the executor, off the calling thread.
					GetAppEdtionInfo();
				}
			});
		}
	}

	/**
	 * 获取APP版本信息
	 */
	private void GetAppEdtionInfo(){
		try {
			//请求服务器版本信息，返回字符内容
			String responseString = OkHttpUtil.get(Constant.getBaseUrl_80() + "check_version.php");
			setCAppInfo(responseString);
		} catch (IOException e) {
			// A network failure is reported as NO_UPGRADE, so the caller simply carries on with
			// the current version.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = NO_UPGRADE;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 添加返回信息
	 */
	protected void setCAppInfo(String responseText) {
		try {
			if (responseText != null) {
				// getString throws JSONException for any missing key; the outer catch then reports
				// NO_UPGRADE.
				JSONObject jsonObject = new JSONObject(responseText);
				newAppInfo = new CAppInfo();
				newAppInfo.setVersioncode(jsonObject.getString("versioncode"));
				newAppInfo.setVersion(jsonObject.getString("version"));
				newAppInfo.setApksize(jsonObject.getString("apksize"));
				newAppInfo.setApkmd5(jsonObject.getString("apkmd5"));
				newAppInfo.setTime(jsonObject.getString("time"));
				newAppInfo.setUpdateinfo(jsonObject.getString("updateinfo"));
				newAppInfo.setWeblist(jsonObject.getString("weblist"));
				
				try {
					SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
					String weblist = spUtil.getWeblist();
					PackageInfo oldInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					
					// A non-numeric versioncode throws NumberFormatException, which the outer
					// catch also turns into NO_UPGRADE.
					int newVersioncode = Integer.valueOf(newAppInfo.getVersioncode());
					int oldVersioncode = Integer.valueOf(oldInfo.versionCode);
					
					// For example, server 2003 against installed 1005 gives 2 > 1, so the update
					// is forced; 1005 against 1003 gives 1 = 1, so it is optional.
					if ((newVersioncode / VERSION_CODE) > (oldVersioncode / VERSION_CODE)) { //强制更新
						isMustUpgrade = true;
					} else {
						isMustUpgrade = false;
					}
					
					// A different server code triggers the APK path only when it is higher. An
					// equal code falls through to the web-resource comparison below.
					if (oldVersioncode != newVersioncode) {
						if (oldVersioncode >= newVersioncode) {
							Message msg = new Message();
							msg.what = NO_UPGRADE;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = SHOW_VERSION_UPGRAGE_DIALOG;
							mHandler.sendMessage(msg);
						}
					} else {
						// Compares the server weblist with the value stored in preferences, which
						// AssetsToSDCardUtil writes after extracting resources. Any difference
						// means only the static resources need updating.
						if (!newAppInfo.getWeblist().equals(weblist)) {
							Message msg = new Message();
							msg.what = WEB_UPGRADE;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = NO_UPGRADE;
							mHandler.sendMessage(msg);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = NO_UPGRADE;
					mHandler.sendMessage(msg);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = NO_UPGRADE;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 版本升级
	 */
	private void versioncodeUpgrade() {
		// On Wi-Fi the APK is downloaded at once without asking, and the dialog later offers
		// installation. On other networks the user is asked first.
		if (CheckNetStateUtil.WIFI_STATE == CheckNetStateUtil.getNetState(context)) {
			if (tv_tips != null && isMustUpgrade) {
				tv_tips.setVisibility(View.VISIBLE);
				tv_tips.setText("检查到新版本，正在下载中...");
			}
			downloadApk(1);
		} else {
			createUpgradeDlg(0);
		}
	}
	
	/**
	 * 递归删除文件
	 * @param file
	 */
	public static void RecursionDeleteFile(File file) {  
	    // Deletes depth-first, children before their parent, because a directory can be deleted
	    // only once it is empty. listFiles returns null for unreadable directories, which are
	    // handled like empty ones.
	    if (file.isFile()) {  
	        file.delete();
	        return;  
	    }  
	    if (file.isDirectory()) {  
	        File[] childFile = file.listFiles();  
	        if (childFile == null || childFile.length == 0) {  
	            file.delete();  
	            return;  
	        }  
	        for (File f : childFile) {  
	            RecursionDeleteFile(f);  
	        }  
	        file.delete();  
	    } 
	} 
	
	/**
	 * 显示升级对话框
	 */
	private void createUpgradeDlg(final int isDownloadedApk) {
		View diaView = View.inflate(context, R.layout.upgrade_dlg, null);
		
        TextView tv_title = (TextView)diaView.findViewById(R.id.upgrade_dlg_tv_title);
        
        TextView tv_tips_msg = (TextView)diaView.findViewById(R.id.upgrade_dlg_tv_msg);
        Button btn_confirm = (Button)diaView.findViewById(R.id.upgrade_dlg_btn_confirm);
        Button btn_cancel = (Button)diaView.findViewById(R.id.upgrade_dlg_btn_cancel);
        
        tv_title.setText("更新提示");
        // Mode 0 offers a background download; mode 1 means a verified APK is present and offers
        // installation.
        if (0 == isDownloadedApk) {
        	btn_confirm.setText("后台更新");
        } else if (1 == isDownloadedApk) {
        	btn_confirm.setText("安装");
        }
        btn_cancel.setText("取消");
        tv_tips_msg.setText(newAppInfo.getUpdateinfo());

		final Dialog dialog = new Dialog(context, R.style.dialog_style_trans); 
		dialog.setContentView(diaView);
		// The back key cannot dismiss the dialog, so the user must choose one of the two buttons.
		dialog.setCancelable(false); //点击返回键对话框不消失
		dialog.show();

		// During a forced upgrade, any dismissal closes the Activity. The confirm button clears
		// this listener before dismissing, so that choosing to update does not close the app.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isMustUpgrade) {
					((Activity)context).finish();
				}
			}
		});
		
		// The cast throws ClassCastException if the context is not an Activity.
		dialog.setOwnerActivity((Activity)context);
        
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.setOnDismissListener(null);
            	dialog.dismiss();
            	if (1 == isDownloadedApk) {
            		install(); //安装APP
            	} else if (0 == isDownloadedApk) {
            		if (tv_tips != null && isMustUpgrade) {
                		tv_tips.setText("正在下载中...");
                		tv_tips.setVisibility(View.VISIBLE);
                	}
            		downloadApk(0); //后台下载APP
            	}
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// For an optional update, cancelling reports APK_UPGRADE so the caller continues
				// with the installed version.
				if (!isMustUpgrade) {
					Message msg = new Message();
            		msg.what = APK_UPGRADE;
            		mHandler.sendMessage(msg); //用户取消升级提示
				} else {
					//强制更新关闭APP
					((Activity)context).finish();
				}
			}
		});
        
        // Hides the progress tips while the dialog waits for the user.
        if (tv_tips != null && isMustUpgrade) {
        	tv_tips.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * 下载APK安装包
	 */
	private void downloadApk(final int isWifiDownloaded) {
		HttpAsync.executorService.execute(new Runnable() {
			@Override
			public void run() {
				String sdPath = SDCardPathUtil.getExistSDCardPath();
				if (sdPath != null) {
					String filePath = sdPath + "/bbcall/";
					// The cached file name depends on the server version. A cached file whose MD5
					// does not match is deleted, so only a verified copy is reused without
					// downloading again.
					File f = new File(filePath + "bbcall_client_" + newAppInfo.getVersion() + ".apk");
					if (f.exists() && !isApkVerified(f)) {
						f.delete();
					}
					if (f.exists()) {
						Message msg = new Message();
						msg.what = DOWNLOAD_APK_SUCCESS;
						msg.arg1 = isWifiDownloaded; //是否是WIFI方式更新
						msg.arg2 = 1; //已经下载成功
						mHandler.sendMessage(msg);
					} else {
						// For an optional update, the caller is released at once while the
						// download carries on in the background. A forced update keeps the caller
						// waiting.
						if (!isMustUpgrade) {
							Message msg = new Message();
							msg.what = APK_UPGRADE;
							mHandler.sendMessage(msg); //检查更新成功！
						}
						try {
							String url = Constant.getBaseUrl_80() + "download.php";
							Response response = OkHttpUtil.getResponse(url);
							if (response != null) {
								// A 404 is detected from the response text and treated like any
								// other failure, which the catch below reports as APK_UPGRADE.
								if (response.toString().contains("code=404")) {
									response.body().close();
									throw new IOException("Unexpected code " + response);
								} else if (!response.isSuccessful()) {
									response.body().close();
				                    throw new IOException("Unexpected code " + response);
				                } else {
				                	// The whole APK body is read into memory before it is written
				                	// to disk.
				                	byte[] binaryData = response.body().bytes();
									//下载之后将字节转换成文件
									byteToFile(binaryData, filePath, "bbcall_client_" + newAppInfo.getVersion() + ".apk", isWifiDownloaded);
				                }
							}
						} catch (IOException e) {
							Message msg = new Message();
							msg.what = APK_UPGRADE;
							mHandler.sendMessage(msg); //检查更新成功！
						}
					}
				}
			}
		});
	}
	
	/**
	 * 字节转换成文件
	 * @param binaryData
	 * @param filePath
	 * @param filename
	 * @param isWifiDownloaded
	 */
	public void byteToFile(byte[] binaryData, String filePath, String filename, int isWifiDownloaded) {
		// Writes the APK and compares its MD5 with the server value. Any exception leaves
		// isDownloaded false.
		File file = new File(filePath + filename);
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean isDownloaded = false;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(binaryData);
			
			String testMd5 = TestMD5Util.getFileMD5String(new File(filePath + filename)); //计算下载APK生成的md5码
			isDownloaded = testMd5.equals(newAppInfo.getApkmd5()); //检测
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// Posting from finally means the handler hears about both success and failure; arg2 is
			// 1 only on an MD5 match.
			Message msg = new Message();
			msg.what = DOWNLOAD_APK_SUCCESS;
			msg.arg1 = isWifiDownloaded; //是否是WIFI方式更新
			if (isDownloaded) {
				msg.arg2 = 1;
			} else {
				msg.arg2 = 0;
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 得到APK文件的下载结果
	 * @param isWifiDownloaded
	 * @param isDownloadApk
	 */
	private void handlerDownloadAPK(int isWifiDownloaded, boolean isDownloadApk) {
		if (tv_tips != null && isMustUpgrade) {
			tv_tips.setText("下载完成！");
		}
		
		// Wi-Fi download with a match gives the install dialog. A user-requested download with a
		// match installs directly. A failed check shows "验证失败！" and reports APK_UPGRADE.
		if (1 == isWifiDownloaded && isDownloadApk) {
			createUpgradeDlg(1);
		} else if (0 == isWifiDownloaded && isDownloadApk){
			install();
		} else {
			if (tv_tips != null && isMustUpgrade) {
				tv_tips.setText("验证失败！");
			}
			Message msg = new Message();
     		msg.what = APK_UPGRADE;
     		mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 安装APP
	 */
	private void install() {
		String sdPath = SDCardPathUtil.getExistSDCardPath();
		if (sdPath != null) {
			String filePath = sdPath + "/bbcall/";
			File apkFile = new File(filePath + "bbcall_client_" + newAppInfo.getVersion() + ".apk");
			// The file is checked again just before install, because time may have passed since
			// the download.
			if (!isApkVerified(apkFile)) {
				if (tv_tips != null && isMustUpgrade) {
					tv_tips.setText("验证失败！");
				}
				Message msg = new Message();
				msg.what = APK_UPGRADE;
				mHandler.sendMessage(msg);
				return;
			}
			// A VIEW intent with the package-archive MIME type on the file Uri opens the system
			// installer, and the Activity is then finished.
			Intent i = new Intent();
		    i.setAction("android.intent.action.VIEW");
		    i.setDataAndType(Uri.fromFile(apkFile),
		    		"application/vnd.android.package-archive");
		    context.startActivity(i);
		    
		    if (tv_tips != null && isMustUpgrade) {
		    	tv_tips.setVisibility(View.INVISIBLE);
		    }
		    
		    ((Activity)context).finish();
		}
	}
	
	/**
	 * Returns false when the MD5 is null, differs from the server value, or its computation
	 * throws.
	 */
	private boolean isApkVerified(File file) {
		try {
			String md5 = TestMD5Util.getFileMD5String(file);
			return md5 != null && md5.equals(newAppInfo.getApkmd5());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
		this.onCallBackListener = onCallBackListener;
	}
	
	/**
	 * onResult receives the status code and the isMustUpgrade flag as varargs, both boxed.
	 */
	public interface OnCallBackListener {
		public void onResult(Object... objs);
	}
}
