/*
 * Gives ProtectedInfoRequest the text of the response's WPAPassword element as its encrypted
 * field.
 */
package com.ixvoza.wifimonitor;

public class WpaPasswordProtectedInfoRequest extends ProtectedInfoRequest {
    public WpaPasswordProtectedInfoRequest(Observer observer, String lanDomain, String imei) {
        super(observer, lanDomain, imei);
    }

    @Override
    public String getEncryptedField(XmlParser parser) {
        return parser.getElementValue("WPAPassword");
    }
}
