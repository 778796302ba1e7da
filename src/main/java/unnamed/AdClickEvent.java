/*
 * Holds one ad click. The Builder sets the click area, the view and its text and place, then the
 * setters add touch points and download state to the built object. buildClickParams turns these
 * fields into report parameters. ClickHandler starts downloadInfo on a direct-download click.
 */
package unnamed;

import android.view.View;

/**
 * 一次广告点击: 点击区域, 视图, 触摸位置, 当时的下载状态
 */
public class AdClickEvent {
    public ClickArea clickArea;
    public View view;
    public String viewText;            //视图文字
    public String viewInfo;            //视图位置
    public float rawTouchX;
    public float rawTouchY;
    public float touchDownX;
    public float touchDownY;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * This int code goes out unchanged as "downloadState" in the click parameters.
     */
    public int downloadState;
    public int downloadProgress;
    /**
     * ClickHandler starts this task only for a direct-download order, and only when it is
     * non-null. Otherwise it falls back to the landing page.
     */
    public DirectDownloadTask downloadInfo;

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadInfo(DirectDownloadTask downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * These four values are sent as downX, downY, lastX and lastY.
     */
    public void setTouchPoints(float downX, float downY, float lastX, float lastY) {
        touchDownX = downX;
        touchDownY = downY;
        lastTouchX = lastX;
        lastTouchY = lastY;
    }

    public void setRawTouchPoint(float rawX, float rawY) {
        rawTouchX = rawX;
        rawTouchY = rawY;
    }

    public static class Builder {
        /**
         * Each Builder makes just one event, and build() returns that same instance every time, so
         * later setter calls change what earlier callers hold.
         */
        private final AdClickEvent event = new AdClickEvent();

        public Builder setClickArea(ClickArea clickArea) {
            event.clickArea = clickArea;
            return this;
        }

        public Builder setView(View view) {
            event.view = view;
            return this;
        }

        public Builder setViewText(String viewText) {
            event.viewText = viewText;
            return this;
        }

        public Builder setViewInfo(String viewInfo) {
            event.viewInfo = viewInfo;
            return this;
        }

        public AdClickEvent build() {
            return event;
        }
    }
}
