/*
 * Robolectric tests of uploading. Photos handed back from the picker must reach the stub server,
 * and their URLs must reach the page. A failed upload must show a toast, and UploadPopupWindow's
 * buttons and outside touch must behave. photo writes short text files as the pictures, so what
 * the server stores can be checked as strings.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.http.RequestParams;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity.
     */
    private final MainActivity activity = TestSupport.start();

    private File photo(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void pickedPhotosAreUploadedAndHandedToThePage() throws Exception {
        WebView webView = TestSupport.webView(activity);
        // Loading the upload page must make the app start PhotoSelectorActivity for a result, and
        // the next line captures that request instead of running a picker.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8765/app_upload.jsp");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(photo("a.jpg", "first").getPath()));
        photos.add(new PhotoModel(photo("b.png", "second").getPath()));
        // Passing the captured request intent lets Robolectric find its request code. The photos
        // come back the way PhotoSelectorActivity sends them: an ArrayList of PhotoModel under
        // "photos".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        JSONArray urls = TestSupport.writtenImages(activity);
        // Two files in give two URLs, in the same order, and reading each one back from the stub
        // server returns the exact text written.
        assertEquals(2, urls.length());
        assertEquals("first", new String(new URL(urls.getString(0)).openStream().readAllBytes(), "UTF-8"));
        assertEquals("second", new String(new URL(urls.getString(1)).openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void uploadToAServerThatIsDownShowsAToast() throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("FILE0", photo("a.jpg", "first"));
        // Port 1 on localhost is expected to refuse the connection, so the upload fails and the
        // test waits for the failure toast.
        activity.uploadMethod(params, "http://localhost:1/upload");
        TestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadPopupButtonsAndTouchAboveThePanel() {
        List<Integer> clicked = new ArrayList<Integer>();
        UploadPopupWindow popup = new UploadPopupWindow(activity, v -> clicked.add(v.getId()));
        View root = popup.getContentView();
        popup.showAtLocation((View) activity.findViewById(R.id.fullscreen_content), 0, 0, 0);
        root.findViewById(R.id.upload_btn_1).performClick();
        root.findViewById(R.id.upload_btn_2).performClick();
        // upload_btn_1 and upload_btn_2 reach the given listener in click order; upload_btn_3 is
        // checked only for closing the popup.
        assertEquals(java.util.Arrays.asList(R.id.upload_btn_1, R.id.upload_btn_2), clicked);
        root.findViewById(R.id.upload_btn_3).performClick();
        assertFalse(popup.isShowing());

        popup.showAtLocation((View) activity.findViewById(R.id.fullscreen_content), 0, 0, 0);
        // The view is measured and laid out by hand at 480 by 800 so that upload_layout gets a
        // real top for the touches to aim at.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        int top = root.findViewById(R.id.upload_layout).getTop();
        // An ACTION_UP 5 pixels below the panel's top lands inside it and keeps the popup open;
        // the one 5 pixels above lands outside it and closes the popup.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top + 5, 0));
        assertTrue(popup.isShowing());
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top - 5, 0));
        assertFalse(popup.isShowing());
    }
}
