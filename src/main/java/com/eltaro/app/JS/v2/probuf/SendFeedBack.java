package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 6302), as ScCodeDto does.
 */
public class SendFeedBack extends ScCodeDto {
}
