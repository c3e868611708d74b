// Stand-in for the messenger host's Application: its start sets up this code, as the host does.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

import org.telegram.FirestoreHelper;
import org.telegram.MegagroupDbHelper;
import org.telegram.TeleteensStrings;
import org.telegram.breadcrumb.BreadCrumber;
import org.telegram.breadcrumb.SentryBreadCrumbLogger;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static MegagroupDbHelper megagroupDbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        megagroupDbHelper = new MegagroupDbHelper(this);
        TeleteensStrings.init(this);
        BreadCrumber.getInstance().addLogger(new SentryBreadCrumbLogger());
        FirestoreHelper.startVersionObserving();
        FirestoreHelper.startFilteringCompaniesObserving(this);
    }
}
