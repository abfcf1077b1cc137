package com.welririx.widget;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web pages; screens override what they follow.
 */
public class MopWebChromeClient extends WebChromeClient {
}
