package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 5197, location upload), as ScCodeDto does.
 */
public class Uslan extends ScCodeDto {
}
