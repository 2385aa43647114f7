/*
 * Reads a router device's connection state to decide whether its SIM needs a PIN, and drives PIN
 * submission, turning each outcome into one of four IObserver calls. checkSimPin sorts the state
 * three ways: "pinlocked" first tries any PIN stored on the device, "puklocked" reports a PUK
 * lock, and any other state counts as valid. Each PIN attempt is sent through a PinEntryRequest
 * built by AppFactory. A local handler class captures the device so that a failed attempt can
 * clear its stored PIN.
 */
package com.ixvoza.wifimonitor;

public class PinHandler {
	public interface IObserver {
		public void simPukLocked();
        public void simPinLocked();
        public void simPinValid();
        public void incorrectSimPin();
	}

    public PinHandler(IObserver observer) {
        this.observer = observer;
    }

    protected IObserver observer;

    public boolean deviceIsPinLocked(RouterDevice device) {
        // This is an exact, case-sensitive match, and connectionState() must not return null or
        // equals throws.
        if (device.connectionState().equals("pinlocked"))
            return true;
        else
            return false;
    }

    public boolean deviceIsPukLocked(RouterDevice device) {
        if (device.connectionState().equals("puklocked"))
            return true;
        else
            return false;
    }

    public void checkSimPin(RouterDevice device) {
        if (deviceIsPinLocked(device))
            handleStoredPin(device);
        else if (deviceIsPukLocked(device))
            observer.simPukLocked();
        else
            observer.simPinValid();
    }

    private void handleStoredPin(final RouterDevice theRouterDevice) {
        String simPin = theRouterDevice.getSimPin();
        // An empty stored PIN means none is saved, so no request is sent and the user is asked
        // instead through simPinLocked.
        if (!simPin.equals("")) {
            class PinEntryRequestHandler implements PinEntryRequest.Observer {
                @Override
                public void success() {
                    observer.simPinValid();
                }
                @Override
                public void error(int code) {
                	// Clearing the stored PIN on any error means the next checkSimPin asks the
                	// user rather than resending the same PIN.
                	theRouterDevice.setSimPin("");
                    observer.simPinLocked();
                }
            }
            AppFactory.instance().createPinEntryRequest(new PinEntryRequestHandler(), simPin, theRouterDevice.getLanDomain());
        }
        else
            observer.simPinLocked();
    }

    public void enterPin(final String pin, final boolean userStorePin, final RouterDevice theRouterDevice) {
        class PinEntryRequestHandler implements PinEntryRequest.Observer {
            @Override
            public void success() {
                // The PIN is saved only when the user asked for it and the router accepted it.
                if (userStorePin)
                    theRouterDevice.setSimPin(pin);
                observer.simPinValid();
            }

            @Override
            public void error(int code) {
                // Any error code, including a failed download, clears the stored PIN and is
                // reported as an incorrect PIN.
                theRouterDevice.setSimPin("");
                observer.incorrectSimPin();
            }
        }
        AppFactory.instance().createPinEntryRequest(new PinEntryRequestHandler(), pin, theRouterDevice.getLanDomain());
    }

}
