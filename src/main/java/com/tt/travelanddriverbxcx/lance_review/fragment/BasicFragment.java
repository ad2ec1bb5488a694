package com.tt.travelanddriverbxcx.lance_review.fragment;

import android.support.v4.app.Fragment;

import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.lance_review.httpservice.HttpBaseBean;
import com.tt.travelanddriverbxcx.lance_review.httpservice.HttpService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the statistics fragments: doPost sends a form POST to Urls.PATH + path through
 * HttpService, off the main thread, and answers the callback on the main thread.
 */
public class BasicFragment extends Fragment {
    private static HttpService httpService;

    /**
     * onRequestStar first, then onReqestSuccess or onReqestError (also when onReqestSuccess throws),
     * then onRequestComplete in both cases.
     */
    protected void doPost(String path, Map<String, Object> params, final DecorateCallback callback) {
        if (httpService == null) {
            httpService = new Retrofit.Builder()
                    .baseUrl(Urls.PATH)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HttpService.class);
        }
        // Login fields as VolleyRequestUtil sends them; the caller's own fields of the same name win.
        Map<String, Object> fields = new HashMap<String, Object>();
        if (LocationApplication.userToken != null) {
            fields.put("mobileToken", LocationApplication.userToken);
        }
        if (LocationApplication.uid != null) {
            fields.put("uid", LocationApplication.uid);
        }
        fields.putAll(params);
        callback.onRequestStar();
        httpService.doPost(path, fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpBaseBean>() {
                    @Override
                    public void accept(HttpBaseBean httpBaseBean) {
                        callback.onReqestSuccess(httpBaseBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onReqestError(throwable);
                        callback.onRequestComplete();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        callback.onRequestComplete();
                    }
                });
    }

    /**
     * The answer of one doPost.
     */
    public abstract static class DecorateCallback {
        protected abstract void onRequestStar();

        protected abstract void onReqestSuccess(HttpBaseBean httpBaseBean);

        protected abstract void onReqestError(Throwable throwable);

        protected abstract void onRequestComplete();
    }
}
