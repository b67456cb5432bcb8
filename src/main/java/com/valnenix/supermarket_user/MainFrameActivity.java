/*
 * Hosts the four bottom-tab frames (home, classify, shop, user) in one ViewFlipper and routes
 * lifecycle, result and permission callbacks to whichever WindowsBase is showing. setDialog swaps
 * tabs: it pauses the current view, empties the flipper, adds the cached or newly built frame,
 * resumes it and updates the tab bar through setMenuBg. showWindow and closeWindow stack further
 * windows on top of a tab with slide animations and apply the main-menu visibility each window
 * asks for. onCreate publishes this activity through static fields and Application.appMain, which
 * showWindow and closeWindow call back into.
 */
package com.valnenix.supermarket_user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.data.Data;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;

public class MainFrameActivity extends AppCompatActivity implements AppMainInterface {
    private static String TAG = "MainFrameActivity";
    /**
     * Key of the tab last passed to setDialog; null until onCreate opens HomeFrame.
     */
    private String currentDlgKey = null;

    /**
     * Each frame is built on first use and then kept, so switching back reuses the same instance
     * and its state.
     */
    private HomeFrame mHomeFrame = null;
    private ClassifyFrame mClassifyFrame = null;
    private ShopFrame mShopFrame = null;
    private UserFrame mUserFrame = null;
    private ViewFlipper vfMain = null;
    private LinearLayout layoutMainmenu;
    public static InputMethodManager imm;

