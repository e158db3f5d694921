/*
 * Drives one android.hardware.Camera kept in a static field, along with its id, the last computed
 * display rotation and the preview frame rate. One of the open methods must run before the
 * preview, picture and size helpers have any effect. Both open methods throw while a camera is
 * held, so releaseCamera has to come first; switchCamera runs release, open and preview in that
 * order. The open methods apply the stored displayRotation, so computeDisplayRotation should run
 * before them, or else the last stored value (0 at start) is used. findBestSize and
 * findClosestPreviewSize choose among the sizes the device reports.
 */
package app.data;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers around a single shared camera instance.
 **/
public class CameraController {

    /**
     * DEFAULT_FPS is what switchCamera reopens with. The preferred size is the picture-size target
     * in both open methods and the preview-size target in openCamera.
     */
    public static final int DEFAULT_FPS = 60;
    public static final int PREFERRED_WIDTH = 1920;
    public static final int PREFERRED_HEIGHT = 1080;
    private static Camera camera;
    /**
     * This starts as the front-facing constant. The open methods overwrite it with the index
     * actually opened, and computeDisplayRotation reads it.
     */
    private static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static int displayRotation = 0;
    /**
     * Holds setClosestFpsRange's result, so it uses the camera API's fps times 1000 units: 60 fps
     * is stored as 60000.
     */
    private static int previewFps = 0;

    public static void setPreviewSize(int width, int height) {
        setPreviewSizeFor(camera, width, height);
    }


    public static Camera.Size getPreviewSize() {
        // The field is read once into a local, so the null check and getParameters use the same
        // reference.
        Camera locCamera = camera;
        Camera.Size size = null;
        if (locCamera != null) {
            size = locCamera.getParameters().getPreviewSize();
        }
        return size;
    }

    public static Camera.Size getPictureSize() {
        Camera locCamera = camera;
        Camera.Size size = null;
        if (locCamera != null) {
            size = locCamera.getParameters().getPictureSize();
        }
        return size;
    }


    public static int getCameraId() {
        return cameraId;
    }


