/*
 * Checks the page's print call end to end: the bridge turns a Base64 PNG label into a bitmap,
 * prints it through LPAPI on a paired Bluetooth printer, and then sends the page finishPrint. Jobs
 * are read back from LPAPI.PRINTED. The outcome comes from another thread and reaches the page
 * through the main looper, so awaitPage polls for the script.
 */
package com.dranodor.ncoi;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.dothantech.lpapi.LPAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private static final String FINISH_PRINT = "javascript:window.androidCallJs(\"finishPrint\")";

    @Test
    public void printsTheLabelOnThePairedPrinterThenTellsThePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        JSInterFace bridge = (JSInterFace) page.getJavascriptInterface("$android");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64 by 94 PNG, Base64-encoded with default flags, is the label the page would
        // send.
        Bitmap.createBitmap(64, 94, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String label = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        // With no bonded device the print fails: nothing is recorded and the page is not told
        // finishPrint.
        bridge.print(label);
        assertTrue(LPAPI.PRINTED.isEmpty());
        assertNull(page.getLastEvaluatedJavascript());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One bonded device is enough for the next print to find a printer.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        bridge.print(label);
        awaitPage(page, FINISH_PRINT);
        LPAPI.Job job = LPAPI.PRINTED.get(0);
        // The 64 by 94 label lands in a 68 by 96 job at x 0, y 2, at its own size.
        assertEquals(68, job.width, 0);
        assertEquals(96, job.height, 0);
        assertEquals(64, job.bitmap.getWidth());
        assertEquals(94, job.bitmap.getHeight());
        assertEquals(0, job.x, 0);
        assertEquals(2, job.y, 0);
        assertEquals(64, job.bitmapWidth, 0);
        assertEquals(94, job.bitmapHeight, 0);

        // Clears the last script, so that the next finishPrint is this print's.
        webView.evaluateJavascript("", null);
        bridge.print(label);
        awaitPage(page, FINISH_PRINT);
        assertEquals(2, LPAPI.PRINTED.size());
        // Each open makes a new PrinterAddress, so the same object shows that the opened printer
        // is kept and reused for the second print.
        assertSame(job.printer, LPAPI.PRINTED.get(1).printer);
    }

    /** Runs the main looper until the page has been sent the script, as the print thread posts it there. */
    private static void awaitPage(ShadowWebView page, String script) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // after each sleep.
        for (int i = 0; i < 500 && !script.equals(page.getLastEvaluatedJavascript()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the last script seen if finishPrint never arrived in time.
        assertEquals(script, page.getLastEvaluatedJavascript());
    }
}
