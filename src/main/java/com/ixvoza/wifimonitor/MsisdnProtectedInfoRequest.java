package com.ixvoza.wifimonitor;

public class MsisdnProtectedInfoRequest extends ProtectedInfoRequest {
    public MsisdnProtectedInfoRequest(Observer observer, String urlAsString, String imei) {
        super(observer, urlAsString, imei);
    }

    /**
     * Selects the MSISDN element as the field to read from the response.
     */
    @Override
    public String getEncryptedField(XmlParser parser) {
        return parser.getElementValue("MSISDN");
    }
}
