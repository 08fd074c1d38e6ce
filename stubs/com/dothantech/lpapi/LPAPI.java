/*
 * Stand-in for the label printer SDK's LPAPI, which no registry serves; the printer is a device.
 * It opens a paired Bluetooth printer, keeps each job it sends in PRINTED where a caller can read
 * it, and answers through the callback from a thread of its own, as the device's answer comes.
 */
package com.dothantech.lpapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.dothantech.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LPAPI {
    public interface Callback {
        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object addiInfo);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info);

        void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state);

        void onPrintProgress(IDzPrinter.PrinterAddress address, Object printData, IDzPrinter.PrintProgress progress, Object addiInfo);
    }

    public static class Factory {
        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    /** A job as the printer received it: its size, and the bitmap with its place. */
    public static class Job {
        public IDzPrinter.PrinterAddress printer;
        public double width, height;
        public int orientation;
        public Bitmap bitmap;
        public double x, y, bitmapWidth, bitmapHeight;
    }

    public static final List<Job> PRINTED = Collections.synchronizedList(new ArrayList<Job>());

    private final Callback callback;
    private IDzPrinter.PrinterAddress printer;
    private Job job;
    private Job endedJob;

    private LPAPI(Callback callback) {
        this.callback = callback;
    }

    /** Opens the paired printer of that name, or with null the first paired device. */
    public boolean openPrinterSync(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (name == null || name.equals(device.getName())) {
                    printer = new IDzPrinter.PrinterAddress(device);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPrinterOpened() {
        return printer != null;
    }

    public void startJob(double width, double height, int orientation) {
        job = new Job();
        job.width = width;
        job.height = height;
        job.orientation = orientation;
    }

    public void drawBitmap(Bitmap bitmap, double x, double y, double width, double height) {
        if (job != null) {
            job.bitmap = bitmap;
            job.x = x;
            job.y = y;
            job.bitmapWidth = width;
            job.bitmapHeight = height;
        }
    }

    public void endJob() {
        endedJob = job;
        job = null;
    }

    /** Sends the ended job; the outcome comes to onPrintProgress: Failed with no printer or job. */
    public void commitJob() {
        final Job sent = printer == null ? null : endedJob;
        endedJob = null;
        if (sent != null) {
            sent.printer = printer;
            PRINTED.add(sent);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPrintProgress(printer, sent, sent == null ? IDzPrinter.PrintProgress.Failed : IDzPrinter.PrintProgress.Success, null);
            }
        }).start();
    }
}
