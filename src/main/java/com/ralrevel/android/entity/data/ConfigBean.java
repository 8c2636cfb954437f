/*
 * Plain public fields filled from the server answer; a flag never sent stays false and hides its
 * entry, and a threshold never sent stays 0.
 */
package com.ralrevel.android.entity.data;

/**
 * Server feature switches and amount thresholds (UserInfo.config). The *Display flags decide
 * which entries the screens show; charge thresholds are floats because callers narrow them.
 */
public class ConfigBean {
    public boolean depositDisplay;//押金
    public boolean depositCardDisplay;//免押金卡
    public boolean memberCardDisplay;//会员卡
    public boolean takeawayDisplay;//外卖
    public boolean longRentDisplay;//长租卡
    public boolean limitCardDisplay;//次卡
    public boolean rentSendDisplay;//充值赠送
    public boolean studentAuthDisplay;//学生认证
    public boolean zmScoreDisplay;//芝麻分

    public double requireDeposit;//需要交押金的钱数
    /**
     * Compared with the user's parsed score in AppUtils.hasZmScore; a score at or above it counts.
     */
    public int requireScore;//需要的芝麻分
    public float minCharge;//最低充值
    public float depositFirstCharge;//交押金用户首充
    public float noneDepositFirstCharge;//免押金用户首充
    public double batteryBan;//禁止用车的电量
}
