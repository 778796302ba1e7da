/*
 * Downloads an APK on a background thread into the app's files directory and shows the state and
 * percentage on a download button and an optional listener. A static map keyed by URL holds the
 * task now showing each download. setDownloadInfo lets a newer task for the same URL take over and
 * copy the state it finds there. Updates are posted to the main thread and sent to whichever task
 * the map holds at that moment. setDownloadInfo must come before start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvabex.sspsdk.component.button.DownloadButtonView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用直接下载: 把安装包下载到应用的文件目录, 在按钮上显示状态和进度
 */
public class DirectDownloadTask {
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;

    /** 每个下载地址当前显示进度的任务: 重新创建的按钮接着显示同一个下载 */
    private static final Map<String, DirectDownloadTask> TASKS = new HashMap<>();

    private final DownloadButtonView button;
    private final ValueListener<Integer> progressListener;
    public String url;
    public String apkName;
    /**
     * 0 means idle; start runs only from idle or STATE_FAILED.
     */
    public int state;
    public int progress;

    public DirectDownloadTask(DownloadButtonView button, ValueListener<Integer> progressListener) {
        this.button = button;
        this.progressListener = progressListener;
    }

    public void setDownloadInfo(String url, String apkName) {
        this.url = url;
        this.apkName = apkName;
        // A task takes over only a URL that is already in the map; otherwise it enters the map
        // when start runs.
        DirectDownloadTask previous = TASKS.get(url);
        if (previous != null) {
            TASKS.put(url, this);
            update(previous.state, previous.progress);
        }
    }

    /** 开始下载; 正在下载或已下载完成时不做什么 */
    public void start() {
        if (TextUtils.isEmpty(url) || state == STATE_DOWNLOADING || state == STATE_FINISHED) {
            return;
        }
        final String source = url;
        // An empty apkName falls back to "download.apk".
        final File target = new File(button.getContext().getFilesDir(), (TextUtils.isEmpty(apkName) ? "download" : apkName) + ".apk");
        // The task is registered before the thread starts so that posted updates find a task for
        // the URL.
        TASKS.put(source, this);
        update(STATE_DOWNLOADING, 0);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int result = STATE_FAILED;
            try {
                URLConnection connection = new URL(source).openConnection();
                // This is -1 when the server sends no length; percent then stays 0 until the final
                // update.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int shown = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // 5,000,000 of 20,000,000 bytes gives 25. A post is made only when the
                        // whole percent changes, so there are at most about 100.
                        final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        if (percent != shown) {
                            shown = percent;
                            main.post(() -> TASKS.get(source).update(STATE_DOWNLOADING, percent));
                        }
                    }
                }
                result = STATE_FINISHED;
            } catch (Exception e) {
                // On any failure the partial file is deleted.
                target.delete();
            }
            final int finalState = result;
            main.post(() -> {
                // A failure removes the URL so a new start begins fresh. A finished download stays
                // in the map, so a button made later shows it as finished.
                DirectDownloadTask task = finalState == STATE_FAILED ? TASKS.remove(source) : TASKS.get(source);
                task.update(finalState, finalState == STATE_FINISHED ? 100 : 0);
            });
        }).start();
    }

    private void update(int state, int progress) {
        this.state = state;
        this.progress = progress;
        // The button gets the state first, then the progress.
        button.q(state);
        button.p(progress);
        if (progressListener != null) {
            progressListener.onIndexChanged(progress);
        }
    }
}
