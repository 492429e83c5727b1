/*
 * Declares a service that does no work; binding to it throws UnsupportedOperationException from
 * onBind.
 */
package com.raltelor.welot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TaxiService extends Service {
    public TaxiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
