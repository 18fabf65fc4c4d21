package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 30513), as ScCodeDto does.
 */
public class UpDateIds extends ScCodeDto {
}
