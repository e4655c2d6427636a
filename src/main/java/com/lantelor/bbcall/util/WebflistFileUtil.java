/*
 * Keeps a set of web resource files on the SD card in step with a manifest string supplied by the
 * caller. downloadWebflist hands the manifest to the shared HttpAsync executor, where download
 * compares each line with the local web_flist.txt read by rfile. Entries whose path is absent
 * locally, or whose second field differs, are fetched by downloadFile and checked against the
 * third field as an MD5. The manifest is saved through wfile only when no needed download failed,
 * and the listener set beforehand gets 1 or 0 plus the one-token manifest line.
 */
package com.lantelor.bbcall.util;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.HttpAsync;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** 
 * 异步文件下载动态中心服务类 
 */
public class WebflistFileUtil {
	/**
	 * 回调监听类
	 * 
	 */
	public interface OnDownloadCallBackListener {
		/**
		 * params[0] is the Integer 1 on success or 0 on failure; params[1] is the last one-token
		 * manifest line seen, or an empty string if there was none.
		 */
		public void onResult(Object... params);
	}

	/**
	 * Read on the executor thread at the end of download; while it is null, results are dropped.
	 */
	private OnDownloadCallBackListener onDownloadCallBackListener = null;

	/**
	 * 读本地web_flist.txt文件
	 * @return Map<String,String>
	 */
	public static Map<String, String> rfile() {
		// Returns an empty map when there is no SD card path or the file is missing; on a read
		// error, whatever lines were read before it are returned.
		Map<String, String> map = new HashMap<String, String>();
		
		String path = SDCardPathUtil.getExistSDCardPath();
		if(path == null)
			return map;
		String filePath = path+ "/bbcall/web/web_flist.txt";
		File file = new File(filePath);
		
		if (file.exists()) {
			map.clear();
			try {
				FileInputStream fstream = new FileInputStream(filePath);
				BufferedInputStream bin = new BufferedInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(bin, "UTF-8"));
				String strLine;
				// Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					// Each line is keyed by its first space-separated token and the whole line is
					// kept as the value, so "js/a.js 1001 md5value" is stored under "js/a.js"; a
					// later line with the same key replaces an earlier one.
					map.put(strLine.split(" ")[0], strLine);
				}
				// Close the input stream
				br.close();

				return map;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 写web_flist.txt文件
	 * @param content
	 */
	public static void wfile(String content) {
		// Overwrites web_flist.txt with content encoded in the platform default charset, creating
		// the file when it is absent. If createNewFile returns false, nothing is written; if the
		// bbcall/web folder is missing, it throws and the error is only printed.
		String path = SDCardPathUtil.getExistSDCardPath();
		if(path == null)
			return;
	
		String filePath = path+ "/bbcall/web/web_flist.txt";
		File file = new File(filePath);

		if (file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(content.getBytes());
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (file.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(content.getBytes());
					} finally {
						fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void downloadWebflist(final String responseString) {
		// Runs the comparison and the downloads off the calling thread, so the listener is called
		// on an executor thread.
		HttpAsync.executorService.execute(new Runnable() {
			@Override
			public void run() {
				download(responseString);
			}
		});
	}

	protected void download(String responseString) {
		// Each manifest line is split on single spaces into path, time and md5; for "js/a.js 1001
		// md5value", arr[0] is "js/a.js", arr[1] is "1001" and arr[2] is "md5value", while a
		// one-token line is kept as weblist instead of being downloaded.
		String[] webflistArray = responseString.split("\n");

		Map<String, String> map = rfile();
		boolean isDownloadAllSuc = true;
		String weblist = "";
		// With no local manifest, every multi-token line is downloaded, and the first false result
		// or IOException ends the loop.
		if (map.isEmpty()) {
			String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
			
			LogFileUtil.wfileAdditional(LogFileUtil.UPGRADE_WEB_RES, nowday + " sdcard web_flist.txt is not exist.");
			for (String item : webflistArray) {
				String[] arr = item.split(" ");
				if (1 == arr.length) {
					weblist = arr[0];
				} else {
					try {
						if (!downloadFile(arr[0], arr[2])) {
							// 某文件下载失败
							isDownloadAllSuc = false;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						isDownloadAllSuc = false;
						break;
					}
				}
			}
		} else {
			String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
			LogFileUtil.wfileAdditional(LogFileUtil.UPGRADE_WEB_RES,  nowday + " sdcard web_flist.txt is exist.");
			for (String item : webflistArray) {
				String[] arr = item.split(" ");

				if (1 == arr.length) {
					weblist = arr[0];
				} else {
					// A file is fetched when its path is new or its time field differs from the
					// stored line; equal times skip the download even if the local file itself is
					// gone.
					String old = map.get(arr[0]);

					if (old == null) {
						String nday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
						LogFileUtil.wfileAdditional(LogFileUtil.UPGRADE_WEB_RES, nday + " add:" + item);
						try {
							if (!downloadFile(arr[0], arr[2])) {
								// 某文件下载失败
								isDownloadAllSuc = false;
								break;
							}
						} catch (IOException e) {
							e.printStackTrace();
							isDownloadAllSuc = false;
							break;
						}
					} else {
						String[] oldArr = old.split(" ");
						if (!arr[1].equals(oldArr[1])) {
							String nday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
							LogFileUtil.wfileAdditional(LogFileUtil.UPGRADE_WEB_RES, nday + " " + arr[0] + " serviceTime:" + arr[1] + ", txtTime:" + oldArr[1]);
							try {
								if (!downloadFile(arr[0], arr[2])) {
									// 某文件下载失败
									isDownloadAllSuc = false;
									break;
								}
							} catch (IOException e) {
								e.printStackTrace();
								isDownloadAllSuc = false;
								break;
							}
						}
					}
				}
			}
		}
		// The manifest is stored only if the loop never broke, so after a failure the next run
		// still compares against the old stored list.
		if (isDownloadAllSuc) {
			// 所有文件下载完成,存本地配置文件
			wfile(responseString);
			if (onDownloadCallBackListener != null) {
				onDownloadCallBackListener.onResult(1, weblist);
			}
		} else {
			if (onDownloadCallBackListener != null) {
				onDownloadCallBackListener.onResult(0, weblist);
			}
		}
	}

	/**
	 * 下载文件
	 * @param filePath
	 * @param md5
	 * @return
	 * @throws IOException
	 */
	private boolean downloadFile(String filePath, String md5) throws IOException {
		// The target is resolved first, so a path leaving the bbcall folder throws before any
		// network call. The first connection only reads the content length, which then forms the
		// Range header of the second request: a length of 2048 gives "bytes=0-2047".
		File localFile = resolveLocalFile(filePath);
		String path = Constant.getBaseUrl_80() + filePath;

		URL url = new URL(path);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setReadTimeout(5000); // 设置超时时间为5秒
		httpURLConnection.setAllowUserInteraction(true);
		int length = httpURLConnection.getContentLength();
		httpURLConnection.disconnect();

		httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setReadTimeout(5000); // 设置超时时间为5秒
		httpURLConnection.setAllowUserInteraction(true);
		httpURLConnection.setRequestProperty("Range", "bytes=" + 0 + "-" + (length - 1));

		// 连接请求后,得到输入流
		InputStream inputStream = httpURLConnection.getInputStream();
		// 以读写的形式建创建文件，rwd: 读写模式，每次刷新文件副本
		localFile.getParentFile().mkdirs();
		RandomAccessFile randomFile = new RandomAccessFile(localFile, "rwd");
		try {
		// 清除旧内容，避免新文件较短时残留旧数据
		randomFile.setLength(0);
		// 文件指定位置
		randomFile.seek(0);
		// Copies the body in 100 KB chunks until read returns -1; "rwd" mode makes each write
		// reach the storage device before it returns.
		byte[] buf = new byte[102400];
		boolean finished = false;
		while (!finished) {
			int b = inputStream.read(buf);
			if (b == -1) {
				break;
			}
			randomFile.write(buf, 0, b);
		}
		} finally {
		inputStream.close();
		randomFile.close();
		httpURLConnection.disconnect();
		}
		// The result rests only on MD5 equality; on a mismatch the downloaded bytes stay on disk
		// and false is returned, which stops the loop in download.
		String testMd5 = TestMD5Util.getFileMD5String(localFile);
		String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
		LogFileUtil.wfileAdditional(LogFileUtil.UPGRADE_WEB_RES,nowday + " download " + filePath + " txtMD5:" + md5 + ", sdFileMD5:" + testMd5);
		return md5.equals(testMd5);
	}

	/**
	 * 取得bbcall目录下的本地文件
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	private static File resolveLocalFile(String filePath) throws IOException {
		// Both paths are canonicalized so ".." segments are resolved before the prefix check;
		// "web/../../x" ends up outside bbcall and throws, which download treats as a failed file.
		// The trailing separator keeps a sibling folder such as "bbcallx" from matching.
		String basePath = SDCardPathUtil.getExistSDCardPath() + "/bbcall/";
		String baseDir = new File(basePath).getCanonicalPath() + File.separator;
		File target = new File(basePath + filePath).getCanonicalFile();
		if (!target.getPath().startsWith(baseDir)) {
			throw new IOException("Invalid file path: " + filePath);
		}
		return target;
	}


	/**
	 * 设置下载监听
	 * @param onDownloadCallBackListener
	 */
	public void setOnDownloadCallBackListener(OnDownloadCallBackListener onDownloadCallBackListener) {
		this.onDownloadCallBackListener = onDownloadCallBackListener;
	}
}
