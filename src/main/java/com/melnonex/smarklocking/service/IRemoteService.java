/*
 * Declares one call and a Binder base class that registers itself under DESCRIPTOR, so a peer in
 * the same process gets the object back directly.
 */
package com.melnonex.smarklocking.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface CoreService and GuardService hand to each other when they bind: each reports
 * its own name.
 */
public interface IRemoteService extends IInterface {

    /**
     * Throws RemoteException when the process on the other side is gone.
     */
    String getServiceName() throws RemoteException;

    /** Local binder side; each service subclasses it and returns it from onBind. */
    abstract class ServiceStub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.melnonex.smarklocking.service.IRemoteService";

        public ServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
