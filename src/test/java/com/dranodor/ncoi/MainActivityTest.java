/*
 * Launches MainActivity the way the launcher would, with camera permission granted, and checks how
 * it sets up its WebView and talks to the page. The shared setup gives each test the activity, its
 * WebView and the WebView's shadow, through which the tests read the last loaded URL, the last
 * script sent to the page and that script's result callback. The tests cover the start-up settings
 * and permission request, the scan round trip through CaptureActivity, and the back key, which
 * asks the page first and leaves the exit decision to a dialog.
 */
package com.dranodor.ncoi;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.king.zxing.CameraScan;
import com.king.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView page;

    @Before
    public void start() {
        // Camera permission is granted before the activity is built; the request checked at
        // start-up lists six other permissions and not the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Launched as the system does: the manifest's launcher activity for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranodor.ncoi");
        // Fails early if the manifest's launcher is another class, so the tests below run the
        // activity a user starts.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the WebView is
        // configured and loading before any test looks at it.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        webView = activity.findViewById(R.id.webView);
        page = shadowOf(webView);
    }

    @Test
    public void startLoadsTheWebAppWithTheBridge() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The page reaches the bridge under the name $android; scan here and print in PrintTest
        // are called through this object.
        assertTrue(page.getJavascriptInterface("$android") instanceof JSInterFace);
        assertEquals("http://app.example:8081/", page.getLastLoadedUrl());
        // Only the latest permission request is read, and the list is compared in order, so
        // reordering that request fails this test.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK), asked);
    }

    @Test
    public void scanSendsTheCodeToThePage() {
        ((JSInterFace) page.getJavascriptInterface("$android")).scan();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(MainActivity.QRCODE_SCAN_REQUEST, scan.requestCode);

        // A cancelled scan with no data sends nothing to the page.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNull(page.getLastEvaluatedJavascript());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "NCOI-42"));
        // On success the page's onScanResult handler gets the scanned code in encoded form, not
        // the raw NCOI-42 text.
        assertEquals("javascript:window.androidCallJs(\"onScanResult\",\"TkNPSS00Mg==\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void backKeyAsksThePageBeforeTheExitDialog() {
        // Both down and up are dispatched, as one full press of the back key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window.androidCallJs(\"back\")", page.getLastEvaluatedJavascript());

        // The page answering true means it handled back itself, so no exit dialog appears.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowDialog.getLatestDialog());

        // The same callback is answered again; each false answer opens a new exit dialog, which
        // clickExitDialog finds showing.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        clickExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        clickExitDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void clickExitDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs the main looper so the work posted by the click has run before the dialog is
        // checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
