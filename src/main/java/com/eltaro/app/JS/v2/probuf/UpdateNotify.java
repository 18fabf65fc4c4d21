package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 52188), as ScCodeDto does.
 */
public class UpdateNotify extends ScCodeDto {
}
