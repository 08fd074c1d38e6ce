/*
 * Stand-in for the label printer SDK's IDzPrinter, which no registry serves: only the types
 * that LPAPI.Callback names, and the print outcomes that tools.BuleToothPrinter reads.
 */
package com.dothantech.printer;

import android.bluetooth.BluetoothDevice;

public interface IDzPrinter {
    enum PrintProgress {
        Success,
        Failed
    }

    enum PrinterState {
    }

    class ProgressInfo {
    }

    class PrinterInfo {
    }

    class PrinterAddress {
        public final BluetoothDevice device;

        public PrinterAddress(BluetoothDevice device) {
            this.device = device;
        }
    }
}
