/*
 * Shows a web page on top of the game activity at a position given by native code. Two WebViews
 * are kept in static fields and reused across calls: one for URLs whose host equals the value
 * returned by the native getWebAmebaUrl, one for all other URLs. openWebview adds a frame, reuses
 * or builds the chosen WebView, then adds a reload button and a white cover, and shows them at
 * once or after a fade-in. removeWebView hides the frames and detaches them. selectViewType
 * records the last choice, and every later method picks the view through it. Page events and
 * JSBridge calls from page JavaScript go to native methods for link handling, load results and
 * sounds.
 */
package jp.co.obraria.appli.android.qks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import jp.co.obraria.app.android.lib.commons.misc.PackageUtil;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

import org.cocos2dx.lib.Cocos2dxHelper;

public class WebViewController {
	public static final String WEB_VIEW_UPDATE_BUTTON_PATH    = "md/common/button/common_button_web_view_update.png";
	/**
	 * Static, so the button and the cover survive between openWebview calls and are moved into
	 * each new frame.
	 */
	static ImageView m_buttonView;
	static ImageView m_fadeView;

	/**
	 * Set to 1 when the white cover should be hidden at the end of the fade-in: when a reused view
	 * already shows the requested URL, or when the page calls hideFadeView.
	 */
	int isHideFadeView = 0;

	/**
	 * 0 before any open, 1 for the view that matches getWebAmebaUrl, 2 for the other view.
	 */
	int selectViewType = 0;

	FrameLayout m_webLayout;
	FrameLayout m_buttonLayout;

	//動的にレイアウトを構築
	static WebView m_normalView = null;
	static WebView m_amebaView = null;

	/**
	 * Created together with the first new WebView and reused afterwards; every show and dismiss
	 * checks it for null.
	 */
	static ProgressDialog waitDialog=null;

	/**
	 * The button is 64 pixels on a 640-pixel-wide design and is scaled up only on wider devices.
	 */
	public static int WEB_VIEW_UPDATE_BUTTON_SIZE = 64;
	public static int WEB_VIEW_BASE_WIDTH = 640;
	public static int WEB_VIEW_CHECK_INDEX = 2;

	public static native String getWebAmebaUrl();

	public static native void shouldStartLoadURL(String url);
	public static native void didFinishLoad();
	public static native void didFailLoadWithError(int error, String description, String failingUrl);

	public static native String  createKey(int length);
	public static native String  encodeId(String id, String iv);

	public static native void playBgm(int soundId);
	public static native void playEffect(int soundId);

	/**
	 * Joins the device id and the current local time (yyyyMMddHHmmss) with "__" and encodes the
	 * result with Codec; it is sent as the X-CY-IDENTIFY header.
	 */
	public static String formatCyIdentify(String deviceId) {
	    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	    String ts = format.format(new Timestamp(new java.util.Date().getTime()));
	    String str = deviceId + "__" + ts;
	    return Codec.encode(str);
	}

