/*
 * Static wrapper around one LPAPI label printer, shared by the whole app. init opens the printer
 * synchronously and registers a callback that stores the latest print progress in a shared field.
 * print sends a bitmap as one job. printSync watches that field from a background thread until the
 * job succeeds or fails, then runs finishPrint on the UI thread.
 */
package tools;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;

import com.dothantech.lpapi.LPAPI;
import com.dothantech.printer.IDzPrinter;
import com.dranodor.ncoi.JsFunction;
import com.dranodor.ncoi.Logg;

public class BuleToothPrinter {
    private static LPAPI api;
    private static AppCompatActivity app;
    /**
     * Volatile because the SDK callback writes it and the polling thread in printSync reads it.
     */
    private static volatile IDzPrinter.PrintProgress cPrintProgress;

    private static int bitmap_width = 680;//横向
    private static int bitmap_height = 940;//纵向
    private static int qr_length = 210;//二维码的边长，高宽相等

    public static boolean init(AppCompatActivity app){
        BuleToothPrinter.app = app;

        // An already opened printer is reused, but the activity is still replaced so later
        // UI-thread posts use the newest one.
        if(api!=null && api.isPrinterOpened())
            return true;

        LPAPI lpapi = LPAPI.Factory.createInstance(new LPAPI.Callback() {
            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o) {
                Logg.e("progressInfo");
                Logg.e(progressInfo);
            }

            @Override
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) { }

            @Override
            public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                Logg.e("printerState");
                Logg.e(state);
            }

            @Override
            public void onPrintProgress(IDzPrinter.PrinterAddress address, Object o, IDzPrinter.PrintProgress progress, Object o1) {
                Logg.e("printProgress");
                Logg.e(progress);
                cPrintProgress = progress;
            }
        });
        // Blocks until the open attempt ends, so isPrinterOpened below reflects its result.
        lpapi.openPrinterSync(null);
        if(lpapi.isPrinterOpened()){
            api = lpapi;
            return true;
        }
        // On failure api keeps its previous value, possibly null, so print must only follow a
        // successful init.
        return false;
    }

    public static void print(Bitmap bitmap){

        api.startJob(68, 96, 0);

        // A 64 by 94 image placed at offset (0, 2) on the 68 by 96 page, in the job's units.
        api.drawBitmap(bitmap, 0, 2, 64, 94);

        api.endJob();
        api.commitJob();
    }

    public static void printSync(Bitmap bitmap){
        // Clear the state of any previous job so the wait below tracks this one
        cPrintProgress = null;
        print(bitmap);
        new Thread(new Runnable() {
            public void run() {
                // The wait has no timeout: it ends only when the callback reports Success or
                // Failed.
                while (cPrintProgress!= IDzPrinter.PrintProgress.Success && cPrintProgress!= IDzPrinter.PrintProgress.Failed){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logg.i("打印标签结束");
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishPrint();
                    }
                });
            }
        }).start();
    }

    public static void finishPrint(){
        // Runs the script function "finishPrint" through JsFunction.instance and logs the value it
        // returns.
        JsFunction.instance.call("finishPrint", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logg.e(value);
            }
        });
    }
}
