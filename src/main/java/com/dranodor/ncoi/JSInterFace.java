/*
 * Exposes native actions to page JavaScript: print turns a Base64 image into a bitmap and sends it
 * to the Bluetooth printer, and scan opens the QR capture screen, whose result MainActivity hands
 * back to the page.
 */
package com.dranodor.ncoi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.king.zxing.CaptureActivity;

import tools.BuleToothPrinter;

public class JSInterFace {
    private AppCompatActivity app;
    private Context context;

    JSInterFace(AppCompatActivity activity) {
        app = activity;
    }


    @JavascriptInterface
    public void print(String data) {
        Logg.i("调用Android打印函数");
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Printing happens only when the printer helper's init reports success; otherwise the call
        // does nothing.
        if (BuleToothPrinter.init(app)) {
            BuleToothPrinter.printSync(bitmap);
        }

    }

    @JavascriptInterface
    public void scan() {
        Logg.i("调用Android扫码函数");
        Intent intent = new Intent(app, CaptureActivity.class);
        app.startActivityForResult(intent, MainActivity.QRCODE_SCAN_REQUEST);

    }
}
