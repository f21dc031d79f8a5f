/*
 * Runs DigestPassword.main on three lines of standard input (user, realm, password) and checks
 * what it prints. run swaps System.in and System.out and restores both in finally, so a throwing
 * main cannot leave later tests on the swapped streams.
 */
package com.jaltatia.security.iam.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DigestPasswordTest {

    private static String run(String input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
        // Autoflush is on, so everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DigestPassword.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    @Test
    void printsTheHA1OfUserRealmAndPassword() throws Exception {
        // MD5 of "alice:IAM:secret"
        assertTrue(run("alice\nIAM\nsecret\n").contains("digestPassword : 44dbf631aad58a06897217ad0b4b296c"));
    }

    @Test
    void blankFieldPrintsItsErrorAndNoDigest() throws Exception {
        // The realm line is a single space, which main must treat as blank.
        String printed = run("alice\n \nsecret\n");
        assertTrue(printed.contains("Error : Realm cannot be null or Empty."));
        assertFalse(printed.contains("digestPassword"));
    }
}
