/*
 * Checks Cameratab under Robolectric. Each test registers shadow cameras with chosen parameters,
 * grants or denies the camera permission, builds the activity and waits for its camera thread. It
 * then compares every shown row, or the toast and the finishing state. The expected texts follow
 * from the parameters addCamera stores, so changing either side means changing the other.
 * ShadowOpenedCamera is active only in the test that names it in @Config.
 */
package com.renvania.androtics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import renvania.cpu.identifier.pro.R;

@RunWith(RobolectricTestRunner.class)
public class CameratabTest {

    /** Keeps every camera that is opened, so that a test can see whether each was released. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static so the shadow's static open can reach it; it outlives a single test, hence the
         * clearing in clearCameras.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to the stock shadow so the camera behaves normally, then records it so its
            // release can be checked afterward.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Before
    public void clearCameras() {
        // Camera infos registered with ShadowCamera are static too, so each test starts with no
        // cameras installed.
        ShadowCamera.clearCameraInfo();
        ShadowOpenedCamera.opened.clear();
    }

    /** A null videoSizes or zoomRatios leaves that list unreported, as on devices without it. */
    private static void addCamera(int id, int facing, String pictureSizes, String videoSizes, String zoomRatios) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        // Opens the camera only to store its parameters; the expected texts rely on Cameratab
        // reading these same values when it opens this id.
        Camera camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        p.set("picture-size-values", pictureSizes);
        if (videoSizes != null) p.set("video-size-values", videoSizes);
        p.set("preview-size-values", "1280x720,640x480");
        p.set("focal-length", "4.2");
        if (zoomRatios != null) p.set("zoom-ratios", zoomRatios);
        // Zoom is reported as supported exactly when ratios were given, so a null zoomRatios
        // yields a camera without zoom.
        p.set("zoom-supported", Boolean.toString(zoomRatios != null));
        p.set("video-snapshot-supported", "false");
        p.set("video-stabilization-supported", "true");
        p.set("smooth-zoom-supported", "false");
        p.set("auto-exposure-lock-supported", "true");
        p.set("auto-whitebalance-lock-supported", "false");
        p.set("flash-mode", "off");
        p.set("flash-mode-values", "off");
        camera.setParameters(p);
        camera.release();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void waitForCameraThread(Cameratab tab) throws InterruptedException {
        // Waits at most ten seconds for the background read; if the thread was never started, join
        // returns at once.
        tab.cameraThread.join(10000);
        // Runs what the thread posted to the main thread, such as rows or a toast, before any
        // assertion looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] shownTexts(Cameratab tab) {
        LinearLayout root = tab.findViewById(R.id.cmrroot);
        String[] texts = new String[root.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            // A row is a layout whose first TextView is the label and second the value, giving
            // texts like "Focal length: 4.2 mm"; any other child is cast to a plain TextView, such
            // as a camera header.
            if (root.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) root.getChildAt(i);
                texts[i] = ((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText();
            } else {
                texts[i] = ((TextView) root.getChildAt(i)).getText().toString();
            }
        }
        return texts;
    }

    /**
     * From addTwoCameras: the largest back picture, 4000 x 3000 = 12,000,000 pixels, shows as 12.0
     * MP, the front's 2592 x 1920 = 4,976,640 as 5.0 MP, and 1920 x 1080 as 2.1 MP; top zoom
     * ratios 320 and 250 show as 3X and 2X. No smooth zoom row is expected.
     */
    private static final String[] TWO_CAMERAS = {
            "Cameras installed: 2",
            "Camera 1",
            "Image resolution: 12.0 MP (4000 x 3000)",
            "Video capture: 2.1 MP (1920 x 1080)",
            "Focal length: 4.2 mm",
            "Lens facing: Back side",
            "Flash mode: Supported",
            "Digital zoom: Supported",
            "Max zoom: 3X",
            "Video stabilization: Supported",
            "Video snapshot: Not supported",
            "Auto exposure lock: Supported",
            "Auto white balance lock: Not supported",
            "Camera 2",
            "Image resolution: 5.0 MP (2592 x 1920)",
            "Video capture: 2.1 MP (1920 x 1080)",
            "Focal length: 4.2 mm",
            "Lens facing: Front",
            "Flash mode: Not supported",
            "Digital zoom: Supported",
            "Max zoom: 2X",
            "Video stabilization: Supported",
            "Video snapshot: Not supported",
            "Auto exposure lock: Supported",
            "Auto white balance lock: Not supported",
    };

    private static void addTwoCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "3264x2448,4000x3000,640x480", "1920x1080,1280x720", "100,200,320");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "2592x1920,640x480", "1920x1080,1280x720", "100,250");
    }

    @Test
    public void showsTwoCamerasWhenPermissionIsGranted() throws Exception {
        addTwoCameras();
        grantCamera();
        Cameratab tab = Robolectric.buildActivity(Cameratab.class).setup().get();
        waitForCameraThread(tab);
        assertEquals(String.join("\n", TWO_CAMERAS), String.join("\n", shownTexts(tab)));
        assertFalse(tab.isFinishing());
    }

    @Test
    public void camerasWithoutZoomOrVideoSizesAreShown() throws Exception {
        // Neither video sizes nor zoom ratios are set, so the rows checked below are the
        // fallbacks.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "4000x3000", null, null);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "4000x3000", null, null);
        grantCamera();
        Cameratab tab = Robolectric.buildActivity(Cameratab.class).setup().get();
        waitForCameraThread(tab);
        String[] shown = shownTexts(tab);
        // One count line plus two cameras, each a header and eleven rows: 1 + 12 + 12 = 25.
        assertEquals(25, shown.length);
        // Each camera's header is followed by its rows: video capture is the second, the zooms
        // the sixth and seventh.
        for (int header : new int[]{1, 13}) {
            // 1280 x 720 = 921,600 pixels, shown as 0.9 MP, matches the largest preview size
            // addCamera sets.
            assertEquals("Video capture: 0.9 MP (1280 x 720)", shown[header + 2]);
            assertEquals("Digital zoom: Not supported", shown[header + 6]);
            assertEquals("Max zoom: 1X", shown[header + 7]);
        }
        assertFalse(tab.isFinishing());
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void camerasThatCannotBeReadAreReleasedAndTheScreenCloses() throws Exception {
        // Cameras are listed but no parameters are stored for them, which this test expects
        // Cameratab to be unable to read.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        grantCamera();
        Cameratab tab = Robolectric.buildActivity(Cameratab.class).setup().get();
        waitForCameraThread(tab);
        assertEquals("Unable to get camera info", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.isFinishing());
        // Twenty opens in total across both cameras are expected, and every one must be released
        // even though reading failed.
        assertEquals(20, ShadowOpenedCamera.opened.size());
        for (Camera camera : ShadowOpenedCamera.opened) {
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void asksForTheCameraAndReadsOnceGranted() throws Exception {
        addTwoCameras();
        Cameratab tab = Robolectric.buildActivity(Cameratab.class).setup().get();
        // Without the permission the activity only requests it, with code 1234, and the reading
        // thread is not running.
        assertEquals(1234, shadowOf(tab).getLastRequestedPermission().requestCode);
        assertFalse(tab.cameraThread.isAlive());

        grantCamera();
        // The result callback is invoked by hand with the same request code once the permission is
        // granted.
        tab.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForCameraThread(tab);
        assertEquals(String.join("\n", TWO_CAMERAS), String.join("\n", shownTexts(tab)));
    }

    @Test
    public void aDenialClosesTheScreen() {
        Cameratab tab = Robolectric.buildActivity(Cameratab.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
        // No cameras are registered; a denial alone must produce the toast and finish the
        // activity.
        tab.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant the camera permission", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.isFinishing());
    }
}
