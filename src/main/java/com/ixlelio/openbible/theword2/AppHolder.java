/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.ixlelio.openbible.theword2;

public final class AppHolder {
}
