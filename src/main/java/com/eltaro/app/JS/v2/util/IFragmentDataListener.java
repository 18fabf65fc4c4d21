/*
 * Callback type with one no-argument method for signalling a message transfer.
 */
package com.eltaro.app.JS.v2.util;

/**
 * 各个Fragment的监听器
 *
 */
public interface IFragmentDataListener {

    public void transferMessage();
}
