package com.cn.tc.client.eetopin_merchant;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric against the backend stand-in, from the manifest's launcher
 * or -Dactivity=Name, walks -Dsteps ("type:viewId=text;click:viewId;..."), and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		String name = System.getProperty("activity", "");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// A bare name is looked up in the app's activity package, so "LoginActivity" becomes
		// pkg.activity.LoginActivity. A dotted name is used as given, and no name falls back to
		// the manifest's launcher.
		String className = name.isEmpty() ? launch.getComponent().getClassName()
				: name.contains(".") ? name : pkg + ".activity." + name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
		app.start(cls);
		System.out.print(app.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.startsWith("type:")) {
				// The split is at the first "=" only, so "type:a=b=c" types "b=c" into view a.
				String[] idText = step.substring(5).split("=", 2);
				app.type(idText[0], idText[1]);
			} else if (step.startsWith("click:")) {
				app.click(step.substring(6));
			} else {
				// Empty or unknown steps are skipped without printing, including the single empty
				// step left when -Dsteps is unset.
				continue;
			}
			System.out.println(">> " + step);
			System.out.print(app.screen());
		}
	}
}
