/*
 * Downloads picture and audio attachments into bbcall/images or bbcall/audio under an existing SD
 * card path, naming each file after the text that follows the URL's last "=". downloadPic and
 * downloadAudio skip files that are already present and otherwise go through the shared instance's
 * download, which sends an asynchronous GET and writes the body to disk on success.
 */
package com.lantelor.bbcall.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class DownloadTools
{
	//下载文件类型: 音频、图片
	public static final int UPLOAD_IMG = 1;
	/**
	 * downloadFile checks only for UPLOAD_IMG, so any other non-null value, including 2, saves
	 * into the audio folder.
	 */
	public static final int UPLOAD_AUDIO = 2;

	private static DownloadTools instance = null;

	public DownloadTools()
	{
	}

	/**
	 * Creates the shared instance on first use, although the public constructor still allows
	 * separate instances.
	 */
	public static DownloadTools getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadTools();
		}
		return instance;
	}
	
	/**
	 * An IOException from resolving paths is printed and swallowed, and the asynchronous result is
	 * never reported back to the caller.
	 */
	public void  download(String url,Integer upload_file_type){
		
		try
		{
			downloadFile( url, upload_file_type );
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void downloadFile(String url_path,Integer upload_file_type) throws IOException
	{ 
		String sdcard_path = SDCardPathUtil.getExistSDCardPath();
		if ( null == sdcard_path )
		{
			return;
		}
		
		if ( null == upload_file_type)
		{
			return;
		}
		
		String filePath = sdcard_path;
		if ( DownloadTools.UPLOAD_IMG == upload_file_type )
		{
			filePath += "/" + "bbcall/images/";
		}else{
			filePath += "/bbcall/audio/";
		}
		// A URL ending in "?name=a1.jpg" gives "a1.jpg", while a URL with no "=" gives lastIndexOf
		// -1, so the whole URL becomes the filename.
		String filename = url_path.substring(url_path.lastIndexOf("=") + 1);
		
		final String saveFilePath = filePath + filename;
		
		// A name that resolves outside the target folder, for example through "..", returns
		// without sending any request.
		if ( !isInsideFolder( new File( filePath ), new File( saveFilePath ) ) )
		{
			return;
		}
		
		String[] allowedTypes = new String[] { "application/octet-stream",
				"image/jpeg", "image/png" };
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url_path, null, new BinaryHttpResponseHandler(allowedTypes){
			// Failures are ignored, so nothing is written and a later downloadPic or downloadAudio
			// call will request the file again.
			@Override
			public void onFailure(int statusCode, Header[] header, byte[] binaryData,
					Throwable error) {

			}
		
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] binaryData) {

				// Runs after downloadFile has returned and replaces any existing file with the
				// whole body; the folder is not created here, so if it is absent the stream
				// constructor throws and the exception is only printed.
				File file = new File(saveFilePath);
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					bos.write(binaryData);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// bos is closed first so its buffered bytes are flushed before fos closes.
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
				}
			}
		});

	}
	
	private static boolean isInsideFolder( File folder, File file ) throws IOException
	{
		// Canonical paths resolve ".." and links, and the trailing separator stops a sibling such
		// as "images2" from matching the prefix of "images".
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
	}
	
	/**
	 * Builds the same save path that downloadFile will compute, so the existence check can skip
	 * the request; a partly written file still counts as present.
	 */
	public static void downloadAudio( String attach_voice ){
		
		String sdcard_path = SDCardPathUtil.getExistSDCardPath();
		if ( null == sdcard_path )
		{
			return;
		}
		
		String filePath = sdcard_path;
		filePath += "/bbcall/audio/";
		String filename = attach_voice.substring(attach_voice.lastIndexOf("=") + 1);
		final String saveFilePath = filePath + filename;
		File f = new File( saveFilePath );
		if ( !f.exists() ){
			DownloadTools.getInstance().download(attach_voice, DownloadTools.UPLOAD_AUDIO);
		}
		
	}
	
	/**
	 * Same as downloadAudio, but for the images folder and UPLOAD_IMG.
	 */
	public static void downloadPic( String attach_pic ){
		String sdcard_path = SDCardPathUtil.getExistSDCardPath();
		if ( null == sdcard_path )
		{
			return;
		}
		
		String filePath = sdcard_path;
		filePath += "/" + "bbcall/images/";
		String filename = attach_pic.substring(attach_pic.lastIndexOf("=") + 1);
		final String saveFilePath = filePath + filename;
		File f = new File( saveFilePath );
		if ( !f.exists() ){
			DownloadTools.getInstance().download(attach_pic, DownloadTools.UPLOAD_IMG);
		}
	}

}
