package com.dorrezo.space.web.view;

/**
 * @Description: 关闭按钮监听器
 */
public interface OnCloseBtnClickListener {
    /**
     * 拦截点击事件
     */
    void closeActivity();
}
