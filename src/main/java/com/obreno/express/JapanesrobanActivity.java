/*
 * Hosts a WebView that runs a local HTML game, picked by the "game" intent extra, and starts it
 * only once the storage permissions have been settled. The WebView's file chooser requests go
 * through startActivityForResult. The pending callback is kept in _filePathCallback until
 * onActivityResult answers it. Downloads are split by URL scheme: http(s) goes to DownloadManager,
 * data URLs are decoded here, and blob URLs are read by injected JavaScript that calls back
 * through the _BlobDownloader bridge. A one-time nonce and origin, stored when the blob script is
 * injected, are checked and cleared on that callback. All saved bytes end in the public Downloads
 * folder. A win dialog adds 50 to three counters in the "user" preferences and plays a sound.
 */
package com.obreno.express;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class JapanesrobanActivity extends AppCompatActivity {
	
	/**
	 * Holds the sound id returned by SoundPool.load, stored as a double and cast back to int when
	 * played.
	 */
	private double pointsound = 0;
	
	/**
	 * Dialog views are looked up again from a fresh inflation each time _winerdialog runs, so they
	 * only point at the latest dialog.
	 */
	private View winerView;
	private LinearLayout linear1;
	private LinearLayout back;
	private TextView textview1;
	private TextView coins;
	private TextView text;
	private LottieAnimationView lottie1;
	private AlertDialog.Builder winermsg;
	
	private WebView webview1;
	
	private SharedPreferences user;
	private SoundPool sound;
	/**
	 * Callback the WebView is waiting on. It must get exactly one onReceiveValue call, with Uris
	 * or null, before it is dropped.
	 */
	private ValueCallback<Uri[]> _filePathCallback;
	/**
	 * Set together by _downloadBlobFromWebView and cleared by _isTrustedBlobBridgeCall. An empty
	 * nonce means no blob export is waiting, so any bridge call is rejected.
	 */
	private String _blobDownloadNonce = "";
	private String _blobDownloadOrigin = "";
	/**
	 * Code that onActivityResult matches to tell file chooser results apart from other activity
	 * results.
	 */
	private static final int _WEBVIEW_FILE_CHOOSER_REQUEST_CODE = 2001;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.japanesroban);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
		ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			initializeLogic();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs for request 1000 whatever grantResults holds, so the game loads
		// even if the user denies the permissions.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Finds the WebView and attaches the chooser, download listener, bridge object and page
	 * client. Nothing is loaded here; the URL is set later in initializeLogic.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setDomStorageEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		// Returning the helper's result tells the WebView whether a picker was actually started
		// and the callback will be answered later.
		webview1.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView _webView, ValueCallback<Uri[]> _filePathCallbackParam, WebChromeClient.FileChooserParams _fileChooserParams) {
				return _openWebFileChooser(_filePathCallbackParam, _fileChooserParams);
			}
		});
		// The name "_BlobDownloader" must match window._BlobDownloader in the script built by
		// _downloadBlobFromWebView.
		webview1.addJavascriptInterface(new _BlobDownloadBridge(), "_BlobDownloader");
		// Any throwable from routing the download becomes a short message instead of reaching the
		// WebView's thread.
		webview1.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String _url, String _userAgent, String _contentDisposition, String _mimetype, long _contentLength) {
				try {
					_downloadWebFile(webview1, _url, _userAgent, _contentDisposition, _mimetype);
				} catch (Throwable _downloadError) {
					SketchwareUtil.showMessage(getApplicationContext(), "Download failed");
				}
			}
		});
		// This preferences file holds the "points", "coins" and "mainpoints" strings updated by
		// _savepoints.
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String _param2, Bitmap _param3) {
				final String _url = _param2;
				
				super.onPageStarted(_param1, _url, _param3);
			}
			
			@Override
			public void onPageFinished(WebView _param1, String _param2) {
				final String _url = _param2;
				// Once the page has loaded, sets its viewport to a fixed 1024 px layout width,
				// scaled to fit the screen. For example, a clientWidth of 512 gives initial-scale
				// 0.5. The page must have a meta viewport element for setAttribute to succeed.
				webview1.evaluateJavascript(
        "document.querySelector('meta[name=\"viewport\"]')"
        + ".setAttribute('content', 'width=1024px, initial-scale=' + "
        + "(document.documentElement.clientWidth / 1024));", null);
				super.onPageFinished(_param1, _url);
			}
		});
	}
	
	private void initializeLogic() {
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pointsound = sound.load(getApplicationContext(), R.raw.success, 1);
		webview1.loadUrl("file:///android_asset/games/".concat(getIntent().getStringExtra("game").concat("/index.html")));
		webview1.getSettings().setJavaScriptEnabled(false);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setUseWideViewPort(true);
		webview1.getSettings().setSupportZoom(true);
		webview1.getSettings().setBuiltInZoomControls(true);
		webview1.getSettings().setDisplayZoomControls(false);
		webview1.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview1.setScrollbarFadingEnabled(false);
		webview1.getSettings().setLoadWithOverviewMode(true);
		// Replaces the "Mobile" and "Android" tokens with reversed spellings, so page scripts that
		// look for those words in the user agent will not find them.
		String _userAgent = webview1.getSettings().getUserAgentString();
		_userAgent = _userAgent.replace("Mobile", "eliboM");
		_userAgent = _userAgent.replace("Android", "diordnA");
		webview1.getSettings().setUserAgentString(_userAgent);
		// Exposes window.Android.showToast to page scripts. It always shows the same fixed success
		// text and does not use the message argument, then opens the win dialog.
		webview1.addJavascriptInterface(new Object() { 
        @JavascriptInterface 
        public void showToast(String message) { 
                TastyToast.makeText(getApplicationContext(), "برافو! الحل صحيح", TastyToast.LENGTH_LONG, TastyToast.SUCCESS); 
                runOnUiThread(new Runnable() { public void run() { _winerdialog(); } });
        } 
		}, "Android");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/**
	 * Answers any earlier pending callback with null before storing the new one, so an old request
	 * is not left waiting. It prefers the WebView's own intent and falls back to a GET_CONTENT
	 * picker for any openable file if createIntent returns null or throws.
	 */
	private boolean _openWebFileChooser(ValueCallback<Uri[]> _filePathCallbackParam, WebChromeClient.FileChooserParams _fileChooserParams) {
		if (_filePathCallback != null) {
			_filePathCallback.onReceiveValue(null);
		}
		_filePathCallback = _filePathCallbackParam;
		
		Intent _picker = null;
		try {
			if (_fileChooserParams != null) {
				_picker = _fileChooserParams.createIntent();
			}
		} catch (Exception _fileChooserParamsError) {
			_picker = null;
		}
		if (_picker == null) {
			_picker = new Intent(Intent.ACTION_GET_CONTENT);
			_picker.addCategory(Intent.CATEGORY_OPENABLE);
			_picker.setType("*/*");
		}
		if (_picker.getType() == null || _picker.getType().isEmpty()) {
			_picker.setType("*/*");
		}
		_picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(Intent.createChooser(_picker, "Select file"), _WEBVIEW_FILE_CHOOSER_REQUEST_CODE);
			// True means the WebView keeps waiting until onActivityResult delivers the result.
			return true;
		} catch (ActivityNotFoundException _noPickerError) {
			// No picker app exists, so the callback is answered with null at once and false is
			// returned.
			if (_filePathCallback != null) {
				_filePathCallback.onReceiveValue(null);
				_filePathCallback = null;
			}
			SketchwareUtil.showMessage(getApplicationContext(), "No file picker found");
		}
		return false;
	}
	
	private String _safeWebOrigin(String _url) {
		if (_url == null || _url.isEmpty()) {
			return "";
		}
		try {
			Uri _uri = Uri.parse(_url);
			String _scheme = _uri.getScheme() == null ? "" : _uri.getScheme().toLowerCase(Locale.US);
			if (_scheme.equals("http") || _scheme.equals("https")) {
				String _host = _uri.getHost();
				if (_host == null || _host.isEmpty()) {
					return "";
				}
				int _port = _uri.getPort();
				return _port > 0 ? _scheme + "://" + _host + ":" + _port : _scheme + "://" + _host;
			}
			if (_scheme.equals("file")) {
				return "file://";
			}
			if (_scheme.equals("content")) {
				return "content://";
			}
		} catch (Throwable _originError) {
			return "";
		}
		return "";
	}
	
	/**
	 * Accepts a bridge call only if its nonce equals the stored one and both origins normalise to
	 * the same non-empty value. Once the origin comparison is reached, the stored nonce and origin
	 * are cleared whatever the outcome, so a nonce can match at most once.
	 */
	private boolean _isTrustedBlobBridgeCall(String _origin, String _nonce) {
		if (_nonce == null || _nonce.isEmpty() || !_nonce.equals(_blobDownloadNonce)) {
			return false;
		}
		String _expectedOrigin = _blobDownloadOrigin == null ? "" : _blobDownloadOrigin;
		String _requestOrigin = _safeWebOrigin(_origin);
		if (_expectedOrigin.isEmpty() || _requestOrigin.isEmpty()) {
			return false;
		}
		boolean _trusted = _expectedOrigin.equals(_requestOrigin);
		_blobDownloadNonce = "";
		_blobDownloadOrigin = "";
		return _trusted;
	}
	
	/**
	 * The URL is used as given, with its percent escapes kept, and the scheme is matched
	 * case-insensitively. blob and data URLs are saved locally, http(s) URLs are queued
	 * with DownloadManager, and anything else is refused with a message.
	 */
	private void _downloadWebFile(WebView _webView, String _url, String _userAgent, String _contentDisposition, String _mimetype) {
		try {
			String _safeUrl = _url == null ? "" : _url.trim();
			if (_safeUrl.isEmpty()) {
				SketchwareUtil.showMessage(getApplicationContext(), "No file to export");
				return;
			}
			Uri _uri = Uri.parse(_safeUrl);
			String _scheme = _uri.getScheme() == null ? "" : _uri.getScheme().toLowerCase(Locale.US);
			if (_scheme.equals("blob")) {
				if (!_downloadBlobFromWebView(_webView, _safeUrl, _mimetype, _contentDisposition)) {
					SketchwareUtil.showMessage(getApplicationContext(), "Export failed");
				}
				return;
			}
			if (_scheme.equals("data")) {
				if (!_saveDataUrlToDownloads(_safeUrl, _mimetype, _contentDisposition)) {
					SketchwareUtil.showMessage(getApplicationContext(), "Export failed");
				}
				return;
			}
			if (!_scheme.equals("http") && !_scheme.equals("https")) {
				SketchwareUtil.showMessage(getApplicationContext(), "Unsupported export URL");
				return;
			}
			// The page's user agent is sent with the request, and the guessed file name serves as
			// both the title and the target name in public Downloads. If the download service is
			// unavailable, nothing is queued and no message is shown.
			DownloadManager.Request _request = new DownloadManager.Request(_uri);
			_request.setMimeType(_mimetype);
			_request.addRequestHeader("User-Agent", _userAgent);
			String _filename = URLUtil.guessFileName(_safeUrl, _contentDisposition, _mimetype);
			_request.setTitle(_filename);
			_request.setDescription(_safeUrl);
			_request.allowScanningByMediaScanner();
			_request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			_request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, _filename);
			Context _downloadContext = getApplicationContext();
			DownloadManager _dm = (DownloadManager) _downloadContext.getSystemService(Context.DOWNLOAD_SERVICE);
			if (_dm != null) {
				_dm.enqueue(_request);
				SketchwareUtil.showMessage(_downloadContext, "Downloading: " + _filename);
			}
		} catch (Throwable _urlError) {
			SketchwareUtil.showMessage(getApplicationContext(), "Download failed");
		}
	}
	
	/**
	 * JSONObject.quote escapes backslashes, double quotes and control characters and wraps the
	 * text in double quotes. The outer quotes are then stripped so the text can sit inside a
	 * JavaScript string literal. For example, a"b becomes a\"b.
	 */
	private String _escapeForJavascript(String _value) {
		if (_value == null) {
			return "";
		}
		String _json = JSONObject.quote(_value);
		return _json.substring(1, _json.length() - 1);
	}
	
	/**
	 * Returns true as soon as the script is injected, not when the file is saved; the save happens
	 * later in _BlobDownloadBridge. The origin and a fresh UUID nonce are stored before injection
	 * so the reply can be matched. A new call overwrites them, so only the latest blob export can
	 * complete.
	 */
	private boolean _downloadBlobFromWebView(WebView _webView, String _blobUrl, String _mimeType, String _contentDisposition) {
		if (_webView == null || _blobUrl == null || _blobUrl.isEmpty()) {
			return false;
		}
		String _pageOrigin = _safeWebOrigin(_webView.getUrl());
		if (_pageOrigin.isEmpty()) {
			SketchwareUtil.showMessage(getApplicationContext(), "Untrusted page");
			return false;
		}
		_blobDownloadOrigin = _pageOrigin;
		_blobDownloadNonce = UUID.randomUUID().toString();
		// Missing MIME types default to application/octet-stream, and an empty guessed name
		// becomes export_ plus the current milliseconds.
		String _safeMime = _mimeType == null || _mimeType.isEmpty() ? "application/octet-stream" : _mimeType;
		String _fileName = URLUtil.guessFileName(_blobUrl, _contentDisposition, _safeMime);
		if (_fileName == null || _fileName.isEmpty()) {
			_fileName = "export_" + System.currentTimeMillis();
		}
		String _safeBlobUrl = _escapeForJavascript(_blobUrl);
		String _safeMimeTypeJs = _escapeForJavascript(_safeMime);
		String _safeFileNameJs = _escapeForJavascript(_fileName);
		String _safeOriginJs = _escapeForJavascript(_pageOrigin);
		String _safeNonceJs = _escapeForJavascript(_blobDownloadNonce);
		// Reads the blob with an XHR, turns it into a data URL with FileReader, and sends only the
		// text after the first comma (the base64 part) to the bridge. Status 0 is accepted along
		// with 200. On every failure path the bridge is called with empty data, which the saver
		// reports as "Export failed". The origin and nonce passed back are the ones Java computed,
		// echoed back for the check.
		String _script = "(function(){"
		+ "try{"
		+ "var xhr=new XMLHttpRequest();"
		+ "xhr.open('GET', '" + _safeBlobUrl + "', true);"
		+ "xhr.responseType='blob';"
		+ "xhr.onload=function(){"
		+ "if(xhr.status!==200&&xhr.status!==0){window._BlobDownloader.onBlobDownload('', '" + _safeMimeTypeJs + "', '" + _safeFileNameJs + "', '" + _safeOriginJs + "', '" + _safeNonceJs + "');return;}"
		+ "var reader=new FileReader();"
		+ "reader.onloadend=function(){var data=(reader.result||'').toString();var comma=data.indexOf(',');var base64=comma> -1 ? data.substring(comma+1) : '';window._BlobDownloader.onBlobDownload(base64, '" + _safeMimeTypeJs + "', '" + _safeFileNameJs + "', '" + _safeOriginJs + "', '" + _safeNonceJs + "');};"
		+ "reader.readAsDataURL(xhr.response);"
		+ "};"
		+ "xhr.onerror=function(){window._BlobDownloader.onBlobDownload('', '" + _safeMimeTypeJs + "', '" + _safeFileNameJs + "', '" + _safeOriginJs + "', '" + _safeNonceJs + "');};"
		+ "xhr.send();"
		+ "}catch(e){window._BlobDownloader.onBlobDownload('', '" + _safeMimeTypeJs + "', '" + _safeFileNameJs + "', '" + _safeOriginJs + "', '" + _safeNonceJs + "');}"
		+ "})();";
		_webView.evaluateJavascript(_script, null);
		SketchwareUtil.showMessage(getApplicationContext(), "Preparing export...");
		return true;
	}
	
	/**
	 * Splits "data:<header>,<content>". For example, "data:text/plain;base64,SGk=" gives header
	 * "text/plain;base64", MIME type "text/plain" and content "SGk=". A comma at index 5 or
	 * earlier means the header is empty or the comma is missing, so the URL is rejected. The
	 * caller's MIME type wins over the one in the header.
	 */
	private boolean _saveDataUrlToDownloads(String _dataUrl, String _mimeType, String _contentDisposition) {
		if (_dataUrl == null || !_dataUrl.startsWith("data:")) {
			return false;
		}
		try {
			int _comma = _dataUrl.indexOf(',');
			if (_comma <= 5) {
				return false;
			}
			String _header = _dataUrl.substring(5, _comma);
			String _content = _dataUrl.substring(_comma + 1);
			if (_content.isEmpty()) {
				return false;
			}
			int _semi = _header.indexOf(';');
			String _dataMime = _semi > -1 ? _header.substring(0, _semi) : _header;
			String _safeMimeType = _mimeType == null || _mimeType.isEmpty() ? _dataMime : _mimeType;
			if (_safeMimeType == null || _safeMimeType.isEmpty()) {
				_safeMimeType = "application/octet-stream";
			}
			// Only the content disposition and MIME type can shape the name here, because the URL
			// argument is just "export".
			String _fileName = URLUtil.guessFileName("export", _contentDisposition, _safeMimeType);
			if (_fileName == null || _fileName.isEmpty()) {
				_fileName = "export_" + System.currentTimeMillis();
			}
			// Base64 content is passed on as it is. Otherwise it is percent-decoded, turned into
			// UTF-8 bytes and re-encoded as base64, so one saver handles both forms.
			if (_header.contains(";base64")) {
				_saveBlobBase64ToDownloads(_content, _safeMimeType, _fileName);
				return true;
			}
			String _decodedContent = Uri.decode(_content);
			_saveBlobBase64ToDownloads(Base64.encodeToString(_decodedContent.getBytes("UTF-8"), Base64.NO_WRAP), _safeMimeType, _fileName);
			return true;
		} catch (Throwable _dataUrlError) {
			return false;
		}
	}
	
	/**
	 * Decodes the base64 into bytes and writes them to Downloads, using MediaStore on API 29 and
	 * later and a direct file on older versions. Every outcome shows a message, except when there
	 * is no application context or the base64 is invalid, as Base64.decode then throws first.
	 */
	private void _saveBlobBase64ToDownloads(String _base64Data, String _mimeType, String _fileName) {
		Context _downloadContext = getApplicationContext();
		if (_downloadContext == null) {
			return;
		}
		if (_base64Data == null || _base64Data.isEmpty()) {
			SketchwareUtil.showMessage(_downloadContext, "Export failed");
			return;
		}
		String _safeMimeType = _mimeType == null || _mimeType.isEmpty() ? "application/octet-stream" : _mimeType;
		String _safeFileName = _fileName == null || _fileName.isEmpty() ? "export_" + System.currentTimeMillis() : _fileName;
		byte[] _data = Base64.decode(_base64Data, Base64.DEFAULT);
		try {
			if (Build.VERSION.SDK_INT >= 29) {
				ContentValues _values = new ContentValues();
				_values.put(MediaStore.MediaColumns.DISPLAY_NAME, _safeFileName);
				_values.put(MediaStore.MediaColumns.MIME_TYPE, _safeMimeType);
				// IS_PENDING 1 keeps the new Downloads row hidden from other apps until it is
				// reset to 0 after the bytes are written.
				_values.put(MediaStore.MediaColumns.IS_PENDING, 1);
				Uri _uri = _downloadContext.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, _values);
				if (_uri == null) {
					SketchwareUtil.showMessage(_downloadContext, "Export failed");
					return;
				}
				java.io.OutputStream _out = _downloadContext.getContentResolver().openOutputStream(_uri);
				if (_out == null) {
					SketchwareUtil.showMessage(_downloadContext, "Export failed");
					return;
				}
				_out.write(_data);
				_out.flush();
				_out.close();
				_values.clear();
				_values.put(MediaStore.MediaColumns.IS_PENDING, 0);
				_downloadContext.getContentResolver().update(_uri, _values, null, null);
			} else {
				// The public Downloads folder is created if it is missing. A file with the same
				// name there is overwritten by FileOutputStream.
				File _downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (_downloadDir != null && !_downloadDir.exists()) {
					_downloadDir.mkdirs();
				}
				File _out = new File(_downloadDir, _safeFileName);
				FileOutputStream _output = new FileOutputStream(_out);
				_output.write(_data);
				_output.flush();
				_output.close();
				// Asks the media scanner to index the new file so it shows up in file and media
				// apps.
				Intent _scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				_scanIntent.setData(Uri.fromFile(_out));
				sendBroadcast(_scanIntent);
			}
			SketchwareUtil.showMessage(_downloadContext, "Exported: " + _safeFileName);
		} catch (Exception _saveError) {
			SketchwareUtil.showMessage(_downloadContext, "Export failed");
		}
	}
	
	/**
	 * JavascriptInterface methods are called on a WebView background thread. The work is posted to
	 * the main looper so the nonce check, the field reset and the messages all run on the UI
	 * thread.
	 */
	private class _BlobDownloadBridge {
		@JavascriptInterface
		public void onBlobDownload(final String _base64Data, final String _mimeType, final String _fileName, final String _origin, final String _nonce) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!_isTrustedBlobBridgeCall(_origin, _nonce)) {
						SketchwareUtil.showMessage(getApplicationContext(), "Blocked untrusted export");
						return;
					}
					_saveBlobBase64ToDownloads(_base64Data, _mimeType, _fileName);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == _WEBVIEW_FILE_CHOOSER_REQUEST_CODE && _filePathCallback != null) {
			Uri[] _results = null;
			if (resultCode == RESULT_OK) {
				_results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				if (_results == null && data != null) {
					Uri _single = data.getData();
					if (_single != null) {
						_results = new Uri[]{_single};
					} else if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
						android.content.ClipData _clip = data.getClipData();
						_results = new Uri[_clip.getItemCount()];
						for (int _i = 0; _i < _clip.getItemCount(); _i++) {
							_results[_i] = _clip.getItemAt(_i).getUri();
						}
					}
				}
			}
			_filePathCallback.onReceiveValue(_results);
			_filePathCallback = null;
		}
	}
	
	/**
	 * Adds the points before showing the dialog, then plays the loaded success sound once at full
	 * volume. The displayed "50" matches the increment applied in _savepoints. A new dialog is
	 * built on every call, and the back view dismisses it.
	 */
	public void _winerdialog() {
		_savepoints();
		sound.play((int)pointsound, 1, 1, 1, 0, 1);
		winermsg = new AlertDialog.Builder(this);
		winerView = getLayoutInflater().inflate(R.layout.winer, null);
		winermsg.setView(winerView);
		final AlertDialog customDialog = winermsg.create();
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		customDialog.setCancelable(true);
		linear1 = winerView.findViewById(R.id.linear1);
		back = winerView.findViewById(R.id.back);
		textview1 = winerView.findViewById(R.id.textview1);
		coins = winerView.findViewById(R.id.coins);
		text = winerView.findViewById(R.id.text);
		lottie1 = winerView.findViewById(R.id.lottie1);
		coins.setText("50");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				customDialog.dismiss();
			}
		});
		// Dialog texts
		textview1.setText("برافو! حل صحيح🔥");
		text.setText("الغاء");

		// Density converts dp values to pixels. At density 2.0, the 28 dp corner radius becomes 56
		// px and the 1.5 dp stroke becomes 3 px.
		float _density = getResources().getDisplayMetrics().density;

		// Main card — white rounded + subtle gray border
		android.graphics.drawable.GradientDrawable _cardBg = new android.graphics.drawable.GradientDrawable();
		_cardBg.setColor(0xFFFFFFFF);
		_cardBg.setCornerRadius(28 * _density);
		_cardBg.setStroke((int)(1.5f * _density), 0xFFE2E8F0);
		linear1.setBackground(_cardBg);
		linear1.setElevation(12 * _density);

		// Soft ring around lottie
		android.graphics.drawable.GradientDrawable _ringBg = new android.graphics.drawable.GradientDrawable();
		_ringBg.setColor(0xFFFFFBEB);
		_ringBg.setCornerRadius(36 * _density);
		winerView.findViewById(R.id.linear4).setBackground(_ringBg);

		// Win badge
		android.graphics.drawable.GradientDrawable _badgeBg = new android.graphics.drawable.GradientDrawable();
		_badgeBg.setColor(0xFFECFDF5);
		_badgeBg.setCornerRadius(12 * _density);
		winerView.findViewById(R.id.tv_win_badge).setBackground(_badgeBg);

		// Coin box warm
		android.graphics.drawable.GradientDrawable _coinBg = new android.graphics.drawable.GradientDrawable();
		_coinBg.setColor(0xFFFEF3C7);
		_coinBg.setCornerRadius(16 * _density);
		_coinBg.setStroke((int)(1.5f * _density), 0xFFFDE68A);
		winerView.findViewById(R.id.linear8).setBackground(_coinBg);

		// Back button gradient
		android.graphics.drawable.GradientDrawable _backBg = new android.graphics.drawable.GradientDrawable(
			android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
			new int[]{0xFF10B981, 0xFF059669}
		);
		_backBg.setCornerRadius(16 * _density);
		back.setBackground(_backBg);
		back.setElevation(4 * _density);

		// Texts
		textview1.setTextColor(0xFF0F172A);
		text.setTextColor(0xFFFFFFFF);

		// Lottie animation
		lottie1.setAnimation("1st.json");
		lottie1.playAnimation();
		customDialog.show();
	}
	
	
	/**
	 * Each counter is parsed as a double, increased by 50, truncated to long and written back as
	 * text, with one synchronous commit per key. For example, "120" becomes "170" and "12.7"
	 * becomes "62".
	 */
	public void _savepoints() {
		user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", ""))+50))).commit();
		user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", ""))+50))).commit();
		user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", ""))+50))).commit();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Both ends are inclusive and _max must be at least _min. For min 3 and max 5, nextInt(3) + 3
	 * yields 3, 4 or 5.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
