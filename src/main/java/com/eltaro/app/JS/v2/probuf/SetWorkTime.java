package com.eltaro.app.JS.v2.probuf;

/**
 * Decodes the body as Op.sc_code (protocol 12662), as ScCodeDto does.
 */
public class SetWorkTime extends ScCodeDto {
}
