/*
 * Opens WebViewActivity from MainActivity and drives it through its static helpers calljs,
 * reloadsource and close, which take the main activity and act on the open page. Its root layout
 * holds the WebView at index 0 and a CLOSE button at index 1, and page events reach MainActivity's
 * callbacks.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.jalnonor.asuraonline.Logs;
import com.jalnonor.asuraonline.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Robolectric's WebView only records loads and scripts, so nothing is fetched from this URL.
     */
    private static final String URL = "http://127.0.0.1/page";

    private Activity main;
    private ActivityController<WebViewActivity> controller;
    private ViewGroup root;
    private ShadowWebView web;

    @Before
    public void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewActivity.openUrl(main, URL, false);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        // The tests rely on the positions of the WebView and the button within this root.
        root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        web = shadowOf((WebView) root.getChildAt(0));
    }

    @Test
    public void loadsUrlRunsScriptAndCloses() {
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(((WebView) root.getChildAt(0)).getSettings().getJavaScriptEnabled());
        WebViewActivity.calljs(main, "start()");
        // calljs evaluates the script text as given.
        assertEquals("start()", web.getLastEvaluatedJavascript());
        WebViewActivity.close(main);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closeButtonAndBackReportUserClose() {
        Button close = (Button) root.getChildAt(1);
        assertEquals("CLOSE", close.getText().toString());
        close.performClick();
        assertEquals("onWebViewUserClose", Logs.last("MainActivity"));
        assertTrue(controller.get().isFinishing());

        // open() builds a fresh activity and replaces controller, root and web, so Back is tried
        // on one not yet closed.
        open();
        controller.get().onBackPressed();
        assertEquals("onWebViewUserClose", Logs.last("MainActivity"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void linkIsReportedAndLoadsInPlace() {
        WebView view = (WebView) root.getChildAt(0);
        // The link is reported with an empty extra, then loaded by the activity in the same view;
        // true tells the WebView not to load it itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
        assertEquals("onWebViewNavigate http://127.0.0.1/next ", Logs.last("MainActivity"));
        assertEquals("http://127.0.0.1/next", web.getLastLoadedUrl());
    }

    @Test
    public void reloadAndPageCommitDumpTheDecodedPage() {
        WebViewActivity.reloadsource(main);
        // reloadsource evaluates a page-dumping script ending in a dumpAllChild() call.
        assertTrue(web.getLastEvaluatedJavascript().endsWith("dumpAllChild()"));
        assertTrue(web.getLastEvaluatedJavascript().contains("nodeName + \">\\n\""));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"\\u003C!DOCTYPE html>\\n\\u003Chtml>\\u003Cb class=\\\"x\\\">$1\\u003C/b>\\u003C/html>\\n\"");
        // After reloadsource the logged URL is the one opened.
        assertEquals("onWebViewPageLoaded " + URL + " <!DOCTYPE html>\n<html><b class=\"x\">$1</b></html>\n",
                Logs.last("MainActivity"));

        WebView view = (WebView) root.getChildAt(0);
        // A page becoming visible runs the same dump, logged under the committed URL.
        web.getWebViewClient().onPageCommitVisible(view, "http://127.0.0.1/other");
        assertTrue(web.getLastEvaluatedJavascript().contains("nodeName + \">\\n\""));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Cp>\"");
        assertEquals("onWebViewPageLoaded http://127.0.0.1/other <p>", Logs.last("MainActivity"));
    }

    @Test
    public void helpersDoNothingAfterDestroy() {
        controller.pause().stop().destroy();
        WebViewActivity.calljs(main, "late()");
        WebViewActivity.reloadsource(main);
        WebViewActivity.close(main);
        // Nothing was evaluated after destroy, so the helpers did not reach the old WebView, and
        // close did not throw either.
        assertEquals(null, web.getLastEvaluatedJavascript());
    }
}