    /**
     * Computes the display orientation for the current camera and screen rotation.
     *
     * @param activity
     */
    public static int computeDisplayRotation(Activity activity) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int screenValue = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (screenValue) {
            case Surface.ROTATION_0:
                screenValue = 0;
                break;
            case Surface.ROTATION_90:
                screenValue = 90;
                break;
            case Surface.ROTATION_180:
                screenValue = 180;
                break;
            case Surface.ROTATION_270:
                screenValue = 270;
                break;
            // An unknown rotation value is treated as 0 degrees.
            default:
                screenValue = 0;
                break;
        }
        // For a front camera, the sensor orientation and screen rotation are added and the sum is
        // negated. Example: orientation 270 with screen 0 gives (360-270)%360 = 90. A back camera
        // subtracts instead: orientation 90 with screen 90 gives 0. The outer %360 yields 0 rather
        // than 360.
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            displayRotation = (360 - (info.orientation + screenValue) % 360) % 360;
        } else {
            displayRotation = (info.orientation - screenValue + 360) % 360;
        }
        return displayRotation;
    }


    public static int getDisplayRotation() {
        return displayRotation;
    }


    public static int getFps() {
        return previewFps;
    }


    /**
     * Opens the camera with the given id and applies frame rate, preview size, picture size and orientation.
     *
     * @param cameraId
     * @param fps
     */
    public static void openCamera(int cameraId, int fps) {
        // The check comes before the field is touched, so a camera that is already open stays
        // held.
        if (camera != null)
            throw new RuntimeException("camera already initialized!");

        Camera cam = Camera.open(cameraId);
        camera = cam;

        if (null == camera) {
            throw new RuntimeException("Unable to open camera");
        }
        CameraController.cameraId = cameraId;

        Camera.Parameters parameters = cam.getParameters();
        // The request is scaled by 1000 to match the API's fps units. If no fixed range matches
        // it, the parameters keep their current range.
        previewFps = CameraController.setClosestFpsRange(parameters, fps * 1000);
        parameters.setRecordingHint(true);
        cam.setParameters(parameters);

        // Each size helper does its own getParameters/setParameters round trip after the fps
        // settings are applied.
        setPreviewSizeFor(camera, PREFERRED_WIDTH, PREFERRED_HEIGHT);
        setPictureSizeFor(camera, PREFERRED_WIDTH, PREFERRED_HEIGHT);
        cam.setDisplayOrientation(displayRotation);

    }

    public static void openFrontCamera(int fps, int previewWidth, int previewHeight) {
        if (camera != null)
            throw new RuntimeException("camera already initialized!");

        /* Try to use front camera */
        CameraInfo cameraInfo = new CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // The first front-facing index wins, and cameraId records that index.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(camIdx);
                cameraId = camIdx;
                break;
            }
        }
        if (camera == null) {
            // With no front camera, the no-argument open takes the first back-facing camera, and
            // the loop records that camera's index. If there is none, open returns null and the
            // check below throws.
            camera = Camera.open();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = camIdx;
                    break;
                }
            }
        }

        if (null == camera) {
            throw new RuntimeException("Unable to open camera");
        }

        // programing logic: after we open the camera, we must set its parameters, including framerate, preview size.
        Camera.Parameters parameters = camera.getParameters();
        previewFps = CameraController.setClosestFpsRange(parameters, fps * 1000);
        parameters.setRecordingHint(true);

        // Passing true swaps the arguments. For 640 by 480, it looks for an exact 480x640 preview,
        // and otherwise for the size nearest the ratio 0.75.
        Size size = CameraController.findClosestPreviewSize(true, previewWidth, previewHeight, parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);

        setPictureSizeFor(camera, PREFERRED_WIDTH, PREFERRED_HEIGHT);
        camera.setDisplayOrientation(displayRotation);
    }

    public static void releaseCamera() {
        if (camera != null) {
            // The preview stops before release. Setting camera to null lets an open method run
            // again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static void setPictureSizeFor(Camera camera, int width, int height) {
        Camera.Parameters par = camera.getParameters();
        Size size = findBestSize(par.getSupportedPictureSizes(), width, height);
        par.setPictureSize(size.width, size.height);
        camera.setParameters(par);
    }

    /**
     * Applies the supported preview size closest to the requested one; does nothing without a camera.
     *
     * @param cam
     * @param width
     * @param height
     */
    public static void setPreviewSizeFor(Camera cam, int width, int height) {

        if (cam == null) {
            return;
        }
        Camera.Parameters par = cam.getParameters();
        Size size = findBestSize(par.getSupportedPreviewSizes(), width, height);
        par.setPreviewSize(size.width, size.height);
        cam.setParameters(par);
    }

    public static void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public static void startPreviewOn(SurfaceHolder cameraSurfaceHolder) {
        if (camera == null) {
            throw new IllegalStateException("Camera must be set when start preview");
        }
        try {
            // Exceptions from setPreviewDisplay or startPreview are printed and swallowed, so the
            // caller gets no signal when the preview fails to start.
            camera.setPreviewDisplay(cameraSurfaceHolder);
            camera.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public static void switchCamera(final int dstCamId, final SurfaceHolder cameraSurfaceHolder) {
        // An equal id returns without reopening. Otherwise the camera reopens at DEFAULT_FPS, and
        // exceptions from openCamera propagate to the caller.
        if (cameraId == dstCamId) return;
        cameraId = dstCamId;

        releaseCamera();
        openCamera(dstCamId, DEFAULT_FPS);
        startPreviewOn(cameraSurfaceHolder);

    }

    public static void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        if (camera != null) {
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }

    private static void sortSizesByWidth(List<Size> sizes) {
        // The sort is ascending by width; equal widths keep their order because Collections.sort
        // is stable.
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                if (lhs.width > rhs.width) return 1;
                if (lhs.width < rhs.width) return -1;
                return 0;
            }
        });
    }

    public static int setClosestFpsRange(Camera.Parameters params, int fps) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        // Only a fixed range whose two ends both equal the scaled request is accepted; such a
        // range is set and its value returned.
        for (int[] range : ranges) {
            if (range[0] == range[1] && range[0] == fps) {
                params.setPreviewFpsRange(range[0], range[1]);
                return range[0];
            }
        }
        // Without such a range, the current range is reported: its single value when fixed,
        // otherwise half its upper end. Example: [15000, 30000] gives 15000.
        int[] outRange = new int[2];
        params.getPreviewFpsRange(outRange);
        if (outRange[0] == outRange[1]) return outRange[0];
        return outRange[1] / 2;
    }


    public static Size findBestSize(List<Size> sizes, int width, int height) {
        // The caller's list is sorted in place and must be non-empty, because get(0) seeds the
        // search with the narrowest size.
        sortSizesByWidth(sizes);
        Size bestSize = sizes.get(0);
        boolean reachFlag = false;

        // Example: for a 1920x1080 target over 640x480, 1280x720 and 1920x1088, the search starts
        // at 640x480. 1280x720 is closer in both sides, so it takes over. 1920x1088 matches the
        // width and is 8 off in height, so it wins.
        for (Size size : sizes) {
            if (size.width == width && size.height == height) {
                bestSize = size;
                break;
            }

            if (size.width == width) {
                reachFlag = true;
                if (Math.abs(bestSize.height - height) > Math.abs(size.height - height)) {
                    bestSize = size;
                }
                continue;
            }

            if (size.height == height) {
                reachFlag = true;
                if (Math.abs(bestSize.width - width) > Math.abs(size.width - width)) {
                    bestSize = size;
                }
                continue;
            }

            // Once any size has matched one side, sizes matching neither side are ignored, so an
            // exact side beats a size that is merely close on both.
            if (reachFlag) continue;

            // A size matching neither side replaces the best only when it is strictly closer in
            // both width and height.
            if ((Math.abs(bestSize.width - width) > Math.abs(size.width - width))
                    && (Math.abs(bestSize.height - height) > Math.abs(size.height - height))) {
                bestSize = size;
            }
        }
        return bestSize;
    }

    public static Size findClosestPreviewSize(boolean landscapeMode, int aspectW, int aspectH,
                                              List<Size> list) {
        int w, h;

        if (landscapeMode) {
            w = aspectH;
            h = aspectW;
        } else {
            w = aspectW;
            h = aspectH;
        }

        // An exact match, checked after the landscape swap, returns at once.
        for (Size size : list) {
            if (size.width == w && size.height == h) {
                return size;
            }
        }

        // No exact match: pick the size with the closest aspect ratio
        float targetRatio = (float) w / h;
        float minDiff = Float.MAX_VALUE;

        Size optSize = null;
        for (Size size : list) {
            float diff = Math.abs(targetRatio - (float) size.width / size.height);
            // The comparison is strict, so ties keep the earlier size; an empty list returns null.
            if (diff < minDiff) {
                optSize = size;
                minDiff = diff;
            }
        }

        return optSize;
    }
}
