package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 59214), as ScCodeDto does.
 */
public class SetDefWorkTime extends ScCodeDto {
}