	//web呼び出し (C++からの呼び出し)
	public void openWebview(final String url,final int w,final int h, final int x, final int y,
    		final int deviceW, final int deviceH,final boolean isAnimated,final AppActivity appActivity)
    {
    	//UIは別スレッドからアクセスできないのでRUNONUITHREADが必要
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
			public void run() {

                // Example: deviceH 1136, h 800, y 100 gives a top margin of 236 and a bottom
                // margin of 100; deviceW 640, x 20, w 600 gives a right margin of 20.
                FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(w, h);
            	//座標は左下基準なのでデバイスの幅と高さから余白を計算する
                lytp.setMargins(x, deviceH-h-y, deviceW-x-w, y);

				m_webLayout = new FrameLayout(appActivity);
				lytp.gravity = Gravity.NO_GRAVITY;
				//ウェブビュー配置
				appActivity.addContentView(m_webLayout, lytp);

        		// The URL needs at least two slashes, or reading index 2 throws.
        		String[] urlArray = url.split("/", 0);

        		String amebaUrl = WebViewController.getWebAmebaUrl();

        		WebView m_webView;
        		if(amebaUrl.equals(urlArray[WEB_VIEW_CHECK_INDEX])){
            		selectViewType = 1;
            		m_webView = m_amebaView;
        		}else{
        			selectViewType = 2;
            		m_webView = m_normalView;
        		}

        		if(m_webView!=null){

        			String checkUrl = m_webView.getUrl();
        			// The reused view's URL is compared with the new one; a match marks the cover
        			// to be hidden when the fade-in ends.
        			if(checkUrl.contentEquals(url))
        				isHideFadeView = 1;

        			m_webLayout.addView(m_webView);
        			// A reused view navigates through JavaScript, so X-CY-IDENTIFY is only sent on
        			// the first load of each view.
        			m_webView.loadUrl("javascript:location.href = '"+url + "';");

        			if(waitDialog!=null){
                        waitDialog.show();
        			}

        			// 使用するWebViewのコピー
	                if(1 == selectViewType) {
	                	m_amebaView = m_webView;
	    	        }else if(2 == selectViewType) {
	    	        	m_normalView=m_webView;
	    	        }

        		}else{
        			// A new view is built only when the static slot for the chosen type is empty.
        			m_webView = new WebView(appActivity);
                	m_webView.getSettings().setJavaScriptEnabled(true);
                	m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                	//JavaScriptのインターフェースを追加
                	m_webView.addJavascriptInterface(new JSBridge(), "android");
                	m_webView.getSettings().setUseWideViewPort(true);
                	m_webView.getSettings().setLoadWithOverviewMode(true);
                	m_webView.setWebChromeClient(new WebChromeClient());

                	//ローカルストレージ系
                	m_webView.getSettings().setDomStorageEnabled(true);
                	m_webView.getSettings().setDatabaseEnabled(true);
                	// localStorage data is kept in the app's private "localstorage" directory.
                	String databasePath = appActivity.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE ).getPath();
                	m_webView.getSettings().setDatabasePath(databasePath);

                	String deviceId = UtilityAndroid.getUUID();
                	HashMap<String, String> mHeaders = new HashMap<String, String>();
                	mHeaders.put("X-CY-IDENTIFY", formatCyIdentify(deviceId));

                	m_webView.loadUrl(url, mHeaders);
        			m_webView.requestFocus();
        			// progress wheel
        			waitDialog = new ProgressDialog(m_webView.getContext());
        			waitDialog.setMessage("Loading...");
        			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        			waitDialog.setCanceledOnTouchOutside(false);

        			m_webView.setWebViewClient(new WebViewClient() {
        				@Override
        			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			    	if (url.startsWith("application://"))
        			    	{
        			    		if (UtilityAndroid.getParams(url).containsKey("func")) {
        			    			WebViewController.shouldStartLoadURL(url);
        			    			return true;
        			    		}
        			    	}
        			    	else if (url.startsWith("market://"))
        			    	{
        			    		PackageUtil.launchActivity(appActivity, url);
        			    		return true;
        			    	}

        					return false;
        				}

        				@Override
        				public void onReceivedError(WebView view, int errorCod, String description, String failingUrl){
        					// Dismisses the spinner so a failed load does not leave it showing,
        					// then tells native code.
        					if(waitDialog!=null && waitDialog.isShowing())
        						waitDialog.dismiss();

                            WebViewController.didFailLoadWithError(errorCod,description,failingUrl);
        				}

        				@Override
        				public void onPageFinished(WebView view, String url) {
        		        		// Sends the page's stored 'uuid' to JSBridge.getItem, which either
        		        		// creates and stores one or reports the finished load. For
        		        		// non-matching hosts the cover is also hidden here; for matching
        		        		// hosts it stays until hideFadeView runs or a reopen marks it.
        		        		view.loadUrl("javascript:android.getItem(window.localStorage.getItem('uuid'));");
        		        		String[] urlArray = url.split("/", 0);
        		        		String checkUrl = WebViewController.getWebAmebaUrl();
        		        		if(!checkUrl.equals(urlArray[WEB_VIEW_CHECK_INDEX])){
        		        			AppActivity._appActivity.runOnUiThread(new Runnable() {
        		                		@Override
        		                		public void run() {
        		                			m_fadeView.setVisibility(View.GONE);

        		                			if(waitDialog!=null && waitDialog.isShowing())
                				    			waitDialog.dismiss();
        		                		}
                				    });
        		        		}
        				}
        			});

        			// New views start hidden and are shown after the fade-in or at the end of this
        			// method.
        			m_webView.setVisibility(View.GONE);
        			m_webLayout.addView(m_webView);
	                if(1 == selectViewType) {
	                	m_amebaView = m_webView;
	    	        }else if(2 == selectViewType) {
	    	        	m_normalView=m_webView;
	    	        }
        		}
        		//更新ボタン
        		//デザインデータとデバイスサイズの比を取得

        		float buttonScale = 1.0f;
        		// Example: deviceW 1080 gives a scale of 1.6875 and a 108-pixel button.
        		if(WEB_VIEW_BASE_WIDTH < deviceW)
        			buttonScale = (float)deviceW/WEB_VIEW_BASE_WIDTH;

