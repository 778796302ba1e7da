/*
 * Builds and lays out an app-promotion ad card on a ConstraintLayout. The constructor copies text,
 * rating and click data out of the AdOrder into final fields and creates the child views once.
 * Nothing is attached until onStateChanged picks one of four layouts (half, match, free or end
 * card); that layout adds those same views with constraints that refer to each other by id. Each
 * layout calls initDownloadButton to build a new download button. Clicks on the card, the icon,
 * the button and the reward text all go to onClick, which forwards them through the
 * RewardCardView.CardListener held in listener.
 */
package com.norvabex.sspsdk.ad.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.view.rating.StarRatingView;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;

import unnamed.AdClickEvent;
import unnamed.AdOrder;
import unnamed.AdSession;
import unnamed.AdTextUtils;
import unnamed.ClickArea;
import unnamed.DimensUtils;
import unnamed.DirectDownloadTask;
import unnamed.DownloadType;
import unnamed.TextViewFactory;
import unnamed.ViewEvents;
import unnamed.ViewState;

@SuppressLint("ViewConstructor")
public class AppCardView extends BaseCardView {
    /**
     * True only for DEEPLINK or DIRECT_DOWNLOAD click types. It decides whether ratingBar and
     * downloadCountView are created at all, so when it is false those fields stay null, and every
     * layout checks this flag before touching them.
     */
    public final boolean isDownloadAd;
    public final String title;
    public final String buttonText;
    public final String downloadUrl;
    public final String apkName;
    /**
     * Click type of the ad. DIRECT_DOWNLOAD combined with a non-null footerView is the one case
     * where initDownloadButton attaches a DirectDownloadTask.
     */
    public final DownloadType adType;
    /**
     * Raw display rating. It is only compared against exactly 5 in initRatingBar and is never
     * shown as a number.
     */
    public final float rating;
    /**
     * Already passed through AdTextUtils.formatCount in the constructor. The layouts append a
     * suffix to it rather than formatting it again.
     */
    public final String downloadCount;
    /**
     * Kept unformatted and formatted only when layoutMatchCard writes it into downloadCountView.
     */
    public final int ratingCount;
    /**
     * Set through setRewardEnabled. Only when this is true and layoutEndCard receives
     * hasPadAd=true does the end card get the reward button.
     */
    public boolean hasRewardAd;
    /**
     * Kept here as well as in the superclass because onClick casts it to
     * RewardCardView.CardListener to reach the card view.
     */
    public AdListener listener;

    public QYNiceImageView iconView;
    public TextView developerView;
    public StarRatingView ratingBar;
    public TextView titleView;
    /**
     * Null when the ad says not to show app info. Every layout tests it to decide whether other
     * views anchor to R.id.Tc or to the parent edge.
     */
    public TextView footerView;
    /**
     * Created lazily on the first end-card layout that shows the reward, then reused on later
     * end-card layouts.
     */
    public TextView rewardButton;
    public TextView downloadCountView;

    @SuppressLint("ClickableViewAccessibility")
    public AppCardView(@NonNull Context context, AdOrder ad, AdSession adSession) {
        super(context, adSession);

        // The title is read once here. Each layout later truncates its own copy for display, so
        // this field always holds the full text.
        title = ad.getCreativeObject().optString("title");
        downloadCount = AdTextUtils.formatCount(ad.getDisplayCount());
        ratingCount = ad.getDisplaySubCount();
        rating = ad.getDisplayRating();
        apkName = ad.getCreativeObject().optString("apkName");
        downloadUrl = ad.getClickThroughUrl();
        adType = ad.getClickType();
        // Both click types count as download ads, so deeplink ads also get the rating bar and
        // download count.
        isDownloadAd = adType == DownloadType.DEEPLINK || adType == DownloadType.DIRECT_DOWNLOAD;
        buttonText = ad.getButtonTitle();

        // The footer gets id R.id.Tc so that other views can be constrained against it, and so
        // that onClick can detect it with findViewById.
        if (ad.shouldShowAppInfo()) {
            footerView = TextViewFactory.createAppInfoView(context, ad.getAppInfo());
            footerView.setId(R.id.Tc);
        }

        // All shared child views are built here, before any layout runs, because the layout
        // methods only re-style and add them and never create them (except the download and reward
        // buttons).
        initDeveloperView(ad.getAppName());
        initIconView(ad.getAppIcon());
        initTitleView();

        // For non-download ads ratingBar and downloadCountView are never created, which is why
        // every use of them sits behind isDownloadAd.
        if (isDownloadAd) {
            initRatingBar();
            initDownloadCountView();
        }

        // A tap anywhere on the card that no child consumes reaches onClick and is reported as a
        // GRAPHIC click.
        setOnClickListener(this);
    }

