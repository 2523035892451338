/*
 * OkHttp interceptor that rewrites the host of each request for one project's current environment.
 * On every request it asks EnvSwitcher for that project's environment. Unless the environment is
 * online, it lets the host transformer supply a new host and keeps the rest of the URL.
 */
package com.galdetix.env.network;

import log.EnvLog;

import android.text.TextUtils;

import com.galdetix.env.EnvSwitcher;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @desc 每个域名支持分环境切换
 */
public class MultiBaseUrlInterceptor<T extends IHostTransform>
        implements Interceptor {
    public static final String TAG = "MultiBaseUrlInterceptor";

    public String mProjectName;

    public T urlSwitcher;

    public MultiBaseUrlInterceptor(T urlSwitcher, String projectName) {
        this.urlSwitcher = urlSwitcher;
        this.mProjectName = projectName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The environment is read on each request, so a switch takes effect on the next call
        // without rebuilding the client.
        String env = EnvSwitcher.getProjectEnv(mProjectName);
        if (TextUtils.isEmpty(mProjectName) || (EnvSwitcher.isOnline(env))
                || urlSwitcher == null) {
            return chain.proceed(chain.request());
        }

        // 获取请求
        Request request = chain.request();
        if (request == null) {
            return null;
        }

        HttpUrl oldHttpUrl = request.url();
        Request.Builder builder = request.newBuilder();

        EnvLog.debug(
                TAG,
                "oldUrl:" + (oldHttpUrl != null ? oldHttpUrl.toString() : "oldHttpUrl is null"));

        if (oldHttpUrl != null) {
            // 用转换后的host构建新的url
            HttpUrl.Builder newBuilder = oldHttpUrl.newBuilder();
            // Scheme and port are copied explicitly from the old URL, and path and query carry
            // over through newBuilder, so only the host changes.
            HttpUrl newHttpUrl = newBuilder.scheme(oldHttpUrl.scheme())
                    .host(urlSwitcher.convertHost(oldHttpUrl.host(),
                            env))
                    .port(oldHttpUrl.port())
                    .build();

            EnvLog.debug(TAG, "newHttpUrl:" + newHttpUrl.toString());
            return chain.proceed(builder.url(newHttpUrl).build());


        }

        return null;
    }

}
