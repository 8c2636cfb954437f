package com.ralrevel.android.receive;

import cn.jpush.android.service.JCommonService;

//只是对JPush平台提供的service进行继承
public class MyService extends JCommonService {
}
