package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 31937), as ScCodeDto does.
 */
public class SendComment extends ScCodeDto {
}
