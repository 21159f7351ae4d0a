/*
 * Lists recommended apps, each with one button whose role depends on the device. The button opens
 * the app if it is installed, installs an apk already in the app's apk folder, or downloads it. A
 * download runs on a background thread and writes to a file named after the model title. Start,
 * progress and finish messages go to a main-looper Handler, which updates the row and starts the
 * installer when the whole body arrived. The chosen role is stored on the model as type 0, 1 or 2
 * while binding and read back on click, so a row must be bound before its button works.
 */
package com.calrovel.live.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.quararen.ut.MainThreadHelper;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.FoundModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.helper.UserInfoManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FoundAdapter extends CommonAdapter<FoundModel> {

    /**
     * Folder for downloaded apks, ending with a separator so a title plus .apk can be appended
     * directly.
     */
    private String apkDir = App.FILEPATH_UPAPK + File.separator + "apk" + File.separator;
    /**
     * Assigned on the download thread and only used there to create the folder when it is missing.
     */
    private File apkDirFile;
    /**
     * Holds the path last installed from a click; the handler and download keep their own local
     * paths.
     */
    private String apkPath;
    // Each message carries its own download's callback, and a finished complete download its apk path.
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The what codes come from sendProgress: 0 before the first byte, 1 after every chunk,
            // and 2 once the stream ends or fails. The code -1 and any other code do nothing.
            CallBack callBack = (CallBack) msg.obj;
            String apkPath = msg.getData().getString("apkPath");

            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 1:
                        if (callBack != null) {
                            callBack.onProgress();
                        }
                        break;
                    case 0:
                        if (callBack != null) {
                            callBack.onStart();
                        }
                        break;
                    case 2:
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                        // Runs after onFinish, so the button is reset before the installer opens.
                        if (apkPath != null) {
                            installApk(mContext, apkPath);
                        }
                        break;
                    case -1:

                        break;
                    default:

                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    private HttpAction httpAction;


    public FoundAdapter(Context context, int layoutId, List<FoundModel> datas) {
        super(context, layoutId, datas);
        // Shared HTTP action, used to report each download.
        httpAction = HttpAction.getInstance();
    }

    @Override
    protected void convert(final ViewHolder viewHolder, final FoundModel model, final int position) {

        bindItem(viewHolder, model, position);
    }

    protected void bindItem(final ViewHolder holder, final FoundModel model, int position) {
        String title = model.getTitle();
        String desctxt = model.getDesctxt();
        String icon = model.getIcon();
        holder.setText(R.id.title, title);
        holder.setText(R.id.content, desctxt);
        GlideHelper.loadIcon((ImageView) holder.getView(R.id.icon), icon);
        // The checks run in priority order: installed package first, then an apk file for the
        // title, else download. Example: an app that is both installed and downloaded gets type 0
        // and the open label.
        if (isInstalled(mContext, model.getPackagename())) {
            model.setType(0);
            holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_open));
            holder.setBackgroundRes(R.id.btnDownLoad, R.drawable.item_download_az);
        } else if (containsApkFile(new File(apkDir), model.getTitle() + ".apk")) {
            model.setType(1);
            holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_install));
            holder.setBackgroundRes(R.id.btnDownLoad, R.drawable.item_download_az);
        } else {
            model.setType(2);
            holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload));
            holder.setBackgroundRes(R.id.btnDownLoad, R.drawable.item_follew_bg_on);
        }


        // The listener reads model.getType at click time, so it sees the type set by this row's
        // latest bind.
        holder.setOnClickListener(R.id.btnDownLoad, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                switch (model.getType()) {

                    case 0:
                        openApp(model.getPackagename());
                        break;
                    case 1:
                        // Installs the local file only when its title-based path stays inside the
                        // apk folder.
                        String localPath = resolveApkPath(model);
                        if (localPath != null) {
                            apkPath = localPath;
                            installApk(mContext, apkPath);
                        }
                        break;
                    case 2:
                        // The report is sent at once, while the download is still running on its
                        // thread, not after it completes.
                        startDownload(model, holder);
                        reportDownload(model.getAid());
                        break;
                    default:

                        break;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Posts the app id with the current user id and token. The success response is not used.
     */
    private void reportDownload(String Aid) {
        httpAction.reportFoundDownload(AppConfig.FOUND_DOWNLOAD_REPORT_URL, Aid,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);

                    }
                });
    }

    /**
     * The callbacks update the holder captured here, so each message changes whatever item that
     * view shows when the message arrives.
     */
    private void startDownload(FoundModel model, final ViewHolder holder) {
        download(model, model.getLinkurl(), new CallBack() {
            @Override
            public void onStart() {
                holder.getView(R.id.btnDownLoad).setFocusable(false);
            }

            @Override
            public void onFinish() {
                // On finish the button shows the download label again, with the install-style
                // background.
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload));
                holder.getView(R.id.btnDownLoad).setFocusable(false);
                holder.setBackgroundRes(R.id.btnDownLoad, R.drawable.item_download_az);
            }

            @Override
            public void onProgress() {
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload_loading));
                holder.getView(R.id.btnDownLoad).setFocusable(false);
                holder.setBackgroundRes(R.id.btnDownLoad, R.drawable.item_download_ing);
            }
        });
    }

    /**
     * Builds the path from the title, then compares canonical forms of the path and the folder. A
     * title such as ../x resolves outside the folder and yields null, as does an IOException.
     * Example: title Game gives apkDir + Game.apk.
     */
    private String resolveApkPath(FoundModel model) {
        String path = apkDir + model.getTitle() + ".apk";
        try {
            String base = new File(apkDir).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void download(final FoundModel model, final String url, final CallBack callBack) {
        // A null path returns here before any thread starts, so no callback fires for that click.
        final String apkPath = resolveApkPath(model);
        if (apkPath == null) {
            return;
        }
        MainThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutput = null;
                InputStream inputStream = null;
                int totalBytes = 0;
                int downloadedBytes = 0;
                try {
                    URL aURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(aURL.openConnection());
                    InputStream is = conn.getInputStream();
                    inputStream = is;
                    // getContentLength returns -1 when the server sends no length. The final byte
                    // comparison then fails and no install follows.
                    totalBytes = conn.getContentLength();
                    apkDirFile = new File(apkDir);
                    if (!apkDirFile.exists()) {
                        apkDirFile.mkdirs();
                    }
                    File file = new File(apkPath);
                    fileOutput = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    downloadedBytes = 0;
                    // The start message goes out only after the connection and file have opened. A
                    // failure before this point skips it, but the finish message is still sent.
                    sendProgress(0, callBack, null);
                    // Each chunk of up to 1024 bytes is written, counted and followed by a
                    // progress message. The loop ends when read returns -1 at end of stream.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedBytes += bufferLength;
                        sendProgress(1, callBack, null);
                    }
                    inputStream.close();
                    fileOutput.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutput != null) {
                            fileOutput.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sent on every path, failures included. Example: a content length of 5000 with
                // 5000 bytes read passes the path. If only 3000 were read before an error, it
                // passes null, so onFinish runs without an install.
                sendProgress(2, callBack, downloadedBytes == totalBytes ? apkPath : null);
            }
        });

    }

    /**
     * From Android N a file URI may not be handed to another app, so the file is shared through
     * the FileProvider whose authority is the package name plus .fileProvider. That provider must
     * cover the apk folder.
     */
    private void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);// 查看
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Goes through the main-looper handler, so the callbacks touch views on the UI thread, in the
     * order the messages were sent.
     */
    private void sendProgress(int what, CallBack callBack, String apkPath) {
        Message message = new Message();
        message.what = what;
        message.obj = callBack;
        message.getData().putString("apkPath", apkPath);
        handler.sendMessage(message);
    }

    //判断目录中是否存在该apk文件
    private boolean containsApkFile(File dir, String apkName) {
        // Matches by substring of the full path, so for title Game a file named MyGame.apk also
        // counts. It returns false when the folder does not exist, since listFiles then gives
        // null.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) { // 判断是否文件夹
                    containsApkFile(file, apkName);// 调用自身,查找子目录
                } else {
                    if (String.valueOf(file).contains(apkName)) {//已经存在
                        return true;

                    }
                }
            }
        }
        return false;
    }

    /**
     * A lookup that throws NameNotFoundException counts as not installed.
     */
    private boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * 根据包路径打开应用
     */
    private void openApp(String packPath) {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(packPath, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        // Asks for the launcher activities of the package and starts the first one returned. A
        // package without one opens nothing.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        //通过getPackageManager()的queryIntentActivities方法遍历,得到该应用程序的包名类名
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }

    /**
     * Row callbacks, called only through the main-looper handler: onStart before the first byte,
     * onProgress for each chunk, onFinish at the end.
     */
    private interface CallBack {

        void onStart();

        void onFinish();

        void onProgress();
    }


}
