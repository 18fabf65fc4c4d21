package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 3709), as ScCodeDto does.
 */
public class SetServant extends ScCodeDto {
}
