package com.eltaro.app.JS.v2.activtiy;

/***
 * @Description 历史 记录
 */
public class HistoryActivity extends BaseActivity {

}
