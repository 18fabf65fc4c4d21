package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 53140), as ScCodeDto does.
 */
public class SetNotWorkTime extends ScCodeDto {
}
