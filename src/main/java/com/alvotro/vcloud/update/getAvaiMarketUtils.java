/*
 * Finds which installed app-store apps are on the device and also appear in a caller-supplied list
 * of store names, and opens this app's store page in one of them. The caller's names are first
 * filtered against a fixed list of known store labels plus one vendor label chosen by
 * manufacturer. The survivors are then matched against the display labels of installed activities
 * in the app-market category, which yields package names that appGo can target.
 */
package com.alvotro.vcloud.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class getAvaiMarketUtils {
    private String[] mainMarket = {"360手机助手", "应用宝", "百度手机助手（原91助手）", "豌豆荚", "安卓市场", "安智市场", "应用汇", "优亿市场", "搜狗手机助手"};
    Context context;
    String[] arr;

    public getAvaiMarketUtils(Context context, String[] arr) {
        this.context = context;
        this.arr = arr;
    }

    /**
     * Copies the array into a new mutable list, skipping null entries; an empty array gives an
     * empty list.
     */
    List getList(String[] arr) {
        List list = new ArrayList();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    private List getManufacturer() {
        List mainMarketList = getList(mainMarket);
        String str = Build.MANUFACTURER;
        // Exact, case-sensitive match on the manufacturer string; at most one vendor store label
        // is appended, and an unmatched manufacturer leaves only the fixed list.
        switch (str) {
            case "Xiaomi":
            case "HUAWEI":
            case "Coolpad":
                mainMarketList.add("应用商店");
                break;
            case "MEIZU":
            case "K-Touch":
                mainMarketList.add("应用中心");
                break;
            case "Lenovo":
                mainMarketList.add("乐商店");
                break;
            case "OPPO":
                mainMarketList.add("软件商店");
                break;
            case "ZTE":
                mainMarketList.add("中兴应用商店");
                break;
            default:
        }
        return mainMarketList;
    }

    private List getServiceList(String[] arr) {
        List serviceList = getList(arr);
        List latestMarketList = getManufacturer();
        List newMarketList = new ArrayList();
        // Keeps the caller's names that equal a known label, in the caller's order; a name given
        // twice in arr is kept twice.
        for (int i = 0; i < serviceList.size(); i++) {
            for (int j = 0; j < latestMarketList.size(); j++) {
                if (latestMarketList.get(j).equals(serviceList.get(i)) && serviceList.get(i) != null) {
                    newMarketList.add(serviceList.get(i));
                }
            }
        }
        return newMarketList;
    }

    public List GetAvailableMarketList(String[] arr) {
        List availableMarketList = new ArrayList();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pm = context.getPackageManager();
        // Flags 0 means no extra filtering, so the result lists every activity that declares the
        // app-market category.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        List newMarketList = getServiceList(arr);
        for (int i = 0; i < infos.size(); i++) {
            for (int j = 0; j < newMarketList.size(); j++) {
                // Matching is by the label shown to the user, so it depends on the device locale
                // and the store's own label text; an activity matching two kept names adds its
                // package twice.
                if (infos.get(i).loadLabel(pm).toString().equals(newMarketList.get(j)) && infos.get(i).activityInfo.packageName != null) {
                    availableMarketList.add(infos.get(i).activityInfo.packageName);
                }
            }
        }
        return availableMarketList;
    }

    public void appGo(String packageName) {
        // The details page always targets this application's own id; packageName only picks which
        // store handles the view intent.
        Uri localUri = Uri.parse("market://details?id=" + "com.alvotro.vcloud");
        Intent intent = new Intent(Intent.ACTION_VIEW, localUri);
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
