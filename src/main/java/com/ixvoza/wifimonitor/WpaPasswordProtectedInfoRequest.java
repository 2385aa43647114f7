package com.ixvoza.wifimonitor;

public class WpaPasswordProtectedInfoRequest extends ProtectedInfoRequest {
    public WpaPasswordProtectedInfoRequest(Observer observer, String lanDomain, String token) {
        super(observer, lanDomain, token);
    }

    @Override
    public String getEncryptedField(XmlParser parser) {
        return parser.getElementValue("WPAPassword");
    }
}
