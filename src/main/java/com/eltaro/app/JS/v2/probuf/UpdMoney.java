package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 40960), as ScCodeDto does.
 */
public class UpdMoney extends ScCodeDto {
}
