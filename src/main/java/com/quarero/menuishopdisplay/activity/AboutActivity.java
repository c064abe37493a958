/*
 * Shows an about screen whose version line is read from the package manager for this app's own
 * package when the view is created, plus a cancel icon that closes the screen.
 */
package com.quarero.menuishopdisplay.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity
{
    @ViewInject(R.id.iv_cancel)
    private ImageView ivCancel;
    @ViewInject(R.id.tv_app_name)
    private TextView tvAppName;
    @ViewInject(R.id.tv_app_versionname)
    private TextView tvAppVersionName;

    @Override
    protected void afterViewCreated()
    {
        initData();
    }

    private void initData()
    {
        try
        {
            // Flag 0 asks for no extra package data; only versionName is used, shown with a V
            // prefix, so a versionName of 1.2 displays as V1.2.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvAppVersionName.setText("V"+info.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            tvAppVersionName.setText(0);
        }

    }

    /**
     * The view injection library binds this to the cancel icon's click.
     */
    @OnClick(R.id.iv_cancel)
    private void doCancel(View v)
    {
        finish();
    }
}
