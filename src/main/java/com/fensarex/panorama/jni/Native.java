/*
 * Sets up storage folders and native libraries, then runs native image stitching. The static block
 * uses external storage when it is mounted and the app cache folder otherwise, creates the source
 * and result folders, and loads the two native libraries. doStitch on a list either moves a lone
 * image to tmpPath or starts a StitchTask. The task calls the native stitch into tmpPath, applies
 * the saved signature, and reruns itself until stitching returns 1 or maxTry attempts fail. The
 * shared static countTry and maxTry carry the attempt count from one task to the next.
 */
package com.fensarex.panorama.jni;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.fensarex.panorama.ICallback;
import com.fensarex.panorama.SignatureDialogs;
import com.fensarex.panorama.base.BaseApp;
import com.fensarex.panorama.utils.PanoramaSharedPref;

import java.io.File;
import java.util.List;

public class Native {
    public static String dataPath;
    public static String resultPath;
    public static String tmpPath;

    /**
     * Attempts made in the current stitch run; reset by doStitch(List) and read by each task's
     * onPostExecute.
     */
    private static int countTry = 0;
    private static int maxTry = 3;

    public static native int doStitch(String resultPath, String[] fileNames);
    public static native void doSigned(String sig, int w, int h);

    static {
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            // SD Card is presented.
            dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FENSAREX/Panorama/Source/";
            resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Panorama/";
        } else {
            dataPath = BaseApp.getContext().getCacheDir().getAbsolutePath() + "/FENSAREX/Panorama/Source/";
            resultPath = BaseApp.getContext().getCacheDir().getAbsolutePath() + "/DCIM/Panorama/";
        }

        // The stitch output and the single-image case share this one file under resultPath.
        tmpPath = resultPath + "tmp.png";

        File sourceDir = new File(dataPath);
        if (!sourceDir.exists()) {
            sourceDir.mkdirs();
        }
        File result = new File(resultPath);
        if (!result.exists()) {
            result.mkdirs();
        }

        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("Native");
        } catch (UnsatisfiedLinkError e) {
            throw e;
        }
    }

    public static void doStitch(List<String> listPaths, ICallback.AfterStitch onAfterStitch, Context context) {
        // Reset before each run so that attempts from an earlier run are not counted.
        countTry = 0;
        maxTry = 3;
        // One image needs no stitching: it is moved to tmpPath and reported as success with 1.
        if (listPaths.size() == 1) {
            File file = new File(listPaths.get(0));
            File rename = new File(tmpPath);
            file.renameTo(rename);
            if (onAfterStitch != null) {
                onAfterStitch.onAfterStitch(1);
            }
        } else {
            StitchTask task = new StitchTask(listPaths, onAfterStitch, context);
            task.execute();
        }
    }

    static class StitchTask extends AsyncTask<Void, Void, Integer> {
        ICallback.AfterStitch onAfterStitch;
        List<String> listPaths;
        Context context;

        StitchTask(List<String> listPaths, ICallback.AfterStitch onAfterStitch, Context context) {
            this.listPaths = listPaths;
            this.onAfterStitch = onAfterStitch;
            this.context = context;
            Log.d("", "StitchTask: " + countTry);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            String paths[] = listPaths.toArray(new String[listPaths.size()]);
            try {
                int result = doStitch(tmpPath, paths);
                // Runs after every stitch call, whatever its result; an empty signature is passed
                // when none is saved.
                doSigned(new PanoramaSharedPref(context).get(SignatureDialogs.SIG, ""), 50, 50);
                // Success ends retrying by jumping the count to maxTry; for example, a failure
                // then a success gives counts of 1 then 3.
                if (result == 1) {
                    countTry = maxTry;
                } else {
                    countTry++;
                }
                return result;
            } catch (Exception e) {
                countTry++;
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // With maxTry 3, three failures make countTry 3 and the last result, possibly -1, goes
            // to the callback; otherwise a fresh task retries the same paths.
            if (countTry == maxTry) {
                if (onAfterStitch != null) {
                    onAfterStitch.onAfterStitch(result);
                }
            } else {
                StitchTask task = new StitchTask(listPaths, onAfterStitch, context);
                task.execute();
            }
        }
    }
}
