/*
 * Four HTTP verbs as enum constants, with no fields or behaviour.
 */
package com.brirelor.tm1;

public enum NGRequestMethod {
  GET,
  PUT,
  POST,
  DELETE
}
