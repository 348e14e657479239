/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
