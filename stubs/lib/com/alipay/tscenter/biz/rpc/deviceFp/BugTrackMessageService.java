// Stand-in for Alipay's security RPC services (com.alipay.tscenter.biz.rpc): log collection.
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String content);
}
