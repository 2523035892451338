package com.galdetix.env.network;

/**
 * @desc: 域名转换: 把线上域名换成某个环境的域名
 */
public interface IHostTransform {

    String convertHost(String originalHost, String env);
}
