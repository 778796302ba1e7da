package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.DimensUtils;
import unnamed.DirectDownloadTask;

/**
 * 下载按钮: 显示按钮文字或下载状态和进度, 点击时开始它的下载任务
 */
public class DownloadButtonView extends TextView {
    private final Paint progressPaint = new Paint();
    private DirectDownloadTask downloadTask;
    private String buttonText = "立即下载";
    private int downloadState;
    private int downloadProgress;

    public DownloadButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setText(buttonText);
        setSecondaryColor(getCurrentTextColor());
    }

    public void setButtonText(String text) {
        buttonText = text;
        showState();
    }

    public void setDownloadTask(DirectDownloadTask task) {
        downloadTask = task;
    }

    /** 下载信息: 按钮的下载任务 (地址, 应用名, 状态) */
    public DirectDownloadTask getDownloadInfo() {
        return downloadTask;
    }

    public void setCornerRadius(int radius) {
        DimensUtils.setCornerRadius(this, radius);
    }

    /** 按钮底色 */
    public void setMainColor(int color) {
        setBackgroundColor(color);
    }

    /** 文字颜色, 半透明时也是进度条的颜色 */
    public void setSecondaryColor(int color) {
        setTextColor(color);
        progressPaint.setColor(color);
        progressPaint.setAlpha(0x50);
    }

    /** 设置下载状态 */
    public void q(int state) {
        downloadState = state;
        showState();
    }

    /** 设置下载进度 (0-100) */
    public void p(int progress) {
        downloadProgress = progress;
        showState();
    }

    public int getDownloadState() {
        return downloadState;
    }

    /** 下载进度 */
    public int c() {
        return downloadProgress;
    }

    private void showState() {
        switch (downloadState) {
            case DirectDownloadTask.STATE_DOWNLOADING:
                setText(downloadProgress + "%");
                break;
            case DirectDownloadTask.STATE_FINISHED:
                setText("立即安装");
                break;
            case DirectDownloadTask.STATE_FAILED:
                setText("重新下载");
                break;
            default:
                setText(buttonText);
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        if (downloadTask != null) {
            downloadTask.start();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (downloadState == DirectDownloadTask.STATE_DOWNLOADING) {
            canvas.drawRect(0, 0, getWidth() * downloadProgress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
