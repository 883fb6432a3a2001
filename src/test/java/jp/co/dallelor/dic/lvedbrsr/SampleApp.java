package jp.co.dallelor.dic.lvedbrsr;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.IOException;

import jp.co.dallelor.dic.sample.SampleDictProvider;
import jp.co.dallelor.dic.sample.SampleInstaller;

import org.robolectric.Robolectric;

/**
 * The app as a device with both sample dictionaries downloaded would start it: the dictionary
 * folders are on external storage, and each dictionary package is installed with its provider.
 */
public class SampleApp extends LvApplication {

	@Override
	public void onCreate() {
		try {
			SampleInstaller.install();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String id : new String[] {SampleInstaller.KQLATINO, SampleInstaller.KQLATIN2}) {
			PackageInfo info = new PackageInfo();
			info.packageName = "jp.co.dallelor.dic." + id;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			shadowOf(getPackageManager()).installPackage(info);
			Robolectric.buildContentProvider(SampleDictProvider.class).create(info.packageName + "." + id);
		}
		super.onCreate();
	}
}