    /**
     * Only the id, size and visibility are set here. Each layout that shows this view writes its
     * own text and colour.
     */
    public final void initDownloadCountView() {
        downloadCountView = new TextView(activity);
        downloadCountView.setId(R.id.Vc);
        downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        downloadCountView.setSingleLine();
        downloadCountView.setGravity(Gravity.CENTER);

        // Visibility is decided from the formatted count at creation time. Later setText calls in
        // the layouts do not change it.
        downloadCountView.setVisibility(AdTextUtils.isEmpty(String.valueOf(downloadCount)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Create rating bar.
     */
    public final void initRatingBar() {
        ratingBar = new StarRatingView(activity, null);
        ratingBar.setId(R.id.bd);

        // The stars never reflect the exact score. For example, a rating of 4.9 or 3.0 shows 4.5
        // stars, and only a rating of exactly 5 fills all five.
        float rating;
        // A score of exactly 5 shows 5 stars, anything else shows 4.5 stars.
        if (this.rating != 5) {
            rating = 4.5f;
        } else {
            rating = 5;
        }

        ratingBar.setRating(rating);
        ratingBar.setNumStars(5);
        // Marking it as an indicator and non-clickable keeps it display-only, so taps fall through
        // to the card's click handling.
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setClickable(false);

        // Two colour entries, from resources h2 and g2, are given to the progress tint of the
        // stars.
        ColorStateList tintList = new ColorStateList(
                new int[][]{
                        new int[]{},
                        new int[]{}
                },
                new int[]{
                        getResources().getColor(R.color.h2),
                        getResources().getColor(R.color.g2)
                }
        );
        ratingBar.setProgressTintList(tintList);
    }

    @Override
    public void onStateChanged(int visibility, ViewState cardType) {
        // View.GONE and View.INVISIBLE act as commands to lay the card out. Any other value,
        // including View.VISIBLE, leaves the children untouched and dispatches no event.
        switch (visibility) {
            case View.GONE:
                // The end card re-adds views that a previous layout may already have attached.
                // Android rejects adding a child that still has a parent, so the old children are
                // detached first.
                removeAllViews();
                // Passing true is the only route that can show the reward button; it still also
                // needs hasRewardAd.
                layoutEndCard(true);
                dispatchEvent(ViewEvents.endCardShown());
                break;
            case View.INVISIBLE:
                // Layouts are chosen by enum position rather than by constant, so reordering
                // ViewState changes which layout each state gets. Positions above 7 add nothing
                // but still dispatch cardShown.
                switch (cardType.ordinal()) {
                    case 0:
                        layoutHalfCard();
                        break;
                    case 1:
                        layoutMatchCard();
                        break;
                    case 2:
                    case 3:
                        layoutFreeCard();
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // These states get the end-card layout without the reward button, because
                        // hasPadAd is false.
                        layoutEndCard(false);
                        break;
                    default:
                        break;
                }
                dispatchEvent(ViewEvents.cardShown());
                break;
            default:
                break;
        }
    }

    /**
     * create icon view.
     *
     * @param imgSrc image source of icon view
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initIconView(String imgSrc) {
        iconView = new QYNiceImageView(activity);
        iconView.setId(R.id.Yc);
        iconView.loadImage(imgSrc);
        iconView.setOnClickListener(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        DimensUtils.setCornerRadius(iconView, DimensUtils.dpToPx(activity, 12));
        // The half-dp padding insets the image, so the U5 background shows as a thin ring around
        // it.
        iconView.setPadding(DimensUtils.dpToPx(activity, .5f), DimensUtils.dpToPx(activity, .5f),
                DimensUtils.dpToPx(activity, .5f), DimensUtils.dpToPx(activity, .5f));
        iconView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.U5));
    }

    /**
     * 创建标题控件.
     */
    public final void initDeveloperView(String appName) {
        developerView = new TextView(activity);
        developerView.setId(R.id.ad);

        // The name is cut to its first 8 characters, so a 14-character name shows only its first
        // 8.
        if (appName.length() > 8) {
            appName = appName.substring(0, 8);
        }

        developerView.setText(appName);
        developerView.setTextColor(Color.BLACK);
        developerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 16));
        developerView.getPaint().setFakeBoldText(true);
        developerView.setSingleLine();

        // The truncated name decides visibility, so an empty app name hides the view. The layouts
        // set goneLeftMargin on neighbours for that case.
        developerView.setVisibility(AdTextUtils.isEmpty(appName) ? View.GONE : View.VISIBLE);
    }


    /**
     * Prepares titleView from title. Every layout that later adds titleView sets its text again,
     * with its own length limit.
     */
    public final void initTitleView() {
        titleView = new TextView(getContext());
        titleView.setId(R.id.cd);

        if (title.length() > 10) {
            titleView.setText(title.substring(0, 10));
        }

        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.i2));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 12));
        titleView.setSingleLine();

        // Visibility follows the full title, so an empty title keeps the view GONE. The exception
        // is the download branch of layoutFreeCard, which reuses the view as a label and forces it
        // VISIBLE.
        titleView.setVisibility(AdTextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * create down button.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initDownloadButton(float width, float height, float textSize) {
        downloadButton = new DownloadButtonView(getContext());
        downloadButton.setId(R.id.Uc);

        downloadButton.setWidth(DimensUtils.dpToPx(getContext(), width));
        downloadButton.setHeight(DimensUtils.dpToPx(getContext(), height));
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        downloadButton.setCornerRadius(DimensUtils.dpToPx(getContext(), 4));

        // The fixed "立即下载" label and a DirectDownloadTask bound to downloadUrl and apkName are
        // used only for DIRECT_DOWNLOAD ads that also have a footer. Every other ad shows
        // buttonText and gets no task.
        if (adType == DownloadType.DIRECT_DOWNLOAD && footerView != null) {
            downloadButton.setButtonText("立即下载");
            DirectDownloadTask task = new DirectDownloadTask(downloadButton, null);
            task.setDownloadInfo(downloadUrl, apkName);
            downloadButton.setDownloadTask(task);
        } else {
            downloadButton.setButtonText(buttonText);
        }

        // onClick recognises the button with view == downloadButton, which matches only the
        // instance built by the latest call.
        downloadButton.setOnClickListener(this);
        downloadButton.setMainColor(ContextCompat.getColor(getContext(), R.color.f2));
        downloadButton.setSecondaryColor(ContextCompat.getColor(getContext(), R.color.e2));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Zc) {
            // Reward button: ask the activity for another ad.
            RewardCardView.CardListener cardListener = (RewardCardView.CardListener) listener;
            // This path assumes that listener is a RewardCardView.CardListener and that its card
            // view's listener is a QyTrueViewActivity. Both are cast without checks.
            RewardCardView cardView = cardListener.cardView;
            ((QyTrueViewActivity) cardView.listener).requestNextAd(2);
        } else {
            // Taps on the card itself or on the icon keep GRAPHIC. Only the current download
            // button is reclassified.
            ClickArea clickArea = ClickArea.GRAPHIC;
            if (view == downloadButton) {
                // findViewById searches this card's children, so this checks whether the footer is
                // attached. Every layout attaches it whenever footerView exists.
                if (findViewById(R.id.Tc) != null) {
                    clickArea = ClickArea.DIRECT_ACTION_BTN;
                } else {
                    clickArea = ClickArea.BUTTON;
                }
            }
            AdClickEvent adClickEvent = new AdClickEvent.Builder().setClickArea(clickArea).setView(view)
                    .setViewInfo(AdTextUtils.getViewInfo(view)).build();
            // The same cast as the reward branch. A listener of another type would fail here on
            // every tap.
            RewardCardView.CardListener cardListener = (RewardCardView.CardListener) listener;
            cardListener.cardView.onAdClick(adClickEvent);
        }
    }

    /**
     * Set up half card, add icon view, title, down button.
     */
    private void layoutHalfCard() {
        Constraints.LayoutParams params = new Constraints.LayoutParams(
                DimensUtils.dpToPx(activity, 59),
                DimensUtils.dpToPx(activity, 59)
        );
        params.leftToLeft = R.id.dd;
        params.topToTop = R.id.dd;
        // With a footer, the icon's bottom edge stops at the footer's top. Without one, it is
        // centred between the top and bottom of R.id.dd.
        if (footerView != null) {
            params.bottomToTop = R.id.Tc;
        } else {
            params.bottomToBottom = R.id.dd;
        }
        params.topMargin = params.bottomMargin = DimensUtils.dpToPx(activity, 10);
        params.leftMargin = DimensUtils.dpToPx(activity, 16);
        addView(iconView, params);

        // Zero width lets the name stretch between the icon and the button. goneLeftMargin, 80dp,
        // only applies if the icon is GONE.
        Constraints.LayoutParams titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.leftToRight = R.id.Yc;
        titleParams.topToTop = R.id.Yc;
        titleParams.rightToLeft = R.id.Uc;
        // The name's bottom points at titleView and the title's top points back at the name, which
        // makes them a chain. CHAIN_PACKED, set on the name as the head, keeps the two together
        // and centred against the icon.
        titleParams.bottomToTop = R.id.cd;
        titleParams.leftMargin = DimensUtils.dpToPx(activity, 8);
        titleParams.rightMargin = DimensUtils.dpToPx(activity, 16);
        titleParams.goneLeftMargin = DimensUtils.dpToPx(activity, 80);
        titleParams.verticalChainStyle = Constraints.LayoutParams.CHAIN_PACKED;

        developerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 13));
        addView(developerView, titleParams);

        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setEms(11);
        // The half card allows up to 22 characters over two lines. For example, a 30-character
        // title shows its first 22.
        if (title.length() > 22) {
            titleView.setText(title.substring(0, 22));
        } else {
            titleView.setText(title);
        }
        Constraints.LayoutParams descriptionParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descriptionParams.leftToRight = R.id.Yc;
        descriptionParams.topToBottom = R.id.ad;
        descriptionParams.bottomToBottom = R.id.Yc;
        descriptionParams.rightToLeft = R.id.Uc;
        descriptionParams.topMargin = DimensUtils.dpToPx(activity, 8);
        descriptionParams.leftMargin = DimensUtils.dpToPx(activity, 8);
        descriptionParams.rightMargin = DimensUtils.dpToPx(activity, 16);
        descriptionParams.goneLeftMargin = DimensUtils.dpToPx(activity, 80);
        addView(titleView, descriptionParams);

        // The button is built at 74x28dp with 13dip text, then its corner radius is reduced from
        // the 4dp set in initDownloadButton to 2dp.
        initDownloadButton(74, 28, 13);
        LayoutParams downLoadButtonParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        downLoadButtonParams.topToTop = R.id.Yc;
        downLoadButtonParams.bottomToBottom = R.id.Yc;
        downLoadButtonParams.rightToRight = R.id.dd;
        downLoadButtonParams.rightMargin = DimensUtils.dpToPx(activity, 16);

        if (downloadButton != null) {
            downloadButton.setCornerRadius(DimensUtils.dpToPx(activity, 2));
        }
        addView(downloadButton, downLoadButtonParams);

        if (footerView != null) {
            LayoutParams footerViewParams = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            footerViewParams.bottomToBottom = R.id.dd;
            footerViewParams.leftToLeft = R.id.dd;
            footerViewParams.rightToRight = R.id.dd;
            // The footer sits under the icon across the full width, with 10dp margins on the left,
            // right and bottom.
            footerViewParams.topToBottom = R.id.Yc;
            int margin = DimensUtils.dpToPx(activity, 10);
            footerViewParams.leftMargin = margin;
            footerViewParams.bottomMargin = margin;
            footerViewParams.rightMargin = margin;

            addView(footerView, footerViewParams);
        }
    }

    /**
     * Stacks the icon, name, title, optional rating and count, download button, optional reward
     * button and optional footer in one vertical chain. The chain is spread over the parent's
     * height by the CHAIN_SPREAD style set on the icon, which is the chain head.
     */
    public final void layoutEndCard(boolean hasPadAd) {
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                DimensUtils.dpToPx(activity, 100),
                DimensUtils.dpToPx(activity, 100)
        );
        imageParams.topToTop = ConstraintSet.PARENT_ID;
        imageParams.bottomToTop = R.id.ad;
        imageParams.leftToLeft = ConstraintSet.PARENT_ID;
        imageParams.rightToRight = ConstraintSet.PARENT_ID;
        imageParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;

        addView(iconView, imageParams);

        // The size, weight and colour are set again because a layout that ran earlier may have
        // changed them. For example, the match card makes the name white.
        developerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        developerView.getPaint().setFakeBoldText(true);
        developerView.setTextColor(Color.BLACK);
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.leftToLeft = ConstraintSet.PARENT_ID;
        titleParams.rightToRight = ConstraintSet.PARENT_ID;
        titleParams.topToBottom = R.id.Yc;
        titleParams.bottomToTop = R.id.cd;
        addView(developerView, titleParams);

        // The end card shows the full title, with no character cut, limited to two centred lines.
        titleView.setText(title);
        titleView.setSingleLine(false);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        LayoutParams descriptionParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );

        descriptionParams.leftToLeft = ConstraintSet.PARENT_ID;
        descriptionParams.rightToRight = ConstraintSet.PARENT_ID;
        descriptionParams.topToBottom = R.id.ad;
        // For non-download ads the rating and count views do not exist, so the title links
        // straight to the button to keep the chain unbroken.
        descriptionParams.bottomToTop = isDownloadAd ? R.id.bd : R.id.Uc;
        addView(titleView, descriptionParams);

        if (isDownloadAd) {
            ratingBar.setMinimumWidth(DimensUtils.dpToPx(activity, 24));
            ratingBar.setStarSpacing(DimensUtils.dpToPx(activity, 10));

            // rating bar
            LayoutParams ratingParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    DimensUtils.dpToPx(activity, 24));

            // The rating bar stretches between 58dp side margins but never grows wider than 160dp.
            ratingParams.matchConstraintMaxWidth = DimensUtils.dpToPx(activity, 160);
            ratingParams.setMargins(DimensUtils.dpToPx(activity, 58), 0, DimensUtils.dpToPx(activity, 58), 0);
            ratingParams.leftToLeft = ConstraintSet.PARENT_ID;
            ratingParams.rightToRight = ConstraintSet.PARENT_ID;
            ratingParams.topToBottom = R.id.cd;
            ratingParams.bottomToTop = R.id.Vc;
            addView(ratingBar, ratingParams);

            // bottomTextView
            downloadCountView.setText(downloadCount + "人已下载");
            downloadCountView.setTextColor(Color.GRAY);

            LayoutParams bottomTextViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    DimensUtils.dpToPx(activity, 18));
            bottomTextViewParams.leftToLeft = ConstraintSet.PARENT_ID;
            bottomTextViewParams.rightToRight = ConstraintSet.PARENT_ID;
            bottomTextViewParams.topToBottom = R.id.bd;
            bottomTextViewParams.bottomToTop = R.id.Uc;
            addView(downloadCountView, bottomTextViewParams);
        }

        initDownloadButton(260, 50, 25);
        LayoutParams downBtnParams = new ConstraintLayout.LayoutParams(
                DimensUtils.dpToPx(activity, 260),
                DimensUtils.dpToPx(activity, 50)
        );

        downBtnParams.leftToLeft = ConstraintSet.PARENT_ID;
        downBtnParams.rightToRight = ConstraintSet.PARENT_ID;
        // The button's top edge follows whichever view comes just above it in the chain: the count
        // for download ads, the title otherwise.
        downBtnParams.topToBottom = isDownloadAd ? R.id.Vc : R.id.cd;
        // The button's bottom anchor is, in order of priority: the reward button when it is shown,
        // then the footer, then the parent's bottom edge.
        if (hasPadAd && hasRewardAd) {
            downBtnParams.bottomToTop = R.id.Zc;
        } else if (footerView != null) {
            downBtnParams.bottomToTop = R.id.Tc;
        } else {
            downBtnParams.bottomToBottom = ConstraintSet.PARENT_ID;
        }
        addView(downloadButton, downBtnParams);

        if (hasPadAd && hasRewardAd) {
            // Reused across end-card layouts. removeAllViews has already detached it, so adding it
            // again is allowed.
            if (rewardButton == null) {
                rewardButton = new TextView(getContext());
                rewardButton.setId(R.id.Zc);
                rewardButton.setText("再看一个获取更多奖励 >");
                rewardButton.setTextColor(ContextCompat.getColor(getContext(), R.color.f2));
                rewardButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 16));
                rewardButton.setOnClickListener(this);
                // Enlarges the touch target around the short text so that taps near it still reach
                // onClick.
                DimensUtils.expandTouchArea(rewardButton, 60, 20, 60, 20);
            }

            ConstraintLayout.LayoutParams rewardButtonParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );

            rewardButtonParams.leftToLeft = ConstraintSet.PARENT_ID;
            rewardButtonParams.rightToRight = ConstraintSet.PARENT_ID;
            rewardButtonParams.topToBottom = R.id.Uc;
            if (footerView != null) {
                rewardButtonParams.bottomToTop = R.id.Tc;
            } else {
                rewardButtonParams.bottomToBottom = ConstraintSet.PARENT_ID;
            }

            addView(rewardButton, rewardButtonParams);
        }

        if (footerView != null) {
            DimensUtils.applyColor(footerView, getResources().getColor(R.color.H1));
            LayoutParams footerViewParams = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            footerViewParams.leftMargin = footerViewParams.rightMargin = DimensUtils.dpToPx(activity, 7);
            footerViewParams.leftToLeft = ConstraintSet.PARENT_ID;
            footerViewParams.rightToRight = ConstraintSet.PARENT_ID;
            // The footer closes the chain under the reward button when that is shown, and under
            // the download button otherwise.
            footerViewParams.topToBottom = hasPadAd && hasRewardAd ? R.id.Zc : R.id.Uc;
            footerViewParams.bottomToBottom = ConstraintSet.PARENT_ID;

            addView(footerView, footerViewParams);
        }
        constraintSet.applyTo(this);
    }

    /**
     * Lays out a single row: a square icon on the left, the name and a second line beside it, then
     * the footer and the download button on the right.
     */
    private void layoutFreeCard() {
        LayoutParams icon = new ConstraintLayout.LayoutParams(0, 0);
        icon.leftToLeft = R.id.dd;
        icon.topToTop = R.id.dd;
        icon.bottomToBottom = R.id.dd;
        icon.leftMargin = DimensUtils.dpToPx(activity, 15);
        icon.topMargin = icon.bottomMargin = DimensUtils.dpToPx(activity, 8.5f);
        // The icon's height comes from the top and bottom of R.id.dd minus 8.5dp margins, and its
        // width then matches that height. For example, an 80dp-tall parent gives a 63x63dp icon.
        icon.dimensionRatio = "H,1:1";

        addView(iconView, icon);

        LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        layoutParams.leftToRight = R.id.Yc;
        layoutParams.topToTop = R.id.dd;
        layoutParams.leftMargin = DimensUtils.dpToPx(activity, 10);
        layoutParams.topMargin = DimensUtils.dpToPx(activity, 13);
        layoutParams.goneLeftMargin = DimensUtils.dpToPx(activity, 16);

        addView(developerView, layoutParams);

        // Download ads reuse titleView as a grey "评价" (ratings) label at the bottom, followed by
        // the rating bar and the download count in the same row.
        if (isDownloadAd) {
            titleView.setTextColor(Color.GRAY);
            titleView.setText("评价");
            titleView.setVisibility(View.VISIBLE);
            LayoutParams descriptionParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.leftToRight = R.id.Yc;
            descriptionParams.bottomToBottom = R.id.dd;
            descriptionParams.leftMargin = DimensUtils.dpToPx(activity, 10);
            descriptionParams.bottomMargin = DimensUtils.dpToPx(activity, 16);
            descriptionParams.goneLeftMargin = DimensUtils.dpToPx(activity, 16);

            addView(titleView, descriptionParams);

            ratingBar.setMinimumHeight(DimensUtils.dpToPx(activity, 12));
            ratingBar.setMinimumWidth(DimensUtils.dpToPx(activity, 12));
            ratingBar.setStarSpacing(DimensUtils.dpToPx(activity, 4));

            // rating bar
            LayoutParams ratingParams = new ConstraintLayout.LayoutParams(
                    DimensUtils.dpToPx(activity, 85),
                    DimensUtils.dpToPx(activity, 14));
            // The rating bar, 85x14dp, is centred vertically on the label and sits 8dp to its
            // right.
            ratingParams.leftToRight = R.id.cd;
            ratingParams.topToTop = R.id.cd;
            ratingParams.bottomToBottom = R.id.cd;
            ratingParams.leftMargin = DimensUtils.dpToPx(activity, 8);

            addView(ratingBar, ratingParams);

            // bottomTextView
            downloadCountView.setText(downloadCount + "人已下载");
            downloadCountView.setTextColor(Color.GRAY);
            ConstraintLayout.LayoutParams bottomTextViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            bottomTextViewParams.topToTop = R.id.cd;
            bottomTextViewParams.leftToRight = R.id.bd;
            bottomTextViewParams.leftMargin = DimensUtils.dpToPx(activity, 10);
            addView(downloadCountView, bottomTextViewParams);

        } else {
            LayoutParams descriptionParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.leftToRight = R.id.Yc;
            descriptionParams.topToBottom = R.id.ad;
            descriptionParams.topMargin = DimensUtils.dpToPx(activity, 11);
            descriptionParams.leftMargin = DimensUtils.dpToPx(activity, 12);
            // Non-download ads show the title below the name, cut to 24 characters. A 30-character
            // title shows its first 24.
            if (title.length() > 24) {
                titleView.setText(title.substring(0, 24));
            } else {
                titleView.setText(title);
            }
            addView(titleView, descriptionParams);
        }

        // The 260x50 passed here is followed by layout params of 110x36dp, which place the button
        // vertically centred against the right edge of R.id.dd.
        initDownloadButton(260, 50, 17);
        LayoutParams downLoadButtonParams = new ConstraintLayout.LayoutParams(
                DimensUtils.dpToPx(activity, 110),
                DimensUtils.dpToPx(activity, 36)
        );
        downLoadButtonParams.topToTop = R.id.dd;
        downLoadButtonParams.bottomToBottom = R.id.dd;
        downLoadButtonParams.rightToRight = R.id.dd;
        downLoadButtonParams.rightMargin = DimensUtils.dpToPx(activity, 20);

        addView(downloadButton, downLoadButtonParams);

        if (footerView != null) {
            LayoutParams footerViewParams = new ConstraintLayout.LayoutParams(
                    DimensUtils.dpToPx(activity, 280),
                    LayoutParams.WRAP_CONTENT
            );

            footerViewParams.bottomToBottom = R.id.dd;
            // The 280dp footer sits just to the left of the button and is centred vertically in
            // the row.
            footerViewParams.rightToLeft = R.id.Uc;
            footerViewParams.topToTop = R.id.dd;
            footerViewParams.rightMargin = DimensUtils.dpToPx(activity, 10);

            addView(footerView, footerViewParams);
        }
    }

    /**
     * Builds a full-screen style: the icon at a fixed offset near the top, a white name, a rating
     * or title line, a wide button near the bottom and the optional footer at the very bottom.
     */
    private void layoutMatchCard() {
        // guide line
        Guideline guideline = new Guideline(activity);
        guideline.setId(R.id.Xc);
        LayoutParams params = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.topToTop = R.id.dd;
        params.bottomToBottom = R.id.dd;
        // The guideline sits at half the height of its parent.
        params.guidePercent = 0.5f;
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
        addView(guideline, params);

        // icon view
        LayoutParams imageParams = new ConstraintLayout.LayoutParams(
                DimensUtils.dpToPx(activity, 70),
                DimensUtils.dpToPx(activity, 70)
        );
        imageParams.leftToLeft = R.id.dd;
        imageParams.topToTop = R.id.dd;
        imageParams.topMargin = DimensUtils.dpToPx(activity, 126);
        imageParams.leftMargin = DimensUtils.dpToPx(activity, 48);
        addView(iconView, imageParams);

        // developer title
        developerView.setTextColor(Color.WHITE);
        developerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 21));
        LayoutParams titleParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.leftToRight = R.id.Yc;
        titleParams.rightToRight = R.id.dd;
        titleParams.topToTop = R.id.Yc;
        titleParams.leftMargin = DimensUtils.dpToPx(activity, 17);
        titleParams.rightMargin = DimensUtils.dpToPx(activity, 48);
        titleParams.goneLeftMargin = DimensUtils.dpToPx(activity, 48);
        addView(developerView, titleParams);

        if (isDownloadAd) {
            // rating bar
            ratingBar.setMinimumHeight(DimensUtils.dpToPx(activity, 12));
            ratingBar.setMinimumWidth(DimensUtils.dpToPx(activity, 12));
            ratingBar.setStarSpacing(DimensUtils.dpToPx(activity, 8));

            LayoutParams ratingParams = new ConstraintLayout.LayoutParams(
                    DimensUtils.dpToPx(activity, 85),
                    DimensUtils.dpToPx(activity, 14));
            ratingParams.leftToRight = R.id.Yc;
            ratingParams.topToBottom = R.id.ad;
            ratingParams.topMargin = DimensUtils.dpToPx(activity, 20);
            ratingParams.leftMargin = DimensUtils.dpToPx(activity, 17);
            addView(ratingBar, ratingParams);

            // bottom text view
            downloadCountView.setText(AdTextUtils.formatCount(ratingCount) + "个评分");
            downloadCountView.setTextColor(Color.WHITE);

            ConstraintLayout.LayoutParams bottomTextViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            bottomTextViewParams.leftToRight = R.id.bd;
            bottomTextViewParams.bottomToBottom = R.id.bd;
            bottomTextViewParams.leftMargin = DimensUtils.dpToPx(activity, 12);
            addView(downloadCountView, bottomTextViewParams);
        } else {
            // Non-download ads show the title cut to 24 characters, in a fixed 162x37dp box of up
            // to two lines.
            if (title.length() > 24) {
                titleView.setText(title.substring(0, 24));
            } else {
                titleView.setText(title);
            }
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.z1));
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setMaxEms(12);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensUtils.scaleTextSize(getContext(), 13));
            LayoutParams descriptionParams = new ConstraintLayout.LayoutParams(
                    DimensUtils.dpToPx(activity, 162),
                    DimensUtils.dpToPx(activity, 37));
            descriptionParams.leftToRight = R.id.Yc;
            descriptionParams.topToBottom = R.id.ad;
            descriptionParams.topMargin = DimensUtils.dpToPx(activity, 4);
            descriptionParams.leftMargin = DimensUtils.dpToPx(activity, 17);
            addView(titleView, descriptionParams);
        }

        // download button
        initDownloadButton(260, 50, 19);
        LayoutParams downBtnParams = new ConstraintLayout.LayoutParams(
                DimensUtils.dpToPx(activity, 260),
                DimensUtils.dpToPx(activity, 49)
        );
        if (footerView != null) {
            downBtnParams.bottomToTop = R.id.Tc;
        } else {
            downBtnParams.bottomToBottom = R.id.dd;
        }
        downBtnParams.leftToLeft = R.id.dd;
        downBtnParams.rightToRight = R.id.dd;
        // The bottom gap is 80dp when the button sits above the footer and 110dp when it is
        // anchored to the bottom of R.id.dd.
        downBtnParams.bottomMargin = DimensUtils.dpToPx(activity, footerView != null ? 80 : 110);
        addView(downloadButton, downBtnParams);

        if (footerView != null) {
            // The footer text colour is switched to V1 for this layout only. The end card
            // recolours it in its own way, with H1.
            footerView.setTextColor(getResources().getColor(R.color.V1));
            LayoutParams footerViewParams = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            footerViewParams.bottomToBottom = R.id.dd;
            footerViewParams.leftToLeft = R.id.dd;
            footerViewParams.rightToRight = R.id.dd;
            footerViewParams.bottomMargin = DimensUtils.dpToPx(activity, 20);

            addView(footerView, footerViewParams);
        }
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
        super.setAdListener(listener);
    }

    @Override
    public void setRewardEnabled(boolean isRewardEnabled) {
        this.hasRewardAd = isRewardEnabled;
    }

}
