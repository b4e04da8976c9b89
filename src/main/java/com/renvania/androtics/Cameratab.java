/*
 * Shows a screen of specifications for up to two cameras, read through the android.hardware.Camera
 * API. onCreate builds the label list and a worker thread, then starts the thread right away when
 * camera permission is already held, or from onRequestPermissionsResult once the user grants it.
 * The thread opens camera 0 and, when the device reports two or more cameras, camera 1, trying
 * each up to ten times. It turns their parameters into display strings held in two CameraSpecs
 * objects. It then posts a Runnable to the main thread that copies those strings into the
 * activity's fields and builds a table of label and value rows, one section per camera.
 */
package com.renvania.androtics;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import renvania.cpu.identifier.pro.R;

public class Cameratab extends AppCompatActivity {
    Handler handler;
    Thread cameraThread;
    SharedPreferences preferences;
    LayoutInflater inflater;
    LinearLayout rootLayout;
    /**
     * Filled on the UI thread once results arrive; row i holds its label in textViews[2i] and its
     * value in textViews[2i+1].
     */
    LinearLayout[] rowLayouts;
    /**
     * Indexes 0 to 45 are the label and value views of the 23 rows, and 46 and 47 are the
     * standalone section headers for the two cameras.
     */
    TextView[] textViews;
    TextView headerText;
    /**
     * These display strings are written only inside the Runnable posted to the main thread, so the
     * UI code that reads them never races the worker thread; the second camera's strings stay null
     * when fewer than two cameras are reported.
     */
    String cameraCountText;
    String firstCameraImageSize;
    String firstCameraVideoSize;
    String firstCameraFocalLength;
    String firstCameraLensFacing;
    String firstCameraFlashMode;
    String firstCameraDigitalZoom;
    String firstCameraMaxZoom;
    String firstCameraVideoStabilization;
    String firstCameraVideoSnapshot;
    String firstCameraAutoExposureLock;
    String firstCameraAutoWhiteBalanceLock;
    String secondCameraImageSize;
    String secondCameraVideoSize;
    String secondCameraFocalLength;
    String secondCameraLensFacing;
    String secondCameraFlashMode;
    String secondCameraDigitalZoom;
    String secondCameraMaxZoom;
    String secondCameraVideoStabilization;
    String secondCameraVideoSnapshot;
    String secondCameraAutoExposureLock;
    String secondCameraAutoWhiteBalanceLock;
    String secondCameraSmoothZoom;
    String firstCameraSmoothZoom;
    /**
     * Count reported by Camera.getNumberOfCameras, or 0 when that call threw; it decides which
     * table sections are built.
     */
    int cameraCount;
    /**
     * Set in onCreate from the permission check; true means the worker thread may be started
     * immediately.
     */
    boolean cameraReady = false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This first layout is on screen while the worker thread gathers data, and it is replaced
        // by activity_cameratab when the results are posted back.
        setContentView(R.layout.tmplayout);

        headerText = findViewById(R.id.headertxt);
        headerText.setText(getResources().getString(R.string.cameras));
        // The 23 labels line up by index with the content array built later: index 0 is the camera
        // count, 1 to 11 describe the first camera and 12 to 22 repeat the same label keys for the
        // second. It is final so the anonymous Runnable can capture it.
        final String[] labels = new String [] {
                     getResources().getString(R.string.camerasinstalled),
                     getResources().getString(R.string.imageresolution),
                     getResources().getString(R.string.videocapture),
                     getResources().getString(R.string.focallength),
                     getResources().getString(R.string.lensfacing),
                     getResources().getString(R.string.flashmode),
                     getResources().getString(R.string.digitalzoom),
                     getResources().getString(R.string.maxzoom),
                     getResources().getString(R.string.videostabilization),
                     getResources().getString(R.string.videosnapshot),
                     getResources().getString(R.string.autoexposurelock),
                     getResources().getString(R.string.autowhitebalancelock),
                     getResources().getString(R.string.imageresolution),
                     getResources().getString(R.string.videocapture),
                     getResources().getString(R.string.focallength),
                     getResources().getString(R.string.lensfacing),
                     getResources().getString(R.string.flashmode),
                     getResources().getString(R.string.digitalzoom),
                     getResources().getString(R.string.maxzoom),
                     getResources().getString(R.string.videostabilization),
                     getResources().getString(R.string.videosnapshot),
                     getResources().getString(R.string.autoexposurelock),
                     getResources().getString(R.string.autowhitebalancelock),
           };
        try {preferences = getApplicationContext().getSharedPreferences("mysettings", Context.MODE_PRIVATE);preferences.edit();} catch (Exception e) {}

