package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 43928, grab an order), as ScCodeDto does.
 */
public class RobOrder extends ScCodeDto {
}
