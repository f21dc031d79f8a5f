/*
 * Wraps a CNonce value string in a DigestParameter, adding no behavior.
 */
package com.jaltatia.security.iam.jaas;

public final class CNonce extends DigestParameter {

    public CNonce(String i_CNonce) {
       super(i_CNonce);
    }

}
