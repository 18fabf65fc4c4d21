/*
 * Serializable holder for one uid's account fields and balance; BankInfoDao maps each field to a
 * bank_info column (bankCard to bankcard) and back.
 */
package com.eltaro.app.JS.v2.bean;

import java.io.Serializable;

public class Bank implements Serializable{
    private static final long serialVersionUID = 1L;
    public String uid;
    /*
     * 支付宝帐号
     */
    public String alipay;
    /*
     * 微信
     */
    public String weixin;
    /*
     * 账户余额
     */
    public float balance;
    /*
     * 银行卡
     */
    public String bank;
    /*
     * 卡号
     */
    public String bankCard;
}
