package com.ralsavio;

/**
 * Digest helper of the engine copy; the copy checks only a stored digest, so it holds nothing.
 */
public class Md5Handler {
}
