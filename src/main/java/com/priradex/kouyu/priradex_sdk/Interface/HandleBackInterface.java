package com.priradex.pelian.priradex_land.Interface;

public interface HandleBackInterface {

    /**
     * 处理返回键
     * @return
     */
    boolean onBackPressed();
}
