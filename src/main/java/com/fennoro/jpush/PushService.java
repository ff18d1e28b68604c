package com.fennoro.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * Jpush 服务类
 */
public class PushService extends JCommonService {

}
