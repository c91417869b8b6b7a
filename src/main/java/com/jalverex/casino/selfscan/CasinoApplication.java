package com.jalverex.casino.selfscan;

import android.app.Application;

import jalverex.casinoselfscanningframework.GlobalConfig;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Simple class to activate the ACRA error reporting
 */
@ReportsCrashes(
        formKey = "",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        logcatArguments = {"-t", "300", "-v", "time"},
        formUri = "https://203.0.113.50:5984/acra-casinoselfscan/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "ACRA_LOGIN_PLACEHOLDER",
        formUriBasicAuthPassword = "ACRA_PASSWORD_PLACEHOLDER"
)
public class CasinoApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Initialize the ACRA error reporting
        ACRA.init(this);

        // Store the application context for the framework
        GlobalConfig.appContext = getApplicationContext();
    }
}
