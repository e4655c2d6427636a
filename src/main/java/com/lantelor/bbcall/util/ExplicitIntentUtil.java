package com.lantelor.bbcall.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Android 5.0 起服务只能用显式Intent启动：按action查出服务，转成显式Intent
 */
public class ExplicitIntentUtil {

	/**
	 * 返回带组件名的Intent副本（action和extras保留）；没有服务能处理时返回null。
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		if (resolveInfo == null || resolveInfo.isEmpty()) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
				serviceInfo.serviceInfo.name);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}
}
