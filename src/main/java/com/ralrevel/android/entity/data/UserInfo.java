package com.ralrevel.android.entity.data;

/**
 * Money amounts are doubles, so compare them with a tolerance, not exact equality.
 */
public class UserInfo {
    public double requireDeposit;//需要交押金的钱数
    public double balance;//个人余额
    public double deposit;//个人已缴押金
    public String userId;
    public String realName;//姓名
    public String city;
    public String mobileNo;//手机号
    public String idNo;//身份证号
    public String zmScore; // 芝麻分
    public boolean hasLongRent; // true 开启骑行卡  false 关闭骑行卡
    public String studentAuth;//学生认证
    public boolean limitCardEnable;
    public boolean depositCardEnable; // 是否支持购买免押金会员卡
    public String userImgurl; // 头像

    public String userName;

    //免押金会员卡退款状态
    public String refundStatus;

    //享点余额
    public double myWallet;

    //免押金会员卡金额相关信息
    public double giftBalance;

    /**
     * Stays null until assigned, so check it before reading nested fields.
     */
    public ConfigBean config;
}
