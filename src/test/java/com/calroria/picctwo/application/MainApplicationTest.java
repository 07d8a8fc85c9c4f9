/*
 * Checks that application start-up wires the shared pieces together. The application singleton
 * must be the running app, and the Kandy API must have a context. The SDK's Configuration logger
 * must be the very object SystemManager holds as SystemLogHelper. The test then resolves the
 * package's launch intent and builds that activity, proving the launcher entry is LoginActivity
 * with its login button on screen.
 */
package com.calroria.picctwo.application;

import android.content.Intent;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.AppTestBase;
import com.calroria.picctwo.R;
import com.calroria.picctwo.system.SystemLogHelper;
import com.calroria.picctwo.view.activity.LoginActivity;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.mobile.api.utilities.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainApplicationTest extends AppTestBase {

    @Test
    public void startSetsUpTheSystemsAndShowsLogin() {
        assertSame(mApp, MainApplication.mInstance);
        assertNotNull(Kandy.getApplicationContext());
        // assertSame rather than assertEquals: the SDK must log through the exact SystemLogHelper
        // instance the app registered.
        assertSame(SystemManager.getInstance().getSystem(SystemLogHelper.class), Configuration.getInstance().getLogger());

        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
