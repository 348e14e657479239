/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
