package com.lib.jcvideoplayer_lib;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

/**
 * 这只是一个标准的动作接口，回调出来一些有用的信息。
 */
public interface JCUserActionStandard extends JCUserAction {
    /**
     * Action codes reported through the user-action callback; each value must stay distinct.
     */
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;

}
