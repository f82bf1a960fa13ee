package com.example.englishlearning.ui.activity;

/**
 * 主页面.
 */
public class MainActivity extends BaseActivity {
    /**
     * 打开时显示的fragment序号.
     */
    public static int lastFragment;
    /**
     * 打开时是否刷新数据.
     */
    public static boolean needRefresh;
}
