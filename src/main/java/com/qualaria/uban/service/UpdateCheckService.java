/*
 * Checks in the background whether the server offers a newer app version and announces it on the
 * default EventBus. Each intent sends one version-check request with an empty parameter map. A
 * successful reply whose version code is higher than the installed one becomes a NewVersionEvent
 * that carries the update URL and whether the update is forced.
 */
package com.qualaria.uban.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.VersionCheckBean;
import com.qualaria.uban.event.NewVersionEvent;
import com.qualaria.uban.util.ComUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UpdateCheckService extends IntentService {
    private static final String TAG = UpdateCheckService.class.getName();

    public UpdateCheckService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        versionCheck();
    }

    /**
     * 版本检测
     */
    private void versionCheck() {
        StringJsonObjectRequest<VersionCheckBean> request = new StringJsonObjectRequest<>(AppConfig
                .getConfig().VERSION_CHECK, new Response.ErrorListener() {
            // Request errors are ignored, so a failed check posts no event.
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, new StringJsonObjectRequest.Listener<VersionCheckBean>() {
            @Override
            public void onResponse(ObjectResult<VersionCheckBean> objectResult) {
                if (objectResult != null) {
                    VersionCheckBean versionCheckBean = objectResult.getData();
                    if (objectResult.getResultCode() == Result.CODE_SUCCESS && versionCheckBean != null) {
                        // Only a strictly higher code counts: a server code of 12 over an
                        // installed 11 posts the event, and equal codes post nothing.
                        if (versionCheckBean.getVersionCode() > ComUtil.getVersionCode()) {
                            // An isForceUpdate of 1 becomes true, and any other value becomes
                            // false.
                            EventBus.getDefault().post(new NewVersionEvent(versionCheckBean
                                    .getUpdateUrl(), versionCheckBean.getIsForceUpdate() == 1));
                        }
                    }
                }
            }
        }, VersionCheckBean.class, new HashMap<String, String>());
        // The request is registered under this service's TAG rather than being run here directly.
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
