/*
 * An Activity that delegates to a HuaweiPayPresenter. The launch intent goes to
 * startPurchaseFromIntent, every activity result is forwarded, and the presenter's onDestroy runs
 * before the Activity's own.
 */
package com.yao.guang.support.commonsdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.HuaweiPayPresenter;

public class HuaWeiLoginMiddlePage extends Activity {
    private HuaweiPayPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, so it exists before any result or destroy call is
        // forwarded to it.
        presenter = new HuaweiPayPresenter(this);
        presenter.startPurchaseFromIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