    /**
     * Set in onCreate, so it points at the most recently created instance.
     */
    public static Activity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainframe);
        mainActivity = this;
        Application.appMain = this;
        vfMain = (ViewFlipper) findViewById(R.id.vf_main);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);

        final View layoutMain_home = findViewById(R.id.layoutMain_home);
        layoutMain_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("HomeFrame");
            }
        });

        final View layoutMain_classify = findViewById(R.id.layoutMain_classify);
        layoutMain_classify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("ClassifyFrame");
            }
        });

        final View layoutMain_shop = findViewById(R.id.layoutMain_shop);
        layoutMain_shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("ShopFrame");
            }
        });

        final View layoutMain_user = findViewById(R.id.layoutMain_user);
        layoutMain_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("UserFrame");
            }
        });

        // Opens the home tab at start; because currentDlgKey is still null, the early return in
        // setDialog cannot skip it.
        setDialog("HomeFrame");
    }

    /**
     * Looks up the four tab icons and labels on each call. The tab whose key equals menu gets its
     * highlighted icon and color 0xffdb4f38, and every other tab gets its plain icon and
     * 0xff666666. A key matching no tab leaves all four plain.
     */
    private void setMenuBg(String menu) {
        ImageView ivMain_home = (ImageView) findViewById(R.id.ivMain_home);
        ImageView ivMain_classify = (ImageView) findViewById(R.id.ivMain_classify);
        ImageView ivMain_shop = (ImageView) findViewById(R.id.ivMain_shop);
        ImageView ivMain_user = (ImageView) findViewById(R.id.ivMain_user);
        TextView tvMain_home = (TextView) findViewById(R.id.tvMain_home);
        TextView tvMain_classify = (TextView) findViewById(R.id.tvMain_classify);
        TextView tvMain_shop = (TextView) findViewById(R.id.tvMain_shop);
        TextView tv_Main_user = (TextView) findViewById(R.id.tvMain_user);


        if (menu.equals("HomeFrame")) {
            ivMain_home.setImageResource(R.mipmap.home05);
            tvMain_home.setTextColor(0xffdb4f38);
        } else {
            ivMain_home.setImageResource(R.mipmap.home01);
            tvMain_home.setTextColor(0xff666666);
        }

        if (menu.equals("ClassifyFrame")) {
            ivMain_classify.setImageResource(R.mipmap.home06);
            tvMain_classify.setTextColor(0xffdb4f38);
        } else {
            ivMain_classify.setImageResource(R.mipmap.home02);
            tvMain_classify.setTextColor(0xff666666);
        }

        if (menu.equals("ShopFrame")) {
            ivMain_shop.setImageResource(R.mipmap.home07);
            tvMain_shop.setTextColor(0xffdb4f38);
        } else {
            ivMain_shop.setImageResource(R.mipmap.home03);
            tvMain_shop.setTextColor(0xff666666);
        }

        if (menu.equals("UserFrame")) {
            ivMain_user.setImageResource(R.mipmap.home08);
            tv_Main_user.setTextColor(0xffdb4f38);
        } else {
            ivMain_user.setImageResource(R.mipmap.home04);
            tv_Main_user.setTextColor(0xff666666);
        }

    }

    @Override
    public void setSubDialog(String s, boolean b) {

    }


    @Override
    public void setDialog(String key) {
        // Tapping the tab already shown does nothing, so its frame is not paused, re-added or
        // resumed again.
        if (key.equals(currentDlgKey)) {
            return;
        }
        // The view on show is paused before it is removed from the flipper.
        WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
        if (currentView != null) {
            currentView.onPause();
        }

        // Removes every child, including windows pushed by showWindow, so switching tab drops
        // them.
        this.vfMain.removeAllViews();
        // With a key matching none of the four, the flipper stays empty, yet currentDlgKey still
        // records that key.
        if ("HomeFrame".equals(key)) {
            if (mHomeFrame == null) {
                mHomeFrame = new HomeFrame(this);
            }
            this.vfMain.addView(mHomeFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            mHomeFrame.onResume();
        }
        if ("ClassifyFrame".equals(key)) {
            if (mClassifyFrame == null) {
                mClassifyFrame = new ClassifyFrame(this);
            }
            this.vfMain.addView(mClassifyFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            mClassifyFrame.onResume();
        }
        if ("ShopFrame".equals(key)) {
            if (mShopFrame == null) {
                mShopFrame = new ShopFrame(this);
            }
            this.vfMain.addView(mShopFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            mShopFrame.onResume();
        }
        if ("UserFrame".equals(key)) {
            if (mUserFrame == null) {
                mUserFrame = new UserFrame(this);
            }
            this.vfMain.addView(mUserFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            mUserFrame.onResume();

        }

        setMenuBg(key);
        currentDlgKey = key;

    }

    @Override
    public void onWindowFocusChanged(boolean b) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * The new window is appended as the last child; showNext moves onto it when the current view
     * was the last child. The current window is paused first, and the new one is resumed last,
     * after the menu bar follows win.isShowMainMenu.
     */
    @Override
    public void showWindow(WindowsBase win) {
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onPause();

        vfMain.addView(win, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        this.vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
        this.vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
        vfMain.showNext();

        // Application.appMain was set to this activity in onCreate, so this reaches showMainMenu
        // below.
        Application.appMain.showMainMenu(win.isShowMainMenu);

        win.onResume();
    }

    @Override
    public void closeWindow(WindowsBase win) {
        // Reverses showWindow: showPrevious runs before removeView so the outgoing window is still
        // present to animate out, and then the menu bar and resume follow the window now shown.
        win.onPause();

        this.vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
        this.vfMain.setOutAnimation(AnimationRes.outToRightAnimation());
        vfMain.showPrevious();

        vfMain.removeView(win);

        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        Application.appMain.showMainMenu(currentWin.isShowMainMenu);

        currentWin.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever window is current, after the activity's own handling.
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onRestart();
        // A goShop flag of 1 left in the Data singleton switches to the shop tab on return;
        // resetting it to 0 makes the switch happen once per setting.
        if (Data.getInstance().goShop == 1) {
            setDialog("ShopFrame");
            Data.getInstance().goShop = 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
        currentWin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showMainMenu(boolean visable) {
        if (visable) {
            layoutMainmenu.setVisibility(View.VISIBLE);
        } else {
            layoutMainmenu.setVisibility(View.GONE);
        }
    }

    @Override
    public WindowsBase getCurrentWindow() {
        WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
        // A root window is cast to FrameParent, and its current dialog is returned instead of the
        // window itself.
        if (currentView.isRootWindow) {
            currentView = ((FrameParent) currentView).getCurrentDialog();
        }
        return currentView;
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and never closes the activity directly; it opens the exit
            // dialog instead.
            case KeyEvent.KEYCODE_BACK:
                initDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initDialog() {
        // Not cancelable, so back or an outside tap cannot dismiss it; only the positive button
        // finishes the activity, and the negative one just closes the dialog.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要退出示例商城吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("再逛逛", null).show();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
