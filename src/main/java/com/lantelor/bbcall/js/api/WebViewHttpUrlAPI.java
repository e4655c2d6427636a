/*
 * Serves HTTP requests made by the web page. httpRequest checks that url, type, data and callback
 * are present, and may first answer from the stored response through getData. When online, it then
 * starts an HttpAsync WEBVIEW_HTTP request whose result goes to the activity. getData posts either
 * the stored text or an error object back through MainActivity.createJson under "9999". Its 0 or 1
 * result becomes the last argument of that request.
 */
package com.lantelor.bbcall.js.api;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.HttpResponseStringTool;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHttpUrlAPI {
	/**
	 * 处理网页发起的http请求
	 * @param mContext
	 * @param arg 包含url、type、data、callback
	 * @param isLoadFromLocal 为1时先加载本地数据
	 */
	public void httpRequest(final MainActivity mContext, JSONObject arg, int isLoadFromLocal){
		// If any field is missing, the call does nothing and the page gets no callback.
		if(arg.has("url") && arg.has("type") && arg.has("data") &&
				arg.has("callback")){
			
			String url= null;
			String type= null;
			JSONObject data= null;
			String callback= null;
			
			// Stays 1 unless the local lookup runs and actually posts data to the page.
			int isAsyncRefresh= 1;  //是否进行异步请求，默认为1（异步）
			
			try{
				url= arg.getString("url");
				type= arg.getString("type");
				data= arg.getJSONObject("data");
				callback= arg.getString("callback");
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// Needed because a JSONException above, for example "data" not being an object, leaves
			// the later fields null.
			if(url!=null && type!=null &&
					callback!=null && data!=null){
				int internet_state= CheckNetStateUtil.getNetState(mContext);	
				
				if(1==isLoadFromLocal){
					isAsyncRefresh= getData(mContext, url, data, callback, internet_state);
				}
				
				if(internet_state != CheckNetStateUtil.NO_INTERNET_STATE){
					// has internet  from server
					HttpAsync httpAsync= new HttpAsync(mContext);
					httpAsync.addOnHttpCallBackListener(mContext);
					// 异步请求数据
					httpAsync.executeOnExecutor(HttpAsync.executorService, 
							String.valueOf(HttpAsync.WEBVIEW_HTTP), url,type, data.toString(), callback, String.valueOf(isAsyncRefresh));
				} else if(1!=isLoadFromLocal){  // no network, load local data
					getData(mContext, url, data, callback, internet_state);
				}
			}
		}
	}
	
	/**
	 * Returns 0 when something was posted to the page, and 1 when nothing was posted or building
	 * the JSON failed.
	 */
	private int getData(MainActivity mContext,String url, JSONObject data, String callback, int internet_state){
		int result= 0;
		HttpResponseStringTool hrst= new HttpResponseStringTool(mContext);
		String resString= hrst.getHttpResponseString(url);
		if(!resString.equals("")){
			try{
				JSONObject json= new JSONObject();
				json.put("callback", callback); 
				json.put("data", resString);
				MainActivity.createJson("9999", json);
			}catch(JSONException e){
				e.printStackTrace();
				result= 1;
			}
		}else if(internet_state==CheckNetStateUtil.NO_INTERNET_STATE){
			// 没有网络且无本地数据，返回错误信息
			try{
				JSONObject json= new JSONObject();
				json.put("callback", callback); 
				
				JSONObject dt= new JSONObject();
				dt.put("errno", -1);
				dt.put("errMsg", "no data");
				dt.put("items", "-1");
				json.put("data", dt.toString());
				MainActivity.createJson("9999", json);
			}catch(JSONException e){
				e.printStackTrace();
				result= 1;
			}
		}else{
			// Online with no stored data: nothing is posted here, so the network request must
			// supply the answer.
			result= 1;
		}
		
		
		return result;
		
	}
	
	/**
	 * string转json
	 * @param url
	 * @return {"url": url, "type": "get", "data": {}, "callback": "yrh"}
	 */
	public JSONObject stringTranstoJson(String url){
		
		// Callers must check for null before passing the result to httpRequest, which calls
		// arg.has at once.
		JSONObject arg= new JSONObject();
		try{			
			arg.put("url", url);
			arg.put("type", "get");
			arg.put("data", new JSONObject());
			arg.put("callback", "yrh");
			
		}catch(JSONException e){
			e.printStackTrace();
			arg= null;
		}
		return arg;
	}
	
}
