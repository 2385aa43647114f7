/*
 * Carries a RouterDevice across Android Parcels by writing only its source XML and, on the reading
 * side, building a new RouterDevice from that XML. Values changed through setters after parsing
 * are therefore not carried across, and the rebuilt device gets a fresh timestamp.
 */
package com.ixvoza.wifimonitor;

import android.os.Parcel;
import android.os.Parcelable;

public class RouterDeviceParcelWrapper implements Parcelable {

    private RouterDevice routerDevice;
    private String xml;

    public RouterDeviceParcelWrapper(RouterDevice device)
    {
        routerDevice = device;
    }

    public RouterDeviceParcelWrapper(String xml)
    {
        this.xml = xml;
    }

    public RouterDevice routerDevice()
    {
        // On an unparcelled wrapper each call parses the XML again and returns a new instance.
        return routerDevice != null ? routerDevice : new RouterDevice(xml);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routerDevice != null ? routerDevice.xml() : xml);
    }

    public static final Parcelable.Creator<RouterDeviceParcelWrapper> CREATOR = new Parcelable.Creator<RouterDeviceParcelWrapper>() {
        @Override
        public RouterDeviceParcelWrapper createFromParcel(Parcel in) {
            String xml = in.readString();

            return new RouterDeviceParcelWrapper(xml);
        }

        @Override
        public RouterDeviceParcelWrapper[] newArray(int size) {
            return new RouterDeviceParcelWrapper[size];
        }
    };
}
