/*
 * Builds a banner ad in code as a ConstraintLayout. bindAd copies fields from an AdOrder, creates
 * the image, logo, dislike, title, label and download child views, and picks their constraints by
 * the ordinal of the QyBannerStyle. dispatchTouchEvent records the first and latest touch
 * coordinates. onClick packs those coordinates, the click area and the download state into an
 * AdClickEvent, and dispatchEvent passes it to an AdEventListener held through a WeakReference.
 * setDislikeEnabled must be called before bindAd, because bindAd reads the flag while laying out.
 * After binding, setDownloadState updates the button, and onIndexChanged forwards index values to
 * the same listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * banner广告展示,全部使用纯代码写入样式
 */
public class SspBannerAdView extends ConstraintLayout implements View.OnClickListener, ValueListener<Integer> {

    /**
     * Stays null until bindAd runs, so onClick's event building, createBadgeView and the layout
     * branches all depend on bindAd having been called first.
     */
    public AdOrder adInfo;
    /**
     * Drives the layout: bindAd switches on its ordinal, getImageRatio reads its ratio string, and
     * hideTitle compares it against QYBANNER_TITLEIN.
     */
    public QyBannerStyle bannerStyle;      //banner样式类型
    public String imageUrl;                //图片地址
    /**
     * When this equals "html", bindAd stores the fields and returns before creating any child view
     * or click listener.
     */
    public String renderType;              //渲染类型
    public String title;                   //title
    public String subtitle;                //副标题
    public String appIconUrl;              //icon
    public String downloadUrl;             //下载地址
    /**
     * UNKNOWN means no download button is created at all, and DIRECT_DOWNLOAD skips the button
     * title and, in some layouts, adds the button hidden.
     */
    public DownloadType downloadType;      //下载形式
    public String apkName;                 //应用名

    /**
     * Child views stay null until a layout branch creates them, so hideTitle, hideLogo,
     * setDownloadState and the click helpers all null-check before use.
     */
    public TextView titleView = null;      //标题
    public ImageView logoView = null;      //广告标识
    public  TextView subtitleView = null;  //副标题
    public QYNiceImageView avatarView = null; //头像
    public Guideline guideline = null;        //参考线
    public DownloadButtonView downloadButton = null; //下载按钮
    public ImageView dislikeButton = null; //不喜欢按钮
    public View placeholderView = null;         //占位视图
    /**
     * Non-null only when createBadgeView found app info to show. onClick also uses its presence to
     * pick DIRECT_ACTION_BTN over BUTTON for download-button clicks.
     */
    public TextView badgeView = null;           //应用信息视图

    /**
     * Read only inside bindAd's layout branches. Changing it afterwards has no effect on views
     * that are already built.
     */
    public boolean dislikeEnabled = true;       //是否显示不喜欢按钮
    /**
     * A weak reference, so if nothing else keeps the listener alive it can be collected, after
     * which every dispatch silently does nothing.
     */
    public WeakReference<AdEventListener> listenerRef; //监听事件ref
    public boolean compact = false;

    /**
     * Hold the layout params from the most recent bind. A layout branch leaves the fields it does
     * not set holding whatever an earlier bind stored, or null.
     */
    public ConstraintLayout.LayoutParams titleParams;
    public ConstraintLayout.LayoutParams guideParams;
    public ConstraintLayout.LayoutParams logoParams;
    public ConstraintLayout.LayoutParams downloadParams;
    public ConstraintLayout.LayoutParams iconParams;
    public ConstraintLayout.LayoutParams imageParams;
    public ConstraintLayout.LayoutParams avatarParams;
    public ConstraintLayout.LayoutParams subtitleParams;
    /**
     * Created fresh by initMainImage on each bind with id R.id.Ic, which most other children
     * constrain against.
     */
    public View mainImageView = null;
    /**
     * Screen-relative coordinates of the last ACTION_DOWN, copied into each click event by
     * onClick.
     */
    public float rawTouchX = 0F;
    public float rawTouchY = 0F;
    /**
     * -999 marks "no touch seen yet". A click raised without a preceding touch, such as one made
     * through performClick, reports these values unchanged.
     */
    public float touchDownX = -999;
    public float touchDownY = -999;
    public float lastTouchX = -999;
    public float lastTouchY = -999;

    public SspBannerAdView(@NonNull Context context) {
        super(context);
    }

     /**
      * Must run before the layout switch, because every branch adds mainImageView and constrains
      * other views to its id R.id.Ic.
      */
     public void initMainImage(){
        mainImageView = new QYNiceImageView(getContext());
        // Replacing the view here without removing the old one would leave two children with the
        // same id, so bindAd is the only caller shown.
        mainImageView.setId(R.id.Ic);
        ((QYNiceImageView)mainImageView).e(this);
        ((QYNiceImageView)mainImageView).loadImage(imageUrl);
        ((QYNiceImageView)mainImageView).setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Records coordinates before the children see the event. By the time a click fires on
     * ACTION_UP, the down point and the final point are both stored for onClick.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down gesture resets the start point. Later events in the same gesture leave
        // touchDownX/Y and the raw values untouched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownX = ev.getX();
            this.touchDownY = ev.getY();
            rawTouchX = ev.getRawX();
            rawTouchY = ev.getRawY();
        }
        // Updated on every event, including the down itself, so after a plain tap lastTouchX/Y
        // hold the ACTION_UP position.
        this.lastTouchX = ev.getX();
        this.lastTouchY = ev.getY();
        // Returns the normal dispatch result, so recording coordinates never consumes or blocks
        // touches.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 更新download进度
     */
    public void setDownloadState(int downloadState, int progress) {
        // Returns quietly when no button exists. That happens before bindAd, for "html" render
        // types, and when downloadType is UNKNOWN.
        if (downloadButton == null) {
            return;
        }

        // The state is always forwarded. The progress value is forwarded only when the state
        // equals 1, so for example setDownloadState(2, 50) ignores the 50.
        downloadButton.q(downloadState);
        if (downloadState == 1) {
            downloadButton.p(progress);
        }
    }

