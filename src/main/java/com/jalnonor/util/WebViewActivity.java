/*
 * Hosts a full-screen WebView opened with a "url" extra and reports page contents and navigation
 * to MainActivity. Outside code reaches the live page through the static instance and webView
 * fields, which onCreate sets and onDestroy clears. Each static method posts its work to the UI
 * thread and does nothing when no page is open. After a page loads, and on request, a script
 * serializes the document's top-level nodes, and the JSON-encoded result is decoded and passed on
 * with the page URL.
 */
package com.jalnonor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnonor.asuraonline.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends Activity {
	private static WebView webView;
	private static WebViewActivity instance;

	public static void calljs(Context context, final String js) {
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.CallJS(js);
				}
			}
		});
	}

	public static void close(Context context) {
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.finish();
				}
			}
		});
	}

	/**
	 * Starts a new WebViewActivity with url passed as the "url" extra, which onCreate loads.
	 */
	public static void openUrl(Context context, final String url, boolean sameWindow) {
		final Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent= new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}
		});
	}

	public static void reloadsource(Context context) {
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.ReloadHTMLSource();
				}
			}
		});
	}

	/**
	 * Runs js in the current page and drops its result.
	 */
	public void CallJS(final String js) {
		if (webView == null)
			return;
		webView.evaluateJavascript(js, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String result) {

			}
		});
	}

	public void ReloadHTMLSource() {
		if (webView == null)
			return;
		// The URL is read before the script runs, so the callback reports the page the dump came
		// from.
		final String url = webView.getUrl();
		// Joins, one per line, the outerHTML of each top-level element, the top-level comments and
		// the doctype.
		String js = "function dumpAllChild()\n" +
				"{\n" +
				"  output = \"\"\n" +
				"  node_len = document.childNodes.length\n" +
				"  for (i = 0; i < node_len; i++)\n" +
				"  {\n" +
				"    switch (document.childNodes[i].nodeType)\n" +
				"    {\n" +
				"      case Document.ELEMENT_NODE:\n" +
				"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
				"        break;\n" +
				"      case Document.COMMENT_NODE:\n" +
				"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
				"        break;\n" +
				"      case Document.DOCUMENT_TYPE_NODE:\n" +
				"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
				"        break;\n" +
				"    }    \n" +
				"  }\n" +
				"  return output\n" +
				"}\n" +
				"dumpAllChild()";

		webView.evaluateJavascript(js, new ValueCallback<String>() {
			@Override public void onReceiveValue(String result) {
				String text = removeUTFCharacters(result).toString();
				MainActivity.onWebViewPageLoaded(url, text);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so static calls that arrive while the page loads already find this activity.
		instance = this;
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		FrameLayout root = new FrameLayout(this);
		webView = new WebView(this);
		// Pages load with this fixed mobile user agent string instead of the WebView's default.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onPageCommitVisible(WebView view, final String url) {
				// From API 23 the dump runs once the new page first becomes visible, and below
				// that onPageFinished does it. The two version checks split the work, so on a
				// given device only one of these callbacks sends the page.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String js = "function dumpAllChild()\n" +
							"{\n" +
							"  output = \"\"\n" +
							"  node_len = document.childNodes.length\n" +
							"  for (i = 0; i < node_len; i++)\n" +
							"  {\n" +
							"    switch (document.childNodes[i].nodeType)\n" +
							"    {\n" +
							"      case Document.ELEMENT_NODE:\n" +
							"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
							"        break;\n" +
							"      case Document.COMMENT_NODE:\n" +
							"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
							"        break;\n" +
							"      case Document.DOCUMENT_TYPE_NODE:\n" +
							"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
							"        break;\n" +
							"    }    \n" +
							"  }\n" +
							"  return output\n" +
							"}\n" +
							"dumpAllChild()";
					view.evaluateJavascript(js, new ValueCallback<String>() {
						@Override public void onReceiveValue(String result) {
							String text = removeUTFCharacters(result).toString();
							MainActivity.onWebViewPageLoaded(url, text);
						}
					});
				}
			}
			@Override
			public void onPageFinished(WebView view, final String url) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					String js = "function dumpAllChild()\n" +
							"{\n" +
							"  output = \"\"\n" +
							"  node_len = document.childNodes.length\n" +
							"  for (i = 0; i < node_len; i++)\n" +
							"  {\n" +
							"    switch (document.childNodes[i].nodeType)\n" +
							"    {\n" +
							"      case Document.ELEMENT_NODE:\n" +
							"          output += document.childNodes[i].outerHTML + \"\\n\"\n" +
							"        break;\n" +
							"      case Document.COMMENT_NODE:\n" +
							"          output += \"<!--\"+ document.childNodes[i].nodeValue + \"-->\\n\"\n" +
							"        break;\n" +
							"      case Document.DOCUMENT_TYPE_NODE:\n" +
							"          output += \"<!DOCTYPE \"+ document.childNodes[i].nodeName + \">\\n\"\n" +
							"        break;\n" +
							"    }    \n" +
							"  }\n" +
							"  return output\n" +
							"}\n" +
							"dumpAllChild()";
					view.evaluateJavascript(js, new ValueCallback<String>() {
						@Override public void onReceiveValue(String result) {
							String text = removeUTFCharacters(result).toString();
							MainActivity.onWebViewPageLoaded(url, text);
						}
					});
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url){
				MainActivity.onWebViewNavigate(url, "");
				view.loadUrl(url);
				return true;
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

		});
		root.addView(webView);

		View btnClose;
		// Uses a drawable named close_button if the app has one, else a plain CLOSE button.
		final int iconId = getResources().getIdentifier("close_button", "drawable", getPackageName());
		if (iconId != 0) {
			ImageView iv = new ImageView(this);
			btnClose = iv;
			iv.setImageResource(iconId);
		} else {
			Button btn = new Button(this);
			btnClose = btn;
			btn.setText("CLOSE");
		}
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.onWebViewUserClose();
				finish();
			}
		});
		// Placed in the top-right corner with margins of 20 pixels from the top and right edges,
		// drawn over the WebView because it is added after it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		lp.setMargins(0, 20, 20, 0);
		root.addView(btnClose, lp);

		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		// Back and the close button both notify MainActivity before finishing.
		MainActivity.onWebViewUserClose();
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clearing the statics makes later static calls do nothing until another instance is
		// created.
		instance = null;
		webView = null;
		super.onDestroy();
	}

	public static StringBuffer removeUTFCharacters(String data) {
		// The script's result comes JSON-encoded: a quoted string with backslash escapes.
		if (data.length() >= 2 && data.startsWith("\"") && data.endsWith("\""))
			data = data.substring(1, data.length() - 1);
		Pattern p = Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))");
		Matcher m = p.matcher(data);
		StringBuffer buf = new StringBuffer(data.length());
		while (m.find()) {
			String ch;
			if (m.group(1) != null)
				ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
			else if ("bfnrt".contains(m.group(2)))
				ch = String.valueOf("\b\f\n\r\t".charAt("bfnrt".indexOf(m.group(2))));
			else
				ch = m.group(2);
			// quoteReplacement is needed because appendReplacement treats $ and backslash in the
			// replacement as group references and escapes.
			m.appendReplacement(buf, Matcher.quoteReplacement(ch));
		}
		m.appendTail(buf);
		return buf;
	}
}
