/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with a back button that closes
 * the screen. The English page is loaded only when Constant.VERSION and Constant.getLanguage()
 * both equal 1; otherwise the default agreement page is used.
 */
package com.lantelor.bbcall.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.StatusBarTool;

public class UserProtocolActivity extends Activity implements View.OnClickListener {

    private Button btn_back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏
        StatusBarTool.setStatusBarBg(this);


        setContentView(R.layout.user_protocol);
        // These ids come from the user_protocol layout, so they can only be looked up after
        // setContentView.
        btn_back = (Button) findViewById(R.id.user_protocol_btn_back);
        webView = (WebView)findViewById(R.id.user_protocol_vv);
        btn_back.setOnClickListener(this);

        if(1 == Constant.VERSION && 1 == Constant.getLanguage()) {
            webView.loadUrl("file:///android_asset/user_agreement_en.html");
        }else {
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_protocol_btn_back:  //返回
                // Taps for which CommonUtils.isFastDoubleClick(1000L) reports true are ignored, so
                // a quick repeated tap does not act twice.
                if(!CommonUtils.isFastDoubleClick(1000L)) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
