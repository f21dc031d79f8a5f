package com.jaltatia.security.iam.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Program to generate a 16 byte security related HA1 value of username and
 * password for secure storage and later digest operations.
 */
public class DigestPassword {

    /**
     * main method takes 3 input from user - userName, realm name and password,
     * calculates the HA1 value and prints it in hex format.
     *
     * @param args no values are required from user before running the program
     */
    public static void main(String[] args) {
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean validInput = true;
        try {
            System.out.println("Username : ");
            final String username = in.readLine();
            System.out.println("Realm : ");
            final String realm = in.readLine();
            System.out.println("Password : ");
            final String password = in.readLine();
            if (username == null || username.trim().length() <= 0) {
                System.out.println("Error : Username cannot be null or Empty. ");
                validInput = false;
            }
            if (realm == null || realm.trim().length() <= 0) {
                System.out.println("Error : Realm cannot be null or Empty. ");
                validInput = false;
            }
            if (password == null || password.trim().length() <= 0) {
                System.out.println("Error : Password cannot be null or Empty. ");
                validInput = false;
            }
            if (validInput) {
                //Hash the password
                byte[] encryptedPassword = null;
                try {
                    encryptedPassword = DigestUtil.getHA1(username.trim(),
                            realm.trim(), password.trim());
                } catch (FailedOperationException e) {
                    System.out.println("Could not get the instance of 'MD5' algorithm.");
                    e.printStackTrace();
                    return;
                }
                final String digestPassword = DigestUtil.encode(encryptedPassword);
                System.out.println("digestPassword : " + digestPassword);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
