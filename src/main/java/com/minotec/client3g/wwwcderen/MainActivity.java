/*
 * Hosts a web client in one WebView and bridges it to native features: dialing, SMS, push
 * registration, photo upload and WX sharing. onCreate configures the WebView, registers four
 * JavaScript bridge objects, loads the URL kept in DataApplication and starts WelcomeActivity for
 * a result. onActivityResult then either starts UpdateHandler on a background thread, sends the
 * user to CheckNetworkActivity, or reloads the page. The WebViewClient routes every navigation:
 * two page names open the photo picker or the share popup, foreign hosts go to an external viewer,
 * and own-site pages load in place. Picked photos are posted by uploadMethod, and the server's
 * JSON reply is handed back to the page through writeImgs.
 */
package com.minotec.client3g.wwwcderen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.minotec.client3g.BaseInnerActivity;
import com.minotec.client3g.CheckNetworkActivity;
import com.minotec.client3g.WelcomeActivity;
import com.minotec.client3g.notification.ServiceManager;
import com.minotec.client3g.notification.ServiceTool;
import com.minotec.client3g.setting.UpdateApp;
import com.minotec.client3g.util.Activities;
import com.minotec.client3g.util.DataApplication;
import com.minotec.client3g.webservices.WebServicesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseInnerActivity {

	/**
	 * Created and registered with the WXShare_APPID string in onCreate; the share methods and the
	 * install and version checks all use it, so none of them may run before onCreate.
	 */
	private IWXAPI api;
	
	/**
	 * Matched against resultCode, not requestCode, in onActivityResult, so any returning activity
	 * that reports this code triggers an upload of the path in its "camera" extra.
	 */
	private static final int RESULT_CAMERA = 6666;

	/**
	 * Request code for the image chooser opened by openFileChooser; its result is handed to
	 * mUploadMessage.
	 */
	private final static int FILECHOOSER_REQUEST = 1;
	private final static int CAMERA_REQUEST = 1888;
	private final static int CAMERA_RESULT = 1899;
	/**
	 * Request code for PhotoSelectorActivity, which is launched when a link to app_upload.jsp is
	 * followed.
	 */
	private final static int PHOTO_REQUEST = 2000;
	private final static int PHOTO_RESULT = 1999;
	
	/**
	 * checkWechatVersion shows a warning toast when getWXAppSupportAPI() reports a value below
	 * this; it does not block the share.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	/**
	 * Static so the scene chosen in the share popup is still set when the page later calls
	 * getWxShareData back; it starts as the session scene.
	 */
	private static int WXShareScene=SendMessageToWX.Req.WXSceneSession;
	
	private static String pAlbumPath = "";

	/**
	 * Upload endpoint, read from the pic_upload_url string in onCreate; both the camera and photo
	 * uploads post here.
	 */
	private String actionUrl = null;

	/**
	 * Created in uploadMethod's onStart, then updated and dismissed by the later callbacks of the
	 * same upload.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Becomes the WebView's parent FrameLayout when a full-screen view is shown; customView is
	 * non-null while such a view replaces the WebView.
	 */
	private FrameLayout mFullScreenContain = null;
	private View customView = null;
	private WebView myWebView = null;

	/**
	 * Spinner shown when a page starts loading after the first visit and hidden when it finishes;
	 * onPause dismisses it.
	 */
	private Dialog loadingDialog = null;
	/**
	 * Built on the main thread while the activity is constructed, so runnables posted from the JS
	 * bridge methods run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Counts back presses at the root of history; onPageStarted resets it, so both presses that
	 * exit must come with no navigation between them.
	 */
	private int clickBackTimes = 0;
	private DataApplication dataApplication = null;
	
	/**
	 * Pending callback from openFileChooser; onActivityResult must answer it once, with null on
	 * cancel, and then clear it.
	 */
	private ValueCallback<Uri> mUploadMessage = null;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A TTL of 0 turns off JVM DNS caching for both successful and failed lookups; it is set
		// first so that no lookup is cached before it applies.
		java.security.Security.setProperty("networkaddress.cache.ttl", String.valueOf(0));
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(0));
		super.onCreate(savedInstanceState);
		Activities.getInstance().addActivity(this);
		// Must run before the WebView setup, since the initial load reads the current URL from
		// dataApplication and the clients and bridges rely on it.
		initData();

		// An untitled dialog whose only content is a 90x90 ProgressBar.
		loadingDialog = new Dialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar pb = new ProgressBar(this);
		loadingDialog.addContentView(pb, new WindowManager.LayoutParams(90, 90));

		setContentView(R.layout.main);
		mFullScreenContain = findViewById(R.id.fullscreen_content);
		myWebView = findViewById(R.id.mywebview);
		
		myWebView.setWebViewClient(client);
		// Rewrites the default agent, e.g. "... Mobile Safari/537.36" becomes "... Mobile Safari
		// Webclient/537.36"; an agent without that text is left unchanged.
		String userAgent = myWebView.getSettings().getUserAgentString();
		String iosString = "Mobile Safari";
		String androidString = "Mobile Safari Webclient";
		userAgent = userAgent.replace(iosString, androidString);
		myWebView.getSettings().setUserAgentString(userAgent);
		myWebView.setWebChromeClient(chromeClient);
		myWebView.getSettings().setJavaScriptEnabled(true);
		 myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setAppCacheEnabled(true);
		// getDir with name "cache" gives a private app_cache directory; the app cache there is
		// capped at 10 * 1024 * 1024 = 10485760 bytes.
		String appCachePath = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		myWebView.getSettings().setAppCachePath(appCachePath);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		myWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Only SDK levels above ICE_CREAM_SANDWICH (14), so 15 and up, get the
		// hardware-accelerated window flag.
		if (getOSVersion() > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.requestFocus(View.FOCUS_DOWN);
		// Page scripts reach these objects as window.tel, window.sms, window.receivePush and
		// window.wxShare, e.g. tel.clickOnAndroid("123").
		myWebView.addJavascriptInterface(telJs, "tel");
		myWebView.addJavascriptInterface(smsJs, "sms");
		myWebView.addJavascriptInterface(receivePushJs, "receivePush");
		myWebView.addJavascriptInterface(wxShareJs, "wxShare");
		
		// When offline nothing loads here; onActivityResult loads the current URL later if the
		// WebView still has no URL.
		if (isConnection()) {
			myWebView.loadUrl(dataApplication.getCurrentUrl());
		}

		api = WXAPIFactory.createWXAPI(this, getString(R.string.WXShare_APPID), false);
		api.registerApp(getString(R.string.WXShare_APPID));
		
		// WelcomeActivity is started with request code 0; the result code it returns picks the
		// branch taken in onActivityResult.
		actionUrl = getString(R.string.pic_upload_url);
		Intent intent=new Intent(this,WelcomeActivity.class);
		startActivityForResult(intent, 0);
		
		
	}
	
	/**
	 * Returns SDK_INT, or 0 if reading it throws.
	 */
	private Integer getOSVersion() {
		Integer version = 0;
		try {
			version = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/** True for pages on the home page's host, the only pages that get the bridges. */
	private boolean isOwnSite(String url) {
		String host = Uri.parse(url.replaceAll("newtab:", "")).getHost();
		return host != null && host.equals(Uri.parse(getString(R.string.client_home)).getHost());
	}

	/**
	 * Opens the dialer with "tel:" + param filled in, without placing the call; startActivity is
	 * posted to mHandler so it runs on the UI thread.
	 */
	private Object telJs = new Object() {
		public void clickOnAndroid(final String param) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + param));
					startActivity(intent);
				}
			});
		}
	};

	/**
	 * Opens a messaging app addressed to "sms:" + param, again through the UI-thread handler.
	 */
	private Object smsJs = new Object() {
		public void clickOnAndroid(final String param) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent("android.intent.action.SENDTO",
							Uri.parse("sms:" + param));
					startActivity(intent);
				}
			});
		}
	};

	/**
	 * Stores the account and password from the page in the "settings" preferences through the
	 * shared editor and then registers for push.
	 */
	private Object receivePushJs = new Object() {
		public void receivePushInfoFront(final String inputAccount,
				final String inputPassword) {
			mHandler.post(new Runnable() {
				public void run() {
					System.out.println(inputAccount + "<====>");
					dataApplication.getEditor().putString("member_account",
							inputAccount);
					dataApplication.getEditor().putString("member_password",
							inputPassword);
					// The commit comes before receivePushInfo so the new values are already
					// persisted when registration starts.
					dataApplication.getEditor().commit();
					receivePushInfo();
				}
			});
		}
	};
	
	
	/**
	 * Called by the page after getWxShareData_android() is injected; it is not posted to mHandler,
	 * so wechatShare and its image download run on the bridge's thread.
	 */
	private Object wxShareJs=new Object() {
		public void getWxShareData(final String jsonStr){
				Log.d("jsonStr",jsonStr);
			wechatShare(WXShareScene,jsonStr);
			}
		};
	
		
	private WebViewClient client = new WebViewClient() {

		// Kept as fields so the popup's click listener can dismiss the very window it belongs to.
		UploadPopupWindow uploadMenuWindow;
		PopupShareWindow shareMenuWindow;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// indexOf > 0 matches the fragment anywhere after the first character of the URL; the
			// zoom and wide-viewport settings stay on afterwards because nothing turns them off.
			if(url.indexOf("bbs/index.jsp")>0){
				Log.e("url", url);
				myWebView.getSettings().setUseWideViewPort(true);
				myWebView.getSettings().setSupportZoom(true);   
				myWebView.getSettings().setBuiltInZoomControls(true);   
			}
			Log.d("url --->", url);
			// The two special pages are never loaded: app_upload.jsp opens the photo selector and
			// app_wx_share.jsp opens the share popup.
			if(url.indexOf("app_upload.jsp")>0){
				CommonUtils.launchActivityForResult(MainActivity.this, PhotoSelectorActivity.class, PHOTO_REQUEST);
			}else if (url.indexOf("app_wx_share.jsp")>0) {
				shareMenuWindow =new PopupShareWindow(MainActivity.this,new View.OnClickListener() {
					
					public void onClick(View v) {
						shareMenuWindow.dismiss();
						// Without the WX app only a toast appears; otherwise the scene is set and
						// the page is asked to send its share JSON back to getWxShareData.
						if (checkWechatIsInstalled()){
							switch(v.getId()){
							case R.id.share_btn1:
								WXShareScene = SendMessageToWX.Req.WXSceneSession;
								break;
							case R.id.share_btn2:
								// The version check only warns; the timeline scene is still chosen
								// even when the check fails.
								checkWechatVersion();
								WXShareScene = SendMessageToWX.Req.WXSceneTimeline;
								break;
							default:
								break;
							}
							myWebView.loadUrl("javascript:getWxShareData_android()");
						}
						
					}
				});
				shareMenuWindow.showAtLocation((View) findViewById(R.id.fullscreen_content), Gravity.BOTTOM|Gravity.CENTER, 0, 0);
			}else if (!isOwnSite(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceAll("newtab:", ""))));
			}else {
				// Own-site pages are loaded explicitly, stripped of the "newtab:" marker; offline,
				// CheckNetworkActivity is opened with request code 0.
				if (isConnection()) {
					if (url.startsWith("newtab:")) {
						view.loadUrl(url.replaceAll("newtab:", ""));
					} else {
						view.loadUrl(url);
					}
				} else {
					startActivityForResult(new Intent(MainActivity.this,
							CheckNetworkActivity.class), 0);
				}
			
			}
			// Returning true for every URL means the WebView never navigates on its own; every
			// load goes through the branches above.
			return true;
			 
		}
		
		
		@Override
		public void onPageFinished(WebView view, final String url) {
			
			// Every finished page gets the appWxShareCallback, appUploadCallback and
			// changeTelAndSms hooks called and its target links rewritten.
			view.loadUrl("javascript:appWxShareCallback()");
			view.loadUrl("javascript:appUploadCallback()");
			// visitTimes 0 marks the first page: the counter becomes 1 instead of hiding the
			// spinner, and onPageStarted shows the spinner only when the counter is non-zero, so
			// the first load never shows it.
			if(dataApplication.getVisitTimes()!=0){
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.hide();
				}
			}else{
				dataApplication.setVisitTimes(dataApplication.getVisitTimes()+1);
			}
			myWebView.loadUrl("javascript:changeTelAndSms()");
			
			// Links with a target are marked "newtab:" so they open in this WebView
			view.loadUrl("javascript:var aArr=document.getElementsByTagName('a'); if(aArr){for(var i=0; i<aArr.length; i++){var link=aArr[i]; var target=link.getAttribute('target'); if(target){link.setAttribute('target','_self'); link.href='newtab:'+link.href;}}}");
			
			super.onPageFinished(view, url);
		}
		
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The URL is stored at start so a later reconnect or a resultCode 2 in
			// onActivityResult reloads the page being opened.
			clickBackTimes = 0;
			dataApplication.setCurrentUrl(url);
			if(dataApplication.getVisitTimes()!=0){
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.hide();
				}
				// Hiding first keeps a single showing even if a page starts before the last one
				// finished.
				loadingDialog.show();
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only a missing network opens CheckNetworkActivity; other errors get the default
			// handling alone.
			if (!isConnection()) {
				startActivityForResult(new Intent(MainActivity.this,
						CheckNetworkActivity.class), 0);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override 
		public void onLoadResource(WebView view, String url) { 
		super.onLoadResource(view, url); 
		} 
	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		private CustomViewCallback customViewCallback = null;

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants the prompt for the asking origin with retain set to false, so the grant is
			// not remembered across prompts.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 3 MB gives a 6 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the required size, e.g. 4 MB required gives 8 MB.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// Only one custom view at a time; a second request is refused at once by reporting it
			// hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Swaps the WebView out of its parent for the page's full-screen view;
			// onHideCustomView reverses the swap and releases the callback.
			mFullScreenContain = (FrameLayout) myWebView.getParent();
			mFullScreenContain.removeView(myWebView);
			mFullScreenContain.addView(view);
			customView = view;
			customViewCallback = callback;
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				mFullScreenContain.removeView(customView);
				customView = null;
				mFullScreenContain.addView(myWebView);
				try {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "完成操作需要使用"),
					FILECHOOSER_REQUEST);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "完成操作需要使用"),
					FILECHOOSER_REQUEST);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "完成操作需要使用"),
					FILECHOOSER_REQUEST);
		}
	};

	/**
	 * Fills the shared DataApplication from string resources; the current URL is reset to
	 * client_home every time this activity is created.
	 */
	public void initData() {
		dataApplication = (DataApplication) getApplicationContext();
		
		dataApplication.setDomain(this.getResources().getString(
				R.string.client_domain));
		dataApplication.setLangid(this.getResources().getString(
				R.string.client_langid));
		dataApplication.setCurrentUrl(this.getResources().getString(
				R.string.client_home));
		// Uses "yjk_data", the same preferences name receivePushInfo writes the device token into.
		ServiceManager serviceManager = new ServiceManager(this, "yjk_data");
		serviceManager.setNotificationIcon(R.drawable.yjk_logo);
		dataApplication.setServiceManager(serviceManager);

		// The editor comes from the "settings" preferences and is shared by the bridges,
		// checkIsMember and others, so their puts meet in one pending edit until a commit.
		dataApplication.setPrefs(getSharedPreferences("settings", MODE_PRIVATE));
		dataApplication.setEditor(dataApplication.getPrefs().edit());

		dataApplication.setPushInfoSymbol(getResources().getString(
				R.string.push_info_symbol));
		dataApplication.setPushInfoSystemCode(getResources().getString(
				R.string.push_info_systemCode));
		// The service intent's action is the push symbol string.
		dataApplication.setServiceIntent(new Intent(dataApplication
				.getPushInfoSymbol()));
		dataApplication.setReceivePushinfoList(new ArrayList<>());
	}  
	

	
	/**
	 * Request 0 with result 0, from WelcomeActivity or CheckNetworkActivity, starts the update
	 * thread and loads the page if the WebView is empty; result 1 reopens the network check and
	 * result 2 forces a reload with the spinner on, whatever the request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0 && resultCode == 0) {
			new Thread(new UpdateHandler()).start();
			if(myWebView.getUrl()==null||myWebView.getUrl().trim().length()==0){
				myWebView.loadUrl(dataApplication.getCurrentUrl());
			}
		} else if (resultCode == 1) {
			startActivityForResult(new Intent(this,
					CheckNetworkActivity.class), 0);
		} else if (resultCode == 2) {
			dataApplication.setVisitTimes(1);
			myWebView.loadUrl(dataApplication.getCurrentUrl());
		}
		
		
		if(requestCode == FILECHOOSER_REQUEST) {
			// With no pending callback the method ends here, so the camera and photo blocks below
			// are skipped too.
			if(mUploadMessage == null) {
				return;
			}

			Uri result = null;

			// Cancel or an empty intent delivers null, which still has to be sent to release the
			// WebView's pending file request.
			if(intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		

		// The file path comes from the "camera" extra and is sent as the multipart part "file1"
		// beside a "msg" field.
		if (resultCode == RESULT_CAMERA) {
			Log.d("data", intent.getStringExtra("camera") + "  data ----");
			RequestParams params = new RequestParams();
			params.addBodyParameter("msg", "上传图片");

			params.addBodyParameter("file1",
					new File(intent.getStringExtra("camera")));
			uploadMethod(params, actionUrl);
		}
		
		
		// Each photo's original path becomes a part named FILE0, FILE1, and so on; two photos give
		// msg, FILE0 and FILE1, while sb serves only the log line.
		if(requestCode == PHOTO_REQUEST){
			if (resultCode == RESULT_OK 
					&& intent != null 
					&& intent.getExtras() != null){
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos = (List<PhotoModel>) intent.getExtras()
						.getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					
					RequestParams params = new RequestParams();
					params.addBodyParameter("msg", "上传图片");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < photos.size(); i++) {
						sb.append(photos.get(i).getOriginalPath() + "\r\n");
						params.addBodyParameter("FILE" + i,
								new File(photos.get(i).getOriginalPath()));
					}
					Log.d("`````````", "dddddd  ----    " + sb.toString());
					uploadMethod(params, actionUrl);
					
				}
				
			}
			return;
		}  
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private String saveCroppedImage(Bitmap bmp) {
		File dir = new File("/storage/sdcard0/LAPC");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String storePath = "/storage/sdcard0/LAPC/camera.jpg";
		File file = new File(storePath);
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return storePath;
	}

	/**
	 * Runs only when preferences exist, "receive_push_info" (default 1) is 1 and a ServiceManager
	 * is set; it saves a device token and starts ServiceTool.
	 */
	public void receivePushInfo() {
		if (dataApplication.getPrefs() != null
				&& dataApplication.getPrefs().getInt("receive_push_info", 1) == 1
				&& dataApplication.getServiceManager() != null) {
			final TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Device token built from app code, android id, device id and SIM serial
			String appCode = dataApplication.getPushInfoSymbol();
			// Prefixing "" turns a null id into the text "null", so hashCode below never fails on
			// it.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = appCode
					+ android.provider.Settings.Secure.getString(
							getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
			// The high long is the hash of app code plus ANDROID_ID; the low long puts the device
			// hash in its upper 32 bits OR the serial hash, e.g. hashes 1 and 2 give
			// 0x0000000100000002; with dashes removed the token is 32 hex characters and is the
			// same on every run.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();
			deviceId = deviceId.replaceAll("-", "");
			Log.e("id",deviceId);
			SharedPreferences sharedPrefs = this.getSharedPreferences(
					"yjk_data", MODE_PRIVATE);
			sharedPrefs.edit().putString("token", deviceId).commit();
			new ServiceTool(this).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()
				&& myWebView != null) {
			myWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& !myWebView.canGoBack() && clickBackTimes == 0) {
			clickBackTimes = clickBackTimes + 1;
			Toast.makeText(this, "再按一次退出客户端", Toast.LENGTH_SHORT).show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& !myWebView.canGoBack() && clickBackTimes == 1) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false.
	 */
	private boolean isConnection() {
		boolean netStatus = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null) {
			netStatus = networkinfo.isAvailable();
		}
		return netStatus;
	}

	@Override
	protected void onPause() {
		// Dismissed on pause so the spinner is not left attached while the activity is in the
		// background.
		loadingDialog.dismiss();
		super.onPause();
	}

	/**
	 * On a background thread, calls getAppConfig with domain and langid; "1" sets has_member to 1,
	 * "0" sets it to 0 and clears the stored account and password, other values leave them; one
	 * commit ends the edits, and an empty reply changes nothing.
	 */
	public void checkIsMember() {
		new Thread() {
			public void run() {
				LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
				param.put("domain", dataApplication.getDomain());
				param.put("langid", dataApplication.getLangid());
				String result = WebServicesUtils.executeMethod("getAppConfig",
						param);
				if (result != null && result.trim().length() != 0) {
					String hasMember = WebServicesUtils.getXmlStringValue(
							result, "hasMember");
					if ("1".equals(hasMember)) {
						dataApplication.getEditor().putInt("has_member", 1);
					} else if ("0".equals(hasMember)) {
						dataApplication.getEditor().putInt("has_member", 0);
						dataApplication.getEditor().putString("member_account",
								"");
						dataApplication.getEditor().putString(
								"member_password", "");
					}
					String themeAppColor = WebServicesUtils.getXmlStringValue(
							result, "themeAppColor");
					if (!"".equals(themeAppColor)) {
						dataApplication.getEditor().putString(
								"theme_app_color", themeAppColor.trim());
					}
					dataApplication.getEditor().commit();
				}
			}
		}.start();
	}

	/**
	 * Started on a new thread from onActivityResult; Looper.prepare lets the update code create
	 * handlers or dialogs on this thread, and Looper.loop keeps the thread alive handling their
	 * messages.
	 */
	class UpdateHandler implements Runnable {

		public void run() {
			Looper.prepare();
			receivePushInfo();
			checkIsMember();
			UpdateApp update = new UpdateApp(MainActivity.this);
			if (update.checkUpdate()) {
				update.showNoticeDialog();
			}
			Looper.loop();
		}
	}

	
	/**
	 * A missing or non-integer "type" leaves the default 1; type 2 shares a picture and any other
	 * value shares a link, and parse errors are only logged.
	 */
	private void wechatShare(int scene,String jsonStr)
	{
		try {

			JSONObject json = new JSONObject(jsonStr);
			int type = 1;
			try {
				type = json.getInt("type");
				Log.d("xxxxxxx", "type ---- json");
			} catch (Exception e1) {
				Log.e("json --- type", e1.toString());
			}
			
			
			if (type == 2) {
				Log.d("das", "dass");
				pictureShare(scene,jsonStr);
				Log.d("pricture", "pricture----share");
			}else {
				linkShare(scene,jsonStr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Needs the "url", "title" and "imgUrl" keys; if one is missing getString throws and nothing
	 * is sent; the title also serves as the description.
	 */
	private void linkShare(int scene,String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			
			String url = json.getString("url");
			String title = json.getString("title");
			String imgUrl = json.getString("imgUrl");
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = title;
			
			// The thumbnail is downloaded and scaled to 200x200; if it cannot be decoded the
			// message is sent without one.
			Bitmap thumb = getImage(imgUrl);
			if (thumb != null) {
				msg.setThumbImage(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Any scene value other than the session scene maps to the timeline.
			req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pictureShare(int scene,String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			String imgUrl = json.getString("imgUrl");
			
			
			
			// If the download fails this is null, the getBitmap call throws and the catch below
			// swallows it, so nothing is sent; the full bitmap also serves as the thumbnail.
			BitmapDrawable bitmapD = (BitmapDrawable) loadImageFromNetwork(imgUrl);
			Log.d("bitmapD", "ddddd");
			
			Bitmap bitmap = bitmapD.getBitmap();
			WXImageObject imgObj = new WXImageObject(bitmap);
			Log.d("thump", "TTTT");
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			msg.setThumbImage(bitmap);
			Log.d("msg", "mmmmm");
			SendMessageToWX.Req req = new SendMessageToWX.Req();

			
			req.message = msg;
			req.scene = scene == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			Log.d("req", "rrrrrrrrr");
			

		} catch (JSONException e) {
			Log.d("thmbData", e.getMessage());
			e.printStackTrace();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Fetches the URL with openStream and decodes it; on an IOException or an undecodable body it
	 * returns null.
	 */
	private Drawable loadImageFromNetwork(String imagUrl) {
		
		Drawable drawable = null;
		try {
			InputStream inputStream = new URL(imagUrl).openStream();
			drawable = Drawable.createFromStream(inputStream, "image.png");
			inputStream.close();
			Log.d("ddddd", "ddddd");
		} catch (IOException e) {
			Log.d("test", e.getMessage());
		}
		if (drawable == null) {
			Log.d("test", "null drawable");
		} else {
			Log.d("test", "not null drawable");
		}
		return drawable;
	}
	
	private boolean checkWechatIsInstalled() {
		if (api.isWXAppInstalled()) {
			return true;
		} else {
			Toast.makeText(MainActivity.this, "亲,您尚未下载微信客户端!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * Only shows a toast when the reported support level is below TIMELINE_SUPPORTED_VERSION; the
	 * caller goes on either way.
	 */
	private void  checkWechatVersion(){
		if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){             
			Toast.makeText(MainActivity.this, "亲,您的微信版本过低,请升级微信客户端!", Toast.LENGTH_SHORT).show();             
        }   
	}
	
	
	/**
	 * A GET with a 5 second connect timeout; only an HTTP 200 reply is decoded, any other status
	 * or an undecodable body gives null, and a decoded image is scaled to exactly 200x200.
	 */
	public static Bitmap getImage(String urlpath) throws Exception{
		
		  URL url = new URL(urlpath);
		  HttpURLConnection conn = (HttpURLConnection) url
		          .openConnection();
		  conn.setRequestMethod("GET");
		  conn.setConnectTimeout(5 * 1000);
		  Bitmap bitmap = null ;
		  if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		   InputStream inputStream = conn.getInputStream();
		   bitmap = BitmapFactory.decodeStream(inputStream);
		   inputStream.close();
		  }
		  conn.disconnect();
		  return bitmap == null ? null : zoomImg(bitmap, 200, 200);
		 }

	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept: 800x600 to
	 * 200x200 uses factors 0.25 and 0.333; the true argument turns on filtering.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		  int width = bm.getWidth();
		  int height = bm.getHeight();
		  float scaleWidth = ((float) newWidth) / width;
		  float scaleHeight = ((float) newHeight) / height;
		  Matrix matrix = new Matrix();
		  matrix.postScale(scaleWidth, scaleHeight);
		  return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		 }
	
	
	/**
	 * Posts the multipart params with HttpUtils; the progress dialog lives from onStart until
	 * success or failure dismisses it.
	 */
	public void uploadMethod(RequestParams params, String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						Log.d("上传开始", "11111111");
						progressDialog = ProgressDialog.show(
								MainActivity.this, "请稍等...", "图片处理中...",
								true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.d("正在上传", "11111111");
						// Integer percentage in long arithmetic, e.g. 512000 of 2048000 bytes
						// shows 25%.
						progressDialog.setMessage("上传中..."
								+ (100 * current / total) + "%");
					}
					
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("上传成功", "" + responseInfo.result);
						JSONArray jsonArr;
						try {
							// The reply must be a JSON array; it is passed straight into the
							// page's writeImgs call as a literal, and anything else shows the
							// failure toast instead.
							jsonArr = new JSONArray(responseInfo.result);
							Log.d("json  --->", jsonArr.toString());
							myWebView.loadUrl("javascript:writeImgs("+ jsonArr.toString() +")");
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("上传失败", "" + error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
						Toast.makeText(MainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	

}
