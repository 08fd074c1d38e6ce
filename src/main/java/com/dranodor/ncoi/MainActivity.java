/*
 * Hosts a WebView that loads the web app from HOST on port 8081 and wires it to native features.
 * On create it requests missing permissions, sets up the WebView, installs a file-chooser handler
 * and registers JSInterFace as $android. Actions the page starts, such as scanning and file
 * upload, launch other activities, and onActivityResult routes their results back: scan text goes
 * to the page through JsFunction, and chosen or captured photos go to the callback saved in
 * takePhotoCallBack. Back presses are offered to the page first, and the page decides whether to
 * show the exit dialog.
 */
package com.dranodor.ncoi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code shared with JSInterFace.scan, so onActivityResult can recognise scanner
     * results.
     */
    public static int QRCODE_SCAN_REQUEST = 30;
    private static String TYPE_CAPTURE = ".capture";
    private static String TYPE_PHOTOS = "image/*";
    JsFunction jsFunction;
    String photoPath;
    /**
     * Upload callback, held from onShowFileChooser until a photo result or a cancel answers it.
     */
    ValueCallback<Uri[]> takePhotoCallBack;
    private WebView webView;
    String HOST = "app.example";
    int TAKE_PHOTO_REQUEST = 10;
    int CHOOSE_PHOTO_REQUEST = 20;

    /**
     * Asks for confirmation; only the positive button finishes the activity.
     */
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要退出吗?");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The page's back handler decides. evaluateJavascript returns the result as JSON, so a
        // boolean false arrives as the text false and opens the exit dialog; any other value
        // leaves back handling to the page.
        jsFunction.call("back", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logg.e(value);
                if (value.equals("false")) {
                    exit();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        List<String> permissions = new ArrayList<String>() {
            {
                add(Manifest.permission.BLUETOOTH);
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                add(Manifest.permission.INTERNET);
                add(Manifest.permission.ACCESS_WIFI_STATE);
                add(Manifest.permission.WAKE_LOCK);
                add(Manifest.permission.CAMERA);
            }
        };
        // Collects only the permissions not yet granted, so the request below asks only for those.
        List<String> noPermissions = new ArrayList<>();
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) == PackageManager.PERMISSION_GRANTED) {
                Logg.e("拥有权限:" + str);
            } else {
                Logg.e("没有权限:" + str + ",需申请");
                noPermissions.add(str);
            }
        }
        if (noPermissions.size() > 0) {
            String[] ss = new String[noPermissions.size()];
            noPermissions.toArray(ss);
            // Runtime permission requests exist from Android M on; on older versions this step is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(ss, 1);
            }
        }

        // Created before the page loads, because onBackPressed and onActivityResult both call
        // through it.
        jsFunction = new JsFunction(webView);
        //启用JS
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logg.i("调用Android上传文件");
                takePhotoCallBack = filePathCallback;
                getFile(fileChooserParams.getAcceptTypes());
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logg.e("PageFInished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("XXXX", request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Page scripts reach print and scan as window.$android.
        webView.addJavascriptInterface(new JSInterFace(this), "$android");
        Log.i("XXXX", "开始loadUrl");
        webView.loadUrl("http://" + HOST + ":8081/");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCODE_SCAN_REQUEST) {
            if (data == null) {
                return;
            }
            // The scanner puts its text in the SCAN_RESULT extra; if data is null or the extra is
            // missing, nothing is sent to the page.
            String scanResult = data.getStringExtra("SCAN_RESULT");
            if (scanResult != null) {
                // Base64 with NO_WRAP gives one line of characters with no quotes, so the value
                // fits inside the double-quoted argument that JsFunction builds.
                String code = Base64.encodeToString(scanResult.getBytes(), Base64.NO_WRAP);
                jsFunction.call("onScanResult", code, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } else {
            // Stays null when the camera is cancelled or no data came back, which tells the
            // WebView the upload was cancelled.
            Uri[] results = null;
            if (requestCode == TAKE_PHOTO_REQUEST) {
                if (resultCode != RESULT_CANCELED) {
                    // The camera wrote to photoPath, which onClickCapture set, so the result is
                    // built from that file path rather than from data.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            } else if (requestCode == CHOOSE_PHOTO_REQUEST) {
                if (data != null)
                    results = new Uri[]{Uri.parse(data.getDataString())};
            }
            // Cleared after use so a later result cannot answer the same callback twice.
            if (takePhotoCallBack != null) {
                takePhotoCallBack.onReceiveValue(results);
                takePhotoCallBack = null;
            }
        }
    }

    /**
     * Pairs a dialog label with the action that runs when that row is chosen.
     */
    static class ButtonListItem {
        String name;
        DialogInterface.OnClickListener onClick;
    }

    void getFile(String[] acceptTypes) {
        StringBuilder sb = new StringBuilder();
        for (String acceptType : acceptTypes) {
            sb.append(acceptType);
            sb.append(",");
        }
        String types = sb.toString();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择文件");
        //确定选择项列表
        List<ButtonListItem> buttons = new ArrayList<>();

        if (types.contains(TYPE_CAPTURE)) {
            ButtonListItem capture = new ButtonListItem();
            capture.name = "相机拍照";
            capture.onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickCapture();
                }
            };
            buttons.add(capture);
        }

        if (types.contains(TYPE_PHOTOS)) {
            ButtonListItem photos = new ButtonListItem();
            photos.name = "打开相册";
            photos.onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickPhoto();
                }
            };
            buttons.add(photos);
        }

        // Cancel is always added last, so the list never has fewer than one row.
        ButtonListItem cancel = new ButtonListItem();
        cancel.name = "取消";
        cancel.onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickCancel();
            }
        };
        buttons.add(cancel);

        String[] listItems = new String[buttons.size()];
        for (int i = 0; i < buttons.size(); i++) {
            listItems[i] = buttons.get(i).name;
        }
        dialog.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, and it matches the order in which buttons
                // was filled.
                buttons.get(which).onClick.onClick(null, 0);
            }
        });
        // Dismissing the dialog with back or an outside tap also answers the upload callback with
        // null.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickCancel();
            }
        });
        dialog.show();
    }

    void onClickCapture() {
        // Kept in the field because onActivityResult reads it when the camera returns.
        photoPath = WorkPath.getPhotoPath();
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Logg.e("照片存放在:" + photoPath);
        File file = new File(photoPath);
        // Creates any missing folders, so the file's directory exists before the camera writes to
        // it.
        file.getParentFile().mkdirs();
        // getUriForFile returns a content Uri through the FileProvider registered under this
        // authority, and the camera app is given that Uri instead of a file path.
        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dranodor.ncoi.fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    void onClickPhoto() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        // ACTION_PICK on the external images collection returns the picked image's Uri in the
        // result data.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, CHOOSE_PHOTO_REQUEST);
    }

    void onClickCancel() {
        // Null tells the WebView that no file was chosen.
        takePhotoCallBack.onReceiveValue(null);
    }
}
