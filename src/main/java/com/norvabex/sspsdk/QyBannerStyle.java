package com.norvabex.sspsdk;

/**
 * banner样式: SspBannerAdView按序号选择布局, 常量的顺序不可改变
 */
public enum QyBannerStyle {
    QYBANNER_DEFAULT("H,32:5"),     // 0: 只有图片
    QYBANNER_TITLEIN("H,16:9"),     // 1: 标题在图片内
    QYBANNER_LEFTOUT("H,16:9"),     // 2: 图片下方标题、副标题, 右下角按钮
    QYBANNER_LEFTIN("H,16:9"),      // 3: 头像和标题, 图片, 底部标签、副标题、按钮
    QYBANNER_HORIZONTAL("H,32:5"),  // 4: 横条: 小图、标题、按钮
    QYBANNER_TITLEOUT("H,16:9");    // 5: 图片, 标题, 标签, 下载按钮, 应用信息

    private final String imageRadio;

    QyBannerStyle(String imageRadio) {
        this.imageRadio = imageRadio;
    }

    /** 主图的宽高比 (ConstraintLayout的dimensionRatio) */
    public String getImageRadio() {
        return imageRadio;
    }
}
