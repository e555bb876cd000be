/*
 * Holds one static constant: the Base64 text of the RSA public key that GooglePay decodes to check
 * the signature on each purchase before consuming it.
 */
package com.alsalin.androidsdk;

public class AppConstants {

    /**
     * The constructor throws, so the class is never instantiated and is only read through its
     * static field.
     */
    private AppConstants() {
        throw new IllegalAccessError("Utility class");
    }

    //Base64 公钥
    public static final String googlePay_base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmx5mhKgLjbPx1v1Vyg90j3kPvmuCZayXYrKSrnL1lQkz73X5DWl8RJv2vvGqEnqkpmHa+4W3tVD67ythGhfsuS5D/V4VayL+aXmFYpCYmivhDx1sSROgqoB/q25YmGWC/JGRW7NZ7aI16dwBxzvpXeK0W6KubcQYRwncBLxuuMFMc9BsVSDQTF8j73Jblpmt4iCIQYRxYFHm7wbDaMjGSSQah3rOIbtCSGX81rPCGUhla70Im8mstqqQKvsqWXF5hvwnDMALgTwVc4MU4SjqjaIYBmDEzmr2QYHp1JNdGaHAhrG33eigDKPEx9GXYS8Otv9FDyRbY2T//nn7Zwx8sQIDAQAB";

}
