/*
 * Holds the fields of one server answer as strings, set through package-private setters and read
 * by MainActivity. A field that is never set stays null, and the screen then shows it as null.
 */
package com.example.VnProject;

public class PostAns {

    private String address ;
    private String key ;
    private String result ;
    private String adatRunning ;
    private String isOTP ;

    void SetPostAddress(String address) { this.address = address ; }
    String GetPostAddress() { return address ; }

    void SetPostKey(String key) { this.key = key ; }
    String GetPostKey() { return key ; }

    void SetPostResult(String result) { this.result = result ; }
    String GetPostResult() { return result ; }

    void SetAdatRunning(String adatRunning) { this.adatRunning = adatRunning ; }
    String GetAdatRunning() { return adatRunning ; }

    void SetIsOTP(String isOTP) { this.isOTP = isOTP ; }
    String GetIsOTP() { return isOTP ; }
}
