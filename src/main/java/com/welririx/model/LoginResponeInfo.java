package com.welririx.model;

/**
 * The answer of a login. The login reply itself is read as a PostResult.
 */
public class LoginResponeInfo {
}
