/*
 * Builds a JSON array of installed packages that lack the system flag, each as an object with the
 * package name under "p" and the display label under "a". Any exception leaves the result as an
 * empty string rather than a partial array.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListUtil {
    //获取第三方App列表
    public static String getNonSystemAppsJson(Context ctx){
        String result = "";
        JSONArray jsonArray = new JSONArray();
        try {
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> pi = pm.getInstalledPackages(0);
            for (int i = 0; i < pi.size(); i++) {
                PackageInfo p = pi.get(i);
                // A package whose flags carry FLAG_SYSTEM is skipped, so apps from the system
                // image are left out.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("p", p.packageName);
                    jsonObj.put("a", p.applicationInfo.loadLabel(pm));
                    jsonArray.put(jsonObj);
                }
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
