/*
 * Declares an empty public class with no fields or methods.
 */
package com.selvobex.autoscroll;

public class RegisterSystem {
}
