/*
 * Rewrites a production host into an internal host for a given environment. This happens only for
 * hosts the subclass lists, and only when the environment is not online. The subclass list is
 * copied into mSupportHost once, at construction. convertHost checks the host against it with
 * support. convertInternalHost then picks the first matching domain suffix, and getNormalHost
 * strips it, turns the remaining dots into dashes and appends the environment domain.
 */
package com.galdetix.env.network;

import log.EnvLog;

import android.text.TextUtils;

import com.galdetix.env.EnvSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
* @desc: 域名转换的基类
*/
public abstract class BaseHostTransformer implements IHostTransform {
    //支持的原生域名集合
    public final List<String> mSupportHost = new ArrayList<>();

    /**
     * supportHostList is called from this constructor before any subclass constructor body runs,
     * so it must not read subclass instance fields.
     */
    public BaseHostTransformer() {
        mSupportHost.clear();
        mSupportHost.addAll(supportHostList());
    }

    //获取支持内测的host集合
    public abstract List<String> supportHostList();

    // 根据域名后缀转换为对应环境的内测域名
    private String convertInternalHost(String originalHost, String env) {
        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }

        if (TextUtils.isEmpty(env)) {
            return originalHost;
        }

        // Only the first matching suffix in this order is used, and a host that ends in none of
        // them comes back unchanged. Example: api.company.example with env test becomes api, then
        // api.test.company-cn.example.
        try {
            String converted = originalHost;
            if (originalHost.endsWith(".company.example")) {
                converted = getNormalHost(originalHost, ".company.example", env);
            } else if (originalHost.endsWith(".company-cn.example")) {
                converted = getNormalHost(originalHost, ".company-cn.example", env);
            } else if (originalHost.endsWith(".com")) {
                converted = getNormalHost(originalHost, ".com", env);
            } else if (originalHost.endsWith(".cn")) {
                converted = getNormalHost(originalHost, ".cn", env);
            } else if (originalHost.endsWith(".org")) {
                converted = getNormalHost(originalHost, ".org", env);
            }

            return converted;
        } catch (Exception e) {
            e.printStackTrace();
            return originalHost;
        }
    }

    // 去掉指定后缀后拼接环境域名后缀
    private String get2345Host(String originalHost, String subWwwStr, String env) {
        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }

        String tempHost = originalHost;

        if (!TextUtils.isEmpty(subWwwStr) && !TextUtils.isEmpty(env)) {
            tempHost = originalHost.endsWith(subWwwStr)
                    ? originalHost.substring(0, originalHost.length() - subWwwStr.length())
                    : originalHost.replace(subWwwStr, "");
            tempHost += getEnvDomainName(env);
        }

        return tempHost;
    }

    // 获取环境对应的域名后缀
    private String getEnvDomainName(String env) {

        return TextUtils.isEmpty(env) ? "" : "." + env + ".company-cn.example";
    }

    // 去掉指定后缀、将 "." 替换为 "-" 后拼接环境域名后缀
    private String getNormalHost(String originalHost, String subWwwStr, String env) {
        if (TextUtils.isEmpty(originalHost)) {
            return "";
        }

        String tempHost = originalHost;

        if (!TextUtils.isEmpty(subWwwStr) && !TextUtils.isEmpty(env)) {
            tempHost = originalHost.endsWith(subWwwStr)
                    ? originalHost.substring(0, originalHost.length() - subWwwStr.length())
                    : originalHost.replace(subWwwStr, "");
            // Example: m.shop.com with suffix .com and env dev gives m.shop, then m-shop, then
            // m-shop.dev.company-cn.example.
            tempHost = tempHost.replace(".", "-");
            tempHost += getEnvDomainName(env);
        }

        return tempHost;
    }

    @Override
    public String convertHost(String originalHost, String env) {
        EnvLog.debug("originalHost:" + originalHost);
        EnvLog.debug("env:" + env);
        // Online environments skip all rewriting, and a host that support does not match is
        // returned as given.
        if (!EnvSwitcher.isOnline(env)) {
            if (support(originalHost)) {
                originalHost = convertInternalHost(originalHost, env);
            }
        }
        return originalHost;
    }

    public boolean support(String host) {
        for (String url : mSupportHost) {
            // Each registered entry is tested for containing the host as a substring, so a host
            // also matches when it is only part of a longer registered entry.
            if (url.contains(host)) {
                return true;
            }
        }
        return false;
    }
}
