package com.pribevan.mars.view.frame.ChromeClientHub.client;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the SDK's web frames: lets pages use JavaScript dialogs and progress as a
 * WebChromeClient does by default.
 */
public class CallbackStore extends WebChromeClient {
}
