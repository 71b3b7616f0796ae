/*
 * Lists the service calls the dialer uses to place a call, set an account's registration and stop
 * SIP. Each call may throw RemoteException.
 */
package com.Calnera.dialer.api;

import android.os.Bundle;
import android.os.RemoteException;

public interface ISipService {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void setAccountRegistration(int accountId, int renew) throws RemoteException;

	void sipStop() throws RemoteException;
}
