/*
 * Drives the WebView's file chooser for an image input and checks both the choice dialog
 * MainActivity shows and what reaches the page's callback. Each test calls choose, which hands
 * onShowFileChooser a callback that stores its answer in received and returns the list of the
 * dialog that opened; pick then clicks an item and returns the activity started for a result. The
 * camera item appears only when the accept types include .capture, and the camera, album and
 * cancel paths are each checked for the URIs, or null, that the page receives.
 */
package com.dranodor.ncoi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private MainActivity activity;
    /**
     * Last answer the chooser callback gave; null means the page was told nothing was picked.
     */
    private Uri[] received;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void dialogItemsFollowTheAcceptTypes() {
        // With .capture among the accept types the camera item comes first, so the album is item
        // 1; without it the album is item 0 and cancel item 1.
        assertArrayEquals(new String[]{"相机拍照", "打开相册", "取消"}, items(choose(".capture", "image/*")));
        assertArrayEquals(new String[]{"打开相册", "取消"}, items(choose("image/*")));
    }

    @Test
    public void cameraHandsThePageThePhoto() {
        ShadowActivity.IntentForResult camera = pick(choose(".capture", "image/*"), 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to a content URI from the app's file provider, whose authority must
        // match the one checked next.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.dranodor.ncoi.fileprovider", output.getAuthority());

        // A camera result carries no data; the photo is located from the output URI's last
        // segment.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The page gets a file URI under WorkPath.COIS named like the provider URI's last segment,
        // not the content URI itself.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(WorkPath.COIS, output.getLastPathSegment()))}, received);

        camera = pick(choose(".capture", "image/*"), 0);
        // A cancelled capture still answers the callback, with null.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(received);
    }

    @Test
    public void albumHandsThePageThePickedImage() {
        ShadowActivity.IntentForResult album = pick(choose(".capture", "image/*"), 1);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());

        // The picked URI reaches the page unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received);
    }

    @Test
    public void cancelHandsThePageNothing() {
        ListView list = choose("image/*");
        list.performItemClick(null, 1, 1);
        assertNull(received);

        choose("image/*");
        // Dismissing the dialog with back must also answer null, or the page's file input would
        // stay waiting; idling runs the dismissal.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received);
    }

    /** The page's file input, as the WebView hands it to the chrome client; returns the dialog's list. */
    private ListView choose(final String... acceptTypes) {
        WebView webView = activity.findViewById(R.id.webView);
        // Reset to a non-null marker so a later null proves the callback ran, rather than that it
        // never did.
        received = new Uri[]{Uri.EMPTY};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return acceptTypes; }
            // Capture is reported off, so the camera item in the dialog depends on the .capture
            // accept type alone.
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The latest dialog is the one onShowFileChooser just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getListView();
    }

    /**
     * Reads the dialog's items as strings, in display order.
     */
    private static String[] items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i).toString();
        }
        return items;
    }

    /**
     * Clicks the item with id equal to its position, then takes the next activity MainActivity
     * started for a result.
     */
    private ShadowActivity.IntentForResult pick(ListView list, int item) {
        list.performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
