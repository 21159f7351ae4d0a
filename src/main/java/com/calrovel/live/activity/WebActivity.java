package com.calrovel.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.calrovel.live.R;
import com.calrovel.live.fragment.WebFragment;
import com.calrovel.live.model.WebTransportModel;

/**
 * Shows the web page of the "msgBanner" extra (a WebTransportModel) in a WebFragment under a toolbar with its title.
 */
public class WebActivity extends BaseActivity {
    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_mgr);
        WebTransportModel model = (WebTransportModel) getIntent().getSerializableExtra("msgBanner");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(model.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the restored fragment is reused, so no second copy overlaps it. Its view
        // is created later, in onStart, so it still gets the model first.
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (webFragment == null) {
            webFragment = new WebFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, webFragment).commitAllowingStateLoss();
        }
        webFragment.setTransportModel(model);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return webFragment.handleBackKey(KeyEvent.KEYCODE_BACK, null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return webFragment.handleBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webFragment.onActivityResult(requestCode, resultCode, data);
    }
}
