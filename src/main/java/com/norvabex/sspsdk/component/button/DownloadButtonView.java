/*
 * Shows a download button's text, switching to the progress percent, "立即安装" or "重新下载" as the
 * download state is set, and shades the downloaded part behind the text while downloading. The
 * state and progress setters and setButtonText all redraw through showState(), which picks the
 * text from the current state; the download task is only carried for whoever handles the click.
 */
package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.DimensUtils;
import unnamed.DirectDownloadTask;

/**
 * 下载按钮: 显示按钮文字或下载状态和进度; 带着它的下载任务 (由处理点击的一方开始)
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
        progressPaint.setColor(0x40000000); // 已下载的部分加深
    }

    public void setButtonText(String text) {
        // Kept for the states without their own text, so a title set during a download shows once
        // the state leaves the downloading, finished and failed states.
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

    /** 文字颜色 */
    public void setSecondaryColor(int color) {
        setTextColor(color);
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
                // E.g. progress 40 shows "40%".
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
    protected void onDraw(Canvas canvas) {
        // The shaded width follows the progress, e.g. 40 on a 200 px button fills 80 px from the
        // left.
        if (downloadState == DirectDownloadTask.STATE_DOWNLOADING) {
            // 单行居中的TextView会横向滚动画布
            canvas.drawRect(getScrollX(), 0, getScrollX() + getWidth() * downloadProgress / 100f, getHeight(), progressPaint);
        }
        // Drawn after the shading so the text stays on top.
        super.onDraw(canvas);
    }
}
