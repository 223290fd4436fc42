/*
 * Lets the user empty four directories on external storage, one at a time or all together: the
 * per-package crash logs, the per-package logs, the image cache and the download folder. initFile
 * resolves and creates the directories, and each tap goes through onClick to clean. clean shows a
 * full-screen waiting dialog and runs a CleanThread in the background, which posts "success" or
 * "failure" to the handler. The handler dismisses the dialog, shows a toast and calls initFile
 * again. The dialog is only created in onResume, so clean relies on the fragment having been
 * resumed.
 */
package com.lenovo.mgc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.downloadservice.DownloadManager;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 清理临时文件页面
 *
 */
public class FragmentCleanTmpFileContent extends BaseFragment implements View.OnClickListener {

    /** crash log directory */
    public final static String CRASH_ROOT_DIR = "/legc/crash";

    /** normal log directory */
    public final static String LOG_ROOT_DIR = "/legc/log";

    public final static String IMAGE_CACHE = "/legc/imageCache";

    private View cleanTempCrash;

    private View cleanTmpLog;

    private View cleanTmpImage;

    private View clearDownloadFile;

    private View clearAllLog;

    /**
     * Created in onResume and reused; set to null in onDestroy, which is why the handler checks it
     * before dismissing.
     */
    private WaitingDialog waitingDialog;

    private File proLogDir;

    private File crashDir;

    private File imageCacheDir;

    private File downloadFileDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mgc_fragment_cleanfile, null);
        cleanTempCrash = findViewById(v, R.id.clean_tmp_crash);
        cleanTmpLog = findViewById(v, R.id.clean_tmp_log);
        cleanTmpImage = findViewById(v, R.id.clean_tmp_image);
        clearDownloadFile = findViewById(v, R.id.clear_download_file);
        clearAllLog = findViewById(v, R.id.clear_all_log);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Directories are resolved before the listeners are attached; any field that a failure in
        // initFile leaves null is skipped by CleanThread.
        initFile();
        cleanTempCrash.setOnClickListener(this);
        cleanTmpLog.setOnClickListener(this);
        cleanTmpImage.setOnClickListener(this);
        clearDownloadFile.setOnClickListener(this);
        clearAllLog.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (waitingDialog != null) {
                waitingDialog = null;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Builds each path and creates any missing directory, ignoring what mkdirs returns. For a
     * package p, logs go to <external>/legc/log/p and crashes to <external>/legc/crash/p. An
     * exception ends the remaining steps, so later fields keep their previous values, which are
     * null on the first call.
     */
    private void initFile() {
        try {
            String packageName = getActivity().getPackageName();
            proLogDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_ROOT_DIR + "/" + packageName);
            if (!proLogDir.exists()) {
                proLogDir.mkdirs();
            }
            imageCacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), IMAGE_CACHE);
            if (imageCacheDir != null) {
                if (!imageCacheDir.exists()) {
                    imageCacheDir.mkdirs();
                }
            }

            File file = new File(Environment.getExternalStorageDirectory(), CRASH_ROOT_DIR);
            crashDir = new File(file, packageName);
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }

            File downloadFile = Environment.getExternalStorageDirectory();
            // DOWNLOAD_DIR is joined to the storage root by plain string concatenation, with no
            // separator added.
            downloadFileDir = new File(downloadFile.getAbsolutePath() + DownloadManager.DOWNLOAD_DIR);
            if (!downloadFileDir.exists()) {
                downloadFileDir.mkdirs();
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.clean_tmp_crash:
                clean(crashDir);
                break;
            case R.id.clean_tmp_log:
                clean(proLogDir);
                break;
            case R.id.clean_tmp_image:
                clean(imageCacheDir);
                break;
            case R.id.clear_download_file:
                clean(downloadFileDir);
                // clean only starts a thread, so DownloadService is started with request status 8
                // before deletion has finished; the clear-all case sends the same extra.
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.putExtra("com.sqnc.mgc.intent.requeststatus", 8);
                getActivity().startService(intent);
                break;
            case R.id.clear_all_log:
                // All four directories go to one thread and are emptied in the order given; the
                // first failure ends the run, and the directories after it are left untouched.
                clean(crashDir, proLogDir, imageCacheDir, downloadFileDir);
                Intent clearAllIntent = new Intent(getActivity(), DownloadService.class);
                clearAllIntent.putExtra("com.sqnc.mgc.intent.requeststatus", 8);
                getActivity().startService(clearAllIntent);
                break;
            default:
                break;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The synchronized lock covers only the setup; each call starts its own thread at priority 7
     * (NORM_PRIORITY 5 plus 2), so repeated taps give separate runs, and each run posts its own
     * result.
     */
    private synchronized void clean(File... files) {
        waitingDialog.showAsFullScreen(getActivity());
        CleanThread cleanThread = new CleanThread(files);
        Thread thread = new Thread(cleanThread);
        thread.setPriority(Thread.NORM_PRIORITY + 2);
        thread.start();

    }

    /**
     * Created by the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that builds the fragment, and handleMessage runs there. If the message
     * carries no result, no toast is shown, but the dialog is still dismissed and initFile still
     * runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            if (msg.obj != null) {
                String message = msg.obj.toString();
                if (getActivity() != null) {

                    if ("success".equals(message)) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.temp_clean_finish, Toast.LENGTH_SHORT).show();

                    }
                    else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.temp_clean_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
            initFile();
        }
    };

    private class CleanThread implements Runnable {

        private File[] files;

        public CleanThread(File... files) {
            super();
            this.files = files;
        }

        @Override
        public void run() {
            // The result starts as "success" and only the catch block replaces it; the 1.5 second
            // sleep keeps the waiting dialog up for at least that long before anything is deleted.
            String result = null;
            try {
                result = "success";
                Thread.sleep(1500);
                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            // cleanDirectory deletes the contents but keeps the directory itself.
                            // It throws when the path is missing or is not a directory, which
                            // turns the result into "failure".
                            FileUtils.cleanDirectory(file);
                        }
                    }
                }
            }
            catch (Exception e) {
                LogHelper.e("file clean failure:" + e.getMessage());
                result = "failure";
            }
            handler.sendMessage(handler.obtainMessage(1, result));
        }
    }
}
