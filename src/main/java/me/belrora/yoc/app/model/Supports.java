package me.belrora.yoc.app.model;

/**
 * {@link Services} under the name some callers use.
 */
public class Supports extends Services {
}
