/*
 * Pairs a username with a digest string, both public and mutable.
 */
package com.ralleria.app.bean;

public class Token {

    public String username;
    public String digest;

    public Token() {
    }

    public Token(String username, String digest) {
        this.username = username;
        this.digest = digest;
    }

}
