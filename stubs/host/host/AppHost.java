// Stand-in for the Android device that hosts the app: Robolectric creates CXIApplication and starts the
// manifest's launcher activity with the content server stand-in running, then prints what the viewer shows.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenmenix.caixinimage.R;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		ContentServer.start(80);
		new File("/data/data/com.zenmenix.caixinimage").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launch);
		System.out.println("started " + activity.getClass().getSimpleName() + " (" + app.getClass().getSimpleName() + ")");
		// The splash fades for 5 s, then loads the data and hands on to the viewer.
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("the splash never opened the next screen");
		}
		Activity viewer = start(next);
		System.out.println("started " + viewer.getClass().getSimpleName());
		System.out.println("title:  " + text(viewer, R.id.text_title));
		System.out.println("detail: " + text(viewer, R.id.text_comment));
		System.out.println("count:  " + text(viewer, R.id.text_count));
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
