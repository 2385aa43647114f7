/*
 * Protected info request that takes its encrypted value from the reply's MSISDN element, built
 * from the same observer, LAN domain and IMEI as its base.
 */
package com.ixvoza.wifimonitor;

public class MsisdnProtectedInfoRequest extends ProtectedInfoRequest {
    public MsisdnProtectedInfoRequest(Observer observer, String lanDomain, String imei) {
        super(observer, lanDomain, imei);
    }

    @Override
    public String getEncryptedField(XmlParser parser) {
        return parser.getElementValue("MSISDN");
    }
}
