package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 41755), as ScCodeDto does.
 */
public class SingleName extends ScCodeDto {
}
