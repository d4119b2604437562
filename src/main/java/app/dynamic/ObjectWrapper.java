/*
 * An IInterface whose nested stub passes a fixed interface descriptor to app.ipc.BinderStub.
 */
package app.dynamic;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface{
    public static class ObjectWrapperStub extends app.ipc.BinderStub implements ObjectWrapper{
        public ObjectWrapperStub(){
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
