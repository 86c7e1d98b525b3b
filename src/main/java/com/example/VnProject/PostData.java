/*
 * Carries the six request fields as plain strings from MainActivity to Login.
 */
package com.example.VnProject;

public class PostData {

    String url ;
    String fqdn ;
    String password ;
    String newpassword ;
    String query ;
    String retry ;
}
