/*
 * Plain field holder for one row of the actinfo table, written and read by ActInfoDao.
 */
package com.eltaro.app.JS.v2.bean;

public class ActInfo
{
    public long actId;
    public String title;
    public String content;
    public long createTime;
    public long startTime;
    public long endTime;
}