        		int buttonSize = (int)(WEB_VIEW_UPDATE_BUTTON_SIZE * buttonScale);
		        FrameLayout.LayoutParams lytpButton = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		        // The top margin equals the web frame's top margin, so the button lines up with
		        // the frame's top edge.
		        lytpButton.setMargins(deviceW-x-buttonSize,deviceH-h-y, deviceW-x-w, deviceH-h-y+buttonSize/2);

		        m_buttonLayout = new FrameLayout(appActivity);
                lytpButton.gravity = Gravity.NO_GRAVITY;

                appActivity.addContentView(m_buttonLayout, lytpButton);

		        // The cached button was taken out of the old button frame by removeWebView, so it
		        // can be added to the new frame.
		        if(m_buttonView!=null){
		        	m_buttonView.setVisibility(View.GONE);
		        	m_buttonLayout.addView(m_buttonView);
		        }else{
		        	m_buttonView = new ImageView(appActivity);
        			InputStream inputStream;

					try {
						inputStream = appActivity.getResources().getAssets().open(WEB_VIEW_UPDATE_BUTTON_PATH);
        				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        				m_buttonView.setImageBitmap(bitmap);
        				inputStream.close();
        			} catch (IOException e) {
        				Log.d("Assets", "Error");
        			}
					m_buttonLayout.addView(m_buttonView);
				}
				m_buttonView.setOnClickListener(new ImageView.OnClickListener() {
				    @Override
				    public void onClick(View arg0) {
				    	AppActivity._appActivity.runOnUiThread(new Runnable() {
            				@Override
            				public void run() {
		        				// Reloads whichever view the last open chose and shows the spinner
		        				// again.
		        				if(1 == selectViewType) {
		                        	m_amebaView.reload();
		                        }else if(2 == selectViewType) {
		                        	m_normalView.reload();
		                        }
				    			if(waitDialog!=null)
                					waitDialog.show();
                				}
				    	});
				     }
				});

		        // The cover is added after the web view, so it is drawn on top of it and hides the
		        // page until it is set to GONE.
		        if(m_fadeView!=null){
		        	m_fadeView.setVisibility(View.VISIBLE);
		        	m_webLayout.addView(m_fadeView);
		        }else{
					m_fadeView = new ImageView(appActivity);
					m_fadeView.setBackgroundColor(Color.WHITE);
					m_webLayout.addView(m_fadeView);
		        }

