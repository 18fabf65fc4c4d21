package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 105), as ScCodeDto does.
 */
public class UpdPwd extends ScCodeDto {
}
