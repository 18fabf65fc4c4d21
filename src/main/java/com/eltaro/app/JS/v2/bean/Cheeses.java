/*
 * Plain holder for a menu row's name, icon resource id and an int flag; the flag can be set but
 * has no getter.
 */
package com.eltaro.app.JS.v2.bean;

/**
 * One row of the left menu: its text, its icon and a flag.
 */
public class Cheeses {
    private String name;
    private int imgId;
    private int flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
