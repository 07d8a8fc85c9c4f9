// The start command: runs the gateway and app server stand-ins, points the app's settings at them, opens the launcher screen in Robolectric.
package stubs.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroria.picctwo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.appserver.AppServer;
import stubs.gateway.GatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * mvn -B test -Dtest=StartApp [-Dstart.out=DIR]: saves DIR/screen.png (default target/start) and prints the
 * screen's texts. Demo account: zhang / 123456.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start"));
        GatewayServer gateway = new GatewayServer();
        gateway.start();
        gateway.addUser("zhang@picc.test", "kandy-zhang");
        gateway.addUser("agent01@picc.test", "kandy-agent01");
        AppServer server = new AppServer(new File(out, "appserver"));
        server.addAccount("zhang", "123456", "1001", "zhang@picc.test", "kandy-zhang");
        server.addCase("1001", "RDAA2024000001", "京A12345", "2024-05-01T09:30:00", "untreated", "F0001", "agent01");
        server.addCase("1001", "RDAA2024000002", "京B67890", "2024-05-02T14:05:00", "evidenced", "F0002", "agent01");
        server.addAgent("agent01", true);
        server.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The app server's address as ShowIpControlDialog saves it; the gateway as PreferenceUtils keeps it.
            app.getSharedPreferences("ip", Context.MODE_PRIVATE).edit()
                    .putString("ip", "127.0.0.1").putString("port", String.valueOf(server.getPort())).commit();
            PreferenceUtils.setKandyHost("http://127.0.0.1:" + gateway.getRestPort());
            System.out.println("app server http://127.0.0.1:" + server.getPort() + ", gateway http://127.0.0.1:"
                    + gateway.getRestPort() + " (web socket " + gateway.getWebSocketPort() + ")");

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            out.mkdirs();
            File png = new File(out, "screen.png");
            try (OutputStream os = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println(launcher.getSimpleName() + " shown, picture " + png.getPath() + ", texts:");
            printTexts(root);
        } finally {
            server.stop();
            gateway.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