        // Created on the main thread, so the Handler is bound to the main looper and the Runnable
        // posted from the worker thread runs where views may be touched.
        handler = new Handler();

        cameraThread = new Thread() {
            @Override
            public void run() {
                // Each holder starts with every field set to the empty string, because an empty
                // focalLength is the signal that keeps the retry loop running, and equals() on a
                // null field would throw.
                CameraSpecs cs1 = new CameraSpecs();
                CameraSpecs cs2 = new CameraSpecs();

                cs1.imageResolution = "";
                cs1.autoWhiteBalanceLock = "";
                cs1.lensFacing = "";
                cs1.focalLength = "";
                cs1.flashMode = "";
                cs1.maxZoom = "";
                cs1.autoExposureLock = "";
                cs1.smoothZoom = "";
                cs1.videoResolution = "";
                cs1.videoSnapshot = "";
                cs1.videoStabilization = "";
                cs1.digitalZoom = "";
                cs2.imageResolution = "";
                cs2.autoWhiteBalanceLock = "";
                cs2.lensFacing = "";
                cs2.focalLength = "";
                cs2.flashMode = "";
                cs2.maxZoom = "";
                cs2.autoExposureLock = "";
                cs2.smoothZoom = "";
                cs2.videoResolution = "";
                cs2.videoSnapshot = "";
                cs2.videoStabilization = "";
                cs2.digitalZoom = "";
                // Stays 0 if getNumberOfCameras throws, in which case neither camera is queried
                // and only the count row, showing "0", is displayed.
                int cnt = 0;

                try
                {
                    cnt = Camera.getNumberOfCameras();
                } catch (Exception ex) {}

                // The first camera is queried only when at least one camera exists.
                if( cnt > 0 )
                {
                    int i = 0;
                    try
                    {
                        // Retry up to 10 times until the camera parameters could be read
                        while (cs1.focalLength.equals("") && i < 10) {
                            // The counter caps the loop at ten attempts, each preceded by a 100 ms
                            // sleep, so a camera that keeps failing costs about one second plus
                            // the time of the failed opens before the thread gives up and reports
                            // empty strings.
                            i = i + 1;

                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {}
                            Camera cmr = null;
                            try {
                                // Camera id 0 is opened; Camera.open throws when the camera is
                                // unavailable, which sends control to the catch and a retry.
                                cmr = Camera.open(0);
                                Camera.Parameters prm = cmr.getParameters();
                                Camera.CameraInfo info = new Camera.CameraInfo();
                                // getCameraInfo is static, even though it is called through the
                                // instance; CAMERA_FACING_BACK has the value 0, so info is filled
                                // for the same id that was opened.
                                cmr.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);

                                long sz = 0;
                                int w = 0;
                                int h = 0;
                                // Picks the supported picture size with the largest pixel area;
                                // the strict comparison keeps the first of several equal areas. An
                                // empty list leaves sz, w and h at 0, giving "0.0 MP (0 x 0)".
                                for (int p = 0; p < prm.getSupportedPictureSizes().size(); p++)
                                {
                                    if ((prm.getSupportedPictureSizes().get(p).width * prm.getSupportedPictureSizes().get(p).height) > sz)
                                    {
                                        sz = prm.getSupportedPictureSizes().get(p).width * prm.getSupportedPictureSizes().get(p).height;
                                        h = prm.getSupportedPictureSizes().get(p).height;
                                        w = prm.getSupportedPictureSizes().get(p).width;
                                    }
                                }
                                // Area is shown in megapixels with one decimal in the default
                                // locale: 4000 x 3000 gives 12,000,000 / 1,000,000 = 12.0, so the
                                // text is "12.0 MP (4000 x 3000)".
                                cs1.imageResolution = String.format("%.1f", ((float)sz) / 1000000) + " MP" + " (" + Integer.toString(w) + " x " + Integer.toString(h) + ")";

                                sz = 0;
                                // A null list means video is recorded at the preview sizes.
                                List<Camera.Size> videoSizes = prm.getSupportedVideoSizes();
                                if (videoSizes == null) videoSizes = prm.getSupportedPreviewSizes();
                                // Same largest-area search over the video sizes: 1920 x 1080 gives
                                // 2,073,600 pixels, shown as "2.1 MP (1920 x 1080)".
                                for (int p = 0; p < videoSizes.size(); p++)
                                {
                                    if ((videoSizes.get(p).width * videoSizes.get(p).height) > sz)
                                    {
                                        sz = videoSizes.get(p).width * videoSizes.get(p).height;
                                        h = videoSizes.get(p).height;
                                        w = videoSizes.get(p).width;
                                    }
                                }
                                cs1.videoResolution = String.format("%.1f", ((float)sz)/1000000) + " MP" + " (" + Integer.toString(w) + " x " + Integer.toString(h) + ")";

                                // Float.toString keeps the reported precision, e.g. 4.25 becomes
                                // "4.25 mm". A non-empty focalLength is what ends the retry loop,
                                // so a later failure in this attempt must clear it again, which
                                // the catch does.
                                cs1.focalLength = Float.toString(prm.getFocalLength()) + " mm";
                                List<Integer> zoomRatios = prm.getZoomRatios();
                                // Zoom ratios are in hundredths and the list ends with the
                                // largest. Integer division truncates, e.g. 320 gives 3 and the
                                // text "3X". Without zoom support the list is null: "1X".
                                int mxZ = zoomRatios == null ? 1 : zoomRatios.get(zoomRatios.size() - 1) / 100;
                                cs1.maxZoom = Integer.toString(mxZ) + "X";

                                // Each capability check below maps a boolean from
                                // Camera.Parameters to a localized supported or not supported
                                // string; smooth zoom alone uses the yes string for its positive
                                // case.
                                if (prm.isZoomSupported())
                                {
                                    cs1.digitalZoom = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.digitalZoom = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isVideoSnapshotSupported())
                                {
                                    cs1.videoSnapshot = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.videoSnapshot = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isVideoStabilizationSupported())
                                {
                                    cs1.videoStabilization = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.videoStabilization = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isSmoothZoomSupported())
                                {
                                    cs1.smoothZoom = getResources().getString(R.string.yes);
                                }
                                else
                                {
                                    cs1.smoothZoom = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isAutoExposureLockSupported())
                                {
                                    cs1.autoExposureLock = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.autoExposureLock = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isAutoWhiteBalanceLockSupported())
                                {
                                    cs1.autoWhiteBalanceLock = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.autoWhiteBalanceLock = getResources().getString(R.string.notsupported);
                                }

                                // The facing text comes from the CameraInfo filled above, not from
                                // which id was opened; any facing value other than back or front
                                // is shown as unknown.
                                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                                {
                                    cs1.lensFacing = getResources().getString(R.string.backside);
                                }
                                else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                                {
                                    cs1.lensFacing = getResources().getString(R.string.fronton);
                                }
                                else
                                {
                                    cs1.lensFacing = getResources().getString(R.string.unknown);
                                }

                                // getFlashMode returns null on a camera without flash, so a
                                // non-null mode is taken to mean flash is supported.
                                if (prm.getFlashMode() != null)
                                {
                                    cs1.flashMode = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs1.flashMode = getResources().getString(R.string.notsupported);
                                }

                                // The camera is released at the end of each attempt, in the catch
                                // below when it fails. Camera.open fails while another client
                                // holds the device.
                                cmr.release();
                            }
                            catch (Exception ex)
                            {
                                // Resetting every field, focalLength included, keeps the loop
                                // retrying and prevents a half-filled attempt from being shown.
                                // The camera is released so that the next attempt can open it.
                                if (cmr != null) cmr.release();
                                cs1.imageResolution = "";
                                cs1.autoWhiteBalanceLock = "";
                                cs1.lensFacing = "";
                                cs1.focalLength = "";
                                cs1.flashMode = "";
                                cs1.maxZoom = "";
                                cs1.autoExposureLock = "";
                                cs1.smoothZoom = "";
                                cs1.videoResolution = "";
                                cs1.videoSnapshot = "";
                                cs1.videoStabilization = "";
                                cs1.digitalZoom = "";
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }

                // The second camera is queried only when the device reports at least two cameras;
                // the retry loop and field resets mirror those of the first camera.
                if( cnt > 1 )
                {
                    int i = 0;
                    try
                    {
                        while (cs2.focalLength.equals("") && i < 10) {
                            i = i + 1;

                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {}
                            Camera cmr = null;
                            try {
                                // CAMERA_FACING_FRONT has the value 1 and is passed here as the
                                // camera id, so this opens the camera with id 1, and getCameraInfo
                                // below reads the same id.
                                cmr = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                                Camera.Parameters prm = cmr.getParameters();
                                Camera.CameraInfo info = new Camera.CameraInfo();
                                cmr.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);

                                // The same largest-area search as for the first camera, so an
                                // empty list again yields "0.0 MP (0 x 0)".
                                long sz = 0;
                                int w = 0;
                                int h = 0;
                                for (int p = 0; p < prm.getSupportedPictureSizes().size(); p++)
                                {
                                    if ((prm.getSupportedPictureSizes().get(p).width * prm.getSupportedPictureSizes().get(p).height) > sz)
                                    {
                                        sz = prm.getSupportedPictureSizes().get(p).width * prm.getSupportedPictureSizes().get(p).height;
                                        h = prm.getSupportedPictureSizes().get(p).height;
                                        w = prm.getSupportedPictureSizes().get(p).width;
                                    }
                                }
                                cs2.imageResolution = String.format("%.1f", ((float)sz) / 1000000) + " MP" + " (" + Integer.toString(w) + " x " + Integer.toString(h) + ")";

                                sz = 0;
                                // A null list means video is recorded at the preview sizes.
                                List<Camera.Size> videoSizes = prm.getSupportedVideoSizes();
                                if (videoSizes == null) videoSizes = prm.getSupportedPreviewSizes();
                                for (int p = 0; p < videoSizes.size(); p++)
                                {
                                    if ((videoSizes.get(p).width * videoSizes.get(p).height) > sz)
                                    {
                                        sz = videoSizes.get(p).width * videoSizes.get(p).height;
                                        h = videoSizes.get(p).height;
                                        w = videoSizes.get(p).width;
                                    }
                                }
                                cs2.videoResolution = String.format("%.1f", ((float)sz)/1000000) + " MP" + " (" + Integer.toString(w) + " x " + Integer.toString(h) + ")";

                                cs2.focalLength = Float.toString(prm.getFocalLength()) + " mm";
                                List<Integer> zoomRatios = prm.getZoomRatios();
                                // Same truncating hundredths-to-whole-number conversion as for the
                                // first camera, e.g. 400 becomes "4X".
                                int mxZ = zoomRatios == null ? 1 : zoomRatios.get(zoomRatios.size() - 1) / 100;
                                cs2.maxZoom = Integer.toString(mxZ) + "X";

                                if (prm.isZoomSupported())
                                {
                                    cs2.digitalZoom = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.digitalZoom = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isVideoSnapshotSupported())
                                {
                                    cs2.videoSnapshot = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.videoSnapshot = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isVideoStabilizationSupported())
                                {
                                    cs2.videoStabilization = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.videoStabilization = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isSmoothZoomSupported())
                                {
                                    cs2.smoothZoom = getResources().getString(R.string.yes);
                                }
                                else
                                {
                                    cs2.smoothZoom = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isAutoExposureLockSupported())
                                {
                                    cs2.autoExposureLock = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.autoExposureLock = getResources().getString(R.string.notsupported);
                                }

                                if (prm.isAutoWhiteBalanceLockSupported())
                                {
                                    cs2.autoWhiteBalanceLock = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.autoWhiteBalanceLock = getResources().getString(R.string.notsupported);
                                }

                                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                                {
                                    cs2.lensFacing = getResources().getString(R.string.backside);
                                }
                                else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                                {
                                    cs2.lensFacing = getResources().getString(R.string.fronton);
                                }
                                else
                                {
                                    cs2.lensFacing = getResources().getString(R.string.unknown);
                                }

                                // Unlike the first camera, flash also needs more than one
                                // supported flash mode here, so a camera that lists only a single
                                // mode is shown as not supported.
                                if (prm.getFlashMode() != null && prm.getSupportedFlashModes().size() > 1)
                                {
                                    cs2.flashMode = getResources().getString(R.string.supported);
                                }
                                else
                                {
                                    cs2.flashMode = getResources().getString(R.string.notsupported);
                                }

                                // Released on success; the catch below releases it when a step of
                                // this attempt throws, so the next attempt can open it.
                                cmr.release();
                            }
                            catch (Exception ex)
                            {
                                if (cmr != null) cmr.release();
                                // Clearing focalLength keeps the loop retrying, and clearing the
                                // rest prevents values from a failed attempt from being displayed.
                                cs2.imageResolution = "";
                                cs2.autoWhiteBalanceLock = "";
                                cs2.lensFacing = "";
                                cs2.focalLength = "";
                                cs2.flashMode = "";
                                cs2.maxZoom = "";
                                cs2.autoExposureLock = "";
                                cs2.smoothZoom = "";
                                cs2.videoResolution = "";
                                cs2.videoSnapshot = "";
                                cs2.videoStabilization = "";
                                cs2.digitalZoom = "";
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }

                // cnt is reassigned above, so final copies are needed for the anonymous Runnable
                // to capture these values.
                final CameraSpecs c1 = cs1;
                final CameraSpecs c2 = cs2;
                final int c = cnt;
                // Posting to the main-thread Handler hands the finished results to the UI thread;
                // the worker thread ends right after this call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraCount = c;

                        try {
                            cameraCountText = Integer.toString(cameraCount);
                        } catch (Exception ex) {}

                        // Fields are copied only for cameras that were queried, so with one camera
                        // the second-camera fields stay null, and the second section is not shown.
                        if (c > 0)
                        {
                            firstCameraFocalLength = c1.focalLength;
                            firstCameraMaxZoom = c1.maxZoom;
                            firstCameraVideoSnapshot = c1.videoSnapshot;
                            firstCameraVideoStabilization = c1.videoStabilization;
                            firstCameraDigitalZoom = c1.digitalZoom;
                            firstCameraSmoothZoom = c1.smoothZoom;
                            firstCameraAutoExposureLock = c1.autoExposureLock;
                            firstCameraAutoWhiteBalanceLock = c1.autoWhiteBalanceLock;
                            firstCameraLensFacing = c1.lensFacing;
                            firstCameraImageSize = c1.imageResolution;
                            firstCameraFlashMode = c1.flashMode;
                            firstCameraVideoSize = c1.videoResolution;
                        }

                        if (c > 1)
                        {
                            secondCameraFocalLength = c2.focalLength;
                            secondCameraMaxZoom = c2.maxZoom;
                            secondCameraVideoSnapshot = c2.videoSnapshot;
                            secondCameraVideoStabilization = c2.videoStabilization;
                            secondCameraDigitalZoom = c2.digitalZoom;
                            secondCameraSmoothZoom = c2.smoothZoom;
                            secondCameraAutoExposureLock = c2.autoExposureLock;
                            secondCameraAutoWhiteBalanceLock = c2.autoWhiteBalanceLock;
                            secondCameraLensFacing = c2.lensFacing;
                            secondCameraImageSize = c2.imageResolution;
                            secondCameraFlashMode = c2.flashMode;
                            secondCameraVideoSize = c2.videoResolution;
                        }

                        try {
                            if (firstCameraFocalLength == "" || secondCameraFocalLength == "") {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletogetcamerainfo), Toast.LENGTH_LONG).show();

                                finish();
                            }
                        } catch (Exception ex) {}

                        // Replaces the first layout; cmrroot is the container that the rows and
                        // headers below are appended to, in display order.
                        setContentView(R.layout.activity_cameratab);

                        inflater = LayoutInflater.from(Cameratab.this);
                        rootLayout = findViewById(R.id.cmrroot);
                        // 23 rows match the 23 labels, and the array has room for 48 views: two
                        // per row plus the two section headers.
                        rowLayouts = new LinearLayout[23];
                        textViews = new TextView[48];

                        for (int i = 0; i < 23; i++)
                        {
                            // Each row is inflated without a parent and added to rootLayout later;
                            // child 0 is the label and child 1 the value, e.g. row 3 fills
                            // textViews[6] and textViews[7].
                            rowLayouts[i] = (LinearLayout) inflater.inflate(R.layout.txtlayout, null);
                            textViews[i * 2] = (TextView)rowLayouts[i].getChildAt(0);
                            textViews[(i * 2) + 1] = (TextView)rowLayouts[i].getChildAt(1);
                        }
                        // Runs once, with i equal to 23, creating the two header views at indexes
                        // 46 and 47.
                        for (int i = 23; i < 24; i++) {
                            textViews[i*2] = (TextView) inflater.inflate(R.layout.txtlayout2, null);
                            textViews[(i*2)+1] = (TextView) inflater.inflate(R.layout.txtlayout2, null);
                        }

                        // Ordered to match labels index for index, so content[i] is shown beside
                        // labels[i] in row i.
                        String[] content = new String [] {
                                cameraCountText,
                                firstCameraImageSize,
                                firstCameraVideoSize,
                                firstCameraFocalLength,
                                firstCameraLensFacing,
                                firstCameraFlashMode,
                                firstCameraDigitalZoom,
                                firstCameraMaxZoom,
                                firstCameraVideoStabilization,
                                firstCameraVideoSnapshot,
                                firstCameraAutoExposureLock,
                                firstCameraAutoWhiteBalanceLock,
                                secondCameraImageSize,
                                secondCameraVideoSize,
                                secondCameraFocalLength,
                                secondCameraLensFacing,
                                secondCameraFlashMode,
                                secondCameraDigitalZoom,
                                secondCameraMaxZoom,
                                secondCameraVideoStabilization,
                                secondCameraVideoSnapshot,
                                secondCameraAutoExposureLock,
                                secondCameraAutoWhiteBalanceLock,
                        };

                        textViews[46].setText(getResources().getString(R.string.camera1));
                        textViews[47].setText(getResources().getString(R.string.camera2));
                        // The camera count row is added in every case, even when the count is 0.
                        textViews[0].setText(labels[0]);
                        textViews[1].setText(cameraCountText);
                        rootLayout.addView(rowLayouts[0]);

                        // First camera section: header 46, then rows 1 to 11.
                        if (cameraCount > 0) {
                            rootLayout.addView(textViews[46]);
                            for (int i = 1; i < 12; i++) {
                                textViews[(i * 2)].setText(labels[i]);
                                textViews[(i * 2)+1].setText(content[i]);
                                rootLayout.addView(rowLayouts[i]);
                            }
                        }

                        // Second camera section: header 47, then rows 12 to 22; with fewer than
                        // two cameras only the first section appears.
                        if (cameraCount > 1) {
                            rootLayout.addView(textViews[47]);
                            for (int i = 12; i < 23; i++) {
                                textViews[i * 2].setText(labels[i]);
                                textViews[(i * 2) + 1].setText(content[i]);
                                rootLayout.addView(rowLayouts[i]);
                            }
                        }
                    }
                });
            }
        };

        try {
            // Runtime permission checks exist only from API 23 (M); earlier versions grant CAMERA
            // at install time, so the thread can start right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraReady = true;
                } else {
                    cameraReady = false;
                    // Request code 1234 is matched in onRequestPermissionsResult, which starts the
                    // thread once the user grants access; until then nothing is started here.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1234);
                }
            } else {
                cameraReady = true;
            }
        } catch (Exception ex) {cameraReady = true;}


        if (cameraReady) {
            cameraThread.start();
        }
    }

    /**
     * Handles only request code 1234: on a grant it starts the worker thread, which onCreate did
     * not start on this path, and on a denial it shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            if (requestCode == 1234) {
                // grantResults can be empty when the permission request is interrupted, and that
                // case is handled like a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    cameraReady = true;
                    cameraThread.start();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleasegrantcamerapermission), Toast.LENGTH_LONG).show();

                    finish();
                }
            }
        } catch (Exception ex) {}
    }
}
