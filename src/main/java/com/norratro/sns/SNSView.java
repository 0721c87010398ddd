/*
 * Runs a bottom footer bar, a pop-up footer menu and a top ticket bar around a WebView page, all
 * from one RelativeLayout. init runs once: it picks layout and drawable ids by screen width,
 * inflates the footer and the menu, wires the ticket bar, places the WebView and registers a
 * FooterResourceManager callback. The footer buttons and the menu grid are built, and the footer
 * opened, only when that callback fires. The first window focus measures button sizes, and the two
 * touch listeners divide touch coordinates by those sizes to find the touched button. Taps and
 * ticket actions go out through mEventListener, and each of the six animations disables the
 * clickable views while it runs.
 */
package com.norratro.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GgeeSession;
import com.norratro.config.ServerConfig;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SNSView extends RelativeLayout implements View.OnClickListener, noProguardInterface {

    /**
     * Default URL prefixes for which the footer is shown. init copies both jacket URLs into
     * mFooterVisibleUrlPatterns before any server-supplied patterns are appended, and
     * checkFooterVisibleUrlPatterns matches them with startsWith.
     */
    private static final String[] FOOTER_VISIBLE_URL_DEFAULT =
    { ServerConfig.getInstance().getJacketUrl(1),
        ServerConfig.getInstance().getJacketUrl(2) };
    /**
     * Buttons per footer menu row. prepareFooterMenu makes ceil(items / 4) rows. With 9 items that
     * gives 3 rows, and the last row holds one button and three null slots.
     */
    private static final int FOOTER_MENU_COLUMN_NUM = 4;

    /**
     * Id of the menu button in the footer bar. The footer touch listener compares against it to
     * run the menu actions instead of opening a URL, and changeFooterImgReleasedAll compares
     * against it to leave that button's image alone.
     */
    static final int FOOTER_BUTTON05_RES_ID = GgeeSession.getInstance().getResourceId(
            "R.id.ggee_footer_button05");

    /**
     * Set once by init. It supplies the application context for resources and animations, finds
     * containers that live in the activity's layout rather than under this view, and is checked
     * with isFinishing before the footer is built.
     */
    Activity mActivity;

    LinearLayout mFooterButtonArea;
    /**
     * Footer bar buttons in left-to-right order, which is the order the touch listener indexes
     * with x / mFooterButtonWidth. Entries 0 to 3 take their URL and images from the footer items
     * by position.
     */
    List<FooterButton> mFooterButtonList;
    LinearLayout mFooter;
    LinearLayout mFooterMenuLayout;
    Button mTicketStartButton;

    /**
     * Checked when the slide-out animation ends. If it is true, the start button switches to the
     * restart drawable, the ticket title is shown again and the flag is cleared, so this happens
     * once per started ticket.
     */
    boolean isTicketStarted = false;

    /**
     * Footer button that was last pressed from the bar. A DOWN on the bar first releases its
     * image, and a tap on the same button again neither re-presses it nor reopens its URL.
     */
    FooterButton mLastPressedFooterButton;
    /**
     * Button currently highlighted by changeFooterImgHighlight. It is released when another button
     * becomes the highlight.
     */
    FooterButton mLastSelectedFooterButton;
    /**
     * Menu buttons by [row][column] as built by prepareFooterMenu. Slots after the last menu item
     * stay null, and the menu touch listener skips them.
     */
    FooterButton[][] mFooterMenuButtonArray;
    FooterButton mLastPressedFooterMenuButton;

    /**
     * Sizes in pixels, measured once by getFooterViewSize on the first window focus and 0 until
     * then. The footer touch listener divides by mFooterButtonWidth, and the menu listener divides
     * by the other two, so correct hit tests depend on that measurement having run.
     */
    int mFooterButtonWidth;
    int mFooterMenuRowHeight;
    int mFooterMenuButtonWidth;

    /**
     * Dim layer shown behind the open menu. Clicking it closes the menu through onClick. It is
     * hidden as soon as the close animation starts, while the menu itself is hidden only when that
     * animation ends.
     */
    View mFooterMenuDimBg;
    /**
     * Ticket title view. Clicking it requests the balance and hides it, and it becomes visible
     * again after a slide-out that follows a started ticket.
     */
    View mTicketTitle;
    private Button mUpdateButton;

    /**
     * Set in init and cleared by the first onWindowFocusChanged, so sizes are measured only once
     * and only after the views have been laid out.
     */
    private boolean mIsFirst = false;

    private Animation mAnimFooterOpen;
    private Animation mAnimFooterClose;
    private Animation mAnimFooterMenuOpen;
    private Animation mAnimFooterMenuClose;
    private Animation mAnimViewSlideIn;
    private Animation mAnimViewSlideOut;

    /**
     * Created with the looper of the thread that constructs this view. The posts in init and
     * onClick run on that thread, which is where view changes must happen.
     */
    Handler mUIHandler = new Handler();

    /**
     * URL prefixes that make the footer visible: the two defaults, followed by each non-empty
     * server pattern appended when resources are ready. Entries are only ever added, and
     * duplicates are not removed.
     */
    ArrayList<String> mFooterVisibleUrlPatterns;
    /**
     * Footer items from FooterResourceManager. They are first applied to button01 to button04 by
     * list position, then sorted by URL length, longest first. changeFooterImgHighlight maps an
     * item to a button through its id, not its position.
     */
    private ArrayList<FooterResItem> mFooterResItemList;
    SnsEventListener mEventListener;

    /**
     * Makes the body of init run at most once for this view, even if init is called again.
     */
    private boolean mIsInitialized = false;

    /**
     * Default layout and drawable ids used below a 540-pixel screen width. setResourceByResolution
     * replaces them for wider screens before anything is inflated.
     */
    private int mResLayoutFooter = GgeeSession.getInstance().getResourceId("R.layout.ggee_footer");
    private int mResLayoutFooterMenu = GgeeSession.getInstance().getResourceId(
            "R.layout.ggee_footer_menu");
    private int mResLayoutFooterMenuRow = GgeeSession.getInstance().getResourceId(
            "R.layout.ggee_footer_menu_row");
    private int mResLayoutFooterMenuButton = GgeeSession.getInstance().getResourceId(
            "R.layout.ggee_footer_menu_button");
    private int mResDrawableTicketStartButton = GgeeSession.getInstance().getResourceId(
            "R.drawable.ggee_ticket_start_button");
    /**
     * Package-visible, unlike its siblings. The slide-out end listener swaps the start button to
     * this drawable after a ticket has been started.
     */
    int mResDrawableTicketRestartButton =
            GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_restart_button");
    private int mResDrawableTicketUpdateButton =
            GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_update_button");
    private int mResDrawableTicketBg =
            GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_bg");

    public SNSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enables or disables the ticket start button, the update button and the menu dim layer
     * together. The animation listeners call it with false at start and true at end so these views
     * cannot be tapped mid-animation. Each view is null-checked because each is assigned in a
     * separate prepare step that may not have run yet.
     */
    final void clickableViewsSetEnabled(final boolean enabled) {
        DebugLog.debug("clickableViewsSetEnabled() enabled:" + enabled);

        if (null != mTicketStartButton) {
            mTicketStartButton.setEnabled(enabled);
        }
        if (null != mUpdateButton) {
            mUpdateButton.setEnabled(enabled);
        }
        if (null != mFooterMenuDimBg) {
            mFooterMenuDimBg.setEnabled(enabled);
        }
    }

    /**
     * Reads pixel sizes from views that must already be laid out, which is why it runs from the
     * first onWindowFocusChanged rather than from init. The dummy menu button exists only to be
     * measured and is then set GONE. The footer and the menu are hidden here so they start closed
     * until footerOpen or footerMenuOpen shows them. Any exception is logged, and the sizes keep
     * their previous values.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void getFooterViewSize() {
        DebugLog.debug("getFooterViewSize()");
        try {
            FooterButton view = (FooterButton) findViewById(GgeeSession.getInstance()
                    .getResourceId("R.id.ggee_footer_button01"));
            mFooterButtonWidth = view.getWidth();
            DebugLog.debug("mFooterButtonWidth:" + mFooterButtonWidth);

            FooterButton menuButtonView =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_menu_dummy_button"));
            mFooterMenuRowHeight = menuButtonView.getHeight();
            DebugLog.debug("mFooterMenuRowHeight:" + mFooterMenuRowHeight);

            mFooterMenuButtonWidth = menuButtonView.getWidth();
            DebugLog.debug("mFooterMenuButtonWidth:" + mFooterMenuButtonWidth);
            menuButtonView.setVisibility(View.GONE);

            mFooter.setVisibility(View.GONE);
            mFooterMenuLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.error("getFooterViewSize() e:" + e.toString());
        }
    }

    /**
     * Inflates the footer layout into the ggee_footer container, which is found in the activity's
     * layout, and inflates the menu layout into this view. Any failure is only logged, which
     * leaves mFooter or mFooterMenuLayout null; the later null checks in footerOpen and
     * footerMenuOpen depend on that.
     */
    private void inflateLayout() {
        DebugLog.debug("inflateLayout()");
        try {
            mFooter = (LinearLayout) mActivity.findViewById(GgeeSession.getInstance()
                    .getResourceId("R.id.ggee_footer"));

            LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
            // Inflating with a null root drops the root's layout attributes from the XML, so the
            // footer gets default LinearLayout parameters when added.
            View footer = inflater.inflate(mResLayoutFooter, null);
            mFooter.addView(footer);

            RelativeLayout.LayoutParams relativeLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ViewGroup parent = (ViewGroup) mFooter.getParent();
            // The menu is inserted into this view at the child index mFooter has in its own
            // parent, bottom-aligned and centred. Children after that index draw over it.
            int startAt = parent.indexOfChild(mFooter);

            mFooterMenuLayout = (LinearLayout) inflater.inflate(mResLayoutFooterMenu, null);
            addView(mFooterMenuLayout, startAt, relativeLayoutParams);
        } catch (Exception e) {
            DebugLog.error("inflateLayout() e:" + e.toString());
        }
    }

    /**
     * Built from the ready callback. Button01 to button04 take URL and images from footer items 0
     * to 3, so the item list needs at least four entries. Otherwise the resulting exception is
     * logged and the later steps, including the open and close animations, are never set up;
     * footerOpen and footerClose then do nothing because the animations stay null.
     */
    @SuppressLint("ClickableViewAccessibility")
    final void prepareFooter() {
        DebugLog.debug("prepareFooter()");
        try {
            mFooterButtonArea =
                    (LinearLayout) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button_area"));

            FooterResourceManager manager = FooterResourceManager.from(mActivity
                    .getApplicationContext());

            mFooterResItemList = manager.getFooterItems();
            mFooterButtonList = new ArrayList<FooterButton>();

            FooterButton view =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button01"));
            mFooterButtonList.add(view);

            view =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button02"));
            mFooterButtonList.add(view);

            view =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button03"));
            mFooterButtonList.add(view);

            view =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button04"));
            mFooterButtonList.add(view);

            // Item i goes to button i, so the order returned by getFooterItems decides which URL
            // each button opens. changeImgReleased sets the starting image.
            for (int i = 0; i < mFooterButtonList.size(); i++) {
                FooterButton button = mFooterButtonList.get(i);
                button.setUrl(mFooterResItemList.get(i).getUrl());
                button.setImgReleased(mFooterResItemList.get(i).getImgReleased());
                button.setImgPressed(mFooterResItemList.get(i).getImgPressed());
                button.setImgHighlight(mFooterResItemList.get(i).getImgHighlight());
                button.changeImgReleased();
            }

            // Negated length difference puts longer URLs first. For lengths 10 and 25 the result
            // is -(10 - 25) = 15, so the 25-character item sorts ahead. The sort comes after the
            // buttons are filled, so it does not change which button holds which URL.
            Collections.sort(mFooterResItemList, new Comparator<FooterResItem>() {

                public int compareByUrlLength(FooterResItem item1, FooterResItem item2) {
                    return -(item1.getUrl().length() - item2.getUrl().length());
                }

                @Override
                public int compare(FooterResItem object1, FooterResItem object2) {
                    return compareByUrlLength(object1, object2);
                }
            });

            // The menu button is configured from a separate MenuButtonImages set, which has an
            // extra opened-pressed image, and it has no URL.
            MenuButtonImages menuButtonImages = manager.getMenuButtonImages();
            FooterButton menuButton =
                    (FooterButton) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button05"));
            menuButton.setImgReleased(menuButtonImages.getImgReleased());
            menuButton.setImgPressed(menuButtonImages.getImgPressed());
            menuButton.setImgHighlight(menuButtonImages.getImgHighlight());
            menuButton.setImgOpenedPressed(menuButtonImages.getImgOpenedPressed());
            menuButton.changeImgReleased();
            // The menu button becomes index 4, which is what an x past four button widths maps
            // to in mFooterTouchListener. Its images come from MenuButtonImages rather than the
            // item list.
            mFooterButtonList.add(menuButton);

            mFooterButtonArea =
                    (LinearLayout) mFooter.findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_button_area"));
            // One listener for the whole button area. It works out the touched button from the x
            // coordinate instead of giving each button its own listener.
            mFooterButtonArea.setOnTouchListener(mFooterTouchListener);
            mFooter.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_footer_root"))
                    .setBackgroundDrawable(manager.getFooterBgDrawable());

            // 500 ms slide in from the bottom. fillAfter keeps the final position after the
            // animation ends, and the listener blocks the clickable views while it runs.
            mAnimFooterOpen =
                    AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            GgeeSession.getInstance().getResourceId("R.anim.ggee_slide_in_bottom"));
            mAnimFooterOpen.setDuration(500);
            mAnimFooterOpen.setFillAfter(true);
            mAnimFooterOpen.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.debug("Open Animation onAnimationStart()");
                    clickableViewsSetEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.debug("Open Animation onAnimationEnd()");
                    clickableViewsSetEnabled(true);
                }
            });

            // The footer is set GONE only in onAnimationEnd, so the slide-out stays visible while
            // it runs. mFooter.isShown stays true until then, so footerOpen does nothing during a
            // close.
            mAnimFooterClose =
                    AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            GgeeSession.getInstance().getResourceId("R.anim.ggee_slide_out_bottom"));
            mAnimFooterClose.setDuration(500);
            mAnimFooterClose.setFillAfter(true);
            mAnimFooterClose.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.debug("Close Animation onAnimationStart()");
                    clickableViewsSetEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.debug("Close Animation onAnimationEnd()");
                    mFooter.setVisibility(View.GONE);
                    clickableViewsSetEnabled(true);
                }
            });
        } catch (Exception e) {
            DebugLog.error("prepareFooter() e:" + e.toString());
        }
    }

    private OnTouchListener mFooterTouchListener = new OnTouchListener() {

        // Maps x to a button by integer division. With a 216-pixel width, x = 500 gives index 2
        // (button03) and x = 900 gives index 4; an index past the list returns without changes.
        // DOWN releases the previous button and then presses the touched one. UP releases the
        // touched button's image and then runs the same press logic. The menu button runs its
        // event-listener calls on every tap. Other buttons act only when they differ from
        // mLastPressedFooterButton.
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            FooterButton pressedButton = null;

            int x = (int) event.getX();

            if (action == MotionEvent.ACTION_DOWN) {
                DebugLog.verbose("onTouch() down x:" + x);
                if (null != mLastPressedFooterButton) {
                    mLastPressedFooterButton.changeImgReleased();
                }
                int index = x / mFooterButtonWidth;
                if (mFooterButtonList.size() <= index) {
                    return false;
                }
                pressedButton = mFooterButtonList.get(index);
            } else if (action == MotionEvent.ACTION_UP) {
                DebugLog.verbose("onTouch() up x:" + x);
                int index = x / mFooterButtonWidth;
                DebugLog.verbose("onTouch() up index:" + index + " index test:"
                        + ((x / mFooterButtonWidth) >= (mFooterButtonList.size())));
                if ((x / mFooterButtonWidth) >= (mFooterButtonList.size())) {
                    return false;
                }
                pressedButton = mFooterButtonList.get(index);
                pressedButton.changeImgReleased();
            }

            // button05 は他ボタンと違い、外部から管理情報を受け取っている。
            if (pressedButton.getId() == FOOTER_BUTTON05_RES_ID) {

                // 画像変更
                if (pressedButton.changeImgPressed() == false) {
                    // A false result from changeImgPressed stops handling before the menu actions
                    // are sent.
                    return false;
                }

                // 残月画面オープン
                mEventListener.onLeftMonthGameOpen();

                // Web 側へ Clickes プッシュ通知用 java Script コールバック呼び出し
                ((GgeeGamePathAjaxWebChromeClient) mEventListener.getWebChromeClient())
                        .callJsOnFinderClick();

            } else {

                // 以前押していたボタンとちがうのならば
                if (mLastPressedFooterButton != pressedButton) {

                    // 画像変更
                    if (pressedButton.changeImgPressed() == false) {
                        // On the UP after a DOWN on the same button, that button already equals
                        // mLastPressedFooterButton. Its URL is therefore not opened a second time,
                        // and it keeps the released image that UP just set. A second tap on the
                        // same button does nothing either.
                        return false;
                    }

                    // URL変更
                    if (pressedButton.getUrl() != null) {
                        // A button with a null URL only changes image and still becomes the last
                        // pressed button.
                        mEventListener.openUrlHistory(pressedButton.getUrl());
                    }

                    // ボタン押下を保持
                    mLastPressedFooterButton = pressedButton;
                }
            }
            // Returning false passes the event on to the button area's own touch handling.
            return false;
        }
    };

    /**
     * Builds the menu grid from the manager's menu items, four per row. Each row is inflated from
     * the row layout and filled with inflated button layouts, and the inner FooterButton of each
     * is kept in mFooterMenuButtonArray. It then sets the menu's touch listener, the dim layer's
     * click listener and the 200 ms open and close animations. Errors are logged, and the steps
     * after the failure are skipped.
     */
    final void prepareFooterMenu() {
        DebugLog.debug("prepareFooterMenu()");
        try {
            int rowSize = 0;
            int columnSizeMax = FOOTER_MENU_COLUMN_NUM;

            FooterResourceManager manager = FooterResourceManager.from(mActivity
                    .getApplicationContext());
            ArrayList<FooterMenuItem> menuItems = manager.getMenuItems();

            View headerView =
                    findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_menu_header"));
            headerView.setBackgroundDrawable(manager.getMenuHeaderDrawable());

            ImageView titleImg =
                    (ImageView) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_footer_menu_title"));
            titleImg.setImageDrawable(manager.getMenuTitleDrawable());

            // Rows = ceil(items / 4). For example, 9 items give ceil(2.25) = 3 rows, and 0 items
            // give 0 rows and an empty grid.
            rowSize = (int) Math.ceil(((double) menuItems.size()) / columnSizeMax);

            // 行、列指定
            mFooterMenuButtonArray = new FooterButton[rowSize][columnSizeMax];

            // 配列化
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // k is the index of the next menu item across all rows. It makes the inner loop stop
            // early in the last, partly filled row.
            int k = 0;
            for (int i = 0; i < rowSize; i++) {

                LinearLayout row = (LinearLayout) inflater.inflate(mResLayoutFooterMenuRow, null);

                for (int j = 0; j < columnSizeMax; j++) {
                    if (k == menuItems.size()) {
                        break;
                    }
                    FooterMenuItem menuItem = menuItems.get(k);
                    View button = inflater.inflate(mResLayoutFooterMenuButton, null);
                    FooterButton buttonView =
                            (FooterButton) button.findViewById(GgeeSession.getInstance()
                                    .getResourceId("R.id.ggee_footer_menu_button"));
                    buttonView.setImgReleased(menuItem.getImgReleased());
                    buttonView.setImgPressed(menuItem.getImgPressed());
                    buttonView.setUrl(menuItem.getUrl());
                    buttonView.changeImgReleased();
                    // Set VISIBLE because the menu touch listener treats GONE slots like empty
                    // ones.
                    buttonView.setVisibility(View.VISIBLE);
                    mFooterMenuButtonArray[i][j] = buttonView;
                    row.addView(button);
                    k++;
                }

                // Each row is added even when it is partly filled, so its empty slots show
                // nothing.
                mFooterMenuLayout.addView(row);
            }

            mFooterMenuLayout.setOnTouchListener(mFooterMenuTouchListener);

            mFooterMenuDimBg =
                    findViewById(GgeeSession.getInstance()
                            .getResourceId("R.id.ggee_footer_menu_dim_bg"));
            mFooterMenuDimBg.setOnClickListener(this);

            // Unlike the footer animations, these have no fillAfter. The close listener hides the
            // dim layer at the start and the menu layout only at the end.
            mAnimFooterMenuOpen =
                    AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            GgeeSession.getInstance().getResourceId(
                                    "R.anim.ggee_footer_menu_sub_open"));
            mAnimFooterMenuOpen.setDuration(200);
            mAnimFooterMenuOpen.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.debug("Open Menu Animation onAnimationStart()");

                    clickableViewsSetEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.debug("Open Menu Animation onAnimationEnd()");

                    clickableViewsSetEnabled(true);
                }
            });

            mAnimFooterMenuClose =
                    AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            GgeeSession.getInstance().getResourceId(
                                    "R.anim.ggee_footer_menu_sub_close"));
            mAnimFooterMenuClose.setDuration(200);
            mAnimFooterMenuClose.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.debug("Close Menu Animation onAnimationStart()");

                    clickableViewsSetEnabled(false);
                    mFooterMenuDimBg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.debug("Close Menu Animation onAnimationEnd()");

                    mFooterMenuLayout.setVisibility(View.GONE);
                    clickableViewsSetEnabled(true);
                }
            });
        } catch (Exception e) {
            DebugLog.error("prepareFooterMenu() e:" + e.toString());
        }
    }

    /**
     * Maps a touch to a grid cell with row = y / row height and column = x / button width. With a
     * 150-pixel row height and a 270-pixel button width, x = 600 and y = 320 give row 2, column 2.
     * It scans that row for the non-null, non-GONE slot whose index equals the column. If none is
     * found, for example an empty slot in the last row, it returns false and nothing changes.
     */
    private OnTouchListener mFooterMenuTouchListener = new OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            FooterButton pressedButton = null;

            int x = (int) event.getX();
            int y = (int) event.getY();

            if (action == MotionEvent.ACTION_DOWN) {
                DebugLog.verbose("onTouch() menu down x:" + x);

                DebugLog.verbose("onTouch() mFooterMenuButtonWidth:" + mFooterMenuButtonWidth
                        + " mFooterMenuRowHeight:" + mFooterMenuRowHeight);

                int rowIndex = y / mFooterMenuRowHeight;
                int columnIndex = x / mFooterMenuButtonWidth;
                DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN rowIndex:"
                                + rowIndex + " columnIndex:" + columnIndex);
                DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN column size:"
                                + mFooterMenuButtonArray[rowIndex].length);
                for (int i = 0; i < mFooterMenuButtonArray[rowIndex].length; i++) {
                    FooterButton view = mFooterMenuButtonArray[rowIndex][i];
                    DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                            + " :TestLow:"
                            + ((columnIndex * mFooterMenuButtonWidth) <= x) + ":" + x);
                    DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                            + " :TestHigh:"
                            + ((columnIndex * mFooterMenuButtonWidth + mFooterMenuButtonWidth) > x)
                            + ":"
                            + x);
                    DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                            + " :TestWidth:"
                            + mFooterMenuButtonWidth);
                    DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                            + " DangerousCase:"
                            + view);
                    if (view == null || view.getVisibility() == View.GONE) {
                        DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                                + " pressedButton:NULL");
                    } else {
                        DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                                + " DangerousCase:"
                                + view);

                        if (columnIndex == i) {
                            DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_DOWN index:" + i
                                    + " pressedButton != null so set "
                                    + view);
                            pressedButton = view;
                        }
                    }
                }
                if (pressedButton == null) {
                    DebugLog.verbose("onTouch() menu action == MotionEvent.ACTION_DOWN pressedButton:NULL");
                    return false;
                } else {
                    DebugLog.verbose("onTouch() menu action == MotionEvent.ACTION_DOWN pressedButton:NONNULL(!null)");
                }

                DebugLog.verbose("onTouch() menu action == MotionEvent.ACTION_DOWN x,y:" + x + "," + y);
                // The previous menu button is released only after a real button has been found, so
                // a DOWN on an empty cell keeps the old state.
                if (null != mLastPressedFooterMenuButton) {
                    mLastPressedFooterMenuButton.changeImgReleased();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                DebugLog.verbose("onTouch() menu up x:" + x);

                DebugLog.verbose("onTouch() mFooterMenuButtonWidth:" + mFooterMenuButtonWidth
                        + " mFooterMenuRowHeight:" + mFooterMenuRowHeight);

                int rowIndex = y / mFooterMenuRowHeight;
                int columnIndex = x / mFooterMenuButtonWidth;
                DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_UP rowIndex:" + rowIndex
                        + " columnIndex:" + columnIndex);

                for (int i = 0; i < mFooterMenuButtonArray[rowIndex].length; i++) {
                    FooterButton view = mFooterMenuButtonArray[rowIndex][i];
                    if (view == null || view.getVisibility() == View.GONE) {
                        DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_UP index:" + i
                                + " pressedButton:NULL");
                    } else if (columnIndex == i) {
                        DebugLog.debug("onTouch() menu action == MotionEvent.ACTION_UP index:" + i
                                + " pressedButton == null so set "
                                + view);
                        pressedButton = view;
                    }
                }
                if (pressedButton == null) {
                    DebugLog.verbose("onTouch() menu action == MotionEvent.ACTION_UP pressedColumn==null");
                    return false;
                } else {
                    DebugLog.verbose("onTouch() menu action == MotionEvent.ACTION_UP pressedColumn:NONNULL(!null)");
                }
                // As in the footer bar, UP resets the image first. The shared block below
                // re-presses the button only if it is a different one.
                pressedButton.changeImgReleased();
            }
            // The same repeat check as the footer bar: a menu button equal to
            // mLastPressedFooterMenuButton neither opens its URL again nor gets the pressed image
            // back.
            if (mLastPressedFooterMenuButton != pressedButton) {
                // 画像変更
                if (pressedButton.changeImgPressed() == false) {
                    return false;
                }

                if (pressedButton.getUrl() != null) {
                    DebugLog.debug("onTouch() footer menu pressed Url:" + pressedButton.getUrl());
                    mEventListener.openUrlHistory(pressedButton.getUrl());
                }

                mLastPressedFooterMenuButton = pressedButton;
            }
            // False lets the menu layout's own touch handling see the event as well.
            return false;
        }
    };

    /**
     * Sets the ticket bar background and the start and update buttons, whose clicks go through
     * onClick. It also builds the two 500 ms slide animations from the top that switchView and the
     * viewSlide methods start on this view. Errors are only logged, which leaves those fields
     * null; the null checks in viewSlideIn and viewSlideOut rely on that.
     */
    private void prepareTicketBar() {
        DebugLog.debug("prepareTicketBar()");
        try {
            findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_ticket_bar"))
                    .setBackgroundResource(mResDrawableTicketBg);

            mTicketStartButton =
                    (Button) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_ticket_start_button"));
            mTicketStartButton.setBackgroundResource(mResDrawableTicketStartButton);
            mTicketStartButton.setOnClickListener(this);

            mUpdateButton =
                    (Button) findViewById(GgeeSession.getInstance().getResourceId(
                            "R.id.ggee_ticket_update_button"));
            mUpdateButton.setBackgroundResource(mResDrawableTicketUpdateButton);
            mUpdateButton.setOnClickListener(this);

            mAnimViewSlideIn =
                    AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            GgeeSession.getInstance()
                                    .getResourceId("R.anim.ggee_slide_in_top"));
            mAnimViewSlideIn.setDuration(500);
            mAnimViewSlideIn.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.info("ViewSlideIn Animation onAnimationStart()");

                    clickableViewsSetEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.info("ViewSlideIn Animation onAnimationEnd()");
                    clickableViewsSetEnabled(true);

                    // The listener is told the view is visible only after the slide-in has
                    // finished.
                    mEventListener.setVisible(View.VISIBLE);
                }
            });

            mAnimViewSlideOut =
                    AnimationUtils.loadAnimation(mActivity, GgeeSession.getInstance()
                            .getResourceId("R.anim.ggee_slide_out_top"));
            mAnimViewSlideOut.setDuration(500);
            mAnimViewSlideOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    DebugLog.debug("ViewSlideOut Animation onAnimationStart()");
                    clickableViewsSetEnabled(false);
                    // Called at the start of each slide-out, so every viewSlideOut and every
                    // switchView from the shown state sends the commit.
                    mEventListener.sendCommitPayment();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DebugLog.debug("ViewSlideOut Animation onAnimationEnd()");

                    // This view is hidden when the animation ends, so switchView's isShown check
                    // sees it hidden afterwards.
                    setVisibility(View.GONE);
                    mEventListener.setVisible(View.GONE);

                    if (true == isTicketStarted) {
                        mTicketStartButton.setBackgroundResource(mResDrawableTicketRestartButton);
                        isTicketStarted = false;

                        mTicketTitle.setVisibility(View.VISIBLE);
                        mTicketTitle.requestFocus();
                    }

                    clickableViewsSetEnabled(true);

                    mEventListener.showToast(GgeeSession.getInstance().getResourceId(
                            "R.string.ggee_ticket_used"));
                }
            });
        } catch (Exception e) {
            DebugLog.error("prepareTicketBar() e:" + e.toString());
        }
    }

    /**
     * Runs once per view. The resource ids are chosen by width before inflateLayout and
     * prepareTicketBar, because both read them. The default URL patterns are added before the
     * ready callback is registered, so server patterns are appended after them. The footer and
     * menu are built only later, when FooterResourceManager calls the registered callback.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    public void init(Activity activity, SnsEventListener listener, ProgressBar progressBar,
            WebView webView) {
        DebugLog.debug("init() mIsInitialized:" + mIsInitialized);

        if (mIsInitialized == false) {
            mIsInitialized = true;

            mActivity = activity;
            mEventListener = listener;

            // 初回フラグを設定する
            mIsFirst = true;

            // 解像度に対するアセットを変更する
            setResourceByResolution();

            // フッターの xml をインフレーとする
            inflateLayout();

            // 使い方バーの子VIEWを準備する
            prepareTicketBar();

            mFooterVisibleUrlPatterns = new ArrayList<String>();
            for (int i = 0; i < FOOTER_VISIBLE_URL_DEFAULT.length; i++) {
                mFooterVisibleUrlPatterns.add(FOOTER_VISIBLE_URL_DEFAULT[i]);
                DebugLog.debug("init() mFooterVisibleUrlPatterns.add() url:"
                        + FOOTER_VISIBLE_URL_DEFAULT[i]);
            }

            // WebViewを配置する
            RelativeLayout parent =
                    (RelativeLayout) mActivity.findViewById(GgeeSession.getInstance()
                            .getResourceId("R.id.ggee_game_menu_web_view2"));
            // Index 0 puts the WebView first in that container's child order, so its other
            // children draw on top of it.
            parent.addView(webView, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // タイトルを取得
            mTicketTitle =
                    findViewById(GgeeSession.getInstance()
                            .getResourceId("R.id.ggee_ticket_title"));
            // Disables the clickable views for the length of the click handling. It asks the
            // listener for the balance, shows a toast and hides the title until the next slide-out
            // after a started ticket.
            mTicketTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickableViewsSetEnabled(false);
                    DebugLog.debug("onClick() mTicketTitle");

                    mEventListener.onRequestBalanceClick();

                    mEventListener.showToast(GgeeSession.getInstance().getResourceId(
                            "R.string.ggee_complete_ticket_notiy_request"));

                    mTicketTitle.setVisibility(View.GONE);

                    clickableViewsSetEnabled(true);
                }
            });
            mTicketTitle.requestFocus();

            ResourceReadyCallback callback = new ResourceReadyCallback() {

                @Override
                public void onResourcesReady() {
                    // A finishing activity gets no footer. The setup runs on the UI thread.
                    if (!mActivity.isFinishing()) {
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Server patterns are appended to the defaults and never replace
                                // them. Null or empty strings are skipped because an empty prefix
                                // would match every URL in checkFooterVisibleUrlPatterns.
                                ArrayList<String> newVisibleUrls =
                                        FooterResourceManager.from(
                                                mActivity.getApplicationContext())
                                                .getVisibleUrlPatterns();

                                if (null != newVisibleUrls && 0 != newVisibleUrls.size()) {
                                    for (String string : newVisibleUrls) {
                                        if (null != string && 0 != string.length()) {
                                            mFooterVisibleUrlPatterns.add(string);
                                        }
                                    }
                                }
                                // The order matters: prepareFooter creates mAnimFooterOpen, and
                                // footerOpen does nothing while that is null. prepareFooterMenu
                                // fills mFooterMenuLayout, which inflateLayout created.
                                prepareFooter();
                                prepareFooterMenu();
                                footerOpen();
                            }
                        });
                    }
                }
            };

            FooterResourceManager manager =
                    FooterResourceManager.from(mActivity.getApplicationContext());
            // The footer set-up above is reached only through this callback.
            manager.addReadyCallback(callback);
        }
    }

    /**
     * Disables the clickable views, forwards the click to the listener or closes the menu, then
     * starts a thread that posts the re-enable to mUIHandler. Because of the post, the views come
     * back in a later UI message rather than within this click.
     */
    @Override
    public void onClick(View v) {
        clickableViewsSetEnabled(false);

        if (v == mTicketStartButton) {
            DebugLog.debug("onClick() mTicketStartButton");

            mEventListener.onTicketStart();
        } else if (v == mUpdateButton) {
            DebugLog.debug("onClick() mUpdateButton");

            mEventListener.onTicketUpdate();
        } else if (v == mFooterMenuDimBg) {
            DebugLog.debug("onClick() mFooterMenuDimBg");

            footerMenuClose();
        }
        new Thread(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                mUIHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        clickableViewsSetEnabled(true);
                    }
                });
            }
        })
                .start();
    }

    /**
     * A back-key UP while the menu is shown closes the menu and is consumed by returning true
     * without reaching super. Every other key event, including the back key's DOWN, goes through
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret = true;
        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (mFooterMenuLayout.isShown()) {
                        footerMenuClose();
                        return ret;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                default:
                    break;
            }
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * Sizes are known only after layout, so the first focus after init triggers the measurement.
     * Before init mIsFirst is false, so nothing is measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        DebugLog.debug("onWindowFocusChanged() hasWindowFocus:" + hasWindowFocus);
        if (mIsFirst) {
            mIsFirst = false;
            // 画面の幅を取得する、アニメーション用
            getFooterViewSize();
        }
    }

    /**
     * Chooses resource ids by display width in pixels. At 1080 and wider it uses the w1080 layouts
     * with the w720 drawables, from 720 it uses w720, and from 540 it uses w540. Below 540 the
     * field defaults stay. For example, a 1440-pixel display gets ggee_footer_w1080 and
     * ggee_ticket_bg_w720.
     */
    private void setResourceByResolution() {
        WindowManager windowManager =
                (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        final int width = display.getWidth();
        DebugLog.verbose("setResourceByResolution() width:" + width);

        if (1080 <= width) {
            mResLayoutFooter =
                    GgeeSession.getInstance().getResourceId("R.layout.ggee_footer_w1080");
            mResLayoutFooterMenu = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_w1080");
            mResLayoutFooterMenuRow = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_row_w1080");
            mResLayoutFooterMenuButton = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_button_w1080");
            mResDrawableTicketStartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_start_button_w720");
            mResDrawableTicketRestartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_restart_button_w720");
            mResDrawableTicketUpdateButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_update_button_w720");
            mResDrawableTicketBg =
                    GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_bg_w720");
        } else if (720 <= width) {
            mResLayoutFooter =
                    GgeeSession.getInstance().getResourceId("R.layout.ggee_footer_w720");
            mResLayoutFooterMenu = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_w720");
            mResLayoutFooterMenuRow = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_row_w720");
            mResLayoutFooterMenuButton = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_button_w720");
            mResDrawableTicketStartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_start_button_w720");
            mResDrawableTicketRestartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_restart_button_w720");
            mResDrawableTicketUpdateButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_update_button_w720");
            mResDrawableTicketBg =
                    GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_bg_w720");
        } else if (540 <= width) {
            mResLayoutFooter =
                    GgeeSession.getInstance().getResourceId("R.layout.ggee_footer_w540");
            mResLayoutFooterMenu = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_w540");
            mResLayoutFooterMenuRow = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_row_w540");
            mResLayoutFooterMenuButton = GgeeSession.getInstance().getResourceId(
                    "R.layout.ggee_footer_menu_button_w540");
            mResDrawableTicketStartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_start_button_w540");
            mResDrawableTicketRestartButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_restart_button_w540");
            mResDrawableTicketUpdateButton = GgeeSession.getInstance().getResourceId(
                    "R.drawable.ggee_ticket_update_button_w540");
            mResDrawableTicketBg =
                    GgeeSession.getInstance().getResourceId("R.drawable.ggee_ticket_bg_w540");
        }
    }

    /**
     * Opens the footer if the URL starts with any stored pattern and closes it otherwise. A
     * pattern abc matches abcdef but not xabc. A null or empty URL leaves the footer as it is.
     */
    public void checkFooterVisibleUrlPatterns(String url) {
        DebugLog.debug("checkFooterVisibleUrlPatterns() url:" + url);
        if (null != url && 0 != url.length()) {
            boolean isVisible = false;
            for (String footerVisibleUrlPattern : mFooterVisibleUrlPatterns) {
                if (url.startsWith(footerVisibleUrlPattern)) {
                    isVisible = true;
                    break;
                }
            }

            if (isVisible) {
                footerOpen();
            } else {
                footerClose();
            }
        }
    }

    /**
     * Acts only after prepareFooter has set the animation and while the footer is not shown.
     * isShown is also false while an ancestor is hidden. The view is made VISIBLE before animating
     * so the slide-in is drawn.
     */
    public void footerOpen() {
        if (null != mFooter && !mFooter.isShown() && null != mAnimFooterOpen) {
            DebugLog.debug("footerOpen()");
            mFooter.setVisibility(View.VISIBLE);
            mFooter.startAnimation(mAnimFooterOpen);
        }
    }

    /**
     * Only starts the animation. The close listener sets the footer GONE when the animation ends.
     */
    public void footerClose() {
        if (null != mFooter && mFooter.isShown() && null != mAnimFooterClose) {
            DebugLog.debug("footerClose()");

            mFooter.startAnimation(mAnimFooterClose);
        }
    }

    /**
     * The dim layer is shown together with the menu so a tap outside the menu reaches onClick and
     * closes it.
     */
    public void footerMenuOpen() {
        if (null != mFooterMenuLayout && !mFooterMenuLayout.isShown()
                && null != mAnimFooterMenuOpen) {
            DebugLog.debug("footerMenuOpen()");
            mFooterMenuDimBg.setVisibility(View.VISIBLE);
            mFooterMenuLayout.setVisibility(View.VISIBLE);
            mFooterMenuLayout.startAnimation(mAnimFooterMenuOpen);
        }
    }

    public void footerMenuClose() {
        // Runs only when the menu is shown. The close listener hides the dim layer at the start
        // and the menu at the end of the animation.
        if (null != mFooterMenuLayout && mFooterMenuLayout.isShown() && null != mAnimFooterMenuClose) {
            DebugLog.debug("footerMenuClose()");
            mFooterMenuLayout.startAnimation(mAnimFooterMenuClose);
        }
    }

    /**
     * Set by the String overloads of viewSlideIn and viewSlideOut before they start their
     * animation.
     */
    String mWillLoadUrl;

    /**
     * Chooses the direction from isShown. The slide-out listener sets this view GONE at its end,
     * so the next call slides it in.
     */
    public void switchView() {
        DebugLog.debug("switchView()");
        if (isShown()) {
            viewSlideOut();
        } else {
            viewSlideIn();
        }
    }

    /**
     * Makes this view visible before animating. Clickables are blocked until the slide-in ends,
     * and then the listener is told it is visible.
     */
    public void viewSlideIn() {
        if (null != mAnimViewSlideIn) {
            DebugLog.debug("viewSlideIn()");

            this.setVisibility(View.VISIBLE);
            startAnimation(mAnimViewSlideIn);
        }
    }

    public void viewSlideOut() {
        if (null != mAnimViewSlideOut) {
            DebugLog.debug("viewSlideOut()");

            startAnimation(mAnimViewSlideOut);
        }
    }

    public void viewSlideIn(String url) {
        if (null != mAnimViewSlideIn) {
            DebugLog.debug("viewSlideIn() url:" + url);
            mWillLoadUrl = url;
            this.setVisibility(View.VISIBLE);
            startAnimation(mAnimViewSlideIn);
        }
    }

    public void viewSlideOut(String url) {
        if (null != mAnimViewSlideOut) {
            DebugLog.debug("viewSlideOut() url:" + url);
            mWillLoadUrl = url;
            startAnimation(mAnimViewSlideOut);
        }
    }

    public void changeFooterImgReleasedAll() {
        DebugLog.debug("changeFooterImgReleasedAll()");

        for (FooterButton button : mFooterButtonList) {
            // XOR of two ints is 0 only when they are equal, so this skips the menu button and
            // releases the other buttons.
            if (0 == (button.getId() ^ FOOTER_BUTTON05_RES_ID)) {
                continue;
            }
            button.changeImgReleased();
        }
    }

    /**
     * Finds the first footer item whose URL equals the given URL exactly and maps its id to button
     * id - 1. For example, id 1 gives button01 at index 0. The match is highlighted. The previous
     * highlight is released when it is a different button, and it is released even when nothing
     * matches. A null or empty URL finds no target.
     */
    public void changeFooterImgHighlight(String url) {
        DebugLog.debug("changeFooterImgHighlight() url:" + url);

        FooterButton targetButton = null;
        OUT: if (null != url && 0 != url.length()) {
            for (FooterResItem item : mFooterResItemList) {
                if (url.equals(item.getUrl())) {
                    int id = item.getId();
                    targetButton = mFooterButtonList.get(id - 1);
                    // The label ends both the if and the loop at the first matching item.
                    break OUT;
                }
            }
        }

        if (null != targetButton) {
            targetButton.changeImgHighlight();
        }

        if (null != mLastSelectedFooterButton) {
            if (mLastSelectedFooterButton != targetButton) {
                mLastSelectedFooterButton.changeImgReleased();
            }
        }

        // the last selection is kept when no footer item matches
        if (null != targetButton) {
            mLastSelectedFooterButton = targetButton;
        }
    }
}
