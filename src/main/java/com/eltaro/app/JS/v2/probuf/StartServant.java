package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 45901), as ScCodeDto does.
 */
public class StartServant extends ScCodeDto {
}
