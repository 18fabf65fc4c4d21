/*
 * Declares an activity that adds nothing to BaseActivity's behavior.
 */
package com.eltaro.app.JS.v2.activtiy;

public class DiyOrderActivity extends BaseActivity {
}
