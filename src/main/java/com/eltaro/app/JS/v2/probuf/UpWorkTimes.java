package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 30131), as ScCodeDto does.
 */
public class UpWorkTimes extends ScCodeDto {
}