			  	// With animation, the views appear only when the fade-in ends. Without it they
			  	// appear at once, and the cover stays until the page finishes loading or calls
			  	// hideFadeView.
			  	if(isAnimated){
			  		Animation anim = AnimationUtils.loadAnimation(appActivity.getBaseContext(), android.R.anim.fade_in);
			  		m_webLayout.startAnimation(anim);
                    //アニメーション終了後にWebViewと更新ボタンを表示する
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                        	AppActivity._appActivity.runOnUiThread(new Runnable() {
                				@Override
                				public void run() {
		        					if(1 == selectViewType) {
		                            	m_amebaView.setVisibility(View.VISIBLE);
		                            }else if(2 == selectViewType) {
		                            	m_normalView.setVisibility(View.VISIBLE);
		                            }
		        					m_buttonView.setVisibility(View.VISIBLE);

		        					if(1 == isHideFadeView) {
	                					m_fadeView.setVisibility(View.GONE);
	                					if(waitDialog!=null && waitDialog.isShowing())
	        				    			waitDialog.dismiss();
		        					}
		        				}
				    		});
                        }
                    });
				}else{
                	m_webView.setVisibility(View.VISIBLE);
					m_buttonView.setVisibility(View.VISIBLE);
			  	}
    		}

		});
    }

    /**
     * Hides the chosen view, the button and the cover, then detaches both frames from the
     * activity. The static views are kept for the next openWebview. When animated, one fade-out
     * runs on both frames and the detaching waits until it ends.
     */
    public void removeWebView(final boolean animated,final AppActivity appActivity)
    {
       	if(animated==false){
       		appActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
					if(m_webLayout!=null){
						if(1 == selectViewType) {
                        	m_amebaView.setVisibility( View.GONE );
                        }else if(2 == selectViewType) {
                        	m_normalView.setVisibility( View.GONE );
                        }
						m_buttonView.setVisibility( View.GONE );
						m_fadeView.setVisibility(View.GONE );

                        // Removing the children frees the cached WebView and cover; a view that
                        // still has a parent cannot be added to the next frame.
                        m_webLayout.removeAllViews();
                        m_buttonLayout.removeView(m_buttonView);
                        ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
                        ((ViewGroup) m_buttonLayout.getParent()).removeView(m_buttonLayout);
					}
					if(waitDialog!=null && waitDialog.isShowing()){
		    			waitDialog.dismiss();
					}
    			}
			});
    	} else if(animated==true){
    		appActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
	    			if(m_webLayout!=null){
						Animation anim = AnimationUtils.loadAnimation(appActivity.getBaseContext(), android.R.anim.fade_out);
	    				m_webLayout.startAnimation(anim);
	                    m_buttonLayout.startAnimation(anim);

				        if(waitDialog!=null && waitDialog.isShowing())
				    		waitDialog.dismiss();

	    				anim.setAnimationListener(new Animation.AnimationListener() {
	    					@Override
	                        public void onAnimationStart(Animation arg0) {
	    					}
	                        @Override
	                        public void onAnimationRepeat(Animation arg0) {
	                        }
	                        @Override
	                        public void onAnimationEnd(Animation arg0) {
	    	                     //WebView remove
	    	                     if(1 == selectViewType) {
	    	                     	m_amebaView.setVisibility( View.GONE );
	    	                     }else if(2 == selectViewType) {
	    	                     	m_normalView.setVisibility( View.GONE );
	    	                     }
	    	                     m_buttonView.setVisibility( View.GONE );
	    	                     m_fadeView.setVisibility( View.GONE );

	    	                     m_webLayout.removeAllViews();
	                             m_buttonLayout.removeView(m_buttonView);
	                             ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
	                             ((ViewGroup) m_buttonLayout.getParent()).removeView(m_buttonLayout);
	                        }
	                    });
	                }
    			}
    		});
    	}
    }

    /**
     * Returns the view of the last selection, or null before the first openWebview.
     */
    public WebView getWebView() {
		WebView m_webView = null;
        if(1 == selectViewType)
        {
        	m_webView = m_amebaView;
        }
        else if(2 == selectViewType)
        {
        	m_webView = m_normalView;
        }

        return m_webView;
    }

    /**
     * Exposed to page JavaScript as "android". Its methods run on a WebView background thread, so
     * view changes are posted to the UI thread.
     */
    public class JSBridge {

    	@JavascriptInterface
        public void getItem(String localstorage) {
        	// A null value means the page has no 'uuid'. A new one is made from the device id and
        	// time, encoded natively with a 16-character key, and stored with 'iv' and 'platform'.
        	// The reload makes onPageFinished ask again, and this time the value reaches
        	// didFinishLoad.
        	if(localstorage == null){

        		AppActivity._appActivity.runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
		        		String deviceId = UtilityAndroid.getUUID();

		        		String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Timestamp(new java.util.Date().getTime()));
		        		String str = deviceId + "__" + ts;

		        		String iv = createKey(16);
		        		String val = encodeId(str,iv);

		                //選択しているwebview
		                if(1 == selectViewType) {
		                	m_amebaView.loadUrl("javascript:window.localStorage.setItem('uuid', '"+ val + "');javascript:window.localStorage.setItem('iv', '"+ iv + "');javascript:window.localStorage.setItem('platform', 'gl');");

		                	m_amebaView.reload();
		                }else if(2 == selectViewType) {
		                	m_normalView.loadUrl("javascript:window.localStorage.setItem('uuid', '"+ val + "');javascript:window.localStorage.setItem('iv', '"+ iv + "');javascript:window.localStorage.setItem('platform', 'gl');");

		                	m_normalView.reload();
		                }
		        	}
				});
        	}else{
                WebViewController.didFinishLoad();
        	}
        }
    	//JSからの音系入力
        @JavascriptInterface
        public void playBGMById(int soundId){
        	// Sound ids from the page go straight to native code.
        	playBgm(soundId);
        }

        @JavascriptInterface
        public void playSEById(int soundId){
        	playEffect(soundId);
        }

	    @JavascriptInterface
        public void startLoadURL(String url) {
			shouldStartLoadURL(url);
		}

	    @JavascriptInterface
    	public void hideFadeView() {

    		AppActivity._appActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// Hides the cover now and sets the flag, so the end of a later fade-in on this
    				// controller also hides it.
    				m_fadeView.setVisibility( View.GONE );

    				isHideFadeView = 1;

				    if(waitDialog!=null && waitDialog.isShowing()){
				    	waitDialog.dismiss();
				    }
			    }
    		});
    	}
    }

}
