package com.zendalor.core.ui.flash.view;

/*
 * 启动页对应的view接口
 */
public interface IFlashView {
    //添加实例引导
    boolean addSampleGuide();
    //跳转到主界面
    void gotoMainActivity();
}