    /**
     * 绑定数据到view上展示
     * @param adInfo 广告数据
     * @param bannerStyle 样式
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindAd(AdOrder adInfo, boolean compact, QyBannerStyle bannerStyle){
        // The root gets id R.id.Sc so that child constraints can name it as well as the parent.
        // Every branch below anchors to this id.
        setId(R.id.Sc);
        this.adInfo = adInfo;
        this.bannerStyle = bannerStyle;
        // All content fields are copied up front, before the "html" check, so they are populated
        // even when no views are built.
        imageUrl = adInfo.getCoverUrl();
        this.renderType = adInfo.getRenderType();
        this.title = adInfo.getCreativeObject().optString("title");
        this.subtitle = adInfo.getSubtitle();
        this.appIconUrl = adInfo.getAppIcon();
        this.downloadUrl = adInfo.getClickThroughUrl();
        this.downloadType = adInfo.getClickType();
        this.apkName = adInfo.getCreativeObject().optString("apkName");
        this.compact = compact;

        // Early return for html renders: no children are added and no click listener is set, so
        // getAllClickableViews then returns only this view.
        if ("html".equals(renderType)) {
            return;
        }

        // Third-party ads get an extra plain view added with default layout params.
        // getAllClickableViews includes it, and this class sets no click listener on it or on the
        // root.
        if (adInfo.isThirdPartyAd()) {
            placeholderView = new View(getContext());
            addView(placeholderView);
        }

        // Created and wired for clicks in every non-html bind, but only added to the layout when
        // dislikeEnabled is true in the chosen branch.
        dislikeButton = new ImageView(getContext());
        dislikeButton.setId(R.id.Hc);
        dislikeButton.setImageResource(R.drawable.U4);
        dislikeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dislikeButton.setOnClickListener(this);

        // Builds and loads the main image before the branch adds it, so its id is ready for the
        // constraints that refer to it.
        initMainImage();

        // Created for every style, but only the ordinal 1, 4 and default branches add it. In other
        // styles hideLogo hides a view that was never attached.
        logoView = new ImageView(getContext());
        logoView.setId(R.id.rc);
        logoView.setImageResource(R.drawable.D4);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The button exists only for known download types. Later branches rely on this, since
        // DIRECT_DOWNLOAD is not UNKNOWN, so downloadButton is non-null inside those checks.
        if (!DownloadType.UNKNOWN.equals(downloadType)) {
            downloadButton = new DownloadButtonView(getContext());
            downloadButton.setId(R.id.Kc);
            downloadButton.setWidth(DimensUtils.dpToPx(getContext(), 85));
            downloadButton.setHeight(DimensUtils.dpToPx(getContext(), 30));
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
            downloadButton.setBackgroundColor(0xFF0CC465);
            downloadButton.setSecondaryColor(Color.WHITE);
            // Only first-party ads get a DirectDownloadTask and a click listener on the button.
            // Third-party buttons are shown but handle no click here.
            if (!adInfo.isThirdPartyAd()) {
                DirectDownloadTask task = new DirectDownloadTask(downloadButton, null);
                task.setDownloadInfo(downloadUrl, apkName);
                downloadButton.setDownloadTask(task);
                downloadButton.setOnClickListener(this);
            }

            // Direct-download buttons get no button title from the ad. Every other known type
            // takes adInfo.getButtonTitle().
            if (!DownloadType.DIRECT_DOWNLOAD.equals(downloadType)) {
                downloadButton.setButtonText(adInfo.getButtonTitle());
            }
        }

        // 按样式的序号选择布局
        switch (bannerStyle.ordinal()) {
            // Ordinal 1: a full-bleed image with a single-line white title laid over its bottom
            // edge, the logo at top-left and the dislike icon at top-right.
            case 1: {
                ConstraintLayout.LayoutParams topInParams = new Constraints.LayoutParams(0, 0);
                imageParams = topInParams;
                topInParams.topToTop = R.id.Sc;
                topInParams.leftToLeft = R.id.Sc;
                topInParams.rightToRight = R.id.Sc;
                topInParams.bottomToBottom = R.id.Sc;
                // With width and height both 0 and all four sides pinned, the ratio string from
                // getImageRatio decides the image's aspect within the parent.
                topInParams.dimensionRatio = getImageRatio();
                this.addView(mainImageView, imageParams);

                titleView = new TextView(getContext());
                titleView.setId(R.id.Nc);
                titleView.setText(title);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 16F));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // Width 0 stretches the title between the image's left and right edges. The 60
                // right margin keeps it clear of the image's right side.
                Constraints.LayoutParams topInTitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams = topInTitleParams;
                topInTitleParams.leftToLeft = R.id.Ic;
                topInTitleParams.rightToRight = R.id.Ic;
                topInTitleParams.bottomToBottom = R.id.Ic;
                topInTitleParams.leftMargin = DimensUtils.dpToPx(getContext(), 12);
                titleParams.rightMargin = DimensUtils.dpToPx(getContext(), 60);
                titleParams.bottomMargin = DimensUtils.dpToPx(getContext(), 7);
                this.addView(titleView, titleParams);

                // The logo is pinned to the image's top-left corner rather than the root, so it
                // follows the image if the ratio shrinks it.
                ConstraintLayout.LayoutParams topInLogoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                logoParams = topInLogoParams;
                topInLogoParams.topToTop = R.id.Ic;
                topInLogoParams.leftToLeft = R.id.Ic;
                topInLogoParams.topMargin = DimensUtils.dpToPx(getContext(), 3);
                logoParams.leftMargin = DimensUtils.dpToPx(getContext(), 5);
                this.addView(logoView, logoParams);

                // The dislike icon is a fixed 15x15 square in the image's top-right corner, inset
                // by 5 on both sides.
                if (dislikeEnabled) {
                    Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                    iconParams = params;
                    params.topToTop = R.id.Ic;
                    params.rightToRight = R.id.Ic;
                    params.topMargin = DimensUtils.dpToPx(getContext(), 5);
                    iconParams.rightMargin = DimensUtils.dpToPx(getContext(), 5);
                    addView(dislikeButton, iconParams);
                }

                // For direct downloads the button is added but GONE, with default params.
                // setDownloadState can still update it, but getDownloadViews and
                // getAllClickableViews skip it while it is hidden.
                if (DownloadType.DIRECT_DOWNLOAD.equals(downloadType)) {
                    downloadButton.setVisibility(GONE);
                    addView(downloadButton);
                }
                break;
            }

            // Ordinal 5 stacks the image, a title of up to two lines, the DSP name label and a
            // large rounded button vertically. An app-info badge may also be added.
            case 5: {
                createBadgeView();
                ConstraintLayout.LayoutParams topOutParams = new ConstraintLayout.LayoutParams(0, 0);
                imageParams = topOutParams;
                topOutParams.topToTop = R.id.Sc;
                topOutParams.leftToLeft = R.id.Sc;
                topOutParams.rightToRight = R.id.Sc;
                // Bottom-to-title and the packed chain with bias 0 push the whole image, title,
                // label and button stack to the top instead of centering it.
                topOutParams.bottomToTop = R.id.Nc;
                topOutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
                topOutParams.verticalBias = 0F;
                topOutParams.dimensionRatio = getImageRatio();
                // The corner radius is set before the image is added. This style also uses a
                // 198x49 pill-shaped button below.
                DimensUtils.setCornerRadius(mainImageView, 8F);
                this.addView(mainImageView, imageParams);

                titleView = new TextView(getContext());
                titleView.setId(R.id.Nc);
                titleView.setText(title);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 16F));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setMaxLines(2);
                // An empty title becomes INVISIBLE rather than GONE, so it keeps its height in the
                // vertical chain and the label and button do not shift up.
                titleView.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
                Constraints.LayoutParams topOutTitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams = topOutTitleParams;
                // The title sits between the image (R.id.Ic) and the label (R.id.sc), forming the
                // middle of the chain.
                topOutTitleParams.topToBottom = R.id.Ic;
                topOutTitleParams.bottomToTop = R.id.sc;
                topOutTitleParams.rightToRight = R.id.Ic;
                topOutTitleParams.leftToLeft = R.id.Ic;
                topOutTitleParams.topMargin =  DimensUtils.dpToPx(getContext(), 8);

                this.addView(titleView, titleParams);

                // The label reads the ad's DSP name followed by "广告". Its id R.id.sc is what the
                // title's bottom and the button's top constrain to.
                TextView labelTv = new TextView(getContext());
                labelTv.setText(adInfo.getDspName() + "广告");
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 14F));
                labelTv.setId(R.id.sc);
                labelTv.setTextColor(0xAAFFFFFF);
                labelTv.getPaint().setFakeBoldText(true);
                Constraints.LayoutParams topOutLabelParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                topOutLabelParams.topToBottom = R.id.Nc;
                topOutLabelParams.bottomToTop = R.id.Kc;
                topOutLabelParams.rightToRight = R.id.Ic;
                topOutLabelParams.leftToLeft = R.id.Ic;
                topOutLabelParams.topMargin = DimensUtils.dpToPx(getContext(), 2);
                this.addView(labelTv, topOutLabelParams);


                // Both the badge and the button are skipped for UNKNOWN download types, since no
                // button was created then.
                if (!DownloadType.UNKNOWN.equals(downloadType)) {
                    if (badgeView != null) {
                        ConstraintLayout.LayoutParams badgeLayoutParams = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        badgeLayoutParams.topToBottom = R.id.Kc;
                        badgeLayoutParams.rightToRight = R.id.Ic;
                        badgeLayoutParams.leftToLeft = R.id.Ic;
                        badgeLayoutParams.bottomToBottom = R.id.Sc;
                        badgeLayoutParams.topMargin = 8;
                        badgeLayoutParams.bottomMargin = 8;

                        this.addView(badgeView, badgeLayoutParams);
                    }

                    // The bottom anchor depends on whether app info is shown. The button is
                    // centred horizontally on the image through start and end constraints.
                    ConstraintLayout.LayoutParams btnParams = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 198), DimensUtils.dpToPx(getContext(), 49));
                    downloadParams = btnParams;
                    btnParams.topToBottom = R.id.sc;
                    btnParams.bottomToBottom = adInfo.shouldShowAppInfo()? R.id.Tc:R.id.Sc;
                    downloadParams.endToEnd = R.id.Ic;
                    downloadParams.startToStart = R.id.Ic;
                    downloadParams.topMargin = DimensUtils.dpToPx(getContext(), 30);

                    if (downloadButton != null) {
                        // Half of the pixel height gives fully rounded ends. Integer division
                        // means an odd height such as 147 yields a radius of 73.
                        downloadButton.setCornerRadius(DimensUtils.dpToPx(getContext(), 49) / 2);
                        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
                        addView(downloadButton, downloadParams);
                    }
                }

                break;
            }
            // Ordinal 4 has two forms: a "banner_pic" creative is a full image with logo and
            // dislike corners, and any other creative type is a row of image, title and button.
            case 4: {
                // TextUtils.equals tolerates a null creative type, which then falls through to the
                // row layout.
                if (TextUtils.equals("banner_pic", adInfo.getCreativeType())) {
                    ConstraintLayout.LayoutParams horiParams = new Constraints.LayoutParams(0, 0);
                    imageParams = horiParams;
                    horiParams.topToTop = R.id.Sc;
                    horiParams.leftToLeft = R.id.Sc;
                    horiParams.rightToRight = R.id.Sc;
                    horiParams.bottomToBottom = R.id.Sc;
                    horiParams.dimensionRatio = getImageRatio();
                    this.addView(mainImageView, imageParams);

                    ConstraintLayout.LayoutParams horiLogoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    logoParams = horiLogoParams;
                    horiLogoParams.leftToLeft = R.id.Ic;
                    horiLogoParams.topToTop = R.id.Ic;
                    horiLogoParams.topMargin = DimensUtils.dpToPx(getContext(), 5);
                    logoParams.leftMargin = DimensUtils.dpToPx(getContext(), 5);
                    this.addView(logoView, logoParams);

                    if (dislikeEnabled) {
                        Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                        iconParams = params;
                        params.topToTop = R.id.Ic;
                        params.rightToRight = R.id.Ic;
                        iconParams.rightMargin = DimensUtils.dpToPx(getContext(), 5);
                        iconParams.topMargin = DimensUtils.dpToPx(getContext(), 5);
                        addView(dislikeButton, iconParams);
                    }

                    if (DownloadType.DIRECT_DOWNLOAD.equals(downloadType)) {
                        downloadButton.setVisibility(GONE);
                        addView(downloadButton);
                    }
                }else {
                    // One shared inset is used for the row layout, passed through
                    // DimensUtils.dpToPx once and reused for every margin below.
                    int margin = DimensUtils.dpToPx(getContext(), 5);
                    titleView = new TextView(getContext());
                    titleView.setId(R.id.Nc);
                    titleView.setText(title);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 14F));
                    titleView.getPaint().setFakeBoldText(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setLines(2);
                    titleView.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
                    // The image is fixed at 100x50 and centred vertically at the start. The title
                    // then fills the space between it and the button.
                    Constraints.LayoutParams horiParams = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 100), DimensUtils.dpToPx(getContext(), 50));
                    imageParams = horiParams;
                    horiParams.bottomToBottom = R.id.Sc;
                    horiParams.topToTop = R.id.Sc;
                    horiParams.startToStart = R.id.Sc;
                    horiParams.leftMargin = margin;
                    horiParams.bottomMargin = margin;
                    horiParams.topMargin = margin;
                    addView(mainImageView, horiParams);

                    // downloadParams must be set before addDownloadButton, which reads the field.
                    // For UNKNOWN types it returns without adding anything.
                    ConstraintLayout.LayoutParams horiBtnParams = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 70), DimensUtils.dpToPx(getContext(), 36));
                    downloadParams = horiBtnParams;
                    horiBtnParams.topToTop = R.id.Sc;
                    horiBtnParams.bottomToBottom = R.id.Sc;
                    downloadParams.endToEnd = R.id.Sc;
                    downloadParams.startToEnd = R.id.Nc;
                    horiBtnParams.topMargin = margin;
                    horiBtnParams.bottomMargin = margin;
                    horiBtnParams.leftMargin = margin;
                    horiBtnParams.rightMargin = DimensUtils.dpToPx(getContext(), 18);
                    addDownloadButton();

                    // Width 0 with start at the image and end at the button (R.id.Kc) makes the
                    // title take whatever width remains between them.
                    ConstraintLayout.LayoutParams horiTitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    titleParams = horiTitleParams;
                    horiTitleParams.topToTop = R.id.Sc;
                    horiTitleParams.bottomToBottom = R.id.Sc;
                    horiTitleParams.startToEnd = R.id.Ic;
                    horiTitleParams.endToStart = R.id.Kc;
                    horiTitleParams.rightMargin = margin;
                    horiTitleParams.leftMargin = margin;
                    horiTitleParams.topMargin = margin;
                    horiTitleParams.bottomMargin = margin;
                    addView(titleView, titleParams);

                    // The logo has no margins and sits in the root's bottom-start corner,
                    // overlapping the image's lower left.
                    ConstraintLayout.LayoutParams horiLogoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    logoParams = horiLogoParams;
                    horiLogoParams.startToStart = R.id.Sc;
                    horiLogoParams.bottomToBottom = R.id.Sc;
                    addView(logoView, logoParams);


                    // Here the dislike icon anchors to the root's top-right, not to the image,
                    // because the image only occupies the start of the row.
                    if (dislikeEnabled) {
                        Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                        iconParams = params;
                        params.topToTop = R.id.Sc;
                        params.rightToRight = R.id.Sc;
                        iconParams.rightMargin = margin;
                        iconParams.topMargin = margin;
                        addView(dislikeButton, iconParams);
                    }
                }

                break;
            }

            // Ordinal 3 puts an avatar and title row above a full-width image, with a bottom row
            // holding the "广告" label, the subtitle, the download button and the dislike icon.
            case 3: {
                createBadgeView();
                avatarView = new QYNiceImageView(getContext());
                avatarView.setId(R.id.Lc);
                avatarView.loadImage(appIconUrl);
                avatarView.h(true);
                avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The avatar is hidden when AdTextUtils.isEmpty reports the icon URL empty. The
                // title then slides left using its goneLeftMargin.
                avatarView.setVisibility(AdTextUtils.isEmpty(appIconUrl) ? GONE: VISIBLE);
                Constraints.LayoutParams leftInAvatarParams = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 36), DimensUtils.dpToPx(getContext(), 36));
                avatarParams = leftInAvatarParams;
                leftInAvatarParams.topToTop = R.id.Sc;
                // The avatar and title are both constrained between the root top and the image
                // top, which keeps them in the strip that the image's top margin leaves open.
                leftInAvatarParams.bottomToTop = R.id.Ic;
                leftInAvatarParams.leftToLeft = R.id.Sc;
                avatarParams.leftMargin = DimensUtils.dpToPx(getContext(), 12);
                avatarParams.topMargin = DimensUtils.dpToPx(getContext(), 10);
                avatarParams.bottomMargin = DimensUtils.dpToPx(getContext(), 10);
                this.addView(avatarView, avatarParams);

                titleView = new TextView(getContext());
                titleView.setId(R.id.Nc);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 14F));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // Unlike ordinal 5, an empty title here is GONE, which also feeds the image-margin
                // choice below.
                titleView.setVisibility(AdTextUtils.isEmpty(title) ? GONE: VISIBLE);
                Constraints.LayoutParams leftInTitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams = leftInTitleParams;
                leftInTitleParams.topToTop = R.id.Sc;
                leftInTitleParams.bottomToTop = R.id.Ic;
                leftInTitleParams.startToEnd = R.id.Lc;
                leftInTitleParams.endToEnd = R.id.Sc;
                titleParams.leftMargin = DimensUtils.dpToPx(getContext(), 8);
                titleParams.rightMargin = DimensUtils.dpToPx(getContext(), 74);
                // Applies when the avatar (the startToEnd target) is GONE, so the title then
                // starts 12 from the edge instead of 8 from the avatar.
                titleParams.goneLeftMargin = DimensUtils.dpToPx(getContext(), 12);
                this.addView(titleView, titleParams);

                // The image is pinned to the top, left and right with the style's ratio, and its
                // top margin reserves room for the header row.
                Constraints.LayoutParams leftInImageLayoutParams = new Constraints.LayoutParams(0, 0);
                this.imageParams = leftInImageLayoutParams;
                this.imageParams.dimensionRatio = this.getImageRatio();
                this.imageParams.leftToLeft = R.id.Sc;
                this.imageParams.rightToRight = R.id.Sc;
                this.imageParams.topToTop = R.id.Sc;
                // With both avatar and title hidden the margin is 0, so the image starts at the
                // top. Otherwise it is 56 before conversion, leaving room for the 36-high avatar
                // plus its 10 margins above and below.
                int margin = avatarView.getVisibility() == GONE  && titleView.getVisibility() == GONE ? 0 : 56;
                this.imageParams.topMargin = DimensUtils.dpToPx(getContext(), margin);
                this.addView(mainImageView, this.imageParams);

                // The badge spans the image's width and overlaps its top edge. It is added only
                // when createBadgeView produced one.
                if (badgeView != null) {
                    ConstraintLayout.LayoutParams badgeLayoutParams = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    badgeLayoutParams.topToTop = R.id.Ic;
                    badgeLayoutParams.rightToRight = R.id.Ic;
                    badgeLayoutParams.leftToLeft = R.id.Ic;

                    this.addView(badgeView, badgeLayoutParams);
                }

                // A fixed "广告" label starts the bottom row. The subtitle's left side chains to its
                // id R.id.sc.
                TextView labelTv = new TextView(getContext());
                labelTv.setText("广告");
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 12F));
                labelTv.setId(R.id.sc);
                labelTv.setTextColor(0xFF6D7380);
                labelTv.getPaint().setFakeBoldText(true);
                Constraints.LayoutParams leftInLabelParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                leftInLabelParams.topToBottom = R.id.Ic;
                leftInLabelParams.bottomToBottom = R.id.Sc;
                leftInLabelParams.leftToLeft = R.id.Sc;
                leftInLabelParams.leftMargin = DimensUtils.dpToPx(getContext(), 12);
                this.addView(labelTv, leftInLabelParams);

                subtitleView = new TextView(getContext());
                subtitleView.setId(R.id.Mc);
                subtitleView.setText(subtitle);
                subtitleView.setTextColor(0xFF6D7380);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 12F));
                subtitleView.getPaint().setFakeBoldText(true);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                // A GONE subtitle keeps the row in place. If the label is GONE, goneLeftMargin
                // gives the subtitle a 12 inset instead of 9.
                subtitleView.setVisibility(AdTextUtils.isEmpty(subtitle) ? GONE: VISIBLE);
                Constraints.LayoutParams leftInSubtitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                subtitleParams = leftInSubtitleParams;
                // The subtitle stretches from the label to the download button. If no button was
                // added because the type is UNKNOWN, R.id.Kc is not among the children.
                leftInSubtitleParams.leftToRight = R.id.sc;
                leftInSubtitleParams.rightToLeft = R.id.Kc;
                leftInSubtitleParams.topToBottom = R.id.Ic;
                leftInSubtitleParams.bottomToBottom = R.id.Sc;
                subtitleParams.leftMargin = DimensUtils.dpToPx(getContext(), 9);
                subtitleParams.goneLeftMargin = DimensUtils.dpToPx(getContext(), 12);
                this.addView(subtitleView, subtitleParams);

                // The icon is centred vertically in the bottom row at the right edge. The download
                // button then chains to its left.
                if (dislikeEnabled) {
                    Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                    iconParams = params;
                    params.topToBottom = R.id.Ic;
                    params.bottomToBottom = R.id.Sc;
                    params.rightToRight = R.id.Sc;
                    iconParams.rightMargin = DimensUtils.dpToPx(getContext(), 10);
                    addView(dislikeButton, iconParams);
                }

                // The button's right side follows the dislike flag: to the left of the icon when
                // it is shown, otherwise to the root's right edge.
                ConstraintLayout.LayoutParams leftInButtonParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                downloadParams = leftInButtonParams;
                leftInButtonParams.topToBottom = R.id.Ic;
                leftInButtonParams.bottomToBottom = R.id.Sc;
                if (dislikeEnabled) {
                    downloadParams.rightToLeft = R.id.Hc;
                } else {
                    downloadParams.rightToRight = R.id.Sc;
                }
                leftInButtonParams.topMargin = DimensUtils.dpToPx(getContext(), 8);
                downloadParams.bottomMargin = DimensUtils.dpToPx(getContext(), 8);
                downloadParams.rightMargin = DimensUtils.dpToPx(getContext(), 10);
                addDownloadButton();
                break;
            }
            // Ordinal 2 places an inset image at the top. Below it, the title and "广告"-prefixed
            // subtitle run up to a vertical guideline, with the dislike icon and button on the
            // right.
            case 2: {
                createBadgeView();
                Constraints.LayoutParams leftOutImageParams = new Constraints.LayoutParams(0, 0);
                imageParams = leftOutImageParams;
                leftOutImageParams.leftToLeft = R.id.Sc;
                leftOutImageParams.rightToRight = R.id.Sc;
                leftOutImageParams.topToTop = R.id.Sc;
                leftOutImageParams.topMargin = DimensUtils.dpToPx(getContext(), 12);
                imageParams.leftMargin = DimensUtils.dpToPx(getContext(), 12);
                imageParams.rightMargin = DimensUtils.dpToPx(getContext(), 12);
                imageParams.dimensionRatio = getImageRatio();
                this.addView(mainImageView, imageParams);

                // Width 0 with left and right pinned to the image makes the badge match the
                // image's width at its top edge.
                if (badgeView != null) {
                    ConstraintLayout.LayoutParams badgeLayoutParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    badgeLayoutParams.topToTop = R.id.Ic;
                    badgeLayoutParams.rightToRight = R.id.Ic;
                    badgeLayoutParams.leftToLeft = R.id.Ic;

                    this.addView(badgeView, badgeLayoutParams);
                }

                // guidePercent 0.6 on a vertical guideline places it 60% across, which bounds the
                // title and subtitle on the right.
                guideline = new Guideline(getContext());
                guideline.setId(R.id.Oc);
                Constraints.LayoutParams leftOutGuideParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                guideParams = leftOutGuideParams;
                leftOutGuideParams.rightToRight = R.id.dc;
                leftOutGuideParams.leftToLeft = R.id.dc;
                leftOutGuideParams.guidePercent = 0.6F;
                leftOutGuideParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                addView(guideline, guideParams);

                titleView = new TextView(getContext());
                titleView.setId(R.id.Nc);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 14F));
                titleView.getPaint().setFakeBoldText(true);
                titleView.setSingleLine();
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // An empty title is GONE. The subtitle then uses its goneTopMargin of 7 from the
                // image instead of 2 below the title.
                titleView.setVisibility(AdTextUtils.isEmpty(title) ? GONE : VISIBLE);
                Constraints.LayoutParams leftOutTitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams = leftOutTitleParams;
                leftOutTitleParams.topToBottom = R.id.Ic;
                leftOutTitleParams.startToStart = R.id.Ic;
                leftOutTitleParams.endToStart = R.id.Oc;
                leftOutTitleParams.topMargin = DimensUtils.dpToPx(getContext(), 7);
                this.addView(titleView, titleParams);

                subtitleView = new TextView(getContext());
                subtitleView.setId(R.id.Mc);
                // This overwrites the subtitle field itself, so later readers see the prefixed
                // text. If the subtitle is null, string concatenation yields the prefix followed
                // by "null".
                subtitle = "广告  " + subtitle;
                subtitleView.setText(subtitle);
                subtitleView.setTextColor(Color.GRAY);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 12F));
                subtitleView.getPaint().setFakeBoldText(true);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                Constraints.LayoutParams leftOutSubtitleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                subtitleParams = leftOutSubtitleParams;
                leftOutSubtitleParams.startToStart = R.id.Ic;
                leftOutSubtitleParams.topToBottom = R.id.Nc;
                leftOutSubtitleParams.bottomToBottom = R.id.Sc;
                leftOutSubtitleParams.rightToLeft = R.id.Oc;
                subtitleParams.goneTopMargin = DimensUtils.dpToPx(getContext(), 7);
                subtitleParams.topMargin = DimensUtils.dpToPx(getContext(), 2);
                subtitleParams.bottomMargin = DimensUtils.dpToPx(getContext(), 7);
                this.addView(subtitleView, subtitleParams);


                if (dislikeEnabled) {
                    Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                    iconParams = params;
                    params.topToBottom = R.id.Ic;
                    params.bottomToBottom = R.id.Sc;
                    params.rightToRight = R.id.Sc;
                    iconParams.rightMargin = DimensUtils.dpToPx(getContext(), 10);
                    addView(dislikeButton, iconParams);
                }

                // Width 0 here with only a right constraint leaves the button's width to its
                // content. downloadParams must be set before addDownloadButton reads it.
                ConstraintLayout.LayoutParams leftOutButtonParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                downloadParams = leftOutButtonParams;
                leftOutButtonParams.topToBottom = R.id.Ic;
                leftOutButtonParams.bottomToBottom = R.id.Sc;
                if (dislikeEnabled) {
                    downloadParams.rightToLeft = R.id.Hc;
                } else {
                    downloadParams.rightToRight = R.id.Sc;
                }
                leftOutButtonParams.rightMargin = DimensUtils.dpToPx(getContext(), 10);
                addDownloadButton();
                break;
            }
            // Any other ordinal, including 0, gets the full-bleed image with the logo and dislike
            // icon at its top corners and no title.
            default: {
                ConstraintLayout.LayoutParams defaultParams = new ConstraintLayout.LayoutParams(0, 0);
                imageParams = defaultParams;
                defaultParams.topToTop = R.id.Sc;
                defaultParams.leftToLeft = R.id.Sc;
                defaultParams.rightToRight = R.id.Sc;
                defaultParams.bottomToBottom = R.id.Sc;
                defaultParams.dimensionRatio = getImageRatio();
                this.addView(mainImageView, imageParams);

                ConstraintLayout.LayoutParams defaultLogoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                logoParams = defaultLogoParams;
                defaultLogoParams.topToTop = R.id.Ic;
                defaultLogoParams.leftToLeft = R.id.Ic;
                defaultLogoParams.topMargin = DimensUtils.dpToPx(getContext(), 5);
                logoParams.leftMargin = DimensUtils.dpToPx(getContext(), 5);
                this.addView(logoView, logoParams);

                if (dislikeEnabled) {
                    Constraints.LayoutParams params = new Constraints.LayoutParams(DimensUtils.dpToPx(getContext(), 15), DimensUtils.dpToPx(getContext(), 15));
                    iconParams = params;
                    params.topToTop = R.id.Ic;
                    params.rightToRight = R.id.Ic;
                    params.topMargin = DimensUtils.dpToPx(getContext(), 5);
                    iconParams.rightMargin = DimensUtils.dpToPx(getContext(), 5);
                    addView(dislikeButton, iconParams);
                }

                // Same hidden-button rule as ordinal 1: the button is in the hierarchy for state
                // updates but excluded from the view lists while GONE.
                if (DownloadType.DIRECT_DOWNLOAD.equals(downloadType)) {
                    downloadButton.setVisibility(GONE);
                    addView(downloadButton);
                }
                break;
            }
        }

        // The root handles clicks only for first-party ads. For third-party ads,
        // getAllClickableViews lists the views instead of attaching a listener here.
        if (!adInfo.isThirdPartyAd()) {
            setOnClickListener(this);
        }
    }

    /**有应用信息时创建应用信息视图*/
    public final void createBadgeView() {
        // Creates the badge only when the ad reports app info to show. Otherwise badgeView keeps
        // its earlier value, which is null on a first bind.
        if (adInfo.shouldShowAppInfo()) {
            this.badgeView = TextViewFactory.createAppInfoView(getContext(), adInfo.getAppInfo());
            this.badgeView.setGravity(Gravity.CENTER);
            this.badgeView.setTextColor(Color.WHITE);
            this.badgeView.setBackgroundResource(R.color.J1);
            this.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8F);
        }
    }

    /**将数值转发给监听者*/
    @Override
    public void onIndexChanged(Integer pageIndex) {
        // Unboxing happens before the listener check, so a null pageIndex throws
        // NullPointerException even when no listener is set.
        int index = pageIndex;
        if (listenerRef != null) {
            AdEventListener listener = listenerRef.get();
            if (listener != null) {
                listener.onIndexChanged(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The dislike button opens a DislikeDialog anchored to itself. Whichever item is chosen,
        // only a NEGATIVE click area is dispatched, and the index and title are ignored.
        if (v == dislikeButton) {
            new DislikeDialog(getContext()).setListener(new DislikeDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int index, String title) {
                    AdClickEvent clickEvent = new AdClickEvent.Builder()
                        .setClickArea(ClickArea.NEGATIVE)
                        .build();
                    dispatchEvent(clickEvent);
                }
            }).show(dislikeButton);
        } else {
            ClickArea clickArea;
            if (v == downloadButton) {
                // Download-button clicks are tagged DIRECT_ACTION_BTN when an app-info badge
                // exists, and BUTTON otherwise.
                clickArea = badgeView == null ? ClickArea.BUTTON : ClickArea.DIRECT_ACTION_BTN;
            } else {
                // Every other view, including the root and the main image, goes through
                // getClickType, which returns GRAPHIC for any view unless a subclass overrides it.
                clickArea = getClickType(v);
            }

            AdClickEvent adClickEvent = new AdClickEvent.Builder()
                                        .setClickArea(clickArea)
                                        .setView(v)
                                        .setViewText(AdTextUtils.getViewText(v))
                                        .build();
            // Coordinates come from dispatchTouchEvent. They keep their -999 defaults if no touch
            // reached this view before the click.
            adClickEvent.setRawTouchPoint(rawTouchX, rawTouchY);
            adClickEvent.setTouchPoints(touchDownX, touchDownY, lastTouchX, lastTouchY);
            // Download state and progress are attached only when a button exists, so UNKNOWN-type
            // ads send events without them.
            if (downloadButton != null) {
                adClickEvent.setDownloadState(downloadButton.getDownloadState());
                adClickEvent.setDownloadProgress(downloadButton.c());
            }
            dispatchEvent(adClickEvent);
        }
    }

    /**
     * Returns a new list holding the download button only while it is VISIBLE. Hidden
     * direct-download buttons and absent buttons give an empty list.
     */
    public List<View> getDownloadViews(){
        List<View> views = new ArrayList<>();
        if (downloadButton != null && downloadButton.getVisibility() == VISIBLE) {
            views.add(downloadButton);
        }
        return views;
    }

    /**
     * Always starts with this view. It then adds the main image and placeholder when they exist,
     * and the download button only while it is VISIBLE.
     */
    public List<View> getAllClickableViews(){
        List<View> views = new ArrayList<>();
        views.add(this);

        if (mainImageView != null) {
            views.add(mainImageView);
        }

        if (placeholderView != null) {
            views.add(placeholderView);
        }

        if (downloadButton != null && downloadButton.getVisibility() == VISIBLE) {
            views.add(downloadButton);
        }

        return views;
    }

    /**
     * Safe to call at any time: it does nothing before bindAd or for html renders, since logoView
     * is then null.
     */
    public void hideLogo() {
        if (logoView != null) {
            logoView.setVisibility(GONE);
        }
    }

    public void hideTitle() {
        // Acts only for the QYBANNER_TITLEIN style. In every other style the title stays as bindAd
        // left it, even when titleView exists.
        if (titleView != null && bannerStyle == QyBannerStyle.QYBANNER_TITLEIN) {
            titleView.setVisibility(GONE);
        }
    }

    public final void addDownloadButton() {
        // Shared by ordinals 2, 3 and the row form of 4. The caller must already have stored the
        // button's constraints in downloadParams.
        if (DownloadType.UNKNOWN.equals(downloadType)) {
            return;
        }

        if(downloadButton != null) {
            addView(downloadButton, downloadParams);
        }
    }

    /**
     * Events are dropped without error when no callback was set or the listener has been
     * garbage-collected.
     */
    public void dispatchEvent(@NonNull AdClickEvent event) {
        if (listenerRef == null) {
            return;
        }
        AdEventListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onAdEvent(event);
    }

    /**
     * The fallback click area for non-download views. It returns GRAPHIC regardless of which view
     * was clicked.
     */
    public ClickArea getClickType(View v) {
        return ClickArea.GRAPHIC;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly for events to
     * keep arriving.
     */
    public void setCallback(@NonNull AdEventListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Must be called before bindAd, because the layout branches read this flag only while
     * building.
     */
    public void setDislikeEnabled(boolean dislikeEnabled) {
        this.dislikeEnabled = dislikeEnabled;
    }

    /**
     * Returns the style's ratio string, which the layout branches use as dimensionRatio on
     * zero-sized image params.
     */
    public String getImageRatio() {
        return bannerStyle.getImageRadio();
    }

    /**
     * Removes every child, but leaves the view fields and params pointing at the removed views.
     * bindAd adds new children on each call.
     */
    public void clearViews() {
        this.removeAllViews();
    }

}
