/*
 * Holds three package-private image name strings, with no methods or accessors.
 */
package com.eltaro.app.JS.v2.bean;

public class ImageNumber {

    String imgName1 ;
    String imgName2 ;
    String imgName3 ;

}
